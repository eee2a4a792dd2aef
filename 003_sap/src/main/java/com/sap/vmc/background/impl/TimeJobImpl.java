/*
 * Releases a job registered by JobImpl.close() by calling JAVA_BP_JOB_CLOSE with a schedule. Each
 * public method reconnects, fetches the function from the repository that close() stored, and sets
 * JOBNAME and JOBCOUNT. It then adds either the immediate-start flag or a start date and time,
 * plus optional period or last-start fields, and hands the function to the protected
 * submit(JCoFunction). That method executes it and turns a JCoException into
 * JobSubmitFailedException. close() must therefore have run first, since repository and identifier
 * are set there.
 */
package com.sap.vmc.background.impl;

import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.background.JobInterval;
import com.sap.vmc.background.TimeJob;
import com.sap.vmc.background.exception.BackgroundException;
import com.sap.vmc.background.exception.JobSubmitFailedException;
import com.sap.vmc.background.exception.ResourceAccessor;
import com.sap.vmc.background.impl.util.RfcUtil;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;

import java.util.Date;
import java.util.Properties;

public class TimeJobImpl extends JobImpl implements TimeJob {

  private final static Location loc = Location.getLocation(TimeJobImpl.class);
  private final static Category cat = Category.getCategory("/System/Server",
      "BackgroundProcessing");

  static {
    loc.setResourceBundleName(ResourceAccessor.getResourceBundleName());
    cat.setResourceBundleName(ResourceAccessor.getResourceBundleName());
  }

  /**
   * Only passes name and connection properties to JobImpl; no extra state.
   */
  public TimeJobImpl(String name, Properties connectionProps) {
    super(name, connectionProps);
  }

  /**
   * One-time immediate release: no period fields are set, so the job does not repeat.
   */
  public void submitImmediately() throws BackgroundException {

    if (loc.bePath()) {
      loc.entering("submitImmediately()");
    }

    connection = RfcUtil.connect(connection, connectionProps);
    JCoFunction function = RfcUtil.getFunction(repository, "JAVA_BP_JOB_CLOSE");

    JCoParameterList imports = function.getImportParameterList();

    imports.setValue("JOBNAME", name);
    imports.setValue("JOBCOUNT", identifier);
    // ABAP-style flag value "X" requests an immediate start instead of a scheduled date.
    imports.setValue("STRTIMMED", "X");

    submit(function);

    if (loc.bePath()) {
      loc.exiting("submitImmediately()");
    }
  }

  public void submitImmediately(JobInterval interval)
      throws BackgroundException {

    if (loc.bePath()) {
      loc.entering("submitImmediately(JobInterval)", Args.set(interval));
    }

    // An interval that matches none of the four constants below falls through, and the method
    // returns without submitting anything.
    if (interval == null) {
      throw new NullPointerException("The parameter \"interval\" is null");
    }
    /*
     * the following values are default values for the frequency. 1 month, 1
     * week, 1 day, 1 hour
     */
    if (interval == JobInterval.MONTHLY) {
      // Each constant maps to the five-field overload with a single 1; MONTHLY sends month=1 and
      // zero weeks, days, hours and minutes.
      submitImmediately(1, 0, 0, 0, 0);
    }

    else if (interval == JobInterval.WEEKLY) {
      submitImmediately(0, 1, 0, 0, 0);
    }

    else if (interval == JobInterval.DAILY) {
      submitImmediately(0, 0, 1, 0, 0);
    }

    else if (interval == JobInterval.HOURLY) {
      submitImmediately(0, 0, 0, 1, 0);
    }

    if (loc.bePath()) {
      loc.exiting("submitImmediately(JobInterval)");
    }
  }

  /**
   * Each period value must be zero or more; zero is accepted, so all zeros sends zero for every
   * period field.
   */
  public void submitImmediately(int month, int week,
      int day, int hour, int minute)
      throws BackgroundException {

    if (loc.bePath()) {
      loc.entering("submitImmediately(int, int, int, int, int)", Args.set(
          new Integer(month), new Integer(week),
          new Integer(day), new Integer(hour),
          new Integer(minute)));
    }

    if (month < 0) {
      throw new IllegalArgumentException(
          "The parameter \"month\" is negative");
    }

    if (week < 0) {
      throw new IllegalArgumentException("The parameter \"week\"  is negative");
    }

    if (day < 0) {
      throw new IllegalArgumentException("The parameter \"day\" is negative");
    }

    if (hour < 0) {
      throw new IllegalArgumentException("The parameter \"hour\" is negative");
    }

    if (minute < 0) {
      throw new IllegalArgumentException(
          "The paramter \"minute\" is negative");
    }

    connection = RfcUtil.connect(connection, connectionProps);
    JCoFunction function = RfcUtil.getFunction(repository, "JAVA_BP_JOB_CLOSE");

    JCoParameterList imports = function.getImportParameterList();

    imports.setValue("JOBNAME", name);
    imports.setValue("JOBCOUNT", identifier);
    imports.setValue("STRTIMMED", "X");

    // The periods are added on top of the immediate start; for example (0, 0, 0, 2, 30) asks for a
    // repeat every 2 hours and 30 minutes.
    imports.setValue("PRDMONTHS", month);
    imports.setValue("PRDWEEKS", week);
    imports.setValue("PRDDAYS", day);
    imports.setValue("PRDHOURS", hour);
    imports.setValue("PRDMINS", minute);

    submit(function);

    if (loc.bePath()) {
      loc.exiting("submitImmediately(int, int, int, int, int)");
    }
  }

  /**
   * The same Date fills both the start-date and the start-time fields, so one value carries the
   * whole start moment.
   */
  public void submit(Date startDate) throws BackgroundException {

    if (loc.bePath()) {
      loc.entering("submit(Date)", Args.set(startDate));
    }

    if (startDate == null) {
      throw new NullPointerException("The parameter \"startDate\" is null");
    }

    connection = RfcUtil.connect(connection, connectionProps);
    JCoFunction function = RfcUtil.getFunction(repository, "JAVA_BP_JOB_CLOSE");

    JCoParameterList imports = function.getImportParameterList();

    imports.setValue("JOBNAME", name);
    imports.setValue("JOBCOUNT", identifier);

    imports.setValue("SDLSTRTDT", startDate);
    imports.setValue("SDLSTRTTM", startDate);

    submit(function);

    if (loc.bePath()) {
      loc.exiting("submit(Date)");
    }
  }

  public void submit(Date startDate, JobInterval interval)
      throws BackgroundException {

    if (loc.bePath()) {
      loc.entering("submit(Date, JobInterval)", Args.set(startDate,
          interval));
    }

    if (startDate == null) {
      throw new NullPointerException("The parameter \"startDate\" is null");
    }

    if (interval == null) {
      throw new NullPointerException("The parameter \"interval\" is null");
    }

    connection = RfcUtil.connect(connection, connectionProps);
    JCoFunction function = RfcUtil.getFunction(repository, "JAVA_BP_JOB_CLOSE");

    JCoParameterList imports = function.getImportParameterList();

    imports.setValue("JOBNAME", name);
    imports.setValue("JOBCOUNT", identifier);
    imports.setValue("SDLSTRTDT", startDate);
    imports.setValue("SDLSTRTTM", startDate);

    // Only one period field is set to 1 and the others are left untouched, unlike the int
    // overload, which sets all five.
    if (interval == JobInterval.MONTHLY) {
      imports.setValue("PRDMONTHS", 1);
    }

    else if (interval == JobInterval.WEEKLY) {
      imports.setValue("PRDWEEKS", 1);
    }

    else if (interval == JobInterval.DAILY) {
      imports.setValue("PRDDAYS", 1);
    }

    else if (interval == JobInterval.HOURLY) {
      imports.setValue("PRDHOURS", 1);
    }

    submit(function);

    if (loc.bePath()) {
      loc.exiting("submit(Date, JobInterval)");
    }
  }

  /**
   * Same validation as the immediate int variant, but with a scheduled start instead of the
   * immediate flag.
   */
  public void submit(Date startDate, int month,
      int week, int day, int hour,
      int minute) throws BackgroundException {

    if (loc.bePath()) {
      loc.entering("submit(Date, int, int, int, int, int)", Args.set(startDate,
          new Integer(month), new Integer(week),
          new Integer(day), new Integer(hour),
          new Integer(minute)));
    }

    if (startDate == null) {
      throw new NullPointerException("The parameter \"startDate\" is null");
    }

    if (month < 0) {
      throw new IllegalArgumentException(
          "The parameter \"month\" is negative");
    }

    if (week < 0) {
      throw new IllegalArgumentException("The parameter \"week\"  is negative");
    }

    if (day < 0) {
      throw new IllegalArgumentException("The parameter \"day\" is negative");
    }

    if (hour < 0) {
      throw new IllegalArgumentException("The parameter \"hour\" is negative");
    }

    if (minute < 0) {
      throw new IllegalArgumentException(
          "The paramter \"minute\" is negative");
    }

    connection = RfcUtil.connect(connection, connectionProps);

    JCoFunction function = RfcUtil.getFunction(repository, "JAVA_BP_JOB_CLOSE");

    JCoParameterList imports = function.getImportParameterList();

    imports.setValue("JOBNAME", name);
    imports.setValue("JOBCOUNT", identifier);

    imports.setValue("SDLSTRTDT", startDate);
    imports.setValue("SDLSTRTTM", startDate);

    imports.setValue("PRDMONTHS", month);
    imports.setValue("PRDWEEKS", week);
    imports.setValue("PRDDAYS", day);
    imports.setValue("PRDHOURS", hour);
    imports.setValue("PRDMINS", minute);

    submit(function);

    if (loc.bePath()) {
      loc.exiting("submit(Date, int, int, int, int, int)");
    }
  }

  /**
   * lastDate fills the last-start date and time fields the same way startDate fills the first; no
   * order between the two dates is checked here.
   */
  public void submit(Date startDate, Date lastDate) throws BackgroundException {

    if (loc.bePath()) {
      loc.entering("submit(Date, Date)", Args.set(startDate, lastDate));
    }

    if (startDate == null) {
      throw new NullPointerException("The parameter \"startDate\" is null");
    }

    if (lastDate == null) {
      throw new NullPointerException("The parameter \"lastDate\" is null");
    }

    connection = RfcUtil.connect(connection, connectionProps);
    JCoFunction function = RfcUtil.getFunction(repository, "JAVA_BP_JOB_CLOSE");

    JCoParameterList imports = function.getImportParameterList();

    imports.setValue("JOBNAME", name);
    imports.setValue("JOBCOUNT", identifier);

    imports.setValue("SDLSTRTDT", startDate);
    imports.setValue("SDLSTRTTM", startDate);

    imports.setValue("LASTSTRTDT", lastDate);
    imports.setValue("LASTSTRTTM", lastDate);

    submit(function);

    if (loc.bePath()) {
      loc.exiting("submit(Date, Date)");
    }
  }

  /**
   * Shared final step of every public method: executes on the field connection set just before,
   * and logs and rethrows any JCo failure with key vmc_bp_0011 plus name and identifier.
   */
  protected void submit(JCoFunction function) throws BackgroundException {

    try {

      function.execute(connection);

    }
    catch (JCoException ex) {

      cat
          .logThrowable(
              400,
              loc,
              (Object) "vmc_bp_0011",
              Args.set(name, identifier),
              "Cannot release job (name=<{0}>, identifier=<{1}>).",
              ex);

      throw new JobSubmitFailedException("vmc_bp_0011", name, identifier);
    }
  }
}
