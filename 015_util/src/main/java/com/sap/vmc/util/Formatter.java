/*
 * Turns timestamps, durations and byte counts into short readable strings for log output. formatTS
 * renders epoch milliseconds through one shared date pattern. formatTime, formatTimeMs and
 * formatMem each split their input by repeated divide-and-subtract, from the largest unit down,
 * then append only the nonzero parts, each with its unit label. Negative input yields a fixed
 * placeholder and zero a fixed zero string, so a caller never gets an empty result.
 */
package com.sap.vmc.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * class to format some basic values to a human readable manner for logging
 * purposes
 * 
 */
public class Formatter {

    /**
     * This SimpleDateFormat is shared statically and is not thread-safe, so formatTS synchronizes
     * on it.
     */
    private static SimpleDateFormat formater = new SimpleDateFormat(
            "d.MM.yyyy HH:mm:ss");

    /**
     * Microsecond unit sizes used by formatTime; each builds on the previous one, so DAY_US is
     * 86,400,000,000, well within a long.
     */
    private static final long MS_US = 1000L;

    private static final long SECOND_US = 1000 * MS_US;

    private static final long MINUTE_US = 60 * SECOND_US;

    private static final long HOUR_US = 60 * MINUTE_US;

    private static final long DAY_US = 24 * HOUR_US;

    /**
     * Millisecond unit sizes used by formatTimeMs, mirroring the microsecond set above.
     */
    private static final long SECOND = 1000L;

    private static final long MINUTE = 60 * SECOND;

    private static final long HOUR = 60 * MINUTE;

    private static final long DAY = 24 * HOUR;

    /**
     * Binary byte units for formatMem: KB is 1024, MB is 1,048,576 and GB is 1,073,741,824.
     */
    private static final long KB = 1024L;

    private static final long MB = 1024 * KB;

    private static final long GB = 1024 * MB;

    public static String formatTS(long ms) {
        // Only positive values are formatted, so the epoch instant 0 also gets the dashed
        // placeholder.
        if (ms > 0)
            synchronized (formater) {
                return formater.format(new Date(ms));
            }
        else
            return "-.--.---- --:--:--";
    }

    /*
     * formats a microsecond value into a human readable form like: xxd xxh xxm
     * xxs xxms xxus
     * 
     * param us Time to format in microseconds
     * 
     * @return Formatted string
     */
    public static String formatTime(long us) {
        if (us < 0) {
            return "--:--:--";
        } else if (us == 0) {
            return "0 us";
        }
        StringBuffer result = new StringBuffer();

        long d = 0L;
        long h = 0L;
        long min = 0L;
        long sec = 0L;
        long ms = 0L;

        // extract the different time elements from the given time us
        if (us >= DAY_US) {
            // Integer division takes the whole days, and subtracting them leaves the remainder for
            // the smaller units below; the same step repeats for each unit.
            d = us / DAY_US;
            us -= d * DAY_US;
        }
        if (us >= HOUR_US) {
            h = us / HOUR_US;
            us -= h * HOUR_US;
        }

        if (us >= MINUTE_US) {
            min = us / MINUTE_US;
            us -= min * MINUTE_US;
        }

        if (us >= SECOND_US) {
            sec = us / SECOND_US;
            us -= sec * SECOND_US;
        }

        if (us >= MS_US) {
            ms = us / MS_US;
            us -= ms * MS_US;
        }

        // Zero parts are skipped, so 3,723,000,005 us gives h 1, min 2, sec 3, ms 0 and us 5, and
        // the output "1 h 2 min 3 sec 5 us " with a trailing space.
        if (d > 0) {
            result.append(d);
            result.append(" d ");
        }

        if (h > 0) {
            result.append(h);
            result.append(" h ");
        }
        if (min > 0) {
            result.append(min);
            result.append(" min ");
        }
        if (sec > 0) {
            result.append(sec);
            result.append(" sec ");
        }
        if (ms > 0) {
            result.append(ms);
            result.append(" ms ");
        }
        if (us > 0) {
            result.append(us);
            result.append(" us ");
        }

        return result.toString();
    }

    public static String formatTimeMs(long ms) {
        if (ms < 0) {
            return "--:--:--";
        } else if (ms == 0) {
            return "0 ms";
        }

        StringBuffer result = new StringBuffer();

        long d = 0L;
        long h = 0L;
        long min = 0L;
        long sec = 0L;

        // extract the different time elements from the given time ms
        if (ms >= DAY) {
            d = ms / DAY;
            ms -= d * DAY;
        }
        if (ms >= HOUR) {
            h = ms / HOUR;
            ms -= h * HOUR;
        }

        if (ms >= MINUTE) {
            min = ms / MINUTE;
            ms -= min * MINUTE;
        }

        if (ms >= SECOND) {
            sec = ms / SECOND;
            ms -= sec * SECOND;
        }

        // As in formatTime, 90,061,001 ms becomes 1 day, 1 hour, 1 minute, 1 second and 1 ms,
        // printed as "1 d 1 h 1 min 1 sec 1 ms ".
        if (d > 0) {
            result.append(d);
            result.append(" d ");
        }

        if (h > 0) {
            result.append(h);
            result.append(" h ");
        }
        if (min > 0) {
            result.append(min);
            result.append(" min ");
        }
        if (sec > 0) {
            result.append(sec);
            result.append(" sec ");
        }
        if (ms > 0) {
            result.append(ms);
            result.append(" ms ");
        }

        return result.toString();
    }

    public static String formatMem(long bytes) {
        if (bytes < 0) {
            return "???";
        } else if (bytes == 0) {
            return "0 Byte";
        }

        StringBuffer result = new StringBuffer();
        long kb = 0L;
        long mb = 0L;
        long gb = 0L;

        // convert to gb, mb, kb and byte
        if (bytes >= GB) {
            gb = bytes / GB;
            bytes -= gb * GB;
        }
        if (bytes >= MB) {
            mb = bytes / MB;
            bytes -= mb * MB;
        }

        if (bytes >= KB) {
            kb = bytes / KB;
            bytes -= kb * KB;
        }
        // For example, 1,049,600 bytes splits into 1 MB with 1024 left, then 1 KB with 0 left,
        // giving "1 MB 1 KB ".
        if (gb > 0) {
            result.append(gb);
            result.append(" GB ");
        }
        if (mb > 0) {
            result.append(mb);
            result.append(" MB ");
        }
        if (kb > 0) {
            result.append(kb);
            result.append(" KB ");
        }
        // The byte part has no trailing space, unlike the other units, so a string ending in bytes
        // has none while one ending in KB, MB or GB keeps it.
        if (bytes > 0) {
            result.append(bytes);
            result.append(" Byte");
        }
        return result.toString();
    }
}
