package com.sap.vmc.monitor.jarm;

/**
 * The JARM Monitor is responsible for collecting and controlling the
 * monitoring data such as requests and components on different levels of granularity.
 *
 */
public class OverviewMonitor {

  /**
   * Retrieves the overview information about application threads.
   *
   * @return array of ApplThreadOverview objects containing the overview data
   */
    public static ApplThreadOverview[] getApplThreads() {
        // All methods of this class forward to the static delegate, which must be assigned before
        // any call.
        return delegate.getApplThreads();
    }

  /**
   * Provides the monitoring information about the top requests with respect to the given criterion.
   *
   * @return array of RequestOverview objects
   */
    public static RequestOverview[] getTopRequests(
                   int retOverview,
                   int topCriterion,
                   int partnerData,
                   String partnerName,
                   int numberRequests)
     {

          // The partnerName parameter here is received by the delegate as its componentName
          // parameter, with no filtering or validation in between.
          return delegate.getTopRequests(retOverview,
                                  topCriterion,
                                  partnerData,
                                  partnerName,
                                  numberRequests);

   }

  /** Creates an overview of the collected requests.
   *
   * @param componentName             *: gets all components,
   *                                  funcComponentName: gets components of functional related components.
   *                                  componentName:     gets all entries of component
   * @param retOverview               decides whether to select header information,
   *                                  or all the information including components.
   * @param partnerData               decides whether to return all partner data of components or to reduce them.
   * @param numberComponents          maximum number of results
   *
   *
   * @return                          an array of the requests
   */
  public static RequestOverview[] getRequests(
                      int retOverview,
                      int partnerData,
                      String componentName,
                      int numberComponents)
  {
          // Arguments are reordered by nothing; they are passed positionally in the same order.
          return delegate.getRequests(retOverview,
                                  partnerData,
                                  componentName,
                                  numberComponents);
  }

  /**
   * Returns the aggregated information about all requests collected.
   *
   * @return RequestSummary the object with the sum of requests
   * @param partnerData   Which call partner should be supplied
   **/

    public static RequestSummary getSummaryOfRequests(int partnerData)   {

        // partnerData takes an IConfMonitor PARTNER value.
        return delegate.getSummaryOfRequests(partnerData);
    }

  /**
   * Collects overview information about the top components.
   *
   * @param partnerName               *: get all components,
   *                                  profile: get components of component type profile
   * @param numberEntries             number of components that have to be fetched
   * @param criterion                 decides how the list of top components has to be ordered.
   * @param partnerData               decides whether all data of components the partners should be returned
   *
   * @return                          array of ComponentOverview objects
   */

  public static ComponentOverview[] getTopComponents(
                      int criterion,
                      int partnerData,
                      String partnerName,
                      int numberEntries)
  {
          // The criterion value is not checked here; range handling is left to the delegate.
          return delegate.getTopComponents(criterion,
                                  partnerData,
                                  partnerName,
                                  numberEntries);
  }


  /**
   * This operation returns the overview information from all components
   * i.e. *: get all components
   *      profile: get components of component type profile
   * @param numberComponents  number of components that have to be fetched
   * @param partnerName       by component name,
   *                          enter the component type OR
   *                          enter a pattern like alpha* or *alpha OR
   *                          *
   * @param partnerData       decides whether all data of components the partners should be returned
   * @return                  list of components of type ComponentOverview objects
   */


  public static ComponentOverview[] getComponents(
                      int partnerData,
                      String partnerName,
                      int numberComponents)
  {
          // Wildcards such as "*" are interpreted by the delegate, not here.
          return delegate.getComponents(partnerData,
                                  partnerName,
                                  numberComponents);
  }

  /**
   * Collects overview information about the top users.
   *
   * @param user       can be entered with name or user account or *
   *                   and, is optional because wildcard is accepted
   * @param criterion  decides how the list of top users has to be ordered.
   * @param numberUsers   number of users that have to be fetched
   * @return                  array of UserOverview objects
   */

  public static UserOverview[] getTopUsers(
                      int criterion,
                      String user,
                      int numberUsers)
  {
     // A "*" user is passed through for the delegate to treat as all users.
     return delegate.getTopUsers(criterion,
                        user,
                        numberUsers);
  }

  /**
   * Collects overview information about a user or all those monitored.
   *
   * @param user       can be entered with name or user account or *
   *                   and, is optional because wildcard is accepted
   * @param numberUsers   number of users that have to be fetched
   * @return                  array of UserOverview objects
   *                   */

  public static UserOverview[] getUsers(String user, int numberUsers)
  {
    return delegate.getUsers(user,
                                  numberUsers);
  }


/**
 * Deletes monitoring data.
 *
 * @param   resetType decides whether to reset all monitor data, or that of requests, components or users according to the appropriate value
 */
    public static void resetMonitorData(int resetType)
    {

          // resetType takes an IConfMonitor RESET value and is forwarded unchecked.
          delegate.resetMonitorData(resetType);
    }

  /**
   * Returns overview data of a request.
   *
   * @param guid              of the request
   * @return requestData      request with only header or more
   */
     public static RequestOverview getRequestData(String guid, int retOverview, int partnerData) {

        // retOverview takes one of the REQOVERVIEW values.
        return delegate.getRequestData(guid, retOverview ,partnerData);

     }



  /**
   *
   * @return     Returns true, if Appl VM Thread monitoring is activated, false otherwise.
   *
   */
     public static boolean isVmThreadMonitoringActive() {

        // Callers check this before calling getApplVMThreads.
        return delegate.isVmThreadMonitoringActive();

     }

     public static ApplVmThreadOverview[] getApplVMThreads() {

        return delegate.getApplVMThreads();

     }

    public static int triggerCondesing() {

        // The result is one of the two constants below.
        return delegate.triggerCondesing();

     }

       /* constants for interface method return values */
    public static final int CONDESING_WAS_RUNNING   = 0;
    /**
     * The codes are distinct, so callers can tell whether condensing ran or there was nothing to
     * condense.
     */
    public static final int NO_DATA_TO_BE_CONDENSED = 1;


     /**
      * The implementation all methods of this class forward to.
      *
      */


    protected static IOverviewMonitorDelegate delegate;


}
