/*
 * Implemented by the object stored in OverviewMonitor's static delegate field; each public static
 * method of OverviewMonitor calls the same-named method here, passing its arguments in the same
 * order and returning the result unchanged. Until that field is set, every OverviewMonitor call
 * ends in a NullPointerException.
 */
package com.sap.vmc.monitor.jarm;

/**
 * The JARM interface for OverviewMonitor
 *
 */
public interface IOverviewMonitorDelegate {

    public ApplThreadOverview[] getApplThreads();

    /**
     * OverviewMonitor passes its partnerName argument here as componentName; IConfMonitor
     * documents PARTNERRETURNOBJS and PARTNERRETURNPROPS as the partnerData values.
     */
    public RequestOverview[] getTopRequests(int retOverview,
                                            int topCriterion,
                                            int partnerData,
                                            String componentName,
                                            int numberRequests);

    public RequestOverview[] getRequests( int retOverview,
                                          int partnerData,
                                          String componentName,
                                          int numberRequests);

    public RequestSummary getSummaryOfRequests(int partnerData);

    public ComponentOverview[] getTopComponents(int criterion,
                                                int partnerData,
                                                String partnerName,
                                                int numberEntries
                                                );

    public ComponentOverview[] getComponents( int partnerData,
                                              String componentName,
                                              int numberComponents);

    public UserOverview[] getTopUsers(int criterion, String user,
                                      int numberUsers
                                      );

    public UserOverview[] getUsers(String user, int numberUsers);


    /**
     * Receives OverviewMonitor's resetType; IConfMonitor documents RESETALL, RESETREQUESTS,
     * RESETCOMPONENTS and RESETUSERS for it.
     */
    public void resetMonitorData(int criterion);


    public RequestOverview getRequestData(String guid,
                                          int retOverview,
                                          int partnerData);


    public boolean isVmThreadMonitoringActive();

    public ApplVmThreadOverview[] getApplVMThreads();

    /**
     * OverviewMonitor declares CONDESING_WAS_RUNNING (0) and NO_DATA_TO_BE_CONDENSED (1) as this
     * method's return values.
     */
    int triggerCondesing();

}
