/*
 * Turns timestamps, durations, byte counts and plain numbers into display strings. The timestamp
 * methods use two shared SimpleDateFormat instances and synchronize on each before formatting. The
 * duration methods split a value into days down to the smallest unit using the constants below.
 * Memory and number formatting use the NumberFormat from the current logon's locale settings; it
 * is cached in static fields and refreshed by checkCurrentNumberFormat.
 */
package com.sap.vmc.util.rfc;

import com.sap.vmc.runtime.RuntimeInformation;
import com.sap.vmc.runtime.info.Logon;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Formatter {

  private static SimpleDateFormat formatter = new SimpleDateFormat("d.MM.yyyy HH:mm:ss");
  private static SimpleDateFormat formatterABAP = new SimpleDateFormat("yyyyMMddHHmmss");
    
  private static final RuntimeInformation runtime = RuntimeInformation.getInstance();
  private static Logon currentUserInfo = null;
  private static NumberFormat currentNumberFormat = null;
  
  /**
   * Compares by reference: the cached format is reloaded only when the runtime returns a different
   * Logon object, not when the same object's settings change.
   */
  private static void checkCurrentNumberFormat() {
    Logon userInfo = runtime.getUserInfo();
    if (userInfo != currentUserInfo) {
      currentUserInfo = userInfo;
      currentNumberFormat = userInfo.getLocaleSettings().getNumberFormat();
    }
  }
  
    /**
     * These units are in microseconds for formatTime; the unsuffixed ones below are in
     * milliseconds for formatTimeMs.
     */
    private static final long MS_US = 1000;
    private static final long SECOND_US = MS_US * 1000;
    private static final long MINUTE_US = SECOND_US * 60;
    private static final long HOUR_US = MINUTE_US * 60;
    private static final long DAY_US = HOUR_US * 24;
    private static final long SECOND = 1000;
    private static final long MINUTE = SECOND * 60;
    private static final long HOUR = MINUTE * 60;
    private static final long DAY = HOUR * 24;
    
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;
    
  /**
   * Zero and negative times yield a dash placeholder instead of a date, so the epoch itself is
   * never shown.
   */
  public static String formatTS(long ms) {
    if (ms > 0)
      synchronized (formatter) {
        return formatter.format(new Date(ms));
      }
    else
      return "-.--.---- --:--:--";
  }
  
  /**
   * Produces the compact yyyyMMddHHmmss form; zero or negative input gives an empty string.
   */
  public static String formatAbapTS(long ms) {
    if (ms > 0)
      synchronized (formatterABAP) {
        return formatterABAP.format(new Date(ms));
      }
    else
      return "";
  }
  
  /**
   * Peels off each unit from largest to smallest with integer division, leaving the remainder for
   * the next unit, and omits zero parts. For example, 3723004005 us gives "1 h 2 min 3 sec 4 ms 5
   * us " with a trailing space.
   */
  public static String formatTime(long us) {
        
    if (us < 0)
      return "--:--:--";
    
    if (us == 0) {
      return "0 us";
    }
    
    StringBuffer result = new StringBuffer();
    
    long d = 0;
    long h = 0;
    long min = 0;
    long sec = 0;
    long ms = 0;
    
    if (us >= DAY_US) {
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
    
    if (d > 0) {
      result.append(d);
      result.append(" d ");
    }
    if (h > 0) {
      result.append(h);
      result.append(" h ");
    }
    if (min > 0)  {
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
  
  /**
   * Same decomposition as formatTime but starting from milliseconds. For example, 90061 ms gives 1
   * min, then 30 sec from the remaining 30061, then "61 ms".
   */
  public static String formatTimeMs(long ms) {
        
    if (ms < 0)
      return "--:--:--";
    
    if (ms == 0) {
      return "0 ms";
    }
    
    StringBuffer result = new StringBuffer();
    
    long d = 0;
    long h = 0;
    long min = 0;
    long sec = 0;
    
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
    
    if (d > 0) {
      result.append(d);
      result.append(" d ");
    }
    if (h > 0) {
      result.append(h);
      result.append(" h ");
    }
    if (min > 0)  {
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
    checkCurrentNumberFormat();
    
    NumberFormat formatBytes = currentNumberFormat;
    // formatBytes and formatValue are the same cached object, so applyPattern also changes how the
    // raw byte count is printed, and how format() prints until the cache is reloaded.
    DecimalFormat formatValue = (DecimalFormat)formatBytes;
    
    formatValue.applyPattern("#,##0.##");
        
    if (bytes < 0)
      return "???";
    
    if (bytes == 0) {
      return "0 bytes";
    }
    
    StringBuffer result = new StringBuffer();
    double value;
      
    // Picks the largest binary unit not above the value. For example, 1536 bytes gives "1.5 KB
    // (1,536 bytes)" in an English locale.
    if (bytes >= GB) {
      value = bytes / (double)GB;
      result.append(formatValue.format(value));
      result.append(" GB (");
      result.append(formatBytes.format(bytes));
      result.append(" bytes)");
    } else if (bytes >= MB) {
      value = bytes / (double)MB;
      result.append(formatValue.format(value));
      result.append(" MB (");
      result.append(formatBytes.format(bytes));
      result.append(" bytes)");
    } else if (bytes >= KB) {
      value = bytes / (double)KB;
      result.append(formatValue.format(value));
      result.append(" KB (");
      result.append(formatBytes.format(bytes));
      result.append(" bytes)");
    } else {
      result.append(formatBytes.format(bytes));
      result.append(" bytes");
    }    
    
    return result.toString();
  }
  
  /**
   * Uses the logon's locale format after the same cache refresh that formatMem performs.
   */
  public static String format(long number) {
    checkCurrentNumberFormat();
    return currentNumberFormat.format(number);
  }
}
