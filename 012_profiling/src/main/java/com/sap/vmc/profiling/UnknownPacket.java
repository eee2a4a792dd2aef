package com.sap.vmc.profiling;

import java.io.PrintStream;

/**
 * This class stores a packet that couldn't be verified. The class stores the
 * packet's type and size only.
 */
public final class UnknownPacket extends ProfilingPacket {

  private static final long serialVersionUID = 7179154401168608386L;
  
  /**
   * Type and size come from the packet header, since the body could not be interpreted.
   */
  private final int type;
  private final int size;

  UnknownPacket( int type, int size ) {
    this.type = type;
    this.size = size;
  }
  
  /**
   * Return type of the packet.
   * 
   * @return Type of the packet.
   */
  public int getType() {
    
    return this.type;
    
  }
  
  /**
   * Return size of the packet.
   * 
   * @return Size of the packet.
   */
  public int getSize() {
    
    return this.size;
    
  }
  
  public int hashCode() {
    // Equal packets have the same type and size, so XOR of the two gives equal hash codes as
    // equals() requires.
    return size ^ type;
  }
  
  public boolean equals( Object obj ) {
    
    if ( obj instanceof UnknownPacket ) {
      UnknownPacket tmp = (UnknownPacket)obj;
      if ( tmp.size == this.size && tmp.type == this.type ) {
        return true;
      } else {
        return false;
        }
    } else {
      return false;
      }
  }
  
  /**
   * Print a string representation of the unknown packet to <code>stream</code>.
   * 
   * @param stream Stream that the string representation of the unknown packet
   * should be written to.
   */
  public void print( PrintStream stream ) {
    stream.print(toString());
  }

  @Override
  public void toStringBuilder(StringBuilder sb) {
    sb.append("unknown packet, type ");
    sb.append(this.type);
    sb.append(", size ");
    sb.append(this.size);
    sb.append("B");
  }

  @Override
  public Attribute[] getAttributes() {
    // No attributes are exposed because only type and size are known.
    return null;
  }

}
