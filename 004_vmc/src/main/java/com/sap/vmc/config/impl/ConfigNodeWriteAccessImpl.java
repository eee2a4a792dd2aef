package com.sap.vmc.config.impl;

import com.sap.vmc.config.ConfigNodeWriteAccess;

import java.io.Serializable;
import java.util.Properties;

/**
 * Data object that stores only one simple datum with a descriptive name.<br>
 * This class is not Thread save. The access to properly ordered nodes
 * is provided by Node.<br>
 * All <code>setXXX</code> methods change the <code>type</code> of this
 * node to the type that describes the data.
 */
public abstract class ConfigNodeWriteAccessImpl extends ConfigNodeReadAccessImpl implements ConfigNodeWriteAccess,Cloneable,Serializable 
{



 /**<code>state</code> indicates whether the config node is new,modified or removed.*/
  protected int     state;


  /** Constructs a new conifig node.
   * The name of the node is <code>null</code>
   */
  public ConfigNodeWriteAccessImpl()
  {
    super((String)null);
  }

  /** Constructs a new conifig node.
   *@param name   Name of Node
   */
  public ConfigNodeWriteAccessImpl(String name)
  {
    super(name);
  }

  /** Constructs a new config node with given key and name.
   *@param key Key of Node
   *@param name Name of Node
   */
  public ConfigNodeWriteAccessImpl(Object key, String name)
  {
    super(key, name);
  }

  /** Constructs a new config node with given key, nam und node type.
   *@param key       Key of Node
   *@param name  Name of Node
   *@param type  Type of data of Node
   */
  public ConfigNodeWriteAccessImpl(Object key, String name, int type)
  {
    super(key, name, type);
  }

  /** Returns the state of the node.
   */
  public int getState()
  {
    return state;
  }

  /** Sets a data object and specifies its type.
   * @param type  Type of the data.
   * @param data        Data object.
   */
  public void setData(int type, Object data)
  {
    // Stores the type and the object without checking that the object fits the type; the getters
    // cast by type and may throw ClassCastException on a mismatch.
    checkWriteAccess();
    this.type = type;
    this.data = data;
  }

  /** Sets a String value for this node.
   *@param data Data
   */
  public void setString(String data)
  {
    checkWriteAccess();
    setData(1, data);
  }

  /** Sets a String array value for this node.
   *@param data Data
   */
  public void setStringArray(String[] data)
  {
    checkWriteAccess();
    setData(2, data);
  }

  /** Sets a long value for this node.
   *@param data Data
   */
  public void setLong(long data)
  {
    checkWriteAccess();
    setData(8, new Long(data));
  }

  /** Sets a Long value for this node.
   *@param data Data
   */
  public void setLong(Long data)
  {
    checkWriteAccess();
    setData(8, data);
  }

  /** Sets a long array value for this node.
   *@param data Data
   */
  public void setLongArray(long[] data)
  {
    checkWriteAccess();
    setData(9, data);
  }

  /** Sets an int value for this node.
   *@param data Data
   */
  public void setInt(int data)
  {
    checkWriteAccess();
    setData(5, new Integer(data));
  }

  /** Sets a Integer value for this node.
   *@param data Data
   */
  public void setInteger(Integer data)
  {
    checkWriteAccess();
    setData(5, data);
  }

  /** Sets a Integer array value for this node.
   *@param data Data
   */
  public void setIntArray(int[] data)
  {
    checkWriteAccess();
    setData(6, data);
  }

  /** Sets a byte[] value for this node.
   *@param data Data
   */
  public void setBinary(byte[] data)
  {
    checkWriteAccess();
    setData(3, data);
  }


  /** Sets a boolean value for this node.
   *@param data Data
   */
  public void setBoolean(boolean data)
  {
    checkWriteAccess();
    setData(7, (data) ? Boolean.TRUE : Boolean.FALSE);
  }

  /** Sets java.util.Properties for this node.
   * Sets data value of node.
   *@param data  Data
   */
  public void setProperties(java.util.Properties data)
  {
    checkWriteAccess();
    setData(4, data);
  }

  /** Stores property with <code>name</code>/<code>value</code> pair into
   *  this node. If the node does not contain data yet, the
   *  node contains an empty properties object before the (name,value)-pair
   *  is stored.
   *@param name Key of property
   *@param value Value of property
   */
  public void setProperty(String name, String value)
  {
    checkWriteAccess();
    // An empty node is turned into a properties node first; a node holding other data keeps it and
    // the pair is silently dropped.
    if (data == null) {
      setData(4, new Properties());
    }
    if (type == 4) {
      ((Properties) data).setProperty(name, value);
    }
  }

  /** Set type of node data
   */
  public void setType(int type)
  {
    checkWriteAccess();
    // Changes only the tag, not the data, so the getters will then read the existing object as the
    // new type.
    this.type = type;
  }

  /** Sets state of node.
   *@param state Node state
   */
  public void setState(int state)
  {
    checkWriteAccess();
    // Only states 0 to 3 are accepted; anything else throws and leaves the state unchanged.
    switch (state) {
    case 0:
    case 1:
    case 2:
    case 3:
      this.state = state;
      break;
    default:
      throw new IllegalArgumentException("unknown state");
    }
  }

  /** Returns true if all fields are equals (including fields of super class).
   */
  public boolean equals(Object o)
  {
    ConfigNodeWriteAccessImpl     impl;

    if (o == null) return false;
    if (o == this) return true;
    if (o instanceof ConfigNodeWriteAccessImpl) {
      impl = (ConfigNodeWriteAccessImpl) o;
      // The state takes part in equality, so two nodes with the same data differ once one is
      // marked with a different state.
      return super.equals(impl) && (state == impl.state);
    } else {
      return false;
    }
  }

  /** Returns the XOR product of all hashcodes.
   */
  public int hashCode()
  {
    return super.hashCode() ^ state;
  }
}
