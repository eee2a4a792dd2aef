package com.sap.vmc.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Static helpers for number and string conversion, hex encoding, compression, hashing, GUID
 * generation, date formatting and recursive file search. The shared date formatter and the GUID
 * state are static, so every caller in the JVM uses the same instances.
 */
public class Utility {
  private static final int NUM_INTEGERS = 30;
  private static final int NUM_STRINGS = 30;
  private static final Integer[] ints = new Integer[NUM_INTEGERS];
  private static final String[] strings = new String[NUM_STRINGS];
  public static final int CHUNK_SIZE = 1048576; // 1MB
  private static final String[] byteTable = new String[256];
  private static final File[] EMPTY_FILE_ARRAY = new File[0];
  private static long lastTimestamp;
  private static long lastSequenceNumber;
  private static Object lock = new Object();
  private static String inetPart = null;
  private static final DateFormat dateFormat;

  static {
    // Lookup table from unsigned byte value to a two-character uppercase hex string. Values below
    // 16 get a leading zero so every entry is exactly two characters, e.g. 10 -> "0A" and 171 ->
    // "AB".
    for (int i = 0; i < byteTable.length; i++) {
      if (i < 16) {
        byteTable[i] = "0" + Integer.toHexString(i).toUpperCase();
      } else {
        byteTable[i] = Integer.toHexString(i).toUpperCase();
      }
    }
    // Cached Integer and String values for 0 to 29, handed out by itoi and itos so small values
    // reuse one instance.
    for (int i = 0; i < ints.length; i++) {
      ints[i] = new Integer(i);
    }
    for (int i = 0; i < strings.length; i++) {
      strings[i] = String.valueOf(i);
    }

    // Date formatter, e.g. "2003-02-16T16:46:32:124+01:00" or "2003-02-16T21:46:05:541Z"
    String timezoneOffset;
    Calendar cal = Calendar.getInstance();
    // Only the zone's raw offset is read, once, when the class loads. Daylight saving time is not
    // included; the formatter also uses this raw offset, so the hours match the suffix, and both
    // stay fixed even if the JVM's default time zone changes later.
    int offset = cal.get(Calendar.ZONE_OFFSET); // milliseconds
    if (offset == 0) {
      timezoneOffset = "Z";
    } else {
      NumberFormat nf = new DecimalFormat("00");
      // Example: an offset of -16200000 ms gives -270 minutes, so hours = 4 and minutes = 30, and
      // the suffix is "-04:30". Both parts come from Math.abs and the sign is taken from offset,
      // because Java's division and remainder keep the sign of the dividend.
      int offsetMinutes = offset / 60000;
      int hours = Math.abs(offsetMinutes / 60);
      int minutes = Math.abs(offsetMinutes % 60);
      timezoneOffset = (offset < 0 ? "-" : "+") + nf.format(hours) + ":" + nf.format(minutes);
    }
    // The offset is quoted into the pattern as literal text. Milliseconds follow the seconds after
    // a colon, not a dot.
    dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSS'" + timezoneOffset + "'");
    dateFormat.setTimeZone(new SimpleTimeZone(offset, timezoneOffset));

  }

  // no instantiation
  private Utility() {
  }

  /**
   * Returns an Integer object for the passed int.
   * @param i
   * @return the Integer object
   */
  public static Integer itoi(int i) {
    // Values from 0 to NUM_INTEGERS - 1 return the cached instance, so callers can get identical
    // objects back. Any other value gets a new Integer each time.
    if (i >= 0 && i < NUM_INTEGERS) {
      return ints[i];
    } else {
      return new Integer(i);
    }
  }

  /**
   * Returns a String object for the passed int.
   * @param i
   * @return the String object
   */
  public static String itos(int i) {
    if (i >= 0 && i < NUM_STRINGS) {
      return strings[i];
    } else {
      return String.valueOf(i);
    }
  }

  /**
   * Converts a String to an int value.
   * @param value the String representing an int to convert to an int
   * @param defaultValue the default, fallback value
   * @return the value as an int o the passed default value if conversion is not possible
   */
  public static int atoi(String value, int defaultValue) {
    // A null or unparsable value makes Integer.parseInt throw NumberFormatException, so the
    // default is returned in both cases.
    int result = defaultValue;
    try {
      result = Integer.parseInt(value);
    } catch(NumberFormatException ex) {}
    return result;
  }

  /**
   * Converts a String to an int value or to 0 if not possible.
   * @param value the String representing an int to convert to an int
   * @return the value as an int of the passed default value if conversion is not possible and 0 is
   * returned
   */
  public static int atoi(String value) {
    return atoi(value, 0);
  }
  
  /**
   * Reads data from <tt>InputStream</tt> into a buffer of byte size chunkSize and returns the buffer.
   * @param is The InputStream
   * @param chunkSize The size of the chunks in which data is read in
   * @return The data found in the <tt>InputStream</tt>
   * @throws IOException If a I/O problem has occurred
   */
  public static byte[] readStreamIntoBuffer(InputStream is, int chunkSize) throws IOException {
    if (chunkSize <= 0) {
      throw new IllegalArgumentException("chunkSize <= 0");
    }
    if (is == null) {
      throw new NullPointerException("is is null");
    }
    byte[] tempBuffer = new byte[chunkSize];
    byte[] buffer = new byte[0];
    int bytesRead = 0;
    int size = 0;
    // read returns -1 at end of stream, which ends the loop. A read that returns 0 also ends it
    // early. The buffer is reallocated and copied on every chunk, so total copying grows
    // quadratically with the number of chunks.
    while ((bytesRead = is.read(tempBuffer)) > 0) {
      byte[] oldBuffer = buffer;
      buffer = new byte[size + bytesRead];
      System.arraycopy(oldBuffer, 0, buffer, 0, oldBuffer.length);
      System.arraycopy(tempBuffer, 0, buffer, size, bytesRead);
      size += bytesRead;
    }    
    return buffer;
  }
  
  /**
   * Reads data from <tt>InputStream</tt> into a buffer of byte size 1MB and returns the buffer.
   * @param is The InputStream
   * @return The data found in the <tt>InputStream</tt>
   * @throws IOException If a I/O problem has occurred
   */
  public static byte[] readStreamIntoBuffer(InputStream is) throws IOException {
    byte[] result = readStreamIntoBuffer(is, CHUNK_SIZE);
    return result;
  }

  /**
   * Inflates the input byte array data.
   * @param input the byte array of data to inflate
   * @return the inflated bytes
   * @throws DataFormatException if the input data is corrupt or some other problem occurred.
   */
  public static byte[] inflate(byte[] input) throws DataFormatException {
    // The chunk size is twice the input length. An empty input gives a zero-length buffer, and
    // inflate then returns 0 at once, so the result is empty.
    int chunkSize = input.length * 2;
    Inflater inflater = new Inflater();
    inflater.setInput(input);
    byte[] tempBuffer = new byte[chunkSize];
    byte[] buffer = new byte[0];
    int bytesProcessed = 0;
    int size = 0;
    // The loop ends as soon as inflate returns 0, which happens on finished data and also when
    // more input or a preset dictionary is needed. The Inflater is never ended, so its native
    // memory is freed only when it is garbage collected.
    while ((bytesProcessed = inflater.inflate(tempBuffer)) > 0) {
      byte[] oldBuffer = buffer;
      buffer = new byte[size + bytesProcessed];
      System.arraycopy(oldBuffer, 0, buffer, 0, oldBuffer.length);
      System.arraycopy(tempBuffer, 0, buffer, size, bytesProcessed);
      size += bytesProcessed;
    } 
    return buffer;
  }
  
  /**
   * Deflates the input byte array data.
   * @param input the byte array of data to deflate
   * @return the deflated bytes
   */
  public static byte[] deflate(byte[] input) {
    // The chunk size is half the input length plus one, so inputs of 0 or 1 bytes still get a
    // non-empty buffer.
    int chunkSize = input.length / 2 + 1;
    Deflater deflater = new Deflater();
    deflater.setInput(input);
    // finish must be called before the loop. Without it, deflate may hold the input back and
    // return 0, which would end the loop before any output.
    deflater.finish();
    byte[] tempBuffer = new byte[chunkSize];
    byte[] buffer = new byte[0];
    int bytesProcessed = 0;
    int size = 0;
    while ((bytesProcessed = deflater.deflate(tempBuffer)) > 0) {
      byte[] oldBuffer = buffer;
      buffer = new byte[size + bytesProcessed];
      System.arraycopy(oldBuffer, 0, buffer, 0, oldBuffer.length);
      System.arraycopy(tempBuffer, 0, buffer, size, bytesProcessed);
      size += bytesProcessed;
    } 
    return buffer;
  }
  
  /**
   * Converts a number to a string using the specified radix, padded to a specified width.
   * @param value the number to convert to a string
   * @param radix the radix
   * @param width the minimum width
   * @return the converted number, padded to the minimum width with leading zeros
   */
  public static String itoa(int value, int radix, int width) {
    String result = Integer.toString(value, radix).toUpperCase();
    // A result that is already as wide as width, or wider, is returned unchanged and never
    // truncated. A negative value keeps its '-' after the padding zeros, e.g. itoa(-5, 10, 4)
    // gives "00-5".
    if (result.length() >= width) {
      return result;
    }
    char[] padded = new char[width];
    char[] source = result.toCharArray();
    Arrays.fill(padded, '0');
    int offset = width - source.length;
    for (int i = 0; i < source.length; i++) {
      padded[offset++] = source[i];
    }
    return new String(padded);    
  }
  
  /**
   * Converts a number to a string using radix 10, padded to a specified width.
   * @param value the number to convert to a string
   * @param width the minimum width
   * @return the converted number, padded to the minimum width with leading zeros
   */
  public static String itoa(int value, int width) {
    return itoa(value, 10, width);
  }
  
  /**
   * Gets the hex representation of byte b, i.e. -> "A0" 
   * @param b the byte to get the hex representation for
   * @return the hex representation of byte b
   */
  public static String getHexRepresentation(byte b) {
    // Maps the signed range -128..-1 onto 128..255 so the value can index byteTable, e.g. (byte)
    // 0xA0 = -96 -> 160 -> "A0".
    int i = b < 0 ? b + 256 : (int) b;
    return byteTable[i];
  }
  
  /**
   * Gets the hex representation of a byte array, i.e. -> "00A0" 
   * @param bytes the byte array to convert to a hex representation
   * @return the hex representation from byte array
   */
  public static String getHexRepresentation(byte[] bytes) {
    int size = bytes.length;
    char[] chars = new char[size * 2];
    int charPos = 0;
    for (int i = 0; i < size; i++) {
      byte b = bytes[i];
      // Both masks work on the sign-extended int, so the high nibble stays in 0..15 for negative
      // bytes too. The digits 0 to 9 are produced as the characters '0' to '9' by adding 48.
      int loNibble = b & 0x0F;
      int hiNibble = (b & 0xF0) >> 4;
      char c;
      switch (hiNibble) {
        case 10:
          c = 'A';
          break;
        case 11:
          c = 'B';
          break;
        case 12:
          c = 'C';
          break;
        case 13:
          c = 'D';
          break;
        case 14:
          c = 'E';
          break;
        case 15:
          c = 'F';
          break;
        default:
          c = (char) (hiNibble + 48);
      }
      chars[charPos++] = c;
      switch (loNibble) {
        case 10:
          c = 'A';
          break;
        case 11:
          c = 'B';
          break;
        case 12:
          c = 'C';
          break;
        case 13:
          c = 'D';
          break;
        case 14:
          c = 'E';
          break;
        case 15:
          c = 'F';
          break;
        default:
          c = (char) (loNibble + 48);
      }
      chars[charPos++] = c;
    }
    return new String(chars);
  }
  
  /**
   * Gets the byte array for a hexadecimal String, e.g. "0A" -> 0A. Upper and lower case characters
   * are allowed. Both nibbles of every byte must be set, even if only a single digit is possible.
   * The String must not contain any whitespace characters or other separators; for every pair of 
   * characters one byte is returned. The digit characters have to be in the ranges 0 .. 9 or A ..
   * F (in either uppercase or lowercase).
   * @param hex the hex string
   * @return the byte representation (byte array)
   * @throws IllegalArgumentException if the length of the string is not even or one of the segments
   * cannot be parsed as a byte (i.e. does not have the prescribed format of two alphanumeric 
   * digits, covering 0 through 9 and the A through F letters; upper or lower case do not matter)
   */
  public static byte[] getByteRepresentation(String hex) {
    int length = hex.length();
    if (length % 2 != 0) {
      throw new IllegalArgumentException("Odd length of input.");
    }
    // Uppercasing lets a single switch accept both cases. The loop condition still stops on the
    // last full pair, and odd lengths have already been rejected above.
    char[] chars = hex.toUpperCase().toCharArray();
    byte[] result = new byte[length / 2];
    int bytePos = 0;
    for (int i = 0; i < chars.length - 1; i = i + 2) {
      char hiChar = chars[i];
      char loChar = chars[i + 1];
      byte hiNibble;
      byte loNibble;
      // hi digit
      switch (hiChar) {
        case '0' :
          hiNibble = 0;
          break;
        case '1' :
          hiNibble = 1;
          break;
        case '2' :
          hiNibble = 2;
          break;
        case '3' :
          hiNibble = 3;
          break;
        case '4' :
          hiNibble = 4;
          break;
        case '5' :
          hiNibble = 5;
          break;
        case '6' :
          hiNibble = 6;
          break;
        case '7' :
          hiNibble = 7;
          break;
        case '8' :
          hiNibble = 8;
          break;
        case '9' :
          hiNibble = 9;
          break;
        case 'A' :
          hiNibble = 10;
          break;
        case 'B' :
          hiNibble = 11;
          break;
        case 'C' :
          hiNibble = 12;
          break;
        case 'D' :
          hiNibble = 13;
          break;
        case 'E' :
          hiNibble = 14;
          break;
        case 'F' :
          hiNibble = 15;
          break;
        default :
          throw new IllegalArgumentException("Illegal character '" + hiChar + "' in input.");
      }
      // lo digit
      switch (loChar) {
        case '0' :
          loNibble = 0;
          break;
        case '1' :
          loNibble = 1;
          break;
        case '2' :
          loNibble = 2;
          break;
        case '3' :
          loNibble = 3;
          break;
        case '4' :
          loNibble = 4;
          break;
        case '5' :
          loNibble = 5;
          break;
        case '6' :
          loNibble = 6;
          break;
        case '7' :
          loNibble = 7;
          break;
        case '8' :
          loNibble = 8;
          break;
        case '9' :
          loNibble = 9;
          break;
        case 'A' :
          loNibble = 10;
          break;
        case 'B' :
          loNibble = 11;
          break;
        case 'C' :
          loNibble = 12;
          break;
        case 'D' :
          loNibble = 13;
          break;
        case 'E' :
          loNibble = 14;
          break;
        case 'F' :
          loNibble = 15;
          break;
        default :
          throw new IllegalArgumentException("Illegal character '" + loChar + "' in input.");
      }
      // Builds the byte from its two nibbles, e.g. "A0" gives 10 << 4 = 160, which is stored as
      // the byte -96.
      result[bytePos++] = (byte) (loNibble + (hiNibble << 4));
    }
    return result;
  }
  
  /**
   * Calculates the MD5 hash for the passed String and returns it in hex notation.
   * @param input the string to create the MD5 hash from
   * @return the hex representation of the MD5 hash
   */
  public static String getMD5Hash(String input) {
    // String.getBytes uses the platform default charset, so the hash of non-ASCII input can differ
    // between JVMs.
    return getMD5Hash(input.getBytes());
  }
  
  /**
   * Calculates the MD5 hash for the passed byte array and returns it in hex notation.
   * @param input the byte array to create the MD5 hash from
   * @return the hex representation of the MD5 hash
   */
  public static String getMD5Hash(byte[] input) {
    try {
      MessageDigest md5 = MessageDigest.getInstance("md5");
      md5.update(input);
      byte[] digest = md5.digest();
      return getHexRepresentation(digest);
    } catch(NoSuchAlgorithmException ex) {
      // Returns null instead of a hash when no MD5 provider is available.
      return null;
    }    
  }
  
  /**
   * Generates a unique GUID, based on time stamp and IP address.
   * Format: 32 character hex string without any separators. 
   * Fill order: timestamp, sequence number, inet    
   * @return the GUID as 32 character hex string
   */
  public static String generateGuid() {
    // The lock serializes access to inetPart, lastTimestamp and lastSequenceNumber across threads.
    synchronized(lock) {
      // The local address is resolved once and cached as uppercase hex, 8 characters for IPv4 and
      // 12 (its last 6 bytes) for IPv6. If the host cannot be resolved, a fixed value is cached and
      // used instead.
      if (inetPart == null) {
        StringBuffer inetPartLocal = new StringBuffer();
        try {
          InetAddress myAddress = InetAddress.getLocalHost();
          byte[] inetAddr = myAddress.getAddress();
          for (int i = Math.max(0, inetAddr.length - 6); i < inetAddr.length; i++) {
            int val = (int) inetAddr[i]; // normalize negative values
            if (val < 0) {
              val += 256;
            }
            String byteAsString = Integer.toHexString(val).toUpperCase();          
            if (byteAsString.length() < 2) {
              inetPartLocal.append("0");
            }
            inetPartLocal.append(byteAsString); 
          }  
          inetPart = inetPartLocal.toString();
        } catch(UnknownHostException ex) {
          inetPart = "F0F0F0F0";
        }
      }
      long timeStamp = System.currentTimeMillis();
      // Calls within the same millisecond are told apart by incrementing the sequence number. Each
      // new millisecond restarts the sequence at 0x22. If the clock goes backwards, earlier
      // timestamp and sequence pairs can repeat.
      if (timeStamp == lastTimestamp) {
        lastSequenceNumber++;    
      } else {
        lastSequenceNumber = 0x22;
      }
      lastTimestamp = timeStamp;
      // Positions are hex characters, not bytes: the timestamp is left-aligned at 0, the sequence
      // starts at 16 and the address at 20. A current millisecond time is 11 hex digits, so
      // characters 11 to 15 stay '0'. A sequence longer than 4 digits would overwrite address
      // characters.
      StringBuffer key = new StringBuffer("00000000000000000000000000000000");    
      String timeHex = Long.toHexString(timeStamp).toUpperCase();
      String sequenceHex = Long.toHexString(lastSequenceNumber).toUpperCase();
      String inetHex = inetPart;
      int timeHexLength = timeHex.length();
      int sequenceHexLength = sequenceHex.length();
      int inetHexLength = inetHex.length();
      // order to fill out the 16 bytes: 
      // (1) first timestamp (bytes 0..7), 
      // (2) sequence number (bytes 8..9)
      // (3) inet address (bytes 10..15), 
      key.replace(0, timeHexLength, timeHex);
      key.replace(16, 16 + sequenceHexLength, sequenceHex);
      key.replace(20, 20 + inetHexLength, inetHex);
      return key.toString();
    }
  }

  /**
   * Returns a date string with milliseconds in the format: 2003-02-16T16:46:32:124+01:00" or 
   * 2003-02-16T21:46:05:541Z. Which format is returned depends on the JVM's timezone.
   * @param timestamp the milliseconds to create the date format from
   * @return the formatted string
   */
  public static String formatDate(long timestamp) {
    // SimpleDateFormat is not thread-safe, so access to this single static instance shared by all
    // callers is synchronized.
    synchronized (dateFormat) {
      return dateFormat.format(new Date(timestamp));
    }
  }  
  
  /**
   * Returns a date string with milliseconds in the format: 2003-02-16T16:46:32:124+01:00" or 
   * 2003-02-16T21:46:05:541Z. Which format is returned depends on the JVM's timezone.
   * @param date the date to format as string
   * @return the formatted string
   */
  public static String formatDate(Date date) {
    synchronized (dateFormat) {
      return dateFormat.format(date);
    }
  }
  
  public static StringBuffer formatDate(Date date, StringBuffer sb, FieldPosition fp) {
    synchronized (dateFormat) {
      return dateFormat.format(date, sb, fp);
    }
  }
  
  /**
   * Searches recursively (depth-first, pre-order traversal) on the file system, starting
   * at the passed directory, for files with an extension contained in the array of
   * extensions. The result is list of all files found with matching extensions.
   * If passed directory is a file and its extension matches, it will be returned in the result.
   * @param directory the directory with or without sub-directories
   * @param extensions the extensions of the searched files, null means all extensions,case 
   * insensitive, might not be empty
   * @param pathFilters the filters, if one filter matches in a path, the file is not included
   * in the result, null means not filter applied
   * @return the array of files with matching extensions, never null
   */
  public static File[] findRecursive(File directory, String[] extensions, String[] pathFilters) {
    if (directory == null) {
      throw new NullPointerException("directory == null");
    }
    // A null extensions array means match every extension, but an empty array is rejected.
    // Extensions are compared against getExtension, which lowercases, so only lowercase entries in
    // the array can match.
    if (extensions != null && extensions.length == 0) {
      throw new IllegalArgumentException("extensions array is empty");
    }
    Set extensionSet = null;
    if (extensions != null) {
      extensionSet = toSet(extensions);
    }
    List result = new ArrayList();
    findRecursiveInternal(directory, extensionSet, pathFilters, result);
    File[] returnValue;
    if (result.size() == 0) {
      returnValue = EMPTY_FILE_ARRAY;
    } else {
      returnValue = new File[result.size()];
      result.toArray(returnValue);
    }
    return returnValue;
  }
  
  /**
   * Searches recursively (depth-first, pre-order traversal) on the file system, starting
   * at the passed directory, for files with an extension contained in the array of
   * extensions. The result is list of all files found with matching extensions.
   * If passed directory is a file and its extension matches, it will be returned in the result.
   * @param directory the directory with or without sub-directories
   * @param extensions the extensions of the searched files, null means all extensions,case 
   * insensitive, might not be empty
   * @return the array of files with matching extensions, never null
   */
  public static File[] findRecursive(File directory, String[] extensions) {
    return findRecursive(directory, extensions, null);
  }
  
  /**
   * Filters the File object passed.
   * @param nameFilter the filter strings
   * @param file the File object to filter
   * @return true, if filtered, false otherwise
   */
  private static boolean isFiltered(String[] nameFilter, File file) {
    // Filters are plain substrings of the absolute path, not patterns. For example, the filter
    // "tmp" excludes "/a/tmpdir/x.txt".
    boolean skip = false;
    String path = file.getAbsolutePath();
    if (nameFilter != null) {
      for (int i = 0; i < nameFilter.length; i++) {
        String name = nameFilter[i];
        if (path.indexOf(name) >= 0) {
          skip = true;
          break;
        }
      }
    }
    return skip;
  }
  
  /**
   * Searches recursively.
   * @param directory the directory with or without sub-directories
   * @param extensions the extensions of the searched files, null means all extensions,case 
   * insensitive, might not be empty
   * @param result the array of files with matching extensions, never null
   */
  private static void findRecursiveInternal(File directory, Set extensions, String[] pathFilters, List result) {
    // Filters are checked only for the start path and for each directory. Files inside a directory
    // that passes are added without checking their own paths.
    if (pathFilters == null || !isFiltered(pathFilters, directory)) {
      if (directory.isDirectory()) {
        // listFiles returns null when the directory cannot be read, and that subtree is then
        // skipped silently.
        File[] entries = directory.listFiles();
        if (entries == null) {
          // directory could not be read
          return;
        }
        for (int i = 0; i < entries.length; i++) {
          File file = entries[i];
          if (file.isDirectory()) {
            findRecursiveInternal(file, extensions, pathFilters, result);
          } else {
            if (extensions != null) {
              String extension = getExtension(file);
              if (extensions.contains(extension)) {
                result.add(file);
              }            
            } else {
              result.add(file);
            }
          }
        }
      } else {
        // a single file
        if (extensions != null) {
          String extension = getExtension(directory);
          if (extensions.contains(extension)) {
            result.add(directory);
          }
        } else {
          result.add(directory);
        } 
      }
    }
  }

  /**
   * Gets the extension of the passed file name.
   * @param filePathName the file name to return the extension for
   * @return the extension of the file name
   */
  public static String getExtension(String filePathName) {
    if (filePathName == null) {
      throw new NullPointerException("filePathName == null");
    }
    String extension = "";
    int idxLastDot = filePathName.lastIndexOf('.');
    // A dot at index 0, as in ".profile", does not start an extension, so the result is "". A path
    // like "a.b/c" returns "b/c", because the last dot is taken from the whole string.
    if (idxLastDot > 0) {
      extension = filePathName.substring(idxLastDot + 1);
    }
    return extension.toLowerCase();
  }

  /**
   * Gets the extension of the passed file name.
   * @param file the File object to return the extension for
   * @return the extension of the File
   */
  public static String getExtension(File file) {
    if (file == null) {
      throw new NullPointerException("file == null");
    }
    return getExtension(file.getName());
  }
  
  /**
   * Splits a String into a String array, separated by a specific token.
   * @param input The String to split
   * @param sep The separation token
   * @return The Strings found in input as separated by tokens using sep
   */
  public static String[] split(String input, String sep) {
    // The characters of sep are treated as a set of single-character delimiters, not as one
    // string. Empty tokens between adjacent delimiters are dropped.
    StringTokenizer st = new StringTokenizer(input, sep);
    List result = new ArrayList();
    while (st.hasMoreTokens()) {
      result.add(st.nextToken());
    }
    return (String[]) result.toArray(new String[result.size()]);
  }
  
  /**
   * Converts an array of objects to a list. If array is null, an empty list is returned.
   * @param o the array to convert
   * @return the list
   */
  public static List toList(Object[] o) {
    return (List) toCollection(o, new ArrayList());    
  }
  
  /**
   * Converts an array of objects to a set. If array is null, an empty set is returned.
   * @param o the array to convert
   * @return the set
   */
  public static Set toSet(Object[] o) {
    return (Set) toCollection(o, new HashSet());    
  }
  
  /**
   * Converts an array of objects to a collection. If array is null, an empty collection is returned.
   * @param o the array to convert
   * @return the collection
   */
  public static Collection toCollection(Object[] o, Collection c) {
    int length;
    if (o != null) {
      length = o.length;
      for (int i = 0; i < length; i++) {
        c.add(o[i]);
      }
    }
    return c;
    
  }
  
  /**
   * Calculates the symmetric difference between two sets of objects, i.e. elements that are
   * contained in only one of the two sets ((A - B) + (B - A)).
   * @param set1 set A
   * @param set2 set B 
   * @param result the result, the difference between set1 and set2
   * @return the result collection added to the passed Collection
   */
  public static Collection differenceSet(Collection set1, Collection set2, Collection result) {
    // A HashSet is used, so duplicates across the two collections are merged and the order is lost
    // before the results are added to result.
    Set set = new HashSet();
    Iterator it = set1.iterator();
    while (it.hasNext()) {
      Object element = it.next();
      if (!set2.contains(element)) {
        set.add(element);
      }
    }
    it = set2.iterator();
    while (it.hasNext()) {
      Object element = it.next();
      if (!set1.contains(element)) {
        set.add(element);
      }
    }
    result.addAll(set);
    return result;
  }
  
  /**
   * Escapes HTML special characters and Latin-1 characters as entities and wraps the text.
   * @param input the string to escape and wrap
   * @param width the width after which a &lt;br&gt; is inserted
   * @return the escaped, wrapped string
   */
  public static String escapeHtmlEntities(String input, int width) {
    int length = input.length();
    StringBuffer buffer = new StringBuffer(length);
    char[] chars = input.toCharArray();
    int lineChars = 0;
    for (int i = 0; i < length; i++) {
      char c = chars[i];
      switch(c) {
        case '<':
          buffer.append("&lt;");
        break;
        case '>':
          buffer.append("&gt;");
        break;
        case '"':
          buffer.append("&quot;");
        break;
        case '&':
          buffer.append("&amp;");
        break;
        case '\u00e4':
          buffer.append("&auml;");
        break;
        case '\u00f6':
          buffer.append("&ouml;");
        break;
        case '\u00fc':
          buffer.append("&uuml;");
        break;
        case '\u00c4':
          buffer.append("&Auml;");
        break;
        case '\u00d6':
          buffer.append("&Ouml;");
        break;
        case '\u00dc':
          buffer.append("&Uuml;");
        break;
        case '\u00df':
          buffer.append("&szlig;");
        break;
        default:
          if (c >= 160 && c <= 255) {
            buffer.append("&#").append(String.valueOf((int) c)).append(';');
          } else {
            buffer.append(c);
          }
        }
        // Count and width are measured in input characters, not output characters. The "<br>" is
        // added after width + 1 characters, so with width 3 it follows every fourth character.
        lineChars++;
        if (width > 0 && lineChars > width) {
          lineChars = 0;
          buffer.append("<br>");
        }
    }
    return buffer.toString();
  }
  
  /**
   * Escapes HTML special characters and Latin-1 characters as entities, without wrapping.
   * @param input the string to escape
   * @return the escaped string
   */
  public static String escapeHtmlEntities(String input) {
    return escapeHtmlEntities(input, -1);
  }
  
  /**
   * Calculates a simple byte array hash code. It is fast but does not guarantee uniqueness.
   * @param data
   * @return the hash
   */
  public static int byteArrayHashCode(byte[] data) {
    int shift = 0;
    int checksum = 0;
    for (int k = 0; k < data.length; k++) {
      // Sign extension means a negative byte at shift 0, 8 or 16 also flips all the higher bits.
      // The shift cycles through 0, 8, 16, 24, so the bytes at positions k and k+4 land on the
      // same bits.
      checksum ^= data[k] << shift;
      shift += 8;
      if (shift > 24) {
        shift = 0;
      } 
    } 
    return checksum;
  }

  /**
   * Replaces all occurences of 'placeholder' with 'replacement' in 'input'.
   * @param input the input string
   * @param placeholder the string to be replaced
   * @param replacement the replacement string
   */
  public static String replaceAll(String input, String placeholder, String replacement) {
    if (input == null) {
      throw new NullPointerException("input");
    }
    if (placeholder == null) {
      throw new NullPointerException("placeholder");
    }
    if (replacement == null) {
      throw new NullPointerException("replacement");
    }
    String string = input;
    int pos = string.indexOf(placeholder);
    // Searching continues after the inserted text, so a replacement that contains the placeholder
    // is not replaced again. An empty placeholder makes indexOf always match, so an empty
    // replacement never moves pos forward.
    while (pos >= 0) {
      string = string.substring(0, pos)
             + replacement
             + string.substring(pos + placeholder.length());
      // continue after the inserted replacement
      pos = string.indexOf(placeholder, pos + replacement.length());
    }
    return string;
  }
 
}
