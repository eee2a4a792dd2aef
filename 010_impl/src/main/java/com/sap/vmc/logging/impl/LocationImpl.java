package com.sap.vmc.logging.impl;

import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.logging.LogReader;
import com.sap.vmc.logging.Severity;
import com.sap.vmc.logging.impl.logical.LogMessage;
import com.sap.vmc.logging.impl.logical.LogicalLog;

import java.text.MessageFormat;

/**
 * Implementation of Location.
 * 
 */
public class LocationImpl extends Location implements ResourceKeys {

    private static final String TXT_TRC_PATTERN_ASSERT      = "Assertion failed: {0}";
    private static final String TXT_TRC_PATTERN_EXCEPT      = "Caught exception: ";
    private static final String TXT_TRC_PATTERN_ENTERING    = "Entering method";
    private static final String TXT_TRC_PATTERN_ENT_WA_1    = "Entering method with ({0})";
    private static final String TXT_TRC_PATTERN_ENT_WA_2    = "Entering method with ({0}, {1})";
    private static final String TXT_TRC_PATTERN_ENT_WA_3    = "Entering method with ({0}, {1}, {2})";
    private static final String TXT_TRC_PATTERN_ENT_WA_4    = "Entering method with ({0}, {1}, {2}, {3})";
    private static final String TXT_TRC_PATTERN_ENT_WA_5    = "Entering method with ({0}, {1}, {2}, {3}, {4})";
    private static final String TXT_TRC_PATTERN_ENT_WA_6    = "Entering method with ({0}, {1}, {2}, {3}, {4}, {5})";
    private static final String TXT_TRC_PATTERN_ENT_WA_7    = "Entering method with ({0}, {1}, {2}, {3}, {4}, {5}, {6})";
    private static final String TXT_TRC_PATTERN_ENT_WA_8    = "Entering method with ({0}, {1}, {2}, {3}, {4}, {5}, {6}, {7})";
    private static final String TXT_TRC_PATTERN_ENT_WA_9    = "Entering method with ({0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8})";
    private static final String TXT_TRC_PATTERN_ENT_WA_10   = "Entering method with ({0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9})";
    private static final String TXT_TRC_PATTERN_ENT_WA_M    = "Entering method with ({0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, ...)";
    private static final String TXT_TRC_PATTERN_EXITING     = "Exiting method";
    private static final String TXT_TRC_PATTERN_EXITING_WA  = "Exiting method with result {0}";
    private static final String TXT_TRC_PATTERN_THROWING    = "Throwing {0}";
    private static final String TXT_TRC_PATTERN_THROWING_WA = "Throwing {0}: {1}";

    private static final String TXT_EXC_MSG_NULL = "Message string is null";
    private static final String TXT_EXC_LOC_NULL = "Location is null";
    private static final String TXT_EXC_THROW_NULL = "Throwable is null";
    private static final String TXT_EXC_INV_LOC_NAME = "Invalid location name: {0}";

    private LogControllerImpl logController;

    /**
     *  Creates a new instance of Location with name&nbsp;""
     */
    public LocationImpl() {
        this("");
    }

    /**
     *  Creates a new instance of Location with the given name.
     *
     *  @param name
     *      The location name.
     */
    public LocationImpl(String name) {
        // A null name is rejected. The no-argument constructor uses the empty name instead.
        if (name == null) {
            throw new NullPointerException(TXT_EXC_LOC_NULL);
        }
        logController = new LogControllerImpl(name);
    }

    /**
     *  Returns <code> true </code> if the given severity takes effect,
     *  i.e. if the provided severity is currently logged.
     *
     *  @param severity
     *      The severity to be evaluated.
     *
     *  @return
     *      <code> true </code> if the provided severity is currently logged, <code> false </code> else.
     */
    @Override
    public boolean beLogged(int severity) {
        // A severity is logged when it is at or above the effective severity. For example, with
        // effective severity 300, a path message (200) is dropped and a warning (400) is written.
        return (severity >= logController.getEffectiveSeverity());
    }

    /**
     *  Tests whether the assertion is true and, if errors are logged, writes a
     *  message with the text of the assertion if the assertion is false.<br>
     *
     *  @param assertion
     *      The assertion to test.
     *
     *  @param desc
     *      The text of the assertion for the log message.
     */
    public void assertion(boolean assertion, String desc) {

        // The description is checked for null only when the assertion fails and errors are logged.
        // A null description with a true assertion passes silently.
        if (!assertion && beError()) {
            if (desc == null){
                throw new NullPointerException(TXT_EXC_MSG_NULL);
            }
            else {
                LogMessage lm = Globals.loggingService.generateLogMessageContainer();
                lm.setLogController(this);
                // Assertion failures are logged with the error severity 500.
                lm.setSeverity(500);
                lm.setMsgClear(TXT_TRC_PATTERN_ASSERT);
                lm.setArgsContainer(Args.set(desc));
                log(lm, true);
            }
        }
    }

    /**
     *  Tests whether the assertion is true and, if errors are logged, writes a
     *  message with the text of the assertion and the provided subLocation if the
     *  assertion is false.<br>
     *
     *  @param subloc
     *      The subLocation for the log message.
     *
     *  @param assertion
     *    The assertion to test.
     *
     *  @param desc
     *      The text of the assertion for the log message.
     */
    public void assertion(String subloc, boolean assertion, String desc) {

        if (!assertion && beError()) {
            if (desc == null){
                throw new NullPointerException(TXT_EXC_MSG_NULL);
            }
            else {
                LogMessage lm = Globals.loggingService.generateLogMessageContainer();
                lm.setLogController(this);
                lm.setSeverity(500);
                lm.setMsgClear(TXT_TRC_PATTERN_ASSERT);
                lm.setArgsContainer(Args.set(desc));
                lm.setSublocation(subloc);
                log(lm, true);
            }
        }
    }

    /**
     *  Traces a thrown exception.<br>
     *
     *  @param ex
     *      The exception to log.
     */
    @Override
    public void throwing(Throwable ex) {
        if (bePath()) {
            if (ex == null){
                throw new NullPointerException(TXT_EXC_THROW_NULL);
            } else {
                LogMessage lm = Globals.loggingService.generateLogMessageContainer();
                lm.setLogController(this);
                // Throwing, catching, entering and exiting all log with the path severity 200,
                // matching the bePath check above.
                lm.setSeverity(200);
                String msg = ex.getMessage();
                // A throwable without a message gets the pattern without a colon, so the output is
                // just the class name.
                if (msg == null) {
                    lm.setMsgClear(TXT_TRC_PATTERN_THROWING);
                    lm.setArgsContainer(Args.set(ex.getClass().getName()));
                } else {
                    lm.setMsgClear(TXT_TRC_PATTERN_THROWING_WA);
                    lm.setArgsContainer(Args.set(ex.getClass().getName(), msg));
                }
                log(lm, true);
            }
        }
    }

    /**
     *  Traces a thrown exception with the provided subLocation.<br>
     *
     *  @param subloc
     *      The subLocation.
     *
     *  @param ex
     *      Exception to trace.
     */
    public void throwing(String subloc, Throwable ex) {
        if (bePath()) {
            if (ex == null){
                throw new NullPointerException(TXT_EXC_THROW_NULL);
            } else {
                LogMessage lm = Globals.loggingService.generateLogMessageContainer();
                lm.setLogController(this);
                lm.setSeverity(200);
                String msg = ex.getMessage();
                // A throwable without a message gets the pattern without a colon, so the output is
                // just the class name.
                if (msg == null) {
                    lm.setMsgClear(TXT_TRC_PATTERN_THROWING);
                    lm.setArgsContainer(Args.set(ex.getClass().getName()));
                } else {
                    lm.setMsgClear(TXT_TRC_PATTERN_THROWING_WA);
                    lm.setArgsContainer(Args.set(ex.getClass().getName(), msg));
                }
                lm.setSublocation(subloc);
                log(lm, true);
            }
        }
    }

    /**
     *  Traces a caught exception.<br>
     *
     *  @param ex
     *      The exception to log.
     */
    @Override
    public void catching(Throwable ex) {
        if (bePath()) {
            if (ex == null) {
                throw new NullPointerException(TXT_EXC_THROW_NULL);
            } else {
                LogMessage lm = Globals.loggingService.generateLogMessageContainer();
                lm.setLogController(this);
                lm.setSeverity(200);
                lm.setMsgClear(TXT_TRC_PATTERN_EXCEPT);
                // The throwable is attached as the message's exception rather than as a format
                // argument, and is appended after the "Caught exception: " text.
                lm.setMsgException(ex);
                log(lm, true);
            }
        }

    }

    /**
     *  Traces a caught exception with the provided subLocation.<br>
     *
     *  @param subloc
     *      The subLocation.
     *
     *  @param ex
     *      Exception to trace.
     */
    public void catching(String subloc, Throwable ex) {
        if(bePath()) {
            if (ex == null){
                throw new NullPointerException(TXT_EXC_THROW_NULL);
            } else {
                LogMessage lm = Globals.loggingService.generateLogMessageContainer();
                lm.setLogController(this);
                lm.setSeverity(200);
                lm.setMsgClear(TXT_TRC_PATTERN_EXCEPT);
                lm.setMsgException(ex);
                lm.setSublocation(subloc);
                log(lm, true);
            }
        }
    }

    /**
     *  Traces entering a method without parameters.
     *  The LogMessage is logged with the path severity.
     */
    public void entering() {
        if(bePath()) {
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setLogController(this);
            lm.setSeverity(200);
            lm.setMsgClear(TXT_TRC_PATTERN_ENTERING);
            log(lm, true);
        }
    }

    /**
     * Traces entering a method with arbitrary many parameters
     * using an object array.
     * The LogMessage is logged with the path severity.
     *
     * @param args
     *    The parameters of the invoked method.
     */
    public void entering(Object[] args) {
        if (bePath()) {
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setLogController(this);
            lm.setSeverity(200);
            lm.setArguments(args);
            // A null array counts as zero arguments and gets the plain "Entering method" text.
            int numArgs = (args == null ? 0 : args.length);
            // The pattern is picked by argument count, up to ten placeholders. For example, 3
            // arguments give "Entering method with ({0}, {1}, {2})". Eleven or more show the first
            // ten followed by "...".
            switch (numArgs) {
                case 0:  lm.setMsgClear(TXT_TRC_PATTERN_ENTERING);  break;
                case 1:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_1);  break;
                case 2:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_2);  break;
                case 3:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_3);  break;
                case 4:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_4);  break;
                case 5:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_5);  break;
                case 6:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_6);  break;
                case 7:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_7);  break;
                case 8:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_8);  break;
                case 9:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_9);  break;
                case 10: lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_10); break;
                default: lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_M);  break;
            }
            log(lm, true);
        }
    }

    /**
     * Traces entering a method with the parameters held in an Args container.
     * The LogMessage is logged with the path severity. If the path severity
     * is not logged, the container is returned.
     *
     * @param args
     *    The parameters of the invoked method.
     */
    public void entering(Args args) {
        if (bePath()) {
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setLogController(this);
            lm.setSeverity(200);
            lm.setArgsContainer(args);
            // A null container counts as zero arguments. The pattern is picked by length, as in
            // the array variant: ten placeholders at most, and "..." beyond that.
            int numArgs = (args == null ? 0 : args.length());
            switch (numArgs) {
                case 0:  lm.setMsgClear(TXT_TRC_PATTERN_ENTERING);  break;
                case 1:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_1);  break;
                case 2:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_2);  break;
                case 3:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_3);  break;
                case 4:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_4);  break;
                case 5:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_5);  break;
                case 6:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_6);  break;
                case 7:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_7);  break;
                case 8:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_8);  break;
                case 9:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_9);  break;
                case 10: lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_10); break;
                default: lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_M);  break;
            }
            log(lm, true);
        }
        else {
            // Here the path severity is not logged, so the container is never attached to a
            // message and is handed back at once. When it is logged, the container is passed to
            // the message instead. The cast throws ClassCastException for an Args that is not an
            // ArgsImpl.
            ArgsImpl.returnContainer((ArgsImpl) args);
        }
    }

    /**
     *  Traces entering a method without parameters.
     *  The LogMessage is logged with the path severity and with the sub-location that
     * is given as this method's parameter.
     *
     *  @param subloc
     *      The sub-location for the log message.
     */
    public void entering(String subloc) {
        if (bePath()) {
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setLogController(this);
            lm.setSeverity(200);
            lm.setMsgClear(TXT_TRC_PATTERN_ENTERING);
            lm.setSublocation(subloc);
            log(lm, true);
        }
    }

    /**
     * Traces entering a method with arbitrary many parameters
     * using an object array.
     * The LogMessage is logged with the path severity and with the sub-location
     * that is given as this method's parameter.
     *
     * @param subloc
     *      The sub-location for the log message.
     * @param args
     *      An array of objects representing all the parameters of the
     *      invoked method.
     */
    public void entering(String subloc, Object[] args) {
        if (bePath()) {
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setLogController(this);
            lm.setSeverity(200);
            lm.setArguments(args);
            // A null array counts as zero arguments. The sub-location is set after the pattern has
            // been chosen.
            int numArgs = (args == null ? 0 : args.length);
            switch (numArgs) {
                case 0:  lm.setMsgClear(TXT_TRC_PATTERN_ENTERING);  break;
                case 1:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_1);  break;
                case 2:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_2);  break;
                case 3:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_3);  break;
                case 4:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_4);  break;
                case 5:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_5);  break;
                case 6:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_6);  break;
                case 7:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_7);  break;
                case 8:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_8);  break;
                case 9:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_9);  break;
                case 10: lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_10); break;
                default: lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_M);  break;
            }
            lm.setSublocation(subloc);
            log(lm, true);
        }
    }


    /**
     * Traces entering a method with the parameters held in an Args container.
     * The LogMessage is logged with the path severity and with the sub-location
     * that is given as this method's parameter. If the path severity is not
     * logged, the container is returned.
     *
     * @param subloc
     *      The sub-location for the log message.
     * @param args
     *      The parameters of the invoked method.
     */
    public void entering(String subloc, Args args) {
        if (bePath()) {
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setLogController(this);
            lm.setSeverity(200);
            lm.setArgsContainer(args);
            // A null container counts as zero arguments. The pattern is chosen the same way as in
            // the other entering variants.
            int numArgs = (args == null ? 0 : args.length());
            switch (numArgs) {
                case 0:  lm.setMsgClear(TXT_TRC_PATTERN_ENTERING);  break;
                case 1:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_1);  break;
                case 2:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_2);  break;
                case 3:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_3);  break;
                case 4:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_4);  break;
                case 5:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_5);  break;
                case 6:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_6);  break;
                case 7:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_7);  break;
                case 8:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_8);  break;
                case 9:  lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_9);  break;
                case 10: lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_10); break;
                default: lm.setMsgClear(TXT_TRC_PATTERN_ENT_WA_M);  break;
            }
            lm.setSublocation(subloc);
            log(lm, true);
        }
        else {
            // The container goes back only on this branch. On the logged branch it is owned by the
            // message, and the same cast rule applies.
            ArgsImpl.returnContainer((ArgsImpl) args);
        }
    }


    /**
     *  Traces exiting a method without a result, with the path severity.
     */
    public void exiting() {
        if(bePath()) {
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setLogController(this);
            lm.setSeverity(200);
            lm.setMsgClear(TXT_TRC_PATTERN_EXITING);
            log(lm, true);
        }
    }

    /**
     *  Traces exiting a method without a result.
     *  The LogMessage is logged with the sub-location that is given as this
     * method's parameter.
     *
     *  @param subloc
     *      The sub-location for the log message.
     */
    public void exiting(String subloc) {
        if (bePath()) {
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setLogController(this);
            lm.setSeverity(200);
            lm.setMsgClear(TXT_TRC_PATTERN_EXITING);
            lm.setSublocation(subloc);
            log(lm, true);
        }
    }

    /**
     * Traces exiting a method returning one object, with the path severity.
     *
     * @param res
     *     The result of the invoked method.
     */
    public void exiting(Object res) {
        if (bePath()) {
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setLogController(this);
            lm.setSeverity(200);
            lm.setMsgClear(TXT_TRC_PATTERN_EXITING_WA);
            // A result that is itself an Args is used as the container directly rather than
            // wrapped. The caller's Args then becomes the message's container.
            lm.setArgsContainer(res instanceof Args ? (Args) res : Args.set(res));
            log(lm, true);
        }
    }

    /**
     * Traces exiting a method returning one object.
     * The LogMessage is logged with the sub-location that is given as this
     * method's parameter.
     *
     * @param subloc
     *     The sub-location for the log message.
     * @param res
     *     The result of the invoked method.
     */
    public void exiting(String subloc, Object res) {
        if (bePath()) {
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setLogController(this);
            lm.setSeverity(200);
            lm.setMsgClear(TXT_TRC_PATTERN_EXITING_WA);
            // A result that is itself an Args is used as the container directly rather than
            // wrapped. The caller's Args then becomes the message's container.
            lm.setArgsContainer(res instanceof Args ? (Args) res : Args.set(res));
            lm.setSublocation(subloc);
            log(lm, true);
        }
    }

    /**
     *  Traces a message together with a throwable.
     *
     *  @param severity
     *      The severity of the log message.
     *
     *  @param msg
     *      The message; <code>null</code> is logged as an empty message.
     *
     *  @param exc
     *      The throwable to log.
     */
    @Override
    public void traceThrowableT(int severity, String msg, Throwable exc) {
        if (beLogged(severity)){
            // A null message is logged as an empty string rather than rejected, unlike in logT.
            if (msg == null) {
                msg = "";
            }
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setSeverity(severity);
            lm.setMsgClear(msg);
            lm.setMsgException(exc);
            // This separator sits between the message text and the throwable in the output.
            lm.setExceptionStartString(" --> ");
            log(lm, true);
         }
    }

    /**
     *  Traces a message together with a throwable.
     *
     *  @param severity
     *      The severity of the log message.
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message; <code>null</code> is logged as an empty message.
     *
     *  @param exc
     *      The throwable to log.
     */
    public void traceThrowableT(int severity, String subloc, String msg, Throwable exc) {
        if (beLogged(severity)) {
            if (msg == null) {
                msg = "";
            }
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setSeverity(severity);
            lm.setMsgClear(msg);
            lm.setMsgException(exc);
            lm.setSublocation(subloc);
            lm.setExceptionStartString(" --> ");
            log(lm, true);
        }
    }

    /**
     *  Traces a message together with a throwable.
     *
     *  @param severity
     *      The severity of the log message.
     *
     *  @param msg
     *      The message; <code>null</code> is logged as an empty message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     *
     *  @param exc
     *      The throwable to log.
     */
    public void traceThrowableT(int severity, String msg, Object[] args, Throwable exc) {
        if (beLogged(severity)) {
            if (msg == null) {
                msg = "";
            }
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setSeverity(severity);
            lm.setMsgClear(msg);
            lm.setMsgException(exc);
            lm.setArguments(args);
            lm.setExceptionStartString(" --> ");
            log(lm, true);
        }
    }

    /**
     *  Traces a message together with a throwable.
     *
     *  @param severity
     *      The severity of the log message.
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message; <code>null</code> is logged as an empty message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     *
     *  @param exc
     *      The throwable to log.
     */
    public void traceThrowableT(int severity, String subloc, String msg, Object[] args, Throwable exc) {
        if (beLogged(severity)) {
            if (msg == null) {
                msg = "";
            }
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setSeverity(severity);
            lm.setMsgClear(msg);
            lm.setMsgException(exc);
            lm.setArguments(args);
            lm.setSublocation(subloc);
            lm.setExceptionStartString(" --> ");
            log(lm, true);
        }
    }


    /**
     *  Traces a message together with a throwable. If the severity is not
     *  logged, the Args container is returned.
     *
     *  @param severity
     *      The severity of the log message.
     *
     *  @param msg
     *      The message; <code>null</code> is logged as an empty message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     *
     *  @param exc
     *      The throwable to log.
     */
    public void traceThrowableT(int severity, String msg, Args args, Throwable exc) {
        if (beLogged(severity)) {
            if (msg == null) {
                msg = "";
            }
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setSeverity(severity);
            lm.setMsgClear(msg);
            lm.setMsgException(exc);
            lm.setArgsContainer(args);
            lm.setExceptionStartString(" --> ");
            log(lm, true);
        }
        else {
            // The container goes back only when the severity is filtered out. Otherwise it travels
            // with the message.
            ArgsImpl.returnContainer((ArgsImpl) args);
        }
    }

    /**
     *  Traces a message together with a throwable. If the severity is not
     *  logged, the Args container is returned.
     *
     *  @param severity
     *      The severity of the log message.
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message; <code>null</code> is logged as an empty message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     *
     *  @param exc
     *      The throwable to log.
     */
    public void traceThrowableT(int severity, String subloc, String msg, Args args, Throwable exc) {
        if (beLogged(severity)) {
            if (msg == null) {
                msg = "";
            }
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setSeverity(severity);
            lm.setMsgClear(msg);
            lm.setMsgException(exc);
            lm.setArgsContainer(args);
            lm.setSublocation(subloc);
            lm.setExceptionStartString(" --> ");
            log(lm, true);
        }
        else {
            // The container goes back only when the severity is filtered out. Otherwise it travels
            // with the message.
            ArgsImpl.returnContainer((ArgsImpl) args);
        }
    }


    /**
     *  Traces a message with the given severity.
     *
     *  @param severity
     *      The severity of the log message.
     *
     *  @param msg
     *      The message.
     */
    @Override
    public void logT(int severity, String msg) {
        if (beLogged(severity)) {
            // The null check runs only after the severity filter, so a null message at a
            // filtered-out severity does not throw.
            if (msg == null){
                throw new NullPointerException(TXT_EXC_MSG_NULL);
            } else {
                LogMessage lm = Globals.loggingService.generateLogMessageContainer();
                lm.setSeverity(severity);
                lm.setMsgClear(msg);
                log(lm, true);
            }
       }
    }

    /**
     *  Traces a message with the given severity.
     *
     *  @param severity
     *      The severity of the log message.
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     */
    public void logT(int severity, String subloc, String msg) {
        if (beLogged(severity)){
            if (msg == null){
                throw new NullPointerException(TXT_EXC_MSG_NULL);
            } else {
                LogMessage lm = Globals.loggingService.generateLogMessageContainer();
                lm.setSeverity(severity);
                lm.setSublocation(subloc);
                lm.setMsgClear(msg);
                log(lm, true);
            }
       }
    }

    /**
     *  Traces a message with the given severity.
     *
     *  @param severity
     *      The severity of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void logT(int severity, String msg, Object[] args) {
        if (beLogged(severity)) {
            if (msg == null){
                throw new NullPointerException(TXT_EXC_MSG_NULL);
            } else {
                LogMessage lm = Globals.loggingService.generateLogMessageContainer();
                lm.setSeverity(severity);
                lm.setMsgClear(msg);
                lm.setArguments(args);
                log(lm, true);
            }
       }
    }

    /**
     *  Traces a message with the given severity.
     *
     *  @param severity
     *      The severity of the log message.
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void logT(int severity, String subloc, String msg, Object[] args) {
        if (beLogged(severity)) {
            if (msg == null){
                throw new NullPointerException(TXT_EXC_MSG_NULL);
            } else {
                LogMessage lm = Globals.loggingService.generateLogMessageContainer();
                lm.setSeverity(severity);
                lm.setSublocation(subloc);
                lm.setMsgClear(msg);
                lm.setArguments(args);
                log(lm, true);
            }
       }
    }

    /**
     *  Traces a message with the given severity. If the severity is not
     *  logged, the Args container is returned.
     *
     *  @param severity
     *      The severity of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void logT(int severity, String msg, Args args) {
        if (beLogged(severity)) {
            if (msg == null){
                throw new NullPointerException(TXT_EXC_MSG_NULL);
            } else {
                LogMessage lm = Globals.loggingService.generateLogMessageContainer();
                lm.setSeverity(severity);
                lm.setMsgClear(msg);
                lm.setArgsContainer(args);
                log(lm, true);
            }
       }
       else {
           // The container goes back only when the severity is filtered out. If the message is
           // null, the NullPointerException is thrown before the container is attached anywhere.
           ArgsImpl.returnContainer((ArgsImpl) args);
       }
    }

    /**
     *  Traces a message with the given severity. If the severity is not
     *  logged, the Args container is returned.
     *
     *  @param severity
     *      The severity of the log message.
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void logT(int severity, String subloc, String msg, Args args) {
        if (beLogged(severity)) {
            if (msg == null){
                throw new NullPointerException(TXT_EXC_MSG_NULL);
            }
            else {
                LogMessage lm = Globals.loggingService.generateLogMessageContainer();
                lm.setSeverity(severity);
                lm.setSublocation(subloc);
                lm.setMsgClear(msg);
                lm.setArgsContainer(args);
                log(lm, true);
            }
        }
        else {
            // The container goes back only when the severity is filtered out. If the message is
            // null, the NullPointerException is thrown before the container is attached anywhere.
            ArgsImpl.returnContainer((ArgsImpl) args);
        }
    }

    /**
     *  Traces a message with the debug severity (100).
     *
     *  @param msg
     *      The message.
     */
    public void debugT(String msg) {
        logT(100, msg);
   }

    /**
     *  Traces a message with the debug severity (100).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     */
    public void debugT(String subloc, String msg) {
        logT(100, subloc, msg);
   }

    /**
     *  Traces a message with the debug severity (100).
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void debugT(String msg, Object[] args) {
        logT(100, msg, args);
   }

    /**
     *  Traces a message with the debug severity (100).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void debugT(String subloc, String msg, Object[] args) {
        logT(100, subloc, msg, args);
   }

    /**
     *  Traces a message with the debug severity (100).
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void debugT(String msg, Args args) {
        logT(100, msg, args);
   }

    /**
     *  Traces a message with the debug severity (100).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void debugT(String subloc, String msg, Args args) {
        logT(100, subloc, msg, args);
   }

    /**
     *  Traces a message with the path severity (200).
     *
     *  @param msg
     *      The message.
     */
    public void pathT(String msg) {
        logT(200, msg);
   }

    /**
     *  Traces a message with the path severity (200).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     */
    public void pathT(String subloc, String msg) {
        logT(200, subloc, msg);
   }

    /**
     *  Traces a message with the path severity (200).
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void pathT(String msg, Object[] args) {
        logT(200, msg, args);
   }

    /**
     *  Traces a message with the path severity (200).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void pathT(String subloc, String msg, Object[] args) {
        logT(200, subloc, msg, args);
   }

    /**
     *  Traces a message with the path severity (200).
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void pathT(String msg, Args args) {
        logT(200, msg, args);
   }


    /**
     *  Traces a message with the path severity (200).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void pathT(String subloc, String msg, Args args) {
        logT(200, subloc, msg, args);
   }


    /**
     *  Traces a message with the info severity (300).
     *
     *  @param msg
     *      The message.
     */
    public void infoT(String msg) {
        logT(300, msg);
   }

    /**
     *  Traces a message with the info severity (300).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     */
    public void infoT(String subloc, String msg) {
        logT(300, subloc, msg);
   }

    /**
     *  Traces a message with the info severity (300).
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void infoT(String msg, Object[] args) {
        logT(300, msg, args);
   }

    /**
     *  Traces a message with the info severity (300).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void infoT(String subloc, String msg, Object[] args) {
        logT(300, subloc, msg, args);
   }

    /**
     *  Traces a message with the info severity (300).
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void infoT(String msg, Args args) {
        logT(300, msg, args);
   }

    /**
     *  Traces a message with the info severity (300).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void infoT(String subloc, String msg, Args args) {
        logT(300, subloc, msg, args);
   }

    /**
     *  Traces a message with the warning severity (400).
     *
     *  @param msg
     *      The message.
     */
    @Override
    public void warningT(String msg) {
        logT(400, msg);
   }

    /**
     *  Traces a message with the warning severity (400).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     */
    public void warningT(String subloc, String msg) {
        logT(400, subloc, msg);
   }

    /**
     *  Traces a message with the warning severity (400).
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void warningT(String msg, Object[] args) {
        logT(400, msg, args);
   }

    /**
     *  Traces a message with the warning severity (400).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void warningT(String subloc, String msg, Object[] args) {
        logT(400, subloc, msg, args);
   }

    /**
     *  Traces a message with the warning severity (400).
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void warningT(String msg, Args args) {
        logT(400, msg, args);
   }

    /**
     *  Traces a message with the warning severity (400).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void warningT(String subloc, String msg, Args args) {
        logT(400, subloc, msg, args);
   }

    /**
     *  Traces a message with the error severity (500).
     *
     *  @param msg
     *      The message.
     */
    @Override
    public void errorT(String msg) {
        logT(500, msg);
   }

    /**
     *  Traces a message with the error severity (500).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     */
    public void errorT(String subloc, String msg) {
        logT(500, subloc, msg);
   }

    /**
     *  Traces a message with the error severity (500).
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void errorT(String msg, Object[] args) {
        logT(500, msg, args);
   }

    /**
     *  Traces a message with the error severity (500).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void errorT(String subloc, String msg, Object[] args) {
        logT(500, subloc, msg, args);
   }

    /**
     *  Traces a message with the error severity (500).
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void errorT(String msg, Args args) {
        logT(500, msg, args);
   }

    /**
     *  Traces a message with the error severity (500).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void errorT(String subloc, String msg, Args args) {
        logT(500, subloc, msg, args);
   }

    /**
     *  Traces a message with the fatal severity (600).
     *
     *  @param msg
     *      The message.
     */
    public void fatalT(String msg) {
        logT(600, msg);
   }

    /**
     *  Traces a message with the fatal severity (600).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     */
    public void fatalT(String subloc, String msg) {
        logT(600, subloc, msg);
   }

    /**
     *  Traces a message with the fatal severity (600).
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void fatalT(String msg, Object[] args) {
        logT(600, msg, args);
   }

    /**
     *  Traces a message with the fatal severity (600).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void fatalT(String subloc, String msg, Object[] args) {
        logT(600, subloc, msg, args);
   }

    /**
     *  Traces a message with the fatal severity (600).
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void fatalT(String msg, Args args) {
        logT(600, msg, args);
   }

    /**
     *  Traces a message with the fatal severity (600).
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     */
    public void fatalT(String subloc, String msg, Args args) {
        logT(600, subloc, msg, args);
   }


    /**
     *  Traces a message together with the contents of a byte array.
     *
     *  @param severity
     *      The severity of the LogMessage.
     *
     *  @param msg
     *      The message; <code>null</code> is logged as an empty message.
     *
     *  @param ba
     *      The byte array to be displayed.
     */
    public void traceByteArrayT(int severity, String msg, byte[] ba) {
        if (beLogged(severity)) {
            // A null message is logged as an empty string here.
            if (msg == null) {
                msg = "";
            }
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setSeverity(severity);
            lm.setMsgClear(msg);
            lm.setByteArray(ba);
            log(lm, true);
        }
    }

    /**
     *  Traces a message together with the contents of a byte array.
     *
     *  @param severity
     *      The severity of the LogMessage.
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The Message.
     *
     *  @param ba
     *      The byte array to be displayed.
     */
    public void traceByteArrayT(int severity, String subloc, String msg, byte[] ba) {
        if (beLogged(severity)) {
            // In this variant, unlike the one without a sub-location, a null message throws
            // instead of becoming empty.
            if (msg == null) {
                throw new NullPointerException(TXT_EXC_MSG_NULL);
            } else {
                LogMessage lm = Globals.loggingService.generateLogMessageContainer();
                lm.setSeverity(severity);
                lm.setMsgClear(msg);
                lm.setByteArray(ba);
                lm.setSublocation(subloc);
                log(lm, true);
            }
        }
    }

    /**
     * Traces a message together with the contents of a byte array.
     *
     * @param severity
     *     The severity of the LogMessage.
     * @param msg
     *     The message; <code>null</code> is logged as an empty message.
     * @param args
     *     The arguments to be formatted into the message.
     * @param ba
     *     The byte array to be displayed.
     */
    public void traceByteArrayT(int severity, String msg, Object[] args, byte[] ba) {
        if (beLogged(severity)) {
            if (msg == null) {
                msg = "";
            }
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setSeverity(severity);
            lm.setMsgClear(msg);
            lm.setByteArray(ba);
            lm.setArguments(args);
            log(lm, true);
        }
    }

    /**
     *  Traces a message together with the contents of a byte array.
     *
     *  @param severity
     *      The severity of the LogMessage.
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The Message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     *
     *  @param ba
     *      The byte array to be displayed.
     */
    public void traceByteArrayT(int severity, String subloc, String msg, Object[] args, byte[] ba) {
        if (beLogged(severity)) {
            // In this variant, unlike the one without a sub-location, a null message throws
            // instead of becoming empty.
            if (msg == null) {
                throw new NullPointerException(TXT_EXC_MSG_NULL);
            } else {
                LogMessage lm = Globals.loggingService.generateLogMessageContainer();
                lm.setSeverity(severity);
                lm.setMsgClear(msg);
                lm.setByteArray(ba);
                lm.setArguments(args);
                lm.setSublocation(subloc);
                log(lm, true);
            }
        }
    }

    /**
     *  Traces a message together with the contents of a byte array. If the
     *  severity is not logged, the Args container is returned.
     *
     *  @param severity
     *      The severity of the LogMessage.
     *
     *  @param msg
     *      The message; <code>null</code> is logged as an empty message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     *
     *  @param ba
     *      The byte array to be displayed.
     */
    public void traceByteArrayT(int severity, String msg, Args args, byte[] ba) {
        if (beLogged(severity)) {
            if (msg == null) {
                msg = "";
            }
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setSeverity(severity);
            lm.setMsgClear(msg);
            lm.setByteArray(ba);
            lm.setArgsContainer(args);
            log(lm, true);
        }
        else {
            // The container goes back only when the severity is filtered out. Otherwise it travels
            // with the message.
            ArgsImpl.returnContainer((ArgsImpl) args);
        }
    }

    /**
     *  Traces a message together with the contents of a byte array. If the
     *  severity is not logged, the Args container is returned.
     *
     *  @param severity
     *      The severity of the LogMessage.
     *
     *  @param subloc
     *      The sub-location of the log message.
     *
     *  @param msg
     *      The message; <code>null</code> is logged as an empty message.
     *
     *  @param args
     *      The arguments to be formatted into the message.
     *
     *  @param ba
     *      The byte array to be displayed.
     */
    public void traceByteArrayT(int severity, String subloc, String msg, Args args, byte[] ba) {
        if (beLogged(severity)) {
            if (msg == null) {
                msg = "";
            }
            LogMessage lm = Globals.loggingService.generateLogMessageContainer();
            lm.setSeverity(severity);
            lm.setMsgClear(msg);
            lm.setByteArray(ba);
            lm.setArgsContainer(args);
            lm.setSublocation(subloc);
            log(lm, true);
        }
        else {
            // The container goes back only when the severity is filtered out. Otherwise it travels
            // with the message.
            ArgsImpl.returnContainer((ArgsImpl) args);
        }
    }

    /**
     * Returns the name of the LocationImpl.
     *
     * @return name of the LocationImpl
     */
    @Override
    public String getName() {
        return logController.getName();
    }

    /**
     * Returns the name of the LogController that has a severity assigned.
     *
     * @return LogController name of the LocationImpl
     */
    public String getEffectiveLogControllerName() {
        return logController.getEffectiveLogControllerName();
    }

    /**
     * Returns the effective severity of the LocationImpl.
     *
     * @return effective severity of the LocationImpl
     */
    public int getEffectiveSeverity() {
        return logController.getEffectiveSeverity();
    }

    /**
     * Returns the minimum severity of the LocationImpl.
     *
     * @return minimum severity of the LocationImpl
     */
    public int getMinimumSeverity() {
        return logController.getMinimumSeverity();
    }

    /**
     * Returns the maximum severity of the LocationImpl.
     *
     * @return maximum severity of the LocationImpl
     */
    public int getMaximumSeverity() {
        return logController.getMaximumSeverity();
    }

    /**
     * Resets the effective severity of the LocationImpl to
     * the default effective severity and logs the change.<br>
     */
    public void setEffectiveSeverity() {
        // The change is applied before it is logged, so the change message is written under the
        // new settings.
        logController.setEffectiveSeverity();
        LogMessage lm = logController.generateChangeLogMessage("SH06", 0);
        log(lm, true);
    }

    /**
     * Sets the effective severity of the LocationImpl and logs the change.
     *
     * @param severity
     *              the effective severity
     */
    public void setEffectiveSeverity(int severity) {
        // The new value is passed to the change message as well, so the log records the severity
        // that was set.
        logController.setEffectiveSeverity(severity);
        LogMessage lm = logController.generateChangeLogMessage("SH01", severity);
        log(lm, true);
    }

    /**
     * Resets the minimum severity of the LocationImpl to
     * the default minimum severity and logs the change.<br>
     */
    public void setMinimumSeverity() {
        logController.setMinimumSeverity();
        LogMessage lm = logController.generateChangeLogMessage("SH07", 0);
        log(lm, true);
    }

    /**
     * Sets the minimum severity of the LocationImpl and logs the change.
     *
     * @param severity
     *              the minimum severity
     */
    public void setMinimumSeverity(int severity) {
        logController.setMinimumSeverity(severity);
        LogMessage lm = logController.generateChangeLogMessage("SH03", severity);
        log(lm, true);
    }

    /**
     * Resets the maximum severity of the LocationImpl to
     * the default maximum severity and logs the change.<br>
     */
    public void setMaximumSeverity() {
        logController.setMaximumSeverity();
        LogMessage lm = logController.generateChangeLogMessage("SH08", 0);
        log(lm, true);
    }


    /**
     * Sets the maximum severity of the LocationImpl and logs the change.
     *
     * @param severity
     *              the maximum severity
     */
    public void setMaximumSeverity(int severity) {
        logController.setMaximumSeverity(severity);
        LogMessage lm = logController.generateChangeLogMessage("SH02", severity);
        log(lm, true);
    }

    /**
     * Returns the number of logged messages of the LocationImpl.
     *
     * @return the logged count of the underlying log controller
     */
    public int getLoggedCount() {
        return logController.getLoggedCount();
    }

    /**
     * Releases the underlying log controller.
     */
    public void release() {
        logController.release();
    }

    /**
     * Logs the change and then resets the severities of the underlying
     * log controller.
     */
    public void reset() {
        // The change is logged before the reset, so the message is still written under the
        // settings in force beforehand.
        LogMessage lm = logController.generateChangeLogMessage("SH04", 0);
        log(lm, true);
        logController.reset();
    }

    /**
     * Logs the change and then resets all severities of the underlying
     * log controller.
     */
    public void resetAll() {
        // The change is logged before the reset, so the message is still written under the
        // settings in force beforehand.
        LogMessage lm = logController.generateChangeLogMessage("SH05", 0);
        log(lm, true);
        logController.resetAll();
    }

     /**
     *  Returns the parent Location.
     *
     *  @return
     *      The parent Location or <code>null</code>, if no
     *      parent Location exists (root Location).
     */
    public Location getParent() {
        String parentName = logController.getParentName();
        // A null parent name marks the root, and this method then returns null.
        return parentName == null ? null : Location.getLocation(parentName);
    }


    /**
     *  Flushes the buffers of the underlying log controller.
     */
    public void flushAll(){

        logController.flushAll();

    }

    /**
     * Writes the given LogMessage to the logical log. If <code>returnContainer</code> is
     * true, the LogMessage object is returned to the logging service at the end.
     *
     * @param lm
     *            LogMessage to write
     * @param returnContainer
     *            if <code>true</code>, the LogMessage is returned to the logging
     *            service at the end.
     */
    public void log(LogMessage lm, boolean returnContainer) {

        // The message is bound to this location again here. Messages built without
        // setLogController, such as those from logT or traceThrowableT, still reach the right
        // controller.
        lm.setLogController(this);
        // The logical log is looked up by the effective controller name on every write, so a
        // change of effective controller takes effect for the next message.
        getLogicalLog().writeMessage(Globals.localConfiguration, lm);
        // When true, the message goes back to the logging service after the write. Callers passing
        // true must not touch the message afterwards.
        if (returnContainer) {
            Globals.loggingService.returnLogMessageContainer(lm);
        }
    }

    /**
     * Resets the logged count.
     */
    public void resetLoggedCount() {
        logController.resetLoggedCount();
    }

    /**
     * Converts this object to a String.
     *
     * @return this as String
     */
    @Override
    public String toString() {
        // The severity is printed through Severity.toString rather than as a raw number.
        return "LocationImpl[name=" + getName() + ", effectiveSeverity=" + Severity.toString(getEffectiveSeverity()) + ", loggedCount=" + getLoggedCount() + ']';
    }

    /**
     * Returns a sub-location with the name parent.sub.
     * If this is the root location, the name will be just the given name.
     */
    protected Location getSubLocation(String name) {

        String subLocName;
        // The root location's name is not used as a prefix, so a child of the root is named by the
        // given name alone. For example, "a" under the root becomes "a", and "b" under "a" becomes
        // "a.b".
        if (this == rootLocation){
            subLocName = name;
        }
        else {
            subLocName = logController.getName() + '.' + name;
        }
        // correctName may return null for a name it cannot accept. That is turned into an
        // IllegalArgumentException that reports the name as the caller passed it, not the combined
        // name.
        subLocName = correctName(subLocName);
        if (subLocName == null) {
            throw new IllegalArgumentException(MessageFormat.format(TXT_EXC_INV_LOC_NAME,new Object[]{name}));
        }
        // Each call builds a new LocationImpl, and with it a new controller for the combined name.
        return new LocationImpl(subLocName);
    }

     /**
     * Returns the logical log of the effective log controller.
     */
    private LogicalLog getLogicalLog() {
        return Globals.sharedConfiguration.getLogicalLog(logController.getEffectiveLogControllerName());
    }

    /**
     * Returns a reader for the logical log.
     */
    public LogReader getLogReader() {
        return getLogicalLog().getLogReader();
    }

    /**
     * Returns a reader for the given physical logs of the logical log.
     */
    public LogReader getLogReader(String[] physicalLogNames) {
        return getLogicalLog().getLogReader(physicalLogNames);
    }

    /**
     * Returns the names of the physical logs of the logical log.
     */
    public String[] getPhysicalLogNames() {
         return getLogicalLog().getPhysicalLogNames();
    }


}
