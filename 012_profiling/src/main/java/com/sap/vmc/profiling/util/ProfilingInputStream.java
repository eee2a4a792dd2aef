package com.sap.vmc.profiling.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * An input stream which uncompresses data.
 */
public final class ProfilingInputStream extends InputStream {

  private InputStream inputStream;
  private Inflater inflater;
  private byte[] inputBuffer;
  private int inputBufferLen;
  private boolean closed = false;
  private byte[] singleByteBuf = new byte[1];
  
  public static void main(String[] args) throws Exception {
    FileInputStream fis = new FileInputStream(args[0]);
    FileOutputStream fos = new FileOutputStream(args[1]);
    
    // The first byte is copied through raw, before decompression starts.
    fos.write(fis.read());
    ProfilingInputStream pis = new ProfilingInputStream(fis);
    byte[] b = new byte[512];
    int len;
    while ((len = pis.read(b)) != -1) {
      fos.write(b, 0, len);
    }
  }
  
  

  /**
   * Constructs a new decompressing input stream.
   */
  public ProfilingInputStream(InputStream inputStream) {
    if (inputStream == null) {
      throw new NullPointerException();
    }
    this.inputStream = inputStream;
    inputBuffer = new byte[512];
    inflater = new Inflater();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int read() throws IOException {
    // The mask turns the signed byte into a value from 0 to 255, so a 0xFF byte is not mistaken
    // for -1 (EOF).
    return read(singleByteBuf, 0, 1) == -1 ? -1 : singleByteBuf[0] & 0xFF;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (closed) {
      throw new IOException("Stream closed");
    }
    // If any of these values is negative, the OR is negative, which also catches off + len
    // overflowing int.
    if ((off | len | (off + len) | (b.length -(off + len))) < 0) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return 0;
    }
    
    try {
      int inflatedBytes;
      // Inflating 0 bytes means the inflater needs more input, a reset or a dictionary; the loop
      // runs until at least one byte comes out or EOF.
      while ((inflatedBytes = inflater.inflate(b, off, len)) == 0) {
        // A finished stream is followed by the next concatenated deflate stream; the bytes left
        // over from the current buffer begin that next stream.
        if (inflater.finished() || inflater.needsDictionary()) {
          int bytesLeft = inflater.getRemaining();
          // After reset(), a stream that needs a dictionary is restarted as well, since no
          // dictionary is ever supplied.
          inflater.reset();
          if (bytesLeft > 0) {
            // We have some more bytes in our buffer that we can inflate!
            // After reset() the inflater will be a fresh one, discarding all its information, so we set the
            // remaining part of the inputBuffer as its input once again.
            inflater.setInput(inputBuffer, inputBufferLen - bytesLeft, bytesLeft);
          }
        }
        if (inflater.needsInput()) {
          // fill inputBuffer and set it as input for inflater
          inputBufferLen = inputStream.read(inputBuffer, 0, inputBuffer.length);
          // A read of 0 bytes is passed on as empty input, and the loop then reads again.
          if (inputBufferLen == -1) {
            // If we got EOF on our input stream, we also return EOF (-1), regardless of any remaining bytes
            // that the inflater could not finish; this probably indicates a corrupt compressed stream.
            return -1;
          }
          inflater.setInput(inputBuffer, 0, inputBufferLen);
        }
      }
      return inflatedBytes;
    } catch (DataFormatException ex) {
      ZipException zipException = new ZipException();
      zipException.initCause(ex);
      throw zipException;
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void close() throws IOException {
    if (!closed) {
      // closed is set only after both calls succeed, so if one of them throws, close() runs both
      // again next time.
      inflater.end(); // releases the native resources of the inflater
      inputStream.close();
      closed = true;
    }
  }

}
