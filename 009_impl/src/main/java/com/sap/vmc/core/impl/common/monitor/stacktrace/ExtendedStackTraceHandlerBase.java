/*
 * Supplies the shared parsing and stream framing for extended stack trace handlers. A concrete
 * subclass of the nested delegate only produces the raw bytes for a throwable, and the delegate
 * turns them into an ExtendedStackTrace through DiagBufReader and ExtendedStackTraceHelper. On
 * streams, writeExtendedStackTrace emits a four-byte big-endian length followed by that many raw
 * bytes, and readExtendedStackTrace reads exactly that layout back, so the two methods must change
 * together.
 */
package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTrace;
import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceHandler;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*******************************************************************************
 This base class for the implementations of the ExtendedStackTraceHandler
 class contains an implementation of an ExtendedStackTraceHandler delegate, 
 which needs to be instantiated in the implementations.
 Implementations of this class need to define a method that returns the extended
 stack trace as a byte array.
 ******************************************************************************/
public class ExtendedStackTraceHandlerBase extends ExtendedStackTraceHandler
{
  /**
   * Subclasses implement only getRawStackTrace; parsing and stream handling here all work on the
   * byte array it returns.
   */
  protected abstract static class ExtendedStackTraceHandlerBaseDelegateImpl implements ExtendedStackTraceHandlerDelegate
  {
    /*---------------------------------------------------------------------------

      ExtendedStackTraceHandlerDelegate methods

    ---------------------------------------------------------------------------*/
  
    public ExtendedStackTrace getExtendedStackTrace(Throwable t,
                       int maxDepth,
                       int maxStacks,
                       int maxObjects,
                       String objectFilter)
    {
      try {
        byte rawStackTrace[] = getRawStackTrace(t,
                                                maxDepth,
                                                maxStacks,
                                                maxObjects,
                                                objectFilter);
      
        DiagBufReader r = new DiagBufReader(rawStackTrace);
        ExtendedStackTrace ret = ExtendedStackTraceHelper.getStackTraceFromReader(r);
        return ret;
      }
      catch(IOException ex) {
        // Any parse IOException becomes this unchecked exception; the original exception is not
        // attached as its cause.
        throw new RuntimeException("Format mismatch");
      }
    }

  
    public ExtendedStackTrace readExtendedStackTrace(InputStream is)
      throws IOException
    {
      DataInputStream dis = new DataInputStream(is);
      // DataInputStream.readInt reads the four big-endian bytes that DataOutputStream.writeInt
      // produced in writeExtendedStackTrace.
      int extendedStackTraceLen = dis.readInt();
      if(0 > extendedStackTraceLen) {
        throw new IOException("Invalid length " + extendedStackTraceLen);
      }
      // Reads from the underlying stream rather than dis; DataInputStream does not buffer, so this
      // continues right after the length prefix.
      byte rawStackTrace[] = readRawBytes(is,extendedStackTraceLen);
    
      DiagBufReader r = new DiagBufReader(rawStackTrace);
      ExtendedStackTrace ret = ExtendedStackTraceHelper.getStackTraceFromReader(r);
      return ret;
    }

    private static byte[] readRawBytes(InputStream is,int len) throws IOException
    {
      // The initial capacity is capped at 8192 so a large declared length does not allocate memory
      // before the bytes arrive; for 20000 bytes the loop reads chunks of at most 8192, 8192 and
      // 3616.
      ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len,8192));
      byte buf[] = new byte[8192];
      int remaining = len;
      while(0 < remaining) {
        int nrOfBytesRead = is.read(buf,0,Math.min(buf.length,remaining));
        // End of stream (-1) or a zero-byte read before the declared length is reached fails with
        // IOException instead of returning a short array.
        if(1 > nrOfBytesRead) {
          throw new IOException("Could not read enough bytes");
        }
        bos.write(buf,0,nrOfBytesRead);
        remaining -= nrOfBytesRead;
      }
      return bos.toByteArray();
    }
  
    public void writeExtendedStackTrace(OutputStream os,
                                        Throwable t,
                                        int maxDepth,
                                        int maxStacks,
                                        int maxObjects,
                                        String objectFilter)
      throws IOException
    {
      byte rawStackTrace[] = getRawStackTrace(t,
                                              maxDepth,
                                              maxStacks,
                                              maxObjects,
                                              objectFilter);
      DataOutputStream dos = new DataOutputStream(os);
      // The length goes through dos and the body straight to os; DataOutputStream writes through
      // without buffering, so the prefix still comes first.
      dos.writeInt(rawStackTrace.length);
      os.write(rawStackTrace);
    }
  
    /*---------------------------------------------------------------------------
  
      ExtendedStackTraceHandlerBaseDelegateImpl methods
  
    ---------------------------------------------------------------------------*/
  
    /**
     * Returns the extended stack trace in the default raw byte array format.
     */
    protected abstract byte[] getRawStackTrace(Throwable t,
                              int maxDepth,
                              int maxStacks,
                              int maxObjects,
                              String objectFilter);
  }
}
