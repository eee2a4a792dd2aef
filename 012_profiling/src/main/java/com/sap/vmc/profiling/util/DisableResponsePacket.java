package com.sap.vmc.profiling.util;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

/**
 * Base of the responses to the disable commands: they carry only the common response fields, so
 * each subclass just names its packet type.
 */
public abstract class DisableResponsePacket extends ResponsePacket {

  private static final long serialVersionUID = 5048187398458447105L;

  /**
   * The type is fixed when the object is made, so getType() and print() always report the same
   * one.
   */
  private final int type;

  protected DisableResponsePacket(ByteConverter byteConverter, int type) {
    super(byteConverter);
    this.type = type;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public void print(PrintStream stream) {
    stream.print("Disabled (response type ");
    stream.print(type);
    stream.print(")");
    // Only a failed response carries an error message, so a successful one prints just its type.
    if (!isSuccess()) {
      stream.print(": ERROR: ");
      stream.print(getErrorMessage());
    }
  }
}
