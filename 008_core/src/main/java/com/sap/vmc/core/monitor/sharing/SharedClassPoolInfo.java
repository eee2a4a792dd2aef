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
 * SharedClassPoolInfo
 * <p>
 * Provides information on the shared JVM classes managed in the class pool
 *   of the target VM.
 * <p>
 * Once obtained from an instance of this class, this information is a static
 *   snapshot of the shared memory state - the state will not be updated as
 *   the shared memory changes.
 */
public class SharedClassPoolInfo
{
  /**
   * Never null: both constructors set it, the empty one to a zero-length array.
   */
  private SharedClassLoaderInfo[] loaders;

  /*===========================================================================
  || Inner Classes
  ===========================================================================*/

  /**
   * NameInfo
   * <p>
   * Provides information on the full name of a shared JVM class loader
   *   broken down into distinct parts.
   * <p>
   * Once obtained from an instance of this class, this information is a static
   *   snapshot of the shared memory state - the state will not be updated as
   *   the shared memory changes.
   */
  public static class NameInfo {
    /**
     * Package-private so request builders can send the raw encoded name.
     */
    String fullName;
    String domainName;
    String name;
  
    NameInfo(String fullName) {
      this.fullName = fullName;
      // must allow for bootstrap class loader, which has no domain name or class loader name
      if (fullName.equals("")) {
        name = "";
        domainName = "";
      }
      else {
        // fullName is "<domain>/<prefix>_<encoded name>"; the name part
        //   starts after the last '/' and its two-character prefix
        name = SharingDomain.decode(fullName.substring(fullName.lastIndexOf('/') + 3));
        domainName = fullName.substring(0, fullName.lastIndexOf('/'));
      }
    }

    public String getDomainName()
    {
      return domainName;
    }

    public String getName()
    {
      return name;
    }
    
    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append("NameInfo["); //$NON-NLS-1$
      buf.append("domainName=").append(domainName); //$NON-NLS-1$
      buf.append(", name=").append(name); //$NON-NLS-1$
      buf.append("]"); //$NON-NLS-1$
      return buf.toString();
    }
  
  } // end NameInfo

  /*===========================================================================
  || Ctor
  ===========================================================================*/
  
  /**
   * Build an empty SharedClassPoolInfo instance to be used if no diagnostic
   *   information is available or if malformed data is received.
   */
  private SharedClassPoolInfo()
  {
    loaders = new SharedClassLoaderInfo[0];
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
  SharedClassPoolInfo(DiagBufReader reader) throws IOException
  {
    // read node start - number of classloaders
    loaders = new SharedClassLoaderInfo[reader.readNodeStart("SHAREDCLASSPOOL")];
    // read SharedClassLoaderInfo objects for each classloader
    for (int i = 0; i < loaders.length; i++)
    {
      loaders[i] = new SharedClassLoaderInfo(reader);
    }
    // read node end
    reader.readNodeEnd("SHAREDCLASSPOOL");
  }

  /*===========================================================================
  || Cmds
  ===========================================================================*/
  
  /**
   * Get information on the shared JVM class pool of the target VM.
   * 
   * @param includeROM if true, ROM data will be included in the shared
   *   class pool; otherwise it will not be included.
   * 
   * @return an instance of this class.
   */
  public static SharedClassPoolInfo get(boolean includeROM)
  {
    try
    {
      // get shared pool diagnostic information
      return get(DiagProviderFactory.get(), includeROM);
    }
    catch (IOException ex)
    {
      Tracer tracer = TracerFactory.getTracer(SharedClassPoolInfo.class);
      tracer.error("Received malformed shared class pool info: ", ex);
      // Malformed data yields an empty pool, the same result as no data, after logging.
      return new SharedClassPoolInfo();
    }
  }

  /**
   * Get information on the shared JVM class pool of the target VM.
   * 
   * @param diagProvider the DiagProvider instance to use to get the 
   *   information about the shared JVM class pool.
   * @param includeROM if true, ROM data will be included in the shared
   *   class pool; otherwise it will not be included.
   * 
   * @return an instance of this class.
   * 
   * @throws IOException
   */
  public static SharedClassPoolInfo get(DiagProvider diagProvider, boolean includeROM)
    throws IOException
  {
    // get diagnostic information for the shared jvm class pool
    byte[] diagInfo = diagProvider.getDiagnosticInfo(getDiagRequest(includeROM));
    // build info object from diagnostic info
    if (diagInfo != null)
    {
      // build DiagBufReader for the diagnostic info
      DiagBufReader reader = new DiagBufReader(diagInfo);
      // The reader is not checked for trailing data after SHAREDCLASSPOOL.
      return new SharedClassPoolInfo(reader);
    }
    else
    {
      // no diagnostic information available: build empty SharedClassPoolInfo
      return new SharedClassPoolInfo();
    }
  }
  
  /**
   * Get name information on the shared JVM class loaders that have shared 
   *   classes in shared memory.
   * 
   * @return an array of NameInfo objects representing each shared class 
   *   loader; the array will have length 0 if no information is available.
   * <br><br>
   * The elements of this array can be used as arguments to the
   *   {@link SharedClassLoaderInfo#get(NameInfo) get(NameInfo) get} method 
   *   calls to get information on particular shared JVM class loaders.
   */
  public static NameInfo[] getNames()
  {
    try
    {
      // get diagnostic information for the shared jvm class loader names
      return getNames(DiagProviderFactory.get());
    }
    catch (IOException ex)
    {
      Tracer tracer = TracerFactory.getTracer(SharedClassPoolInfo.class);
      tracer.error("Received malformed shared class pool name info: ", ex);
      return new NameInfo[0];
    }
  }
  
  /**
   * Get name information on the shared JVM class loaders that have shared 
   *   classes in shared memory.
   * 
   * @param diagProvider the DiagProvider instance to use to get the 
   *   information about the shared JVM class loaders.
   * 
   * @return an array of NameInfo objects representing each shared class 
   *   loader; the array will have length 0 if no information is available.
   * <br><br>
   * The elements of this array can be used as arguments to the
   *   {@link SharedClassLoaderInfo#get(NameInfo) get(NameInfo) get} method 
   *   calls to get information on particular shared JVM class loaders.
   * 
   * @throws IOException
   */
  public static NameInfo[] getNames(DiagProvider diagProvider) throws IOException
  {
    // get diagnostic information for the shared jvm class loader names
    byte[] diagInfo = diagProvider.getDiagnosticInfo(getDiagRequestForNames());
    // build info object from diagnostic info
    if (diagInfo != null)
    {
      // build DiagBufReader for the diagnostic info
      DiagBufReader reader = new DiagBufReader(diagInfo);
      // build NameInfo objects from diagnostic info
      NameInfo[] names = 
        new NameInfo[reader.readNodeStart("SHAREDCLASSLOADERNAMES")];
      for (int i = 0; i < names.length; i++)
      {
        // Each name string is a raw full name; an empty one becomes the bootstrap NameInfo.
        names[i] = new NameInfo(reader.readString());
      }
      reader.readNodeEnd("SHAREDCLASSLOADERNAMES");
      return names;
    }
    else
    {
      // no diagnostic information available: return empty array of NameInfo objects
      return new NameInfo[0];
    }
  }
  
  /**
   * Get information on all of the shared JVM classloaders in the class pool.
   * 
   * @return an array of SharedClassLoaderInfo objects; each element of the
   *   array will provide information on a different shared JVM classloader;
   *   the array will have length 0 if there are none
   */
  public SharedClassLoaderInfo[] getSharedClassLoaderInfo()
  {
    return loaders;
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("SharedClassPoolInfo["); //$NON-NLS-1$
    buf.append("loaders=").append(loaders.length); //$NON-NLS-1$
    buf.append("]"); //$NON-NLS-1$
    return buf.toString();
  }

  /**
   * Dump a human-readable representation of this class pool, its loaders
   *   and their classes to the specified stream.  Loader lines are indented
   *   by two spaces and class lines by four.
   * 
   * @param out the stream to which to dump the contents.
   */
  public void dumpTo(PrintStream out)
  {
    out.println(this);
    for (int i = 0; i < loaders.length; i++)
    {
      out.println("  " + loaders[i]); //$NON-NLS-1$
      // Printed through the loaders' class arrays directly rather than via
      // SharedClassLoaderInfo.dumpTo, to get two-level indenting.
      SharedClassInfo[] classInfo = loaders[i].getSharedClassInfo();
      for (int j = 0; j < classInfo.length; j++)
      {
        out.println("    " + classInfo[j]); //$NON-NLS-1$
      }
    }
  }

  /*===========================================================================
  || Private helpers
  ===========================================================================*/
  private static byte[] getDiagRequest(boolean includeROM)
  {
    // build DiagReq for the class pool
    DiagBufWriter dout = new DiagBufWriter();
    dout.writeNodeStart("DIAGREQUEST");
    dout.writeString("sharedPool.classPool"); //$NON-NLS-1$
    // The ROM flag travels as the second request value, after the request name.
    dout.writeBoolean(includeROM);
    dout.writeNodeEnd("DIAGREQUEST");
    return dout.close();
  }

  private static byte[] getDiagRequestForNames()
  {
    // build DiagReq for the class loader names
    DiagBufWriter dout = new DiagBufWriter();
    dout.writeNodeStart("DIAGREQUEST");
    dout.writeString("sharedPool.classPool.classLoaderNames"); //$NON-NLS-1$
    dout.writeNodeEnd("DIAGREQUEST");
    return dout.close();
  }

} // end SharedClassPoolInfo
