/*
 * Decodes one method record from a ByteConverter and exposes its id, declaring class, name,
 * signature and native flag. The constructor reads fields in a fixed order and resolves the
 * declaring class through MappingInformation, so that class must have been added first; name and
 * signature bytes are interned in the shared string table. The descriptor from the stream is
 * rewritten once into a readable parameter list, so getSignature returns text such as 'int,
 * java.lang.String[]'. The next field links methods inside MappingInformation's method table.
 */
package com.sap.vmc.profiling;

import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;
import java.io.Serializable;

public final class MethodObject extends ProfilingObject implements Serializable {
	
	private static final long serialVersionUID = 5869710055765181192L;

	MethodObject(final ByteConverter byteConverter, final MappingInformation mapInfo) {
		// Stream order: 8-byte method id, 8-byte class id, UTF name, UTF descriptor, 1-byte native
		// flag; reading them in another order would misalign every later record.
		id = byteConverter.readInt64();
		classObject = mapInfo.getClassObject(byteConverter);
		assert classObject != null;
		name = mapInfo.intern(byteConverter.readUTF());
		assert name.length > 0;
		final byte [] internalSig = byteConverter.readUTF();
		signature = mapInfo.intern(convertSignatureToExternal(internalSig));
		// method can be native ...
		if (byteConverter.readInt8() == 0) {
			isNative = false;
		} else {
			isNative = true;
		}
	}

	public long getId() {
		return id;
	}
	
	public ClassObject getMethodClass() {
		return classObject;
	}
	
	public String getName() {
		return UTF8Util.asString(name);
	}

	public final String getFullName() {
		final StringBuffer result = new StringBuffer(classObject.getFullName());
		result.append("."); //$NON-NLS-1$
		result.append(getName());
		return result.toString();
	}
	
	public String getSignature() {
		return UTF8Util.asString(signature);
	}
	
	public void print(final PrintStream stream) {
		stream.print(toString());
	}
	
	public int hashCode() {
		// XOR of the upper and lower 32 bits of the id; id 0x0000000100000002 gives 1 ^ 2 = 3.
		final int hash = (int) (id >> 32) ^ (int) (id & ~0L);
		return hash;
	}
	
	public String toString() {
		// Unlike toStringBuilder, this includes the converted parameter list and no native prefix.
		final StringBuffer buffer = new StringBuffer(getMethodClass().getFullName());
		buffer.append('.');
		buffer.append(getName());
		buffer.append('(');
		buffer.append(getSignature());
		buffer.append(')');
		return buffer.toString();
	}

	/**
	 * Two passes over the descriptor: the first computes the exact output length, the second fills
	 * the array, so both switches must agree on each type's byte count. Index 0 is skipped as the
	 * opening '(' and scanning stops at ')', so the return type is dropped. Example:
	 * (I[Ljava/lang/String;)V gives 3 + 2 + 16 bytes plus one ', ' separator = 23, namely int,
	 * java.lang.String[].
	 */
	private static byte[] convertSignatureToExternal(final byte[] internalSig) {
		// calculate length
		int externalLength = 0;
		int nrOfArgs = 0;
		for (int i = 1; i < internalSig.length; i++) {
			switch (internalSig[i]) {
			case '[':
				externalLength += 2;
				break;
			case 'L':
				int semicolonPos = findSemicolonPos(internalSig, i);
				// Length of the class name between 'L' and ';'; i then jumps to the ';' so the
				// name's letters are not read as type codes.
				externalLength += semicolonPos - i - 1;
				nrOfArgs++;
				i = semicolonPos;
				break;
			case 'I':
				externalLength += 3;
				nrOfArgs++;
				break;
			case 'C':
				externalLength += 4;
				nrOfArgs++;
				break;
			case 'Z':
				externalLength += 7;
				nrOfArgs++;
				break;
			case 'B':
				externalLength += 4;
				nrOfArgs++;
				break;
			case 'J': // long
				externalLength += 4;
				nrOfArgs++;
				break;
			case 'S':
				externalLength += 5;
				nrOfArgs++;
				break;
			case 'F':
				externalLength += 5;
				nrOfArgs++;
				break;
			case 'D':
				externalLength += 6;
				nrOfArgs++;
				break;
			case ')':
				// fast end
				i = internalSig.length;
				break;
			default:
				assert false;
			}
		}
		if (nrOfArgs > 0) {
			// one of these between 2 args, starting after 1st arg 
			externalLength += (nrOfArgs - 1) * 2;
		}
		
		// produce external sig
		final byte[] externalSig = new byte[externalLength];
		int ext = 0;
		int dimensionCount = 0;
		for (int i = 1; i < internalSig.length; i++) {
			switch (internalSig[i]) {
			case '[': {
				// '[' only counts dimensions and uses continue, skipping the suffix and separator
				// steps below until the element type is reached.
				dimensionCount++;
				continue;
				}
			case 'L':
				int semicolonPos = findSemicolonPos(internalSig, i);
				int classNameLength = semicolonPos - i - 1;
				for (int j = 0; j < classNameLength; j++) {
					byte c = internalSig[i + j + 1];
					if (c == '/') {
						c = '.';
					}
					externalSig[ext + j] = c;
				}
				ext += classNameLength;
				i = semicolonPos;
				break;
			case 'I':
				externalSig[ext + 0] = (byte) 'i';
				externalSig[ext + 1] = (byte) 'n';
				externalSig[ext + 2] = (byte) 't';
				ext += 3;
				break;
			case 'C':
				externalSig[ext + 0] = (byte) 'c';
				externalSig[ext + 1] = (byte) 'h';
				externalSig[ext + 2] = (byte) 'a';
				externalSig[ext + 3] = (byte) 'r';
				ext += 4;
				break;
			case 'Z':
				externalSig[ext + 0] = (byte) 'b';
				externalSig[ext + 1] = (byte) 'o';
				externalSig[ext + 2] = (byte) 'o';
				externalSig[ext + 3] = (byte) 'l';
				externalSig[ext + 4] = (byte) 'e';
				externalSig[ext + 5] = (byte) 'a';
				externalSig[ext + 6] = (byte) 'n';
				ext += 7;
				break;
			case 'B':
				externalSig[ext + 0] = (byte) 'b';
				externalSig[ext + 1] = (byte) 'y';
				externalSig[ext + 2] = (byte) 't';
				externalSig[ext + 3] = (byte) 'e';
				ext += 4;
				break;
			case 'J':
				externalSig[ext + 0] = (byte) 'l';
				externalSig[ext + 1] = (byte) 'o';
				externalSig[ext + 2] = (byte) 'n';
				externalSig[ext + 3] = (byte) 'g';
				ext += 4;
				break;
			case 'S':
				externalSig[ext + 0] = (byte) 's';
				externalSig[ext + 1] = (byte) 'h';
				externalSig[ext + 2] = (byte) 'o';
				externalSig[ext + 3] = (byte) 'r';
				externalSig[ext + 4] = (byte) 't';
				ext += 5;
				break;
			case 'F':
				externalSig[ext + 0] = (byte) 'f';
				externalSig[ext + 1] = (byte) 'l';
				externalSig[ext + 2] = (byte) 'o';
				externalSig[ext + 3] = (byte) 'a';
				externalSig[ext + 4] = (byte) 't';
				ext += 5;
				break;
			case 'D':
				externalSig[ext + 0] = (byte) 'd';
				externalSig[ext + 1] = (byte) 'o';
				externalSig[ext + 2] = (byte) 'u';
				externalSig[ext + 3] = (byte) 'b';
				externalSig[ext + 4] = (byte) 'l';
				externalSig[ext + 5] = (byte) 'e';
				ext += 6;
				break;
			// ')' also reaches the suffix steps below, but dimensionCount is 0 and no parameters
			// remain, so nothing more is written.
			case ')':
				// fast end
				i = internalSig.length;
				break;
			default:
				assert false;
			}
			// add [] for array arg
			for (int j = 0; j < dimensionCount; j++) {
				externalSig[ext + 2 * j + 0] = (byte) '[';
				externalSig[ext + 2 * j + 1] = (byte) ']';
			}
			// Resetting the count keeps one parameter's array dimensions from carrying over to the
			// next.
			ext += 2 * dimensionCount;
			dimensionCount = 0;
			// nrOfArgs, left at the total by the first pass, now counts parameters still to write,
			// so the last one gets no separator.
			nrOfArgs--;
			// add , if further args follow
			if (nrOfArgs > 0) {
				externalSig[ext + 0] = (byte) ',';
				externalSig[ext + 1] = (byte) ' ';
				ext += 2;
			}
		}
		return externalSig;
	}

	private static int findSemicolonPos(final byte[] string, final int startPos) {
		for (int i = startPos; i < string.length; i++) {
			if (string[i] == ';') {
				return i;
			}
		}
		return -1;
	}

	private final long id;
	
	private final ClassObject classObject;
	
	private final byte[] name;

	private final byte[] signature;
	
	/**
	 * Link used by MappingInformation's MethodObjectHashTableImpl through the package-private
	 * accessors below.
	 */
	MethodObject next;

	MethodObject getNext() {
		return next;
	}
	
	void setNext(final MethodObject next) {
		this.next = next;
	}

	public boolean isNative() {
		return isNative;
	}
	
	public void toStringBuilder(StringBuilder sb) {
		// Short form: an optional 'native ' prefix, then class and name, without the signature.
		if (isNative) {
			sb.append("native ");
		}
		classObject.toStringBuilder(sb);
		sb.append(".");
		sb.append(getName());
	}
	
	public Attribute[] getAttributes() {
		return new Attribute[] {
			new Attribute("class", classObject),
			new Attribute("name", getName()),
			new Attribute("signature", getSignature()),			
			new Attribute("native", isNative),
			new Attribute("id", id),
		};
	}
	
	private final boolean isNative;
	
}
