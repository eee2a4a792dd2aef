package com.sap.vmc.profiling.util;

import java.io.PrintStream;

/**
 * A PrintStream that starts every line with the current indentation. Nested profiling objects
 * raise the indentation by one step while their attributes are printed.
 */
public class IndentationPrintStream extends PrintStream {

  private final int step;
  private int indent;
  private boolean lineStart = true;

  public IndentationPrintStream(PrintStream out, int step) {
    // Autoflush is on, so each println reaches the wrapped stream at once.
    super(out, true);
    this.step = step;
  }

  public synchronized void incIndent() {
    indent += step;
  }

  public synchronized void decIndent() {
    // The indentation never drops below zero, so an extra decIndent() leaves later lines
    // unindented rather than broken.
    indent = Math.max(0, indent - step);
  }

  /** Raises the indentation if the stream is an IndentationPrintStream; else does nothing. */
  public static void incIndent(PrintStream stream) {
    if (stream instanceof IndentationPrintStream) {
      ((IndentationPrintStream) stream).incIndent();
    }
  }

  /** Lowers the indentation if the stream is an IndentationPrintStream; else does nothing. */
  public static void decIndent(PrintStream stream) {
    if (stream instanceof IndentationPrintStream) {
      ((IndentationPrintStream) stream).decIndent();
    }
  }

  @Override
  public synchronized void write(int b) {
    // The indentation is written before a line's first character rather than after the newline, so
    // a change between lines applies to the next line, and empty lines get no indentation.
    if (lineStart && b != '\n' && b != '\r') {
      for (int i = 0; i < indent; i++) {
        super.write(' ');
      }
      lineStart = false;
    }
    super.write(b);
    if (b == '\n') {
      lineStart = true;
    }
  }

  @Override
  public synchronized void write(byte[] buf, int off, int len) {
    // Each byte goes through write(int), so a newline inside a buffer also makes the next line
    // indented.
    for (int i = 0; i < len; i++) {
      write(buf[off + i]);
    }
  }
}
