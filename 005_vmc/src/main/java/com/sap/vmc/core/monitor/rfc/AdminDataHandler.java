package com.sap.vmc.core.monitor.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;

/**
 * This class encapsulates all the data needed by and used by the data handlers.
 * Since the data is server based, all variables need to be client connection
 * independent, too.
 */
public abstract class AdminDataHandler implements Handler, AdminServiceConstants {

  /**
   * A base LocalizableCategory set once in constructor and to be used by
   * subclass implementors
   */
  protected LocalizableCategory category = LogManager.getCategory();

  /**
   * A location instance set once in constructor and to be used by subclass
   * implementors
   */
  protected Location location = null;

  /**
   * holds the repository, that is cached in the init method
   */
  protected JCoRepository repository = null;

  // globals
  // ...needed by service implementations

  /**
   * The import parameter list of the current call.
   * <p>
   * Is null before the first call of {@link #atStartRequest(Call)}, which
   * sets it from the supplied call.
   * </p>
   */
  protected JCoParameterList imports = null;

  /**
   * The export parameter list of the current call.
   * <p>
   * Is null before the first call of {@link #atStartRequest(Call)}, which
   * sets it from the supplied call.
   * </p>
   */
  protected JCoParameterList exports = null;

  /**
   * The MESSAGES table of the current call.
   * <p>
   * Is null before the first call of {@link #atStartRequest(Call)}, which
   * fetches it from the export parameter list.
   * </p>
   * Can be used to write values and messages to the MESSAGES table.
   */
  protected JCoTable messages = null;

  /**
   * Holds true, if the path log level while doing the actual request handling
   * enables to log by directly using the provided location.
   * <p>
   * Depending on this variable zero or more log entries could be logged
   * by directly using the supplied location instance.
   * </p>
   */
  protected boolean bePath = false;

  /**
   * Holds true, if the debug log level while doing the actual request handling
   * enables to log by directly using the provided location.
   * <p>
   * Depending on this variable one or more log entries could be logged
   * by directly using the supplied location instance.
   * </p>
   */
  protected boolean beDebug = false;

  /**
   * Holds true, if the info log level while doing the actual request handling
   * enables to log by directly using the provided location.
   * <p>
   * Depending on this variable one or more log entries could be logged
   * by directly using the supplied location instance.
   * </p>
   */
  protected boolean beInfo = false;

  /**
   * The return code the Call will receive.
   * <p>
   * An adjustment of this variable can be done by using the setRC() method.
   * Normaly the RC should be set before the messages are added to the
   * messages table.
   * </p>
   * <p>
   * Valid values
   * are: <br>{@link AdminServiceConstants#RC_OK}, <br>{@link AdminServiceConstants#RC_WARNING},
   * <br>{@link AdminServiceConstants#RC_ERROR} and <br>{@link AdminServiceConstants#RC_ABEND}.
   * </p>
   */
  protected int rc = RC_OK;

  public AdminDataHandler() {
    // The location is fixed to "AdminDataHandler" under the base location, so every subclass logs
    // under that same name unless it replaces the field.
    location = LogManager.getLocation("AdminDataHandler");
  }

  /**
   * {@inheritDoc}
   *
   *
   */
  public void init(HandlerContext context) throws HandlerAbortException {
    final String method = "init()";
    location.entering(method);
    repository = context.getRepository();

    // Without a repository the handler cannot work, so init logs the failure and aborts instead of
    // continuing half-initialised.
    if (repository == null) {
      HandlerAbortException e = new HandlerAbortException(
          LogManager.MISSING_JCO_REPOSITORY);
      // 500 is the error severity
      LogManager.getCategory().logThrowable(500, LogManager.getLocation(), LogManager.MSG_CLASS, 1,
          LogManager.MISSING_JCO_REPOSITORY, Args.set(getClass().getName()).getArray(),
          e);
      throw e;
    }
    // The subclass hook runs only after the repository check has passed, so init0 can rely on the
    // repository field being set.
    init0(context);
    location.exiting(method);
  }

  public void destroy() {
  }

  /**
   * Default implementation to be overwritten by a subclass if for a specific
   * data handling initialization is needed. Is called after base init code
   * was called.
   *
   * @param context context supplied by RFC framework
   * @throws HandlerAbortException In case of problems.
   */
  protected void init0(HandlerContext context) throws HandlerAbortException {
    // do nothing
  }

  /**
   * Specifically sets the RC. Sometimes (e.g. if RC_ERROR is set) its required to
   * have a default mechanism to prevent overwriting 'critical' return codes.
   *
   * @param currentRC Current important RC.
   */
  protected final void setRC(int currentRC) {
    // The return code only ever goes up within one request, so a later warning cannot hide an
    // earlier error. For example, setRC(2) followed by setRC(1) leaves rc at 2.
    if (currentRC > rc) {
      rc = currentRC;
    }
  }

  /**
   * Should be called by the dataHandlers in their handle request method to standardize
   * initialization.
   * This method will additionally cache the logging severities needed by the supplied
   * location.
   *
   * @param functionCall Call supplied bei RFC framework
   */
  protected final void atStartRequest(Call functionCall) throws AbapException,
      HandlerAbortException {
    final String method = "handleRequest()";
    // Severities are read again for each request, so a log level changed at runtime takes effect
    // on the next call.
    cacheSeverities();
    if (bePath) {
      location.entering(method);
    }

    imports = functionCall.getCallDescription().getImportParameterList();
    exports = functionCall.getCallDescription().getExportParameterList();
    // Subclasses write to messages directly, so the export list must contain a MESSAGES table.
    messages = exports.getTable(AdminDataHandler.MESSAGES_NAME);

    // Handler fields are shared between calls, so rc must be reset here; otherwise an error from
    // the previous request would carry over.
    rc = RC_OK;
  }

  /**
   * Should be called by the dataHandlers in their handle request method to standardize
   * deinitialization.
   *
   * @param functionCall Call supplied bei RFC framework
   */
  protected final void atEndRequest(Call functionCall) throws AbapException,
      HandlerAbortException {
    final String method = "handleRequest()";
    try {
      // RC is written even when the handler set no code, so a call that reaches this point always
      // reports RC_OK at minimum. The finally block ensures the exit trace is still logged if
      // setting the value throws.
      exports.setValue(AdminDataHandler.RC_NAME, rc);
    } finally {
      if (bePath)
        location.exiting(method);
    }
  }

  /**
   * Caches the important logging severities to save some of the logging location
   * method calls
   */
  private void cacheSeverities() {

    //                             DEBUG PATH INFO
    // ==========================|=====|====|====
    // location.beDebug ()       | true|true|true
    // location.bePath ()        |false|true|true
    // location.beInfo ()        |false|false|true
    //
    if (beDebug = location.beDebug()) {
      // The assignments inside the if conditions both test and store each level, so every branch
      // leaves all three flags set consistently with the table above.
      bePath = beInfo = true;
    } else if (bePath = location.bePath()) {
      beDebug = false;
      beInfo = true;
    } else if (beInfo = location.beInfo()) {
      beDebug = false;
      bePath = false;
    } else {
      // The combined assignment clears all three flags when no level is enabled.
      beInfo = bePath = beDebug = false;
    }
  }

  // ---------------------
  // field name constants
  // ---------------------

  /**
   * gives the name used for getting the messages ouput table
   */
  private static final String MESSAGES_NAME = "MESSAGES";

  /**
   * gives the name used for setting the return code
   */
  private static final String RC_NAME = "RC";
}
