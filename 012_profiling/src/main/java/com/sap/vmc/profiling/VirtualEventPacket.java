package com.sap.vmc.profiling;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * This class stores events that are virtual and don't exist in the original
 * trace but introduced by the readers and writers. 
 * 
 */
public class VirtualEventPacket extends ProfilingPacket implements Serializable {

  private static final long serialVersionUID = 1757967188672734569L;
  
  private final String description;
  
  /**
   * Create {@link VirtualEventPacket} with arbitrary textual description of the
   * event.
   * 
   * @param description
   */
  public VirtualEventPacket( String description ) {
    // The description is also the full toString() result and the printed line.
    this.description = description;
  }
  
  @Override
  public int getType() {
    // Fixed type code 500 marks packets added by readers and writers rather than read from the
    // trace.
    return 500;
  }

  @Override
  public void print( PrintStream stream ) {
    stream.println(description);
  }
  
  @Override
  public String toString() {
    return description;
  }
  
  @Override
  public void toStringBuilder(StringBuilder sb) {
    sb.append(description);
  }

  @Override
  public Attribute[] getAttributes() {
    return null;
  }

}
