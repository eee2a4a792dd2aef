/*
 * Parses a raw extended stack trace buffer into an ExtendedStackTrace and its graph of types,
 * strings and objects. The reader must meet the nodes in a fixed order: the stack trace elements,
 * then Classes, Strings and Objects. Every type, string and object is stored in one resolver map
 * keyed by its address, and strings and objects look up their class there, so Classes must come
 * before them. After reading, each Resolvable in the map and then each element resolves against
 * the same map, replacing address placeholders with the parsed entries.
 */
package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTrace;
import com.sap.vmc.core.monitor.stacktrace.ObjectReference;
import com.sap.vmc.core.monitor.stacktrace.ObjectType;
import com.sap.vmc.core.monitor.stacktrace.Value;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*******************************************************************************
 This class contains the helper functions to parse the extended stack trace
 data.
 ******************************************************************************/
public final class ExtendedStackTraceHelper
{
 
  /**
   * Fills the whole array; the offset is the number of bytes already read, so for a 10-byte array
   * a first read of 4 bytes makes the next read start at offset 4 for 6 bytes.
   */
  public static void readBytes(InputStream is,byte b[]) throws IOException
  {
    int nrOfBytes = b.length;
    while(0 < nrOfBytes) {
      int nrOfBytesRead = is.read(b,b.length-nrOfBytes,nrOfBytes);
      if(1 > nrOfBytesRead) {
        throw new IOException("Could not read enough bytes");
      }
      nrOfBytes -= nrOfBytesRead;
    }
  }

  public static ExtendedStackTrace getStackTraceFromReader(DiagBufReader r) throws IOException {
    HashMap resolverMap = new HashMap();
    // The node's entry count includes the throwable address read next, so one is subtracted; 5
    // entries give 4 elements.
    int nrOfStackTraceElements = r.readNodeStart("ExtendedStackTrace")-1;
    long throwableAddres = r.readLong();
    // A negative count from the buffer is rejected here as IOException before any array is
    // allocated.
    ExtendedStackTraceElementImpl elements[] = new ExtendedStackTraceElementImpl[checkSize(nrOfStackTraceElements,"number of stack trace elements")];
    for(int i=0;i<nrOfStackTraceElements;i++) {
      elements[i] = getNextElement(r);
    }
    r.readNodeEnd("ExtendedStackTrace");
    // Each type is keyed by its class block address with the shared flag bit already cleared by
    // readType, matching the lookups in readString and readObject.
    int nrOfClasses = r.readNodeStart("Classes");
    for(int i=0;i<nrOfClasses;i++) {
      TypeImpl type = readType(r);
      Long l = new Long(type.getAddress());
      resolverMap.put(l,type);
    }
    r.readNodeEnd("Classes");
    // Every string takes three entries (address, class address, content), so the entry count is
    // divided by three.
    int nrOfStrings = r.readNodeStart("Strings")/3;
    for(int i=0;i<nrOfStrings;i++) {
      ExtendedStackTraceHelper.readString(r,resolverMap);
    }
    r.readNodeEnd("Strings");
    int nrOfEntries = r.readNodeStart("Objects");
    // Objects take different numbers of entries, so readObject returns how many it consumed and
    // the loop counts down until none remain.
    while(0 < nrOfEntries) {
      nrOfEntries -= readObject(r,resolverMap);
    }
    r.readNodeEnd("Objects");
    // Resolve the values
    ObjectReference throwable = (ObjectReference)resolverMap.get(new Long(throwableAddres));
    int nrOfObjectTypes = 0;
    // First resolve all resolvables
    Set resolverMapEntries = resolverMap.entrySet();
    // Resolution runs only after all nodes are read, because a value may refer to an address that
    // is parsed later in the buffer.
    for(Iterator idx = resolverMapEntries.iterator();idx.hasNext();) {
      Map.Entry e = (Map.Entry)idx.next();
      Object o = e.getValue();
      if(o instanceof Resolvable) {
        ((Resolvable)o).resolve(resolverMap);
      }
      if(o instanceof ObjectType) {
        nrOfObjectTypes++;
      }
    }
    // Now fix the stacktraceElements
    for(int i=0;i<elements.length;i++) {
      // Elements are not stored in the map, so they need their own pass; it runs after the map
      // pass so their class types, loaders, values and associated types map to entries that are
      // already resolved.
      elements[i].resolve(resolverMap);
    }
    // We're done
    r.close();
    // The ExtendedStackTraceImpl constructor throws NullPointerException if the throwable address
    // was not found among the parsed objects.
    return new ExtendedStackTraceImpl(throwable,elements);
  }

/*-----------------------------------------------------------------------
  Private methods
  -----------------------------------------------------------------------*/

  private static int checkSize(int size,String what) throws IOException
  {
    // Turns a negative count read from the buffer into IOException, which callers already handle,
    // instead of NegativeArraySizeException.
    if(0 > size) {
      throw new IOException("Invalid " + what + " " + size);
    }
    return size;
  }

  private static ExtendedStackTraceElementImpl getNextElement(DiagBufReader r) throws IOException
  {
    // The entry count covers 12 fixed fields, one entry per associated type, and three per local
    // (slot, type-and-name, value).
    int nrOfEntries = r.readNodeStart("StackTraceElement");
    String className;
    long classBlockAddress;
    long classLoaderAddress;
    String methodName;
    String methodSignature;
    String fileName;
    boolean isNative;
    boolean isCompiled;
    int pcOffset;
    int lineNumber;
    boolean isStatic;
    int nrOfDeclaredParameters;
    int nrOfAssociatedTypes;
    
    int nrOfEntriesPerValue = 3;
    int nrOfEntriesForNonValues = 12;
    // Start with simple values
    classBlockAddress = r.readLong();
    className = r.readString();
    classLoaderAddress = r.readLong();
    methodName = r.readString();
    methodSignature = r.readString();
    isNative = r.readBoolean();
    isCompiled = r.readBoolean();
    pcOffset = r.readInt();
    lineNumber = r.readInt();
    fileName = r.readString();
    isStatic = r.readBoolean();
    nrOfDeclaredParameters = r.readInt();
    nrOfAssociatedTypes = r.readInt();
    // Derives the number of locals from the entry count; for example 23 entries with 2 associated
    // types give (23-12-2)/3 = 3 values.
    int nrOfValues = (nrOfEntries-nrOfEntriesForNonValues-nrOfAssociatedTypes)/nrOfEntriesPerValue;
    long[] associatedTypes = new long[checkSize(nrOfAssociatedTypes,"number of associated types")];
    for(int i=0;i<nrOfAssociatedTypes;i++) {
      associatedTypes[i] = r.readLong();
    }
    int slots[] = new int[checkSize(nrOfValues,"number of values")];
    String names[] = new String[nrOfValues];
    Value values[] = new Value[nrOfValues];
    // Now we have all the entries for the values
    for(int i=0;i<nrOfValues;i++) {
      slots[i] = r.readInt();
      String nameAndType = r.readString();
      // The first character is the type code and the rest is the name, so "Icount" would give type
      // 'I' and name "count".
      names[i] = nameAndType.substring(1);
      char type = nameAndType.charAt(0);
      values[i] = readValue(type,r);
    }
    // Sort the lists according to the slots
    for(int i=0;i<nrOfValues;i++) {
      for(int j=i+1;j<nrOfValues;j++) {
        // An exchange sort on slot numbers swaps names and values together with the slots, so the
        // parallel arrays stay aligned and end in ascending slot order.
        if(slots[i] > slots[j]) {
          // exchange
          int tmpInt = slots[i];
          slots[i] = slots[j];
          slots[j] = tmpInt;
          String tmpString = names[i];
          names[i] = names[j];
          names[j] = tmpString;
          Value tmpValue = values[i];
          values[i] = values[j];
          values[j] = tmpValue;
        }
      }
    }
    // Now we got the values completed
    ExtendedStackTraceElementImpl result = new ExtendedStackTraceElementImpl(
                                                 className,
                                                 classBlockAddress,classLoaderAddress,
                                                 methodName,
                                                 methodSignature,
                                                 isNative,
                                                 isCompiled,
                                                 lineNumber,
                                                 fileName,
                                                 pcOffset,
                                                 isStatic,
                                                 nrOfDeclaredParameters,
                                                 names,values,
                                                 associatedTypes);
    // The node end is checked only after the element is built, so constructor argument errors
    // surface before a structure mismatch.
    r.readNodeEnd("StackTraceElement");
    return result;
  }
  
  private static int readObject(DiagBufReader r,HashMap resolverMap) throws IOException
  {
    int nrOfEntriesRead = 2;
    
    long l = r.readLong();
    // The low address bit carries the read-only flag and is cleared before use; 0x1001 gives a
    // read-only object at 0x1000.
    boolean isReadOnly = (1 == (l&1));
    l = l&(~1);
    Object o;
    Long classBlockReference = new Long(r.readLong());
    o = resolverMap.get(classBlockReference);
    // The class must already be present from the Classes node; otherwise the object cannot be
    // decoded, because its layout comes from its type.
    if(!(o instanceof TypeImpl)) {
      throw new IOException("Could not resolve classAddress " + classBlockReference.longValue());
    }
    if(o instanceof ArrayTypeImpl) {
      // Get the type
      ArrayTypeImpl t = (ArrayTypeImpl)o;
      // Get the length and the actual number of valuesStored
      int length = r.readInt();
      // Only the first nrOfValuesStored components are in the buffer; ArrayReferenceImpl reports
      // the rest as unknown values.
      int nrOfValuesStored = r.readInt();
      // Get the values
      Value values[] = new Value[checkSize(nrOfValuesStored,"number of stored values")];
      char componentType = t.componentType();
      for(int i=0;i<nrOfValuesStored;i++) {
        values[i] = ExtendedStackTraceHelper.readValue(componentType,r);
      }
      // Counts the address and class entries, plus length, stored count and one entry per stored
      // value; 3 stored values give 2+2+3 = 7.
      nrOfEntriesRead += nrOfValuesStored+2;
      // Create the reference
      ArrayReferenceImpl ar = new ArrayReferenceImpl(l,t,isReadOnly,length,values);
      Long reference = new Long(l);
      resolverMap.put(reference,ar);
    }
    else {
      // This is an object
      ObjectTypeImpl t = (ObjectTypeImpl)o;
      // A plain object stores one value per instance field, in the order and with the type codes
      // its ObjectTypeImpl defines.
      int nrOfFields = t.getNrOfFields();
      Value values[] = new Value[nrOfFields];
      for(int i=0;i<nrOfFields;i++) {
        char type = t.getType(i);
        values[i] = readValue(type,r);
      }
      nrOfEntriesRead += nrOfFields;
      ObjectReference or = new ObjectReferenceImpl(l,t,isReadOnly,values);
      Long reference = new Long(l);
      resolverMap.put(reference,or);
    }
    return nrOfEntriesRead;
  }
  
  /**
   * Read a value
   * @param type the character type
   * @param r where to read from
   * @return the value
   */
  
  private static Value readValue(char type,DiagBufReader r) throws IOException
  {
    // 'C' and 'B' are stored as shorts and narrowed here; 'U' consumes one boolean and returns the
    // shared unknown value.
    switch(type) {
    case 'S':
      return new ShortValueImpl(r.readShort());
    case 'Z':
      return new BooleanValueImpl(r.readBoolean());
    case 'C':
      return new CharValueImpl((char)r.readShort());
    case 'I':
      return new IntValueImpl(r.readInt());
    case 'B':
      return new ByteValueImpl((byte)r.readShort());
    case 'J':
      return new LongValueImpl(r.readLong());
    case 'F':
      return new FloatValueImpl(r.readFloat());
    case 'D':
      return new DoubleValueImpl(r.readDouble());
    case 'L':
      return readReferenceValue(r);
    case 'U':
      r.readBoolean();
      return UnknownValueImpl.getUnknownValue();
    default:
      throw new IOException("Unknown type '" + type + "'");
    }
  }
  /**
   * Read a reference
   * @param r where to read from
   * @return the value
   */
  private static Value readReferenceValue(DiagBufReader r) throws IOException
  {
    long ref = r.readLong();
    // 0 stands for a null reference, 1 for the shared non-null marker, and any other value becomes
    // an address placeholder that resolve may later replace.
    if(0 == ref) {
      return null;
    }
    if(1 == ref) {
      return NonNullValueImpl.getNonNullValue();
    }
    return new AddressValueImpl(ref);
  }

  private static void readString(DiagBufReader r,
                                 Map resolverMap) throws IOException
  {
    long l = r.readLong();
    // Strings use the same low-bit read-only flag as objects, and the cleared address becomes the
    // map key.
    boolean isReadOnly = (1 == (l&1));
    l = l&(~1);
    Long classBlockReference = new Long(r.readLong());
    Object o = resolverMap.get(classBlockReference);
    if(!(o instanceof TypeImpl)) {
      throw new IOException("Could not resolve classAdress");
    }
    String content = r.readString();
    StringReferenceImpl sr = new StringReferenceImpl(l,
                                                  (TypeImpl)o,
                                                  isReadOnly,
                                                  content);
    Long reference = new Long(l);
    resolverMap.put(reference,sr);
  }

  private static TypeImpl readType(DiagBufReader r) throws IOException
  {
    int nrOfEntries = r.readNodeStart("Class");
    long classBlockAddress = r.readLong();
    long v = classBlockAddress;
    // For types the low bit marks a shared class and is cleared before the address is used as the
    // map key.
    boolean isShared = (1 == (v&1));
    classBlockAddress = v&(~1);
    long classLoaderAddress = r.readLong();
    String name = r.readString();
    TypeImpl t;
    // A name starting with '[' is an array type, whose next string begins with the component type
    // character.
    if('[' == name.charAt(0)) {
      // an array
      String s = r.readString();
      char componentType = s.charAt(0);
      t = new ArrayTypeImpl(classBlockAddress,
                         classLoaderAddress,
                         name,
                         isShared,
                         componentType);
    }
    else {
      // number of static fields
      int nrStatics = r.readShort();
      // The static field count comes from a short, and a negative value is rejected by checkSize.
      String staticFieldNames[] = new String[checkSize(nrStatics,"number of static fields")];
      Value staticFieldValues[] = new Value[nrStatics];
      for(int idx = 0;idx < nrStatics;++idx) {
        String fieldName = r.readString();
        char staticFieldType = fieldName.charAt(0);
        staticFieldNames[idx] = fieldName.substring(1);
        staticFieldValues[idx] = readValue(staticFieldType,r);
      }
      // The other entries
      int size = nrOfEntries - 4 - (nrStatics * 2);
      // Derives the instance field count by subtracting four fixed entries (address, loader, name,
      // static count) and two per static field (name, value); 10 entries with 2 statics give
      // 10-4-4 = 2 fields.
      String fieldNames[] = new String[checkSize(size,"number of fields")];
      char fieldTypes[] = new char[size];

      // Instance fields carry only a type code and a name here; their values are read per object
      // in readObject.
      for(int i=0;i<size;i++) {
        String fieldName = r.readString();
        fieldTypes[i] = fieldName.charAt(0);
        fieldNames[i] = fieldName.substring(1);
      }
      t = new ObjectTypeImpl(classBlockAddress,
                          classLoaderAddress,
                          name,
                          isShared,
                          fieldNames,fieldTypes,staticFieldNames,staticFieldValues);
    }
    // The end marker is checked after the type is built, so a count that does not match the node
    // fails here.
    r.readNodeEnd("Class");
    return t;
  }
}
