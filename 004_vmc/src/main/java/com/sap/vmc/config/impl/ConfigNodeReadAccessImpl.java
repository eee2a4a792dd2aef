package com.sap.vmc.config.impl;

import com.sap.vmc.config.ConfigIsReadOnlyException;
import com.sap.vmc.config.ConfigNodeReadAccess;
import com.sap.vmc.config.ConfigNodeWriteAccess;
import com.sap.vmc.util.collection.Node;

import java.io.Serializable;
import java.util.Properties;

/**
 * Data object that stores only one simple datum with a descriptive name.
 * This class is not Thread save. The access to properly ordered nodes
 * is provided by Node.
 *
 */
public abstract class ConfigNodeReadAccessImpl extends Node implements ConfigNodeReadAccess, Serializable {

  /** Type of data stored in this node. */
  protected int     type;

  /** <code>readOnly</code>indicates whether the config node can not be modified or not.*/
  protected boolean readOnly;

  /** The data.*/
  protected Object  data;


  /** Constructs a new conifig node.
   * The name of the node is <code>null</code>
   */
  public ConfigNodeReadAccessImpl()
  {
    super(null);
  }

  /** Constructs a new conifig node.
   *@param name   Name of Node
   */
  public ConfigNodeReadAccessImpl(String name)
  {
    super(name);
  }

  /** Constructs a new config node with given key and name.
   *@param key Key of Node
   *@param name Name of Node
   */
  public ConfigNodeReadAccessImpl(Object key, String name)
  {
    super(key, name);
  }

  /** Constructs a new config node with given key, nam und node type.
   *@param key   Key of Node
   *@param name  Name of Node
   *@param type  Type of data of Node
   */
  public ConfigNodeReadAccessImpl(Object key, String name, int type)
  {
    super(key, name);
    this.type = type;
  }

  /** Returns the type of the data stored in this node.
   * @return Type of the node.
   */
  public int getType()
  {
    return type;
  }

  /** Returns a <code>byte[]</code> value as defined in <code>getType</code>.
   * @return  byte[] value of node type
   */
  public byte[] getBinary()
  {
    return (byte[]) getData(3);
  }

  /** Returns a <code>byte[]</code> value as defined in <code>getType</code>.
   * If no <code>byte[]</code> value is defined or convertible from the current
   * type and value of <code>this</code>, <code>defaultValue</code> is returned.
   * @param defaultValue Default value
   * @return Binary value of node type
   */
  public byte[] getBinary(byte[] defaultValue)
  {
    return (byte[]) getData(3, defaultValue);
  }

  /** Returns property value of node.
   * @return java.utils.Properties for this node
   */
  public java.util.Properties getProperties()
  {
    return (Properties) getData(4);
  }

  /** Returns property value of node.
   * If properties are not defined or convertible from the current
   * type and value of <code>this </code>, <code>defaultValue</code> is returned.
   * @param defaultValue Default value
   * @return java.utils.Properties for this node
   */
  public java.util.Properties getProperties(java.util.Properties defaultValue)
  {
    return (Properties) getData(4, defaultValue);
  }

  /** Returns property value of node.
   * @param name  name of read property
   * @return  value of property or null if property does not exists
   */
  public String getProperty(String name)
  {
    String        result;
    Properties    props;

    // A non-properties node or a node without data yields null for every name.
    props = (Properties) getData(4, null);
    result = null;
    if (props != null) {
      result = props.getProperty(name);
    }
    return result;
  }

  /** Returns a String value as defined in <code>getType</code>.
   * @see #getType
   */
  public String getString()
  {
    return (String) getData(1);
  }

  /** Returns a String value as defined in <code>getType</code>.
   * If no String value is defined or convertible from the current
   * type and value of <code>this</code>, <code>defaultValue</code>
   * is returned.
   */
  public String getString(String defaultValue)
  {
    return (String) getData(1, defaultValue);
  }

  /** Returns a String array value as defined in <code>getType</code>.
   * @see #getString()
   */
  public String[] getStringArray()
  {
    return (String[]) getData(2);
  }

  /** Returns a String array value as defined in <code>getType</code>.
   * If no String array value is defined or convertible from the current
   * type and value of <code>this</code>, <code>defaultValue</code>
   * is returned.
   */
  public String[] getStringArray(String[] defaultValue)
  {
    return (String[]) getData(2, defaultValue);
  }


  /** Returns an Integer value as defined in <code>getType</code>.
 * @see java.lang.Integer
   */
  public Integer getInteger()
  {
    return (Integer) getData(5);
  }

  /** Returns an Integer value as defined in <code>getType</code>.
   * If no Integer value is defined or convertible from the current
   * type and value of <code>this</code>, <code>defaultValue</code>
   * is returned.
   *@param defaultValue Default value
   *@return Integer value of node
 * @see java.lang.Integer
   * @see #getType
   */
  public Integer getInteger(Integer defaultValue)
  {
    return (Integer) getData(5, defaultValue);
  }

  /** Returns an Integer array value as defined in <code>getType</code>.
   * @see #getInteger()
   */
  public int[] getIntegerArray()
  {
    return (int[]) getData(6);
  }

  /** Returns an Integer array value as defined in <code>getType</code>.
   * If no Integer array value is defined or convertible from the current
   * type and value of <code>this</code>, <code>defaultValue</code>
   * is returned.
   */
  public int[] getIntegerArray(int[] defaultValue)
  {
    return (int[]) getData(6, defaultValue);
  }

  /** Returns a Long value as defined in <code>getType</code>.
 * @see java.lang.Long
   */
  public Long getLong()
  {
    return (Long) getData(8);
  }

  /** Returns a Long value as defined in <code>getType</code>.
   * If no Long value is defined or convertible from the current
   * type and value of <code>this</code>, <code>defaultValue</code>
   * is returned.
   *@param defaultValue Default value
   *@return Long value of node or default value if non available
 * @see java.lang.Long
   * @see #getType
   */
  public Long getLong(Long defaultValue)
  {
    return (Long) getData(8, defaultValue);
  }

  /** Returns a Long array value as defined in <code>getType</code>.
   * @see #getLong()
   */
  public long[] getLongArray()
  {
    return (long[]) getData(9);
  }

  /** Returns a Long array value as defined in <code>getType</code>.
   * If no Long array value is defined or convertible from the current
   * type and value of <code>this</code>, <code>defaultValue</code>
   * is returned.
   */
  public long[] getLongArray(long[] defaultValue)
  {
    return (long[]) getData(9, defaultValue);
  }

  /** Returns a Boolean value as defined in <code>getType</code>.
 * @see java.lang.Boolean
   */
  public Boolean getBoolean()
  {
    return (Boolean) getData(7);
  }

  /** Returns a Boolean value as defined in <code>getType</code>.
   * If no Boolean value is defined or convertible from the current
   * type and value of <code>this</code>, <code>defaultValue</code>
   * is returned.
   */
  public Boolean getBoolean(Boolean defaultValue)
  {
    return (Boolean) getData(7, defaultValue);
  }

  /** Returns a writable version of the config node.
   */
  public abstract ConfigNodeWriteAccess getWritableConfiguration();


  /** Defined if this node has no data. It is true if the field data
   *  is <code>null</code> or the type is <code>0</code>.
   */
  public boolean isEmpty()
  {
    // A node with a zero type counts as empty even when data is set, and toString then omits the
    // data.
    return (data == null) || (type == 0);
  }

  /** Defined if this node can not be modified. It is true if the node
   *  is read only.
   */
  public boolean isReadOnly()
  {
    return readOnly;
  }

  /** Returns a converted int value.
 *
   *@return Return an "int" value or <code>defaultValue</code> for <code>null</code>.
   */
  public int intValue(int defaultValue)
  {
    Integer   result;

    // Goes through the conversion path, so a String node "17" yields 17 and an unparsable string
    // yields defaultValue.
    result = getInteger();
    if (result == null) {
      return defaultValue;
    } else {
      return result.intValue();
    }
  }

  /** Returns a converted int value.
   *
   *@return The result is the result of <code>intValue(0)</code>, that
   *        is <code>0</code> for <code>null</code>.
   */
  public int intValue()
  {
    return intValue(0);
  }

  /** Returns a converted long value.
 *
   *@return Return an "long" value or <code>defaultValue</code> for <code>null</code>.
   */
  public long longValue(long defaultValue)
  {
    Long  result;

    result = getLong();
    if (result == null) {
      return defaultValue;
    } else {
      return result.longValue();
    }
  }

  /** Returns a converted long value.
   *
   *@return The result is the result of <code>longValue(0)</code>, that
   *        is <code>0</code> for <code>null</code>.
   */
  public long longValue()
  {
    return longValue(0);
  }

  /** Returns a converted boolean value.
   *@param defaultValue Default boolean value if <code>Boolean</code> is <code>null</code>.
 *@return Returns a <code>boolean</code> value.
   */
  public boolean booleanValue(boolean defaultValue)
  {
    Boolean     result;

    result = getBoolean();
    if (result == null) {
      return defaultValue;
    } else {
      return result.booleanValue();
    }
  }

  /** Returns a converted boolean value.
   *
   *@return Returns the result of <code>booleanValue(false)</code>, that
   *        is <code>false</code> for <code>null</code>.
   */
  public boolean booleanValue()
  {
    return booleanValue(false);
  }

  /** Returns all fields of this object in a String object.
   */
  public String toString()
  {
    StringBuffer      result;

    result = new StringBuffer(1024);
    result.append(name);
    result.append(" [").append(key).append("] ");
    if (!isEmpty()) {
      result.append("data=").append(data);
    }
    return result.toString();
  }

  /** Returns true if all fields are equals (including fields of super classes).
   */
  public boolean equals(Object o)
  {
    ConfigNodeReadAccessImpl      impl;

    if (o == null) {
      return false;
    }
    if (o == this) {
      return true;
    }
    if (o instanceof ConfigNodeReadAccessImpl) {
      impl = (ConfigNodeReadAccessImpl) o;
      // The comparison of data depends on data.equals; arrays compare by identity, so two nodes
      // holding equal but separate arrays are not equal.
      return super.equals(impl) && (type == impl.type)
                && (readOnly == impl.readOnly) &&
                (data != null ? data.equals(impl.data) : impl.data == null);
    } else {
      return false;
    }
  }

  /** Returns the XOR product of all hashcodes.
   */
  public int hashCode()
  {
    int     result;

    result = super.hashCode();
    result = result ^ type;
    result = result ^ ((data != null) ? data.hashCode() : 0);
    // Distinct constants for each readOnly state keep the flag contributing to the hash even when
    // all other parts are zero.
    result = result ^ ((readOnly) ? 88 : 99);

    return result;
  }

  /** data Objects of type String[], byte[], int[], long[] or Properties are cloned.
   *  Other data types aren't cloned.
   */
  public Object clone()
  {
    ConfigNodeReadAccessImpl      clone;

    // The superclass copy is shallow; arrays and Properties are copied here so that changes to the
    // clone's data do not reach this node.
    clone = (ConfigNodeReadAccessImpl) super.clone();

    if (data instanceof String[]) {
      clone.data = ((String[]) data).clone();
    } else if (data instanceof byte[]) {
      clone.data = ((byte[]) data).clone();
    } else if (data instanceof int[]) {
      clone.data = ((int[]) data).clone();
    } else if (data instanceof long[]) {
      clone.data = ((long[]) data).clone();
    } else if (data instanceof Properties) {
      clone.data = ((Properties) data).clone();
    }

    return clone;
  }

  /** This method returns the data requested.
   * It verifies the type and converts data if necessary.
   *
   * @param requestType Logical type of returned data.
   *
   * @return Returns the data in the logical type.
   */
  private Object getData(int requestType)
  {
    Object          result = null;

    // An exact type match returns the stored object as is, even when it is null; only mismatched
    // types are converted.
    if (type == requestType) {
      result = data;
    } else {
      // Only Boolean, Integer, Long, String and String array are converted; a mismatched request
      // for binary, properties or the array types yields null.
      switch (requestType) {
      case 7:
        result = toBooleanValue();
        break;
      case 5:
        result = toIntegerValue();
        break;
      case 8:
        result = toLongValue();
        break;
      case 1:
        result = toStringValue();
        break;
      case 2:
        result = toStringArray();
        break;
      default:
        result = null;
      }
    }
    return result;
  }

  /** Returns this data converted and stored in a <code>Boolean</code>.
   * Follwing <code>type</code>s will convert the data into a
   * <code>Boolean</code>:
   * <ul>
   *   <li>String:
   *         The returned <code>Boolean</code> is result of calling
   *            <code>Boolean.valueOf(String)</code>.</li>
   *   <li>Integer:
   *         The returned <code>Boolean</code> is <code>TRUE</code>
   *            if the <code>int</code> value is different from zero;
   *            <code>FALSE</code> otherwise.
   *   <li>Long:
   *         The returned <code>Boolean</code> is <code>TRUE</code>
   *            if the <code>long</code> value is different from zero;
   *            <code>FALSE</code> otherwise.
   *   <li>Boolean:
   *         The returned <code>Boolean</code> is the value of the
   *             <code>Boolean</code> stored in the field
   *             <code>data</code> of this <code>Node</code>.
   * </ul>
   * For all other <code>type</code>s and if the <code>data</code>
   * is <code>null</code>, <code>null</code> is returned.
   *
   * @return This data converted into a <code>Boolean</code>.
   *
   * @see Boolean
   */
  private Boolean toBooleanValue()
  {
    Boolean       result;

    if (data == null) {
      return null;
    }
    result = null;
    switch (type) {
    case 7:
      result = (Boolean) data;
      break;
    case 5:
      // Any nonzero int maps to TRUE, so -1 and 2 both give TRUE.
      result = (((Integer) data).intValue() != 0) ? Boolean.TRUE : Boolean.FALSE;
      break;
    case 1:
      // Boolean.valueOf is case-insensitive and yields FALSE for any text other than "true", so
      // "yes" becomes FALSE rather than null.
      result = Boolean.valueOf((String) data);
      break;
    case 8:
      result = (((Long) data).longValue() != 0) ? Boolean.TRUE : Boolean.FALSE;
      break;
    }
    return result;
  }

  /** This method returns the data converted in a <code>STRING</code> object.
   * @return The data as a string object.
   */
  private String toStringValue()
  {
    String        result;

    if (data == null) {
      return null;
    }
    result = null;
    switch (type) {
    case 1:
      result = (String) data;
      break;
    case 7:
      result = String.valueOf(((Boolean) data).booleanValue());
      break;
    case 5:
      result = String.valueOf(((Integer) data).intValue());
      break;
    case 8:
      result = String.valueOf(((Long) data).longValue());
      break;


    }

    return result;
  }


  /** This method returns the data converted in a <code>STRING_ARRAY</code> object.
   * The string value is split at each ';'.
   * @return The data as a string array.
   */
  private String[] toStringArray()
  {
    String        result[];
    String        resultValue;
    int           i;
    int           count;
    int           lastIndex;
    int           index;
    char          separator;


    // The array conversion goes through the string conversion first, so an Integer 42 becomes the
    // one-element array {"42"}.
    resultValue = toStringValue();
    if (resultValue == null) {
      return null;
    }

    separator = ';';
    count = 0;
    for (i=0; i<resultValue.length(); i++) {
      if (resultValue.charAt(i) == separator) {
        count++;
      }
    }
    // One slot more than the separator count: "a;;b" gives {"a", "", "b"}, an empty string gives
    // {""}, and a trailing ';' leaves an empty last element.
    result = new String[count + 1];

    lastIndex = 0;
    for (i=0; i<count; i++) {
      index     = resultValue.indexOf(separator,lastIndex);
      result[i] = resultValue.substring(lastIndex,index);
      lastIndex = index + 1;
    }
    // The text after the last separator (or the whole text when there is none) fills the final
    // slot.
    result[count] = resultValue.substring(lastIndex);
    return result;
  }

  /** This method returns the data converted in a <code>Long</code> object.
   * @return The data as a Long object.
   */
  private Long toLongValue()
  {
    Long          result;


    if (data == null) {
      return null;
    }
    result = null;
    switch (type) {
      case 1:
        try {
          // A string that does not parse as a long, such as "12x" or " 5", gives null instead of
          // an exception.
          result = Long.valueOf((String) data);
        } catch (NumberFormatException nfe) {
          result = null;
        }
        break;

      case 5:
        result = new Long(((Integer) data).intValue());
        break;

      case 8:
        result = (Long) data;
        break;
    }

    return result;

  }

  /** This method returns the data converted in an <code>Integer</code> object.
   * @return The data as an integer object.
   */
  private Integer toIntegerValue()
  {
    Integer       result;

    if (data == null) {
      return null;
    }
    result = null;
    switch (type) {
      case 1:
        try {
          // Parsing goes beyond int range, e.g. "3000000000", also end up here and yield null.
          result = Integer.valueOf((String) data);
        } catch (NumberFormatException nfe) {
          result = null;
        }
        break;

      case 5:
        result = (Integer) data;
        break;

      case 8:
        // The cast keeps only the low 32 bits, so a Long of 4294967297 becomes Integer 1 without
        // any error.
        result = new Integer((int) ((Long) data).longValue());
        break;
    }

    return result;
  }

  /** Returns <code>data</code> if it is not <code>null</code>, otherwise
   *  returns <code>defaultValue</code>.
   */
  private Object getData(int type, Object defaultValue)
  {
    Object    result;

    result = getData(type);
    // A stored value that is present but unconvertible and a null value both fall back to
    // defaultValue.
    return (result != null) ? result : defaultValue;
  }

  /** This method throws a ConfigIsReadOnlyException if this.readOnly == true.
   */
  protected void checkWriteAccess()
  {
    // Every setter calls this first, so a read-only node throws before any field changes.
    if (readOnly) {
      throw new ConfigIsReadOnlyException();
    }
  }
}
