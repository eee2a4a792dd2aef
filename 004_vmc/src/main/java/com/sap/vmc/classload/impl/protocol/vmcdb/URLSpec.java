/*
 * Splits a vmcdb URL into an optional nested URL, a component name, an optional module name and a
 * resource path, plus a parsed query of stamps and numbers. parse checks the protocol and the
 * empty authority, then walks the path from left to right. Text before the position found by
 * Utility becomes the nested part, getName cuts each "/x/y" name within length limits, and "!/"
 * marks where the resource starts. Query.parse reads ts, mn, ms and rn pairs from the query string
 * and drops incomplete ones, and the Query.toString overloads write that same format.
 */
package com.sap.vmc.classload.impl.protocol.vmcdb;

import com.sap.vmc.classload.impl.Utility;

import java.net.URL;

/**
 *  Parsed URL.
 *
 */
public class URLSpec {


  /**
   * Parts fill from left to right. An empty path leaves every part null, and a path without a
   * separator sets only the nested pair. Module and resource are set only when a component was
   * found, and mNested stays null when the separator index is 0 or 1.
   */
  public final URL                    mUrl;
  public final String                 mNestedProtocol;
  public final String                 mNested;
  public final String                 mComponent;
  public final String                 mModule;
  public final String                 mResource;
  /**
   * Null when the URL has no query, or when no key survives Query.parse.
   */
  public final Query                  mQuery;


  protected URLSpec(
			        URL    url,
			        String nestedProtocol,
			        String nested,
			        String component,
			        String module,
			        String resource,
			        Query  query
                   ) {
	mUrl           = url;
	mNestedProtocol = nestedProtocol;
	mNested        = nested;
	mComponent     = component;
	mModule        = module;
	mResource      = resource;
	mQuery         = query;
  }


  /**
   * For example, with slash at 0, the path "/a/b/c/d!/r" gives component "/a/b", module "/c/d" and
   * resource "r", while "/a/b!/r" gives no module.
   */
  public static URLSpec parse(URL url) {
	String spec = url.getProtocol();
	if (!spec.equals("vmcdb"))
      throw new IllegalArgumentException("URL \"" + url + "\"");
    // A vmcdb URL may not carry a host, so any non-empty authority is rejected.
    spec = url.getAuthority();
    if (spec != null && spec.length() > 0)
      throw new IllegalArgumentException("URL \"" + url + "\"");
	String path = url.getPath();
	int pathLen = path.length();
	if (pathLen == 0)
		return new URLSpec(url, null, null, null, null, null, Query.parse(url));
	int slash = Utility.lastIndexOfCharSlash(path, '|');
	if (slash < 0) {
        String nestedProtocol = Utility.getProtocol(path);
        if (nestedProtocol == null)
          throw new IllegalArgumentException("URL \"" + url + "\"");
		// With no separator, the whole path is taken as a nested URL and must have a protocol that
		// Utility.getProtocol recognises.
		return new URLSpec(url, nestedProtocol, path, null, null, null, Query.parse(url));
	}
	String nested = null;
	String nestedProtocol = null;
	if (slash > 1) {
        // The character just before slash is left out of nested, and the component is read
        // starting at slash.
        nested = path.substring(0, slash - 1);
        nestedProtocol = Utility.getProtocol(nested);
        if (nestedProtocol == null)
          throw new IllegalArgumentException("URL \"" + url + "\"");
	}
	String component = getName(path, slash);
	if (component == null)
      throw new IllegalArgumentException("URL \"" + url + "\"");
	// getName returns a substring that starts at slash, so pos lands just past the component.
	int pos = slash + component.length();
	if (pos >= pathLen)
		return new URLSpec(url, nestedProtocol, nested, component, null, null, Query.parse(url));
	String module = null;
	// Any character other than '!' after the component must start a module name, and that name
	// must itself be followed by '!'.
	if (path.charAt(pos) != '!') {
      slash = pos;
      module = getName(path, pos);
      if (module == null)
        throw new IllegalArgumentException("URL \"" + url + "\"");
      pos = slash + module.length();
      if (pos >= pathLen)
        return new URLSpec(url, nestedProtocol, nested, component, module, null, Query.parse(url));
      if (path.charAt(pos) != '!')
        throw new IllegalArgumentException("URL \"" + url + "\"");
	}
	// The '!' must be followed by '/' and at least one more character, so a path ending in "!" or
	// "!/" is rejected.
	if (++pos >= pathLen || path.charAt(pos) != '/')
      throw new IllegalArgumentException("URL \"" + url + "\"");
	String resource = path.substring(pos + 1);
    if (resource.length() == 0)
      throw new IllegalArgumentException("URL \"" + url + "\"");
	return new URLSpec(url, nestedProtocol, nested, component, module, resource, Query.parse(url));
  }


  /**
   * Returns the path from slash up to the end of the second '/'-separated segment, or null if the
   * shape does not fit. The span from slash through the middle '/' may be at most 10 characters,
   * and the second segment must be 1 to 30 characters. Example: getName("/c/d!/r", 0) finds
   * midSlash 2 and endSlash 5, drops the '!' at index 4 and returns "/c/d".
   */
  private static String getName(String path, int slash) {
    int midSlash = path.indexOf('/', slash + 1);
	if (midSlash < 0)
      return null;
	// A '!' right before the middle slash means the resource marker came first, so there is no
	// name here.
	if (path.charAt(midSlash - 1) == '!')
      return null;
	int len = midSlash + 1 - slash;
	if (len <= 0 || len > 10)
      return null;
	int endSlash = path.indexOf('/', midSlash + 1);
	// With no further '/', the name runs to the end of the path.
	if (endSlash < 0) {
      len = path.length() - (midSlash + 1);
      if (len <= 0 || len > 30)
        return null;
      return path.substring(slash);
	}
	int endPos = endSlash - 1;
    // When no '!' precedes endSlash, the name stops at the '/' that starts the next name.
    if (path.charAt(endPos) != '!')
      endPos = endSlash;
	len = endPos - (midSlash + 1);
    if (len <= 0 || len > 30)
      return null;
    return path.substring(slash, endPos);
  }


  /**
   * Unset values are -1 for both stamps and the resource number, and 0 for the module number;
   * these are exactly what the is...Specified methods test.
   */
  public static class Query {


    public final long mBoundStamp;
    public final int  mModuleNumber;
    public final long mModuleStamp;
    public final int  mResourceNumber;


    protected Query(long boundStamp, int moduleNumber, long moduleStamp, int resourceNumber) {
      mBoundStamp    = boundStamp;
      mModuleNumber   = moduleNumber;
      mModuleStamp    = moduleStamp;
      mResourceNumber = resourceNumber;
	}


	/**
	 * Returns null for a missing or empty query, or when the private parse keeps nothing. A number
	 * error becomes an IllegalArgumentException that names the URL.
	 */
	public static Query parse(URL url) {
      String queryPart = url.getQuery();
      if (queryPart == null || queryPart.length() == 0)
        return null;
      try {
  	    return parse(queryPart);
      }
      catch (Exception exc) {
  	    throw new IllegalArgumentException("URL \"" + url + "\". " + exc.getMessage());
      }
	}


    /**
     * Keys are recognised only in all-lower or all-upper case, and unknown pairs are skipped.
     */
    private static Query parse(String s) {
	  long boundStamp = -1;
	  int moduleNumber = 0;
	  long moduleStamp = -1;
	  int resourceNumber = -1;
      int p = 0;
      for (int part = 0; ; ++p) {
        if (s.regionMatches(p, "ts=", 0, 3) || s.regionMatches(p, "TS=", 0, 3)) {
          // Each key sets its own bit in part, so a repeated key makes the whole query null.
          if ((part & 0x01) != 0)
            return null;
          part |= 0x01;
          boundStamp = parseLong(s, p + 3);
          p += 3;
        }
        else if (s.regionMatches(p, "mn=", 0, 3) || s.regionMatches(p, "MN=", 0, 3)) {
          if ((part & 0x10) != 0)
            return null;
          part |= 0x10;
          moduleNumber = parseInt(s, p + 3);
          p += 3;
        }
        else if (s.regionMatches(p, "ms=", 0, 3) || s.regionMatches(p, "MS=", 0, 3)) {
          if ((part & 0x20) != 0)
            return null;
          part |= 0x20;
          moduleStamp = parseLong(s, p + 3);
   	      p += 3;
    	}
        else if (s.regionMatches(p, "rn=", 0, 3) || s.regionMatches(p, "RN=", 0, 3)) {
          if ((part & 0x100) != 0)
            return null;
          part |= 0x100;
          resourceNumber = parseInt(s, p + 3);
   	      p += 3;
    	}
        // Jumps to the next '&'; the loop's ++p then steps past it to the next key.
        p = s.indexOf('&', p);
        if (p < 0) {
          // On the last pair all values are checked together. A negative ts is dropped, mn and ms
          // count only as a pair with mn non-zero and ms non-negative, and rn is kept only
          // alongside them. Example: "ts=5&rn=2" yields ts 5 with no module or resource, while
          // "rn=2" alone leaves part 0 and returns null.
          if (boundStamp < 0) {
            part &= ~0x01;
            boundStamp = -1;
          }
          if (moduleNumber == 0 || moduleStamp < 0) {
            // 0x130 clears the mn, ms and rn bits at once.
            part &= ~0x130;
            moduleNumber = 0;
            moduleStamp = -1;
            resourceNumber = -1;
          }
          else if (resourceNumber < 0) {
            part &= ~0x100;
            resourceNumber = -1;
          }
          if (part == 0)
            return null;
          return new Query(boundStamp, moduleNumber, moduleStamp, resourceNumber);
        }
      }
	}


	public boolean isBoundStampSpecified() {
      return mBoundStamp >= 0;
	}


	public boolean isModuleSpecified() {
      return mModuleNumber != 0 && mModuleStamp >= 0;
	}


	public boolean isResourceSpecified() {
      return mResourceNumber >= 0;
	}


    /**
     * The toString overloads write the format that parse reads back. The int variants pass their
     * stamps through Stamp.toMillis and delegate to the matching long variant.
     */
    public static String toString(long boundStamp) {
      return "ts=" + boundStamp;
    }


    public static String toString(int boundStamp) {
      return toString(Stamp.toMillis(boundStamp));
    }


	public static String toString(long boundStamp, int moduleNumber, long moduleStamp) {
      return "ts=" + boundStamp + "&mn=" + moduleNumber + "&ms=" + moduleStamp;
	}


	public static String toString(int boundStamp, int moduleNumber, int moduleStamp) {
      return toString(Stamp.toMillis(boundStamp), moduleNumber, Stamp.toMillis(moduleStamp));
	}


	public static String toString(long boundStamp, int moduleNumber, long moduleStamp, int resourceNumber) {
      return "ts=" + boundStamp + "&mn=" + moduleNumber + "&ms=" + moduleStamp + "&rn=" + resourceNumber;
	}


	public static String toString(int boundStamp, int moduleNumber, int moduleStamp, int resourceNumber) {
      return toString(Stamp.toMillis(boundStamp), moduleNumber, Stamp.toMillis(moduleStamp), resourceNumber);
	}


    /**
     * Reads an optionally signed decimal that starts at pos and stops at '&' or the end. Digits
     * accumulate as a negative value and the sign is applied at the end, and a positive next step
     * is rejected as wrapped. Other characters, a sign with no digits, or a result that stays
     * negative after negation all throw NumberFormatException. Example: "+12&" gives res -1, then
     * -12, len 2 after the sign, result 12.
     */
    private static long parseLong(String s, int pos) {
      int len = s.length();
      // An empty value at the end, such as a trailing "ts=", throws with an empty message.
      if (pos >= len)
        throw new NumberFormatException(s.substring(pos));
      long res = 0, next;
      int p = pos;
      char first = s.charAt(p);
      if (first == '-' || first == '+') {
        // the sign is applied after the digits are read
      }
      else if (first >= '0' && first <= '9')
        res = -(first - '0');
      else
        throw new NumberFormatException(s.substring(pos));
      while (++p < len) {
        char c = s.charAt(p);
        if (c == '&')
          break;
        if (c < '0' || c > '9')
          throw new NumberFormatException(s.substring(pos));
        next = res * 10 - (c - '0');
        if (next > 0)
          throw new NumberFormatException(s.substring(pos));
        res = next;
      }
      // len counts the digits once the sign is removed, so "-" alone gives 0 and throws.
      len = p - pos;
      if (first == '-')
        len -= 1;
      else {
        if (first == '+')
          len -= 1;
        res = -res;
        if (res < 0)
          throw new NumberFormatException(s.substring(pos));
      }
      if (len <= 0)
        throw new NumberFormatException(s.substring(pos));
      return res;
    }


    /**
     * Uses the same steps as parseLong in int arithmetic, so a value outside the int range throws;
     * "-7" keeps the accumulated -7 as it is.
     */
    private static int parseInt(String s, int pos) {
      int len = s.length();
      if (pos >= len)
        throw new NumberFormatException(s.substring(pos));
      int res = 0, next;
      int p = pos;
      char first = s.charAt(p);
      if (first == '-' || first == '+') {
        // the sign is applied after the digits are read
      }
      else if (first >= '0' && first <= '9')
        res = -(first - '0');
      else
        throw new NumberFormatException(s.substring(pos));
      while (++p < len) {
        char c = s.charAt(p);
        if (c == '&')
          break;
        if (c < '0' || c > '9')
          throw new NumberFormatException(s.substring(pos));
        next = res * 10 - (c - '0');
        if (next > 0)
          throw new NumberFormatException(s.substring(pos));
        res = next;
      }
      len = p - pos;
      if (first == '-')
        len -= 1;
      else {
        if (first == '+')
          len -= 1;
        res = -res;
        if (res < 0)
          throw new NumberFormatException(s.substring(pos));
      }
      if (len <= 0)
        throw new NumberFormatException(s.substring(pos));
      return res;
    }


  }


}
