package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;
import java.io.PrintStream;

/**
 * SharedClassLoaderInfo
 * <p>
 * Used as part of SharedClassPoolInfo to transport information about a
 *   shared JVM class loader.
 * <p>
 * Once obtained from an instance of this class, this information is a static
 *   snapshot of the shared memory state - the state will not be updated as
 *   the shared memory changes.
 */
public class SharedClassLoaderInfo
{
  /**
   * Kept in its raw encoded form because getNameInfo and getDiagRequest need the exact name the
   * target VM uses.
   */
  private String fullName;  // interal use only
  private String name;
  private String domainName;
  private String[] parentNames;  // interal use only
  private int numClinitEEs;
  private int numReservedStatics;
  private int numAllocatedStatics;
  private boolean disabled;
  private SharedClassInfo[] classes;
  protected boolean gcScanned;  // internal use only

  /*===========================================================================
  || Constants
  ===========================================================================*/
  private static final int SLACK = 16;

  /*===========================================================================
  || Ctor
  ===========================================================================*/

  /**
   * Build an empty SharedClassLoaderInfo instance without any classes.
   */
  private SharedClassLoaderInfo()
  {
    // Gives the empty instance a zero-length array so toString and dumpTo do not hit a null.
    classes = new SharedClassInfo[0];
  }
  
  /**
   * Build an instance of this class from the specified diagnostic
   *   information.
   * 
   * @param reader reader containing diagnostic data returned from the
   *   target VM.
   * @throws IOException If an error occurs while reading or interpreting
   *   the diagnostic data.
   */
  SharedClassLoaderInfo(DiagBufReader reader) throws IOException
  {
    // read node start - number of classes
    classes = new SharedClassInfo[reader.readNodeStart("SHAREDCLASSLOADER") - 7];
    // read basic state data
    fullName = reader.readString();
    // read list of parent class loader names
    parentNames = new String[reader.readNodeStart("PARENTS")];
    // PARENTS is a nested node whose count is the number of parent name strings that follow.
    for (int i = 0; i < parentNames.length; i++)
    {
      parentNames[i] = reader.readString();
    }
    reader.readNodeEnd("PARENTS");
    // read remaining basic state data
    numClinitEEs = reader.readInt();
    numReservedStatics = reader.readInt();
    numAllocatedStatics = reader.readInt();
    disabled = reader.readBoolean();
    // The class nodes are read only after all seven loader values, matching the count minus 7 used
    // to size the array.
    gcScanned = reader.readBoolean();
    // read SharedClassInfo objects for each class
    for (int i = 0; i < classes.length; i++)
    {
      classes[i] = new SharedClassInfo(reader);
    }
    // read node end
    reader.readNodeEnd("SHAREDCLASSLOADER");
    // build published attributes from full name
    if (fullName.length() == 0)
    {
      // bootstrap
      name = "";
      domainName = "";
    }
    else
    {
      // fullName is "<domain>/<prefix>_<encoded name>"; the name part
      //   starts after the last '/' and its two-character prefix
      name = SharingDomain.decode(fullName.substring(fullName.lastIndexOf('/') + 3));
      domainName = fullName.substring(0, fullName.lastIndexOf('/'));
    }
  }

  /*===========================================================================
  || Cmds
  ===========================================================================*/

  /**
   * Get shared JVM class loader information on the shared JVM class loader
   *   with the specified name.
   * 
   * @param nameInfo the name of the desired shared JVM class loader.
   * 
   * @return an array of SharedClassLoaderInfo objects; each element of the
   *   array will provide information for a class loader with the specified
   *   name; the array will have length 0 if no information is available.
   */
  public static SharedClassLoaderInfo[] get(SharedClassPoolInfo.NameInfo nameInfo)
  {
    try
    {
      // get diagnostic information for the shared jvm class loader
      return get(DiagProviderFactory.get(), nameInfo);
    }
    catch (IOException ex)
    {
      Tracer tracer = TracerFactory.getTracer(SharedClassLoaderInfo.class);
      tracer.error("Received malformed shared class loader info: ", ex);
      // Malformed data is logged and mapped to an empty array; the caller cannot tell this from
      // "no such loader".
      return new SharedClassLoaderInfo[0];
    }
  }
  
  /**
   * Get shared JVM class loader information on the shared JVM class loader
   *   with the specified name.
   * 
   * @param diagProvider the DiagProvider instance to use to get the 
   *   information about the shared JVM class loader.
   * @param nameInfo the name of the desired shared JVM class loader.
   * 
   * @return an array of SharedClassLoaderInfo objects; each element of the
   *   array will provide information for a class loader with the specified
   *   name; the array will have length 0 if no information is available.
   * 
   * @throws IOException
   */
  public static SharedClassLoaderInfo[] get(DiagProvider diagProvider, SharedClassPoolInfo.NameInfo nameInfo)
    throws IOException
  {
    // get diagnostic information for the shared jvm class loader
    byte[] diagInfo = diagProvider.getDiagnosticInfo(getDiagRequest(nameInfo.fullName));
    // build info object from diagnostic info
    if (diagInfo != null)
    {
      // build DiagBufReader for the diagnostic info
      DiagBufReader reader = new DiagBufReader(diagInfo);
      // build SharedClassLoaderInfo object from diagnostic info
      SharedClassLoaderInfo[] infos = 
        new SharedClassLoaderInfo[reader.readNodeStart("SHAREDCLASSLOADERLIST")];
      for (int i = 0; i < infos.length; i++)
      {
        infos[i] = new SharedClassLoaderInfo(reader);
      }
      reader.readNodeEnd("SHAREDCLASSLOADERLIST");
      return infos;
    }
    else
    {
      // no diagnostic information available; return empty array
      return new SharedClassLoaderInfo[0];
    }
  }

  /**
   * Get the full name of this class loader, with escape sequences in the
   *   name part decoded.
   * 
   * @return the full name of this class loader.
   */
  public String getFullName()
  {
    // Only the name part after the last '/' is decoded; the domain part is copied unchanged.
    return decodeNamePart(fullName);
  }

  /**
   * Get a NameInfo for this class loader suitable for use in a get() call to
   *   get information on this class loader.
   * 
   * @return a NameInfo instance which will represent this class loader.
   */
  public SharedClassPoolInfo.NameInfo getNameInfo()
  {
    return new SharedClassPoolInfo.NameInfo(fullName);
  }

  /**
   * Get the name of this class loader.
   * 
   * @return the name of this class loader, or the empty string for the
   *   bootstrap class loader.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Get the name of the domain within which the class loader's closure
   *   is shared.
   * 
   * @return the domain name, or the empty string for the bootstrap class
   *   loader.
   */
  public String getDomainName()
  {
    return domainName;
  }

  /**
   * Get the names of the parent class loader(s) of this class loader.
   * 
   * @return the decoded names of the parent class loader(s) of this one, or
   *   an empty array if this class loader has no parents.
   */
  public String[] getParentNames()
  {
    String[] results = new String[parentNames.length];
    for (int i = 0; i < parentNames.length; i++)
    {
      // Each name is decoded again on every call; the stored names stay encoded.
      results[i] = decodeNamePart(parentNames[i]);
    }
    return results;
  }

  /**
   * Get full name information for the parent class loader(s) of this class
   *   loader.
   * 
   * @see #getParentNames()
   * @see SharedClassPoolInfo.NameInfo
   * 
   * @return the names of the parent class loader(s) of this one, or an
   *   empty array if this class loader has no parents.
   */
  public SharedClassPoolInfo.NameInfo[] getParentNameInfos()
  {
    SharedClassPoolInfo.NameInfo[] results = new SharedClassPoolInfo.NameInfo[parentNames.length];
    for (int i = 0; i < parentNames.length; i++)
    {
      // NameInfo gets the raw encoded name so it can be used for a later get() request.
      results[i] = new SharedClassPoolInfo.NameInfo(parentNames[i]);
    }
    return results;
  }

  /**
   * Get the number of clinit EEs of this shared class loader.
   * 
   * @return the number of clinit EEs.
   */
  public int getNumClinitEEs()
  {
    return numClinitEEs;
  }

  /**
   * Get the number of statics reserved for this shared class loader.
   * 
   * @return the number of reserved statics.
   */
  public int getNumReservedStatics()
  {
    return numReservedStatics;
  }

  /**
   * Get the number of statics allocated for this shared class loader.
   * 
   * @return the number of allocated statics.
   */
  public int getNumAllocatedStatics()
  {
    return numAllocatedStatics;
  }

  /**
   * Return true if this shared class loader is disabled in shared memory,
   *   false otherwise.
   * 
   * @return true if shared class loader is disabled, false otherwise
   */
  public boolean isDisabled()
  {
    return disabled;
  }

  /**
   * Get information on the shared JVM classes owned by this class loader.
   * 
   * @return an array of SharedClassInfo objects; each element of the
   *   array will provide information on a different shared JVM class
   */
  public SharedClassInfo[] getSharedClassInfo()
  {
    return classes;
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("SharedClassLoaderInfo["); //$NON-NLS-1$
    // An empty full name is printed as <bootstrap>, here and for parents.
    buf.append("fullName=").append(filteredName(fullName)); //$NON-NLS-1$
    buf.append(", parentNames={").append(arrayToString(parentNames)).append("}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    buf.append(", numClinitEEs=").append(numClinitEEs); //$NON-NLS-1$
    buf.append(", numReservedStatics=").append(numReservedStatics); //$NON-NLS-1$
    buf.append(", numAllocatedStatics=").append(numAllocatedStatics); //$NON-NLS-1$
    buf.append(", disabled=").append(disabled); //$NON-NLS-1$
    buf.append(", classes=").append(classes.length); //$NON-NLS-1$
    buf.append("]"); //$NON-NLS-1$
    return buf.toString();
  }

  /**
   * Dump a human-readable representation of this classloader and its classes
   *   to the specified stream.  Each class line will have four spaces
   *   prepended.
   * 
   * @param out the stream to which to dump the contents.
   */
  public void dumpTo(PrintStream out)
  {
    out.println(this);
    for (int i = 0; i < classes.length; i++)
    {
      out.println("    " + classes[i]); //$NON-NLS-1$
    }
  }

  /*===========================================================================
  || Private helpers
  ===========================================================================*/
  private static String arrayToString(String[] array)
  {
    if (array.length == 0)
    {
      return "";
    }
    else
    {
      // Names are joined with ';', e.g. {"a", ""} gives "a;<bootstrap>".
      StringBuffer buf = new StringBuffer(filteredName(array[0]));
      for (int i = 1; i < array.length; ++i)
      {
        buf.append(";");
        buf.append(filteredName(array[i]));
      }
      return buf.toString();
    }
  }

  private static String filteredName(String name)
  {
    return (name.length() == 0) ? "<bootstrap>" : name; //$NON-NLS-1$
  }

  private static String decodeNamePart(String part)
  {
    // skip domain part
    int nameIdx = part.lastIndexOf('/') + 1;
    int len = part.length();
    // find first '^' in the name part, if any
    int i = nameIdx;
    while ( (i < len) && (part.charAt(i) != '^') ) i++;
    // if there isn't a '^' then the name can't be encoded
    if (i >= len)
    {
      return part;
    }
    // load up the non-encoded part
    StringBuilder decoded = new StringBuilder(len + SLACK);
    // Everything up to the first '^' in the name part, domain included, is copied verbatim.
    decoded.append(part.substring(0, i));
    // decode the rest: "^^" -> '^', "^\" -> '/'
    char c;
    boolean escaped = false;
    for (; i < len; i++)
    {
      c = part.charAt(i);
      switch (c)
      {
      case '^':
        if (escaped)
        {
          escaped = false;
          decoded.append(c);
        }
        else
        {
          escaped = true;
        }
        break;
      case '\\':
        if (escaped)
        {
          escaped = false;
          c = '/';
          decoded.append(c);
        }
        else
        {
          decoded.append(c);
        }
        break;
      default:
        if (escaped)
        {
          // '^' may only be followed by '^' or '\'; anything else is rejected as unchecked, not
          // IOException.
          throw new IllegalArgumentException(
              "Illegal escape sequence '^" + c + "'"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        {
          decoded.append(c);
        }
        break;
      }
    }
    if (escaped)
    {
      // A name ending in an unpaired '^' is also rejected.
      throw new IllegalArgumentException("Illegal trailing escape character"); //$NON-NLS-1$
    }
    return decoded.toString();
  }

  private static byte[] getDiagRequest(String fullName)
  {
    // build DiagReq for the class loader
    DiagBufWriter dout = new DiagBufWriter();
    dout.writeNodeStart("DIAGREQUEST");
    dout.writeString("sharedPool.classPool.classLoader");
    // The raw encoded name must be sent, as the VM matches on it.
    dout.writeString(fullName);
    dout.writeNodeEnd("DIAGREQUEST");
    return dout.close();
  }

} // end SharedClassLoaderInfo
