/*
 * Writes JARM log and trace messages through one logging category and one location, gating each
 * one by comparing a caller-supplied level with RtConfig.data.initLogLevel. Log methods take a key
 * that indexes a fixed table of message texts, and pass that key, the message class and up to four
 * string arguments to the category. Trace methods pass free text to the location under a
 * sub-location name. A start/end pair shares a static timestamp so the end call can also log the
 * elapsed milliseconds.
 */
package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;

public class LogWriter
{

    /**
     * Used as the source location for every category message and as the target of every trace
     * call.
     */
    private static Location LOC = Location.getLocation(LogWriter.class);

    /**
     * Category for the log messages; the info variants also require its bePath() to be true before
     * anything is written.
     */
    private static LocalizableCategory CAT = LocalizableCategory.getCategory("/System/Jarm");

    /**
     * One static value shared by all callers. startLogInfoWithDuration sets it and
     * endLogInfoWithDuration reads it, so concurrent start/end pairs measure from whichever gated
     * start ran last.
     */
    private static long startTS;

    /**
     * Texts indexed by the key argument of every log method. Valid keys are 0 to 31, and any other
     * key throws ArrayIndexOutOfBoundsException. Entry 0 is reused for the duration line, and &1
     * to &4 mark the places that match the string arguments passed with the same key.
     */
    private static final String[] jarmClearTexts = new String[]
    {
        /******** 0- 9 ********/
        "Duration: &1",
        "JARM data condensing started.",
        "JARM data condensing skipped because already running.",
        "JARM data condensing finished.",
        "JARM data reset successful.",
        "The implementation of specific properties is not shareable.",
        "The registration of specific properties to &1 has no effect.",
        "CPU time in us is provided by VMC.",
        "Elapsed time in us provided by VMC.",
        "Allocated memory in bytes provided by VMC.",
        /****** 10-19 ********/
        "Transfered IO in bytes provided by VMC.",
        "JARM configuration successfully initialized.",
        "Error while setting the configuration: [&1]",
        "Running without using config profile.",
        "JARM configuration initialization started.",
        "JARM configuration initialization finished.",
        "Configuration profile has been loaded.",
        "ConfigException when accessing the config profile: [&1]",
        "MonitorException when setting the config profile: [&1]",
        "Set parameter &1 = &2",
        /****** 20-29 ********/
        "Parameter [&1] ignored; wrong value: [&2]",
        "Illegal parameter: [&1]",
        "Parameter &1/&2 ignored; lower limit [&3] greater than upper"
                + " limit [&4]",
        "SAT-Check registration failed.",
        "SAT-Check successfully registered.",
        "SAT-Check deregistration failed.",
        "E2E-Check registration failed.",
        "E2E-Check successfully registered.",
        "E2E-Check deregistration failed.",
        "CMS-Check registration failed.",
        /****** 30-31 ********/
        "CMS-Check successfully registered.",
        "CMS-Check deregistration failed." };

    /**
     * Sent with every category message, together with the numeric key.
     */
    private static final String msgClass = "SVMCRT_JARM";

    // This Writer supports logging for info, warning and error. Messages are
    // only written when their log level does not exceed the configured one.

    public static void logWriteInfo(int logLevel, int key)
    {
        // Written only when path output is on for the category and the level does not exceed the
        // configured one. With initLogLevel 1, levels 0 and 1 are written and level 2 is dropped.
        if (CAT.bePath() && logLevel <= RtConfig.data.initLogLevel)
        {
            CAT.info(LOC, msgClass, key, jarmClearTexts[key]);      
        }
    }

    /**
     * Same gate as the key-only form; atr1 goes with the chosen text, for example key 12, which
     * has one &1.
     */
    public static void logWriteInfo(int logLevel, int key, String atr1)
    {
        if (CAT.bePath() && logLevel <= RtConfig.data.initLogLevel)
        {
            CAT.info(LOC, msgClass, key, jarmClearTexts[key], atr1);      
        }
    }

    /**
     * Two-argument form for texts with &1 and &2, such as key 19.
     */
    public static void logWriteInfo(int logLevel, int key, String atr1,
            String atr2)
    {
        if (CAT.bePath() && logLevel <= RtConfig.data.initLogLevel)
        {
            CAT.info(LOC, msgClass, key, jarmClearTexts[key], atr1, atr2);      
        }
    }

    public static void startLogInfoWithDuration(int logLevel, int key)
    {
        // The timestamp is refreshed only when this gate passes, so a start call that is filtered
        // out leaves the previous value in place.
        if (CAT.bePath() && logLevel <= RtConfig.data.initLogLevel)
        {
            // needed to compute the duration
            startTS = System.currentTimeMillis();
            CAT.info(LOC, msgClass, key, jarmClearTexts[key]);      
        }
    }

    /**
     * Logs the text for key, then logs key 0 with the milliseconds since the last gated start. For
     * example, a start at 1000 ms and this call at 1250 ms logs "250ms". If no start call ever
     * passed its gate, startTS is still 0 and the figure equals the full current time in
     * milliseconds.
     */
    public static void endLogInfoWithDuration(int logLevel, int key)
    {
        if (CAT.bePath() && logLevel <= RtConfig.data.initLogLevel)
        {
            CAT.info(LOC, msgClass, key, jarmClearTexts[key]);      
            // Uses the same gate as the start call, so the duration line appears only when the end
            // message itself is written.
            CAT.info(LOC, msgClass, 0, jarmClearTexts[0],
                String.valueOf(System.currentTimeMillis() - startTS) + "ms");
        }
    }

    /**
     * Trace text goes to the location under subLoc. Unlike the info log methods, there is no
     * bePath() check here, only the level comparison.
     */
    public static void trcWriteInfo(String subLoc, int logLevel, String trace)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            LOC.infoT(subLoc, trace);
        }
    }

    /**
     * No level gate here; the path trace call is always made.
     */
    public static void trcWritePath(String subLoc, String trace)
    {
        LOC.pathT(subLoc, trace);
    }

    /**
     * Error messages are gated by level alone, not by bePath(), so a level 0 error is written
     * whenever initLogLevel is 0 or higher.
     */
    public static void logWriteError(int logLevel, int key)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            CAT.error(LOC, msgClass, key, jarmClearTexts[key]);      
        }
    }

    public static void logWriteError(int logLevel, int key, String atr1)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            CAT.error(LOC, msgClass, key, jarmClearTexts[key], atr1);      
        }
    }

    public static void logWriteError(int logLevel, int key, String atr1,
            String atr2)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            CAT.error(LOC, msgClass, key, jarmClearTexts[key], atr1, atr2);      
        }
    }

    public static void logWriteError(int logLevel, int key, String atr1,
            String atr2, String atr3)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            CAT.error(LOC, msgClass, key, jarmClearTexts[key], atr1, atr2, atr3);      
        }
    }

    /**
     * Four-argument form for texts such as key 22, whose text has &1 to &4.
     */
    public static void logWriteError(int logLevel, int key, String atr1,
            String atr2, String atr3, String atr4)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            CAT.error(LOC, msgClass, key, jarmClearTexts[key], atr1, atr2,
                atr3, atr4);      
        }
    }

    public static void trcWriteError(String subLoc, int logLevel, String trace)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            LOC.errorT(subLoc, trace);
        }
    }

    /**
     * error trace with 2 lines
     */
    public static void trcWriteError(String subLoc, int logLevel,
            String trace, String trace2)
    {
        // Both lines share one level check, so either both are traced or neither is.
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            LOC.errorT(subLoc, trace);
            LOC.errorT(subLoc, trace2);
        }
    }

    /**
     * error trace with 3 lines
     */
    public static void trcWriteError(String subLoc, int logLevel,
            String trace, String trace2, String trace3)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            LOC.errorT(subLoc, trace);
            LOC.errorT(subLoc, trace2);
            LOC.errorT(subLoc, trace3);
        }
    }

    /**
     * Warnings use the same level-only gate as errors, with no bePath() check.
     */
    public static void logWriteWarning(int logLevel, int key)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            CAT.warning(LOC, msgClass, key, jarmClearTexts[key]);      
        }
    }

    public static void logWriteWarning(int logLevel, int key, String atr1)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            CAT.warning(LOC, msgClass, key, jarmClearTexts[key], atr1);      
        }
    }

    public static void logWriteWarning(int logLevel, int key, String atr1,
            String atr2)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            CAT.warning(LOC, msgClass, key, jarmClearTexts[key], atr1, atr2);      
        }
    }

    public static void logWriteWarning(int logLevel, int key, String atr1,
            String atr2, String atr3)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            CAT.warning(LOC, msgClass, key, jarmClearTexts[key], atr1, atr2,
                atr3);      
        }
    }

    public static void logWriteWarning(int logLevel, int key, String atr1,
            String atr2, String atr3, String atr4)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            CAT.warning(LOC, msgClass, key, jarmClearTexts[key], atr1, atr2,
                atr3, atr4);      
        }
    }

    public static void trcWriteWarning(String subLoc, int logLevel,
            String trace)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            LOC.warningT(subLoc, trace);
        }
    }

    /**
     * warning trace with 2 lines
     */
    public static void trcWriteWarning(String subLoc, int logLevel,
            String trace, String trace2)
    {
        // Both warning lines are written in order under one check.
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            LOC.warningT(subLoc, trace);
            LOC.warningT(subLoc, trace2);
        }
    }

    /**
     * warning trace with 3 lines
     */
    public static void trcWriteWarning(String subLoc, int logLevel,
            String trace, String trace2, String trace3)
    {
        if (logLevel <= RtConfig.data.initLogLevel)
        {
            LOC.warningT(subLoc, trace);
            LOC.warningT(subLoc, trace2);
            LOC.warningT(subLoc, trace3);
        }
    }

    /**
     * Not level-gated: writes outStr as an error trace, then passes the throwable to the
     * location's throwing call.
     */
    public static void trcStackTrace(String subLoc, String outStr, Throwable exc)
    {
        LOC.errorT(subLoc, outStr);
        LOC.throwing(subLoc, exc);
    }
    
}
