package com.sap.vmc.core.monitor;

import java.io.Serializable;

/**
 * Extended <code>java.lang.StackTraceElement</code>.
 * This class used to represent of an entry in a stack trace
 * where an exact location in the source code can be determined 
 * for this stack frame.
 * It extends the <code>java.lang.StackTraceElement</code> with attributes
 * representing the PC offset within a method and
 * if this stack frame executes in compiled or native code.
 * <p>
 * With the class representing the stack frame and the signature of
 * the method containing the stack frame the exact location in the method
 * can be determined e.g. with the help of a disassembler.
 * <p>
 * Instances of this class can be freely serialized.
 * 
 * @see java.lang.StackTraceElement
 */
public class ExtendedStackTraceElement implements Serializable {

	// The fully qualified name of the class containing the execution point
	// (dot separated).
	private String className; 
	
	// The name of the method containing the execution point represented
	// by this stack trace element.
	private String methodName;

	// The signature of the method in the Method class format.
	// The signature contains parameter types, but not exception types.
	private String methodSignature;

	// The name of the source file containing the execution point represented
	// by this stack trace element.
	private String fileName;

	// The line number of the source line containing the execution point
	// represented by this stack trace element, or a negative number if
	// this information is unavailable. A value of -1 indicates that
	// execution is currently executing in a native method.
	private int lineNumber;

	// The bytecode index (pc) of the instruction for the name of the 
	// method containing the execution point represented
	// by this stack trace element.
	// A negative value indicates that execution is currently executing in a
	// native method. This is undefined if <code>isCompiled</code> is true.
	private int pcOffset;

	// If true, the stack frame is the native implementation part
	// of the method, otherwise its not.
	private boolean isNative;

	// If true, the stack frame is the compiled implementation part
	// of the method, otherwise the interpreted implementation part is active.
	// It is used to determine the location in Signature class parameter.
	// It is <i>not</i> used to specify the location in the source code 
	// (e.g. line number).
	private boolean isCompiled;


	/**
	 * The constructor.
	 * Creates a stack frame representing the execution point 
	 * specified by the specified parameters.
	 * <p>
	 * The class representing the execution point in parameter 
	 * <tt>className</tt> is specified in the same format
	 * as for the <code>Class.forName</code> method.
	 * <p>
	 * Although the parameters e.g. <tt>pcOffset</tt> and
	 * <tt>isCompiled</tt> have dependencies they are not checked.
	 *
	 * @param className The fully qualified name of the class containing the execution point.
	 * @param methodName The name of the method representing the execution point.
	 * @param methodSignature The signature of the method in Method class format
	 * @param fileName The name of the source file.
	 * @param lineNumber The line number of the source line, 
	 * 		or a negative number.
	 * @param pcOffset The bytecode index (pc) of the instruction
	 *		for the method containing the execution point
	 * @param isNative Is the execution point in native code
	 * @param isCompiled Is the execution point in compiled code
	 * (undefined if <code>isNative</code> is true),
	 * 		otherwise in interpreted code.
	 *
	 * @throws NullPointerException if the parameterclass name, 
	 * 	method name, method signature or file name is <code>null</code>
	 *
	 * @see java.lang.Class#forName(String)
	 */
	public ExtendedStackTraceElement(
		String    className, 
		String    methodName, 
		String    methodSignature, 
		String    fileName, 
		int       lineNumber, 
		int       pcOffset, 
		boolean   isNative, 
		boolean   isCompiled) {
	
		// Every string field is checked here so equals and hashCode can call methods on them
		// without null checks.
		if (className == null) {
			throw new NullPointerException(
				"The parameter \"className\" is null");
		}

		if (methodName == null) {
			throw new NullPointerException(
				"The parameter \"methodName\" is null");
		}

		if (methodSignature == null) {
			throw new NullPointerException(
				"The parameter \"methodSignature\" is null");			
		}

		if (fileName == null) {
			throw new NullPointerException(
				"The parameter \"fileName\" is null");
		}

		// No consistency check between pcOffset, lineNumber, isNative and isCompiled is made; any
		// combination is stored.
		this.className        = className;
		this.methodName       = methodName;
		this.methodSignature  = methodSignature;
		this.fileName         = fileName;
		this.lineNumber       = lineNumber;
		this.pcOffset         = pcOffset;
		this.isNative         = isNative;
		this.isCompiled       = isCompiled;
	}
	
	
	/**
	 * Returns the fully qualified name of the class 
	 * containing the execution point represented by this stack trace element.
 	 *
	 * @return The fully qualified name of the class 
	 * 	containing the execution point represented by this stack trace element
	 *	(dot separated).
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Returns the name of the method representing the execution point
	 * in the class in parameter <tt>className</tt> which 
	 * this stack trace element represents.
 	 *
	 * @return The name of the method representing the execution point.
	 */
	public String getMethodName() {
		return methodName;
	}


	/**
	 * Returns the signature of the method representing the execution point in the *
	 * class in parameter <tt>className</tt> which 
	 * this stack trace element represents.
	 * The signature contains parameter types, but no exception types.
 	 *
	 * @return The signature of the method representing the execution point 
	 * in class format.
	 */
	public String getMethodSignature() {
		return methodSignature;
	}

	/**
	 * Returns the name of the source file containing the execution point 
	 * represented by this stack trace element.
 	 *
	 * @return The name of the source file 
	 *                 containing the execution point represented 
	 *                 by this stack trace element.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns the line number of the source line containing the execution point 
	 * represented by this stack trace element.
	 * It is a negative number (generally -1) if this information 
	 * is unavailable. A value of -1 indicates that
	 * the execution is currently executing in a native method.
 	 *
	 * @return The line number of the source line containing the execution point 
	 *		contained in this stack frame.
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * Returns the bytecode index (pc) of the instruction for the 
	 * method containing the execution point represented by 
	 * this stack trace element.
	 *
	 * @return The bytecode index (pc) of the instruction for the 
	 * 	method containing the execution point 
	 *              represented by this stack trace element.
	 */
	public int getPcOffset() {
		return pcOffset;
	}


	/**
	 * Returns true, if the execution point represented by this stack trace element
	 * is in native code, false otherwise.
	 * If this method returns <tt>true</tt> the return values of methods
	 * <tt>getLineNumber()</tt>, <tt>getPcOffset()</tt> and 
	 * <tt>isCompiled</tt> are undefined.
	 * 
	 * @return Whether the execution point represented by this stack trace element
	 *		is in native or byte code.
	 */
	public boolean isNative() {
		return isNative;
	}

	/**
	 * Returns true, if the execution point represented by this stack trace element
	 * is in compiled code, false otherwise. 
	 *
	 * @return Whether the execution point represented by this stack trace element
	 *		is in compiled or interpreted code.
	 */
	public boolean isCompiled() {
		return isCompiled;
	}


	/**
	 * Compares the specified object with this object for equality
	 * and returns true, if this object is equal to the parameter object,
	 * false otherwise.
	 *
	 * @return If this object is equal to the parameter object.
	 */
	public boolean equals(Object obj) {
		// returns immediately false, if obj is of another class
		if ( !obj.getClass().equals(this.getClass())) {
			return false;
		}

		// handles extended stack trace element
		ExtendedStackTraceElement tmpStackFrame = (ExtendedStackTraceElement)obj;
		
		// Each attribute in this object must be equal to the attribute in parameter object
		if ( this.getClassName().equals( tmpStackFrame.getClassName()) && 
		     this.getFileName().equals( tmpStackFrame.getFileName()) && 
		     this.getMethodName().equals( tmpStackFrame.getMethodName()) &&
		     this.getMethodSignature().equals( tmpStackFrame.getMethodSignature()) &&
		     this.getPcOffset() == tmpStackFrame.getPcOffset() &&
		     this.getLineNumber() == tmpStackFrame.getLineNumber() &&
		     this.isCompiled() == tmpStackFrame.isCompiled() &&
		     this.isNative() == tmpStackFrame.isNative()) {
			return true;
		}

		// no success, both stack trace elements are different
		return false;
	}


	/** 
	* Returns the hash code for this object.
	*
	*/
	public int hashCode() {
		// XOR binds tighter than OR, so this is (className hash ^ lineNumber) | methodName hash.
		// Only fields that equals also compares are used, which keeps equal elements hashing
		// alike; the OR sets many bits and so gives a coarse distribution.
		return (getClassName().hashCode() ^ getLineNumber() | getMethodName().hashCode());
	}


	/**
	 * Returns a string representation of this object.
	 *
	 * @return A string representation of this object.
	 */
	public String toString() {
		// Every field is quoted in the output, including the numeric and boolean ones.
		StringBuffer buffer =new StringBuffer();

		buffer.append("ExtendedStackTraceElement [className=\"");
		buffer.append(className);
		buffer.append("\", methodName=\"");
		buffer.append(methodName);
		buffer.append("\", methodSignature=\"");
		buffer.append(methodSignature);
		buffer.append("\", fileName=\"");
		buffer.append(fileName);
		buffer.append("\", lineNumber=\"");
		buffer.append(lineNumber);
		buffer.append("\", pcOffset=\"");
		buffer.append(pcOffset);
		buffer.append("\", isNative=\"");
		buffer.append(isNative);
		buffer.append("\", isCompiled=\"");
		buffer.append(isCompiled);
		buffer.append("\"]");
		return buffer.toString();
	}
}
