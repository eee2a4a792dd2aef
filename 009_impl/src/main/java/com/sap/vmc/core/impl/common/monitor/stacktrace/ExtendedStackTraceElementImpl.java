package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceElement;
import com.sap.vmc.core.monitor.stacktrace.ObjectReference;
import com.sap.vmc.core.monitor.stacktrace.ObjectType;
import com.sap.vmc.core.monitor.stacktrace.Type;
import com.sap.vmc.core.monitor.stacktrace.Value;

import java.util.Map;

/**
 * This value represents a stack trace element.
 */

public final class ExtendedStackTraceElementImpl implements ExtendedStackTraceElement,Resolvable
{
  /* The name of the class where the frame is executing. */                 
  private final String className;
  
  /* Address value of the class block or the type itself. */                 
  private Object classType;
  
  /* The class loader.*/                 
  private Value classLoader;
  
  /* The name of the method. */                 
  private final String methodName;
                           
  /* The signature of the method. */     
  private final String methodSignature;

  /* The filename. */
  private final String fileName;

  /* The line number. */
  private final int lineNumber;

  /* Is the method native ? */
  private final boolean isNative;

  /* Is the method compiled ? */
  private final boolean isCompiled;

  /* The bci for this frame. */
  private final int pcOffset;
  
  /* Is the frame static ? */
  private final boolean isStatic;

  /* The number of declared parameters (without this pointer). */
  private final int nrOfDeclaredParameters;

  /* The names */
  private final String names[];

  /* The values */
  private final Value values[];

  /* The list of the associated types */
  private Object associatedTypes[];
  
  /*---------------------------------------------------------------------------

     Constructor
     
  ---------------------------------------------------------------------------*/
  /**
   * Constructs an instance of this class.
   * @param className the name of the class.
   * @param classBlockAddress the address of the class block
   * @param classLoaderAddress the address of the class loader
   * @param methodName the name of the method.
   * @param methodSignature the signature of the method.
   * @param isNative is this method native ?
   * @param isCompiled is this JITed ?
   * @param lineNumber the line number.
   * @param fileName the name of the file.
   * @param pcOffset the bci for this element.
   * @param isStatic is this element static (a static method) ?
   * @param nrOfDeclaredParameters the number of declared parameters
   * @param names the names
   * @param values the values
   * @param associatedTypes the addresses of the associates types
   */
  public ExtendedStackTraceElementImpl(
                                       String className,
                                       long classBlockAddress,
                                       long classLoaderAddress,
                                       String methodName,
                                       String methodSignature,
                                       boolean isNative,
                                       boolean isCompiled,
                                       int lineNumber,
                                       String fileName,
                                       int pcOffset, 
                                       boolean isStatic,
                                       int nrOfDeclaredParameters,
                                       String names[],
                                       Value values[],
                                       long associatedTypes[])
  {
    // className, lineNumber and pcOffset fail with IllegalArgumentException, while the other null
    // checks throw NullPointerException.
    if(null == className) {
      throw new IllegalArgumentException("className is null");
    }
    
    if(null == methodName) {
      throw new NullPointerException("methodName is null");
    }
    
    if(null == methodSignature) {
      throw new NullPointerException("methodSignature is null");
    }

    // -1 is allowed for both lineNumber and pcOffset, so it can mark an unknown value; anything
    // lower is rejected.
    if(-1 > lineNumber) {
      throw new IllegalArgumentException("lineNumber is " + lineNumber);
    }
    
    if(-1 > pcOffset) {
      throw new IllegalArgumentException("pcOffset is " + pcOffset);
    }

    // The declared parameter count must lie in 0..255.
    if(0 > nrOfDeclaredParameters || 0xFF < nrOfDeclaredParameters) {
      throw new IllegalArgumentException("nrOfDeclaredParameters is " + nrOfDeclaredParameters);
    }

    if(null == names) {
      throw new NullPointerException("names is null");
    }

    if(null == values) {
      throw new NullPointerException("values is null");
    }

    // names and values are parallel arrays indexed by the same slot order, so their lengths must
    // match.
    if(names.length != values.length) {
      throw new IllegalArgumentException("names and values are not of the same size");
    }

    if(null == associatedTypes) {
      throw new NullPointerException("associatedTypes is null");
    }
    this.className = className;
    // The class block address is required, but a zero class loader address is allowed and gives a
    // null class loader.
    if(0L == classBlockAddress) {
      throw new IllegalArgumentException("ClassBlockAddress cannot be 0");
    }
    // Starts as an unresolved address and may be replaced by the real ObjectType in resolve().
    classType = new AddressValueImpl(classBlockAddress);
    if(0L == classLoaderAddress) {
      classLoader = null;
    }
    else {
      classLoader = new AddressValueImpl(classLoaderAddress);
    }
    this.methodName = methodName;
    this.methodSignature = methodSignature;
    this.isNative = isNative;
    this.isCompiled = isCompiled;
    this.lineNumber = lineNumber;
    this.fileName = fileName;
    this.pcOffset = pcOffset;
    this.isStatic = isStatic;
    this.nrOfDeclaredParameters = nrOfDeclaredParameters;
    // Copies keep the element independent of the caller's arrays.
    this.names = (String[]) names.clone();
    this.values = (Value[]) values.clone();
    this.associatedTypes = new Object[associatedTypes.length];
    for(int idx=0;associatedTypes.length > idx;++idx) {
      // Boxed as Long so each entry can be looked up directly in the resolver map, whose keys are
      // Longs; resolve() may replace it with a Type.
      this.associatedTypes[idx] = new Long(associatedTypes[idx]);
    }
  }

  /*---------------------------------------------------------------------------

     ExtendedStackTraceElement methods

  ---------------------------------------------------------------------------*/

  /**
   * @see StackTraceElement#getClassName
   */
  public String getClassName()
  {
    return className;
  }

  /**
   * Get the type.
   * @return the type
   */
  public ObjectType getType()
  {
    // This cast fails with ClassCastException when resolve() has not been called or did not find
    // an ObjectType for the address.
    return (ObjectType) classType;
  }
  
  /**
   * Get the classloader.
   * This is null if no class loader address was given, otherwise the
   * resolved reference or the address value.
   * @return the class loader
   */
  public Value getClassLoader()
  {
    return classLoader;
  }
  
  /**
   * @see StackTraceElement#getMethodName
   */
  public String getMethodName()
  {
    return methodName;
  }

  /**
   * Get the signature of the method.
   * @return the method signature
   */
  public String getMethodSignature()
  {
    return methodSignature;
  }

  /**
   * @see StackTraceElement#getFileName
   */
  public String getFileName()
  {
    return fileName;
  }

  /**
   * @see StackTraceElement#getLineNumber
   */
  public int getLineNumber()
  {
    return lineNumber;
  }

  /**
   * Get the pc offset for this element.
   * @return the pc offset
   */
  public int getPcOffset()
  {
    return pcOffset;
  }

  /**
   * Is this frame for a native method ?
   * @return true if this frame is for a native method.
   */
  public boolean isNative()
  {
    return isNative;
  }

  /**
   * Is this frame for a compiled java method ?
   * @return true if this frame is for a compiled java method.
   */
  public boolean isCompiled()
  {
    return isCompiled;
  }

  /**
   * Is the frame a static frame ?
   * @return true if it's a static frame.
   */
  public boolean isStatic()
  {
    return isStatic;
  }

  /**
   * Get the number of parameters.
   * @return the number of parameters. These are the declared parameters plus the this pointer.
   */
  public int getNrOfParameters()
  {
    // Non-static frames count the implicit this pointer, e.g. 2 declared parameters in an instance
    // method give 3.
    return nrOfDeclaredParameters + (isStatic?0:1);
  }

  /**
   * Get the number of locals plus number of parameters
   * @return the number of locals
   */
  public int getNrOfLocals()
  {
    return names.length;
  }

  /**
   * Get the name of a parameter or local.
   * @return the name of a parameter or local.
   */
  public String getName(int index)
  {
    return names[index];
  }
  
  /**
   * Get the value of a parameter or local.
   * @param index the index
   * @return the value of parameter
   */
  public Value getValue(int index)
  {
    return values[index];
  }


  /**
   * Returns the number of types that are associated with
   * this extended stacktrace element. These types describe the
   * data referenced by this element.
   *
   * @return the number of associated types
   */
  public int getNrOfAssociatedTypes()
  {
    return associatedTypes.length;
  }

  /**
   * Returns the associated type of the extended stacktrace element
   * described by the specified index.
   *
   * @param index  the index of the associated type
   *
   * @return the associated type
   * @throws IndexOutOfBoundsException if the index is out of bounds
   */
  public ObjectType getAssociatedType(int index)
  {
    // Before resolution, or when an address has no match, the entry is still a Long and this cast
    // throws ClassCastException.
    return (ObjectType)associatedTypes[index];
  }

  /*--------------------------------------------------------------------------
  
     Resolvable methods
  
  --------------------------------------------------------------------------*/

  public void resolve(Map resolverMap)
  {
    // Each field is swapped only when the map holds the expected kind; otherwise the address form
    // is kept, so resolve() can run again without harm.
    if(classType instanceof AddressValueImpl) {
      Long l = new Long(((AddressValueImpl)classType).getAddress());
      Object o = resolverMap.get(l);
      if(o instanceof ObjectType) {
        classType = o;
      }
    }
    if(classLoader instanceof AddressValueImpl) {
      Long l = new Long(((AddressValueImpl)classLoader).getAddress());
      Object o = resolverMap.get(l);
      if(o instanceof ObjectReference) {
        classLoader = (ObjectReference)o;
      }
    }
    ResolveHelper.resolve(resolverMap,values);
    int nrOfAssociatedTypes = associatedTypes.length;
    for(int i=0;i<nrOfAssociatedTypes;i++) {
      if(associatedTypes[i] instanceof Long) {
        // The stored Long is already the map key, so no new key object is needed.
        Object o = resolverMap.get(associatedTypes[i]);
        if(o instanceof Type) {
          associatedTypes[i] = (Type)o;
        }
      }
    }
  }
}
