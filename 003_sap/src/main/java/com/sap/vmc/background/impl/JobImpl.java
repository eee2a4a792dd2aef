/*
 * Builds a named background job from a list of step descriptions and registers it and its steps
 * with a remote system through JCo function calls. Steps are collected while state is 0. close()
 * then connects, calls JAVA_BP_JOB_OPEN to get the job identifier, and calls JAVA_BP_JOB_SUBMIT
 * once per step. Step properties are stored in copy-only shared closures under a sharing domain
 * keyed by name and identifier. After close() the state is STATE_CLOSED, which blocks further
 * steps and permits delete(). The connection and repository fields that close() sets are reused by
 * delete() and by subclasses.
 */
package com.sap.vmc.background.impl;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.vmc.background.Job;
import com.sap.vmc.background.JobStepInfo;
import com.sap.vmc.background.JobStepInfoImpl;
import com.sap.vmc.background.exception.BackgroundException;
import com.sap.vmc.background.exception.JobCreationFailedException;
import com.sap.vmc.background.exception.JobDeletionFailedException;
import com.sap.vmc.background.exception.JobStepCreationFailedException;
import com.sap.vmc.background.exception.ResourceAccessor;
import com.sap.vmc.background.impl.util.RfcUtil;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public abstract class JobImpl implements Job {

  private final static Location loc = Location.getLocation(JobImpl.class);
  private final static Category cat = Category.getCategory("/System/Server",
      "BackgroundProcessing");
  private static final SharingDomain rootDomain = SharingDomain
      .getSharingDomainByFullName("/vmc/bp");

  /**
   * Bit assigned to state when close() has submitted every step; the guards test state against
   * zero, so any nonzero value counts as closed.
   */
  protected static final int STATE_CLOSED = 0x0001;

  static {
    loc.setResourceBundleName(ResourceAccessor.getResourceBundleName());
    cat.setResourceBundleName(ResourceAccessor.getResourceBundleName());
  }

  /**
   * Upper-cased in the constructor and sent as JOBNAME in every function call.
   */
  protected String name;
  /**
   * Null until JAVA_BP_JOB_OPEN returns it in close(); sent as JOBCOUNT afterwards and, together
   * with name, selects the sharing domain.
   */
  protected String identifier;
  protected Properties connectionProps;
  /**
   * Steps in insertion order; the position of a step in this order is the number in its closure
   * name.
   */
  protected ArrayList jobStepList;
  /**
   * Closures created during close(), kept so that every one of them can be deleted if a later step
   * fails.
   */
  protected ArrayList propertyClosures;
  protected JCoDestination connection;
  protected JCoRepository repository;
  /**
   * 0 while steps may still be added, STATE_CLOSED once close() has completed.
   */
  protected int state;

  public JobImpl(String name, Properties connectionProps) {

    if (loc.bePath()) {
      loc.entering("<init>(String, Properties)", Args.set(name,
          connectionProps));
    }

    this.name = null;
    this.identifier = null;
    this.state = 0;
    // A null name throws NullPointerException here; for example "nightly" is stored and sent as
    // "NIGHTLY".
    this.name = name.toUpperCase();
    this.connectionProps = connectionProps;

    jobStepList = new java.util.ArrayList();
    propertyClosures = new java.util.ArrayList();

    if (loc.bePath()) {
      loc.exiting("<init>(String, Properties)");
    }
  }

  public String getName() {
    return name;
  }

  public String getId() {
    return identifier;
  }

  /**
   * Every other addJobStep overload ends here, so these checks hold for all of them: open job,
   * non-null step and a class name of at most 512 characters (513 is rejected).
   */
  public void addJobStep(JobStepInfo step) {

    if (loc.bePath()) {
      loc.entering("addJobStep(JobStepInfo)", Args.set(step));
    }

    if (state > 0) {
      throw new IllegalStateException("The job has already been closed");
    }

    if (step == null) {
      throw new NullPointerException("The parameter \"step\" is null");
    }

    if (step.getClassName() == null) {
      throw new IllegalArgumentException(
          "The parameter \"step\" contains a null-value for the class name");
    }

    if (step.getClassName().length() > 512) {
      throw new IllegalArgumentException("The class name \""
          + step.getClassName() + "\" exceeds"
          + " the maximum allowed length");
    }

    jobStepList.add(step);

    if (loc.bePath()) {
      loc.exiting("addJobStep(JobStepInfo)");
    }
  }

  public void addJobStep(String className) {

    if (loc.bePath()) {
      loc.entering("addJobStep(String)", Args.set(className));
    }

    // Passes no properties, so close() submits this step without DOMAIN or NAME and creates no
    // closure for it.
    addJobStep(className, (Properties) null);

    if (loc.bePath()) {
      loc.exiting("addJobStep(String)");
    }
  }

  public void addJobStep(Class clazz) {

    if (loc.bePath()) {
      loc.entering("addJobStep(Class)", Args.set(clazz));
    }

    addJobStep(clazz, (Properties) null);

    if (loc.bePath()) {
      loc.exiting("addJobStep(Class)", Args.set(clazz));
    }
  }

  /**
   * The closed and length checks run before JobStepInfoImpl is built, so a rejected name never
   * reaches its constructor.
   */
  public void addJobStep(String className, Properties props) {

    if (loc.bePath()) {
      loc.entering("addJobStep(String, Properties)", Args.set(className,
          props));
    }

    if (state > 0) {
      throw new IllegalStateException("The job has already been closed");
    }

    if (className == null) {
      throw new NullPointerException("The parameter \"className\" is null");
    }

    if (className.length() > 512) {
      throw new IllegalArgumentException("The class name \"" + className
          + "\" exceeds" + " the maximum allowed length");
    }

    JobStepInfo step = new JobStepInfoImpl(className, props);
    addJobStep(step);

    if (loc.bePath()) {
      loc.exiting("addJobStep(String, Properties)");
    }
  }

  public void addJobStep(Class clazz, Properties props) {

    if (loc.bePath()) {
      loc.entering("addJobStep(Class, Properties)", Args.set(clazz, props));
    }

    if (clazz == null) {
      throw new NullPointerException("The parameter \"clazz\" is null");
    }

    JobStepInfo step = new JobStepInfoImpl(clazz, props);
    addJobStep(step);

    if (loc.bePath()) {
      loc.exiting("addJobStep(Class, Properties)");
    }
  }

  /**
   * Iterates the live list; close() walks it in insertion order to number the steps.
   */
  public Iterator getIterator() {
    return jobStepList.iterator();
  }

  public void delete() throws BackgroundException {

    if (loc.bePath()) {
      loc.entering("delete()");
    }

    // The job must have been closed, because name and identifier are only known to the remote side
    // after JAVA_BP_JOB_OPEN.
    if (state == 0) {
      throw new IllegalStateException("The job has not been closed");
    }

    try {

      JCoFunction function = RfcUtil.getFunction(repository,
          "JAVA_BP_JOB_DELETE");
      JCoParameterList imports = function.getImportParameterList();
      function.getExportParameterList();

      imports.setValue("JOBNAME", name);
      imports.setValue("JOBCOUNT", identifier);

      function.execute(connection);

    }
    catch (JCoException ex) {

      // Logs with the JCo error key as the third argument, then raises the same message key
      // vmc_bp_0018 to the caller.
      cat
          .logThrowable(
              400,
              loc,
              (Object) "vmc_bp_0018",
              Args.set(name, identifier, ex.getKey()),
              "Cannot delete job (name=<{0}>, identifier=<{1}>, internal error identifier=<{2}>)",
              ex);

      throw new JobDeletionFailedException("vmc_bp_0018", new Object[] { name,
          identifier, ex.getKey() });
    }

    if (loc.bePath()) {
      loc.exiting("delete()");
    }
  }

  /**
   * The order is fixed: connect, open the job to get the identifier, build the sharing domain from
   * that identifier, then submit the steps. State is set only after every step succeeded, so a
   * failure leaves the job open.
   */
  public void close() throws BackgroundException {

    if (loc.bePath()) {
      loc.entering("close()");
    }

    if (state > 0) {
      throw new IllegalStateException("The job has already been closed");
    }

    // A job with no steps is refused before any connection is made.
    if (jobStepList.isEmpty()) {
      throw new IllegalStateException("No job steps have been specified");
    }

    // The returned connection replaces the field and supplies the repository used here and in
    // delete().
    connection = RfcUtil.connect(connection, connectionProps);

    try {

      repository = connection.getRepository();

      // Obtain the Function Module
      JCoFunction function = RfcUtil.getFunction(repository,
          "JAVA_BP_JOB_OPEN");
      JCoParameterList imports = function.getImportParameterList();
      JCoParameterList exports = function.getExportParameterList();

      imports.setValue("JOBNAME", name);

      // Execute the Function Module
      function.execute(connection);

      // The first export parameter holds the job identifier
      identifier = exports.getString(0);
      if (loc.beDebug()) {
        loc.debugT(
            "Created successfully the job (name=<{0}>, identifer = <{1}>)",
            Args.set(name, identifier));
      }

    }
    catch (AbapException ex) {

      // Only the keys CANT_CREATE_JOB and JOBNAME_MISSING are logged; any other ABAP key still
      // ends in JobCreationFailedException, but without a log entry.
      if (ex.getKey().equalsIgnoreCase("CANT_CREATE_JOB")) {
        cat.logThrowable(400, loc, (Object) "vmc_bp_0009", Args.set(name),
            "Cannot create job (name=<{0}>).", ex);
      }

      if (ex.getKey().equalsIgnoreCase("JOBNAME_MISSING")) {
        cat.logThrowable(500, loc, "vmc_bp_0013",
            "The job name is missing.", ex);
      }

      throw new JobCreationFailedException("vmc_bp_0009", name);
    }
    catch (JCoException ex) {

      cat.logThrowable(400, loc, (Object) "vmc_bp_0009", Args.set(name),
          "Cannot create job (name=<{0}>).", ex);

      throw new JobCreationFailedException("vmc_bp_0009", name);
    }

    /**
     * Create a sharing domain for the the properties. The domain uses the job
     * name and job identifier as identification.
     */

    SharingDomain jobDomain = rootDomain.getSharingDomain(name)
        .getSharingDomain(identifier);

    /**
     * create the job steps. For each job step with properties a property
     * closure is created where the step properties are stored. The closure is
     * then attached to the created job step.
     */

    JobStepInfo stepInfo = null;
    // Errors from function lookup, closure creation or execution all land in the catch blocks
    // below, with stepInfo still naming the step being handled.
    try {

      // Obtain the Function Module
      JCoFunction function = RfcUtil.getFunction(repository,
          "JAVA_BP_JOB_SUBMIT");

      Iterator itSteps = getIterator();
      // Counts every step, not only those with properties; with properties on steps 0 and 2, the
      // closures are named StepProperties_0 and StepProperties_2.
      int stepNumber = 0;

      while (itSteps.hasNext()) {

        stepInfo = (JobStepInfo) itSteps.next();
        // The same function object is reused for every step. The import parameters are cleared
        // first, so a step without properties carries no DOMAIN or NAME from an earlier step.
        JCoParameterList imports = function.getImportParameterList();
        imports.clear();
        function.getExportParameterList();

        imports.setValue("JOBNAME", name);
        imports.setValue("JOBCOUNT", identifier);
        imports.setValue("CLAZZNAME", stepInfo.getClassName());
        // Taken from the connection properties; Properties.get yields null if the key is absent.
        imports.setValue("DESTINATION", connectionProps
            .get("jco.server.destination"));

        if (stepInfo.getProperties() != null) {

          // Unique within jobDomain because stepNumber never repeats during one close().
          String closureName = "StepProperties_" + stepNumber;

          CopyOnlySharedClosure closure = jobDomain
              .getCopyOnlySharedClosure(closureName);
          closure.create(stepInfo.getProperties());

          // Recorded before the function executes, so a failing execute still gets this closure
          // deleted during cleanup.
          propertyClosures.add(closure);

          imports.setValue("DOMAIN", jobDomain);
          imports.setValue("NAME", closureName);
        }

        function.execute(connection);

        stepNumber++;

      }
    }
    catch (JCoException ex) {

      cat
          .logThrowable(
              400,
              loc,
              (Object) "vmc_bp_0010",
              Args.set(name, identifier, stepInfo.getClassName(), stepInfo
                  .getProperties()),
              "Cannot create job step (job name=<{0}> identifier=<{1}> class name=<{2}>, properties=<{3}>).",
              ex);

      // Removes every closure created so far, including those of steps already submitted remotely,
      // then reports the failing step.
      Iterator it = propertyClosures.iterator();
      while (it.hasNext()) {
        CopyOnlySharedClosure closure = (CopyOnlySharedClosure) it.next();
        closure.delete();
      }

      throw new JobStepCreationFailedException("vmc_bp_0010", stepInfo
          .getClassName(), stepInfo.getProperties());
    }
    catch (NotShareableException ex) {

      cat
          .logThrowable(
              400,
              loc,
              (Object) "vmc_bp_0014",
              Args.set(name, identifier, stepInfo.getClassName(), stepInfo
                  .getProperties()),
              "The properties for the job step are not shareable (job name=<{0}> identifier=<{1}> class name=<{2}> properties=<{3}>).",
              ex);

      // NotShareableException comes from creating the closure from the step properties; the same
      // cleanup runs as for a JCo failure.
      Iterator it = propertyClosures.iterator();
      while (it.hasNext()) {
        CopyOnlySharedClosure closure = (CopyOnlySharedClosure) it.next();
        closure.delete();
      }

      throw new JobStepCreationFailedException("vmc_bp_0015", stepInfo
          .getClassName(), stepInfo.getProperties());
    }

    // Adjust the internal state
    state = STATE_CLOSED;

    if (loc.bePath()) {
      loc.exiting("close()");
    }
  }
}
