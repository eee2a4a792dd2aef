/*
 * Link entry for an object reached through an instance field of the preceding object, identified
 * only by a field offset. The field name is looked up on the preceding object's class each time
 * output is produced, with the raw offset as a fallback.
 */
package com.sap.vmc.profiling.memory.ref;

import java.io.PrintStream;

public class InstanceFieldEntry extends LinkEntry {

	private static final long serialVersionUID = 5295315029997348850L;
	private final int instanceFieldOffset;

	InstanceFieldEntry(ObjectEntry prev, int offset) {
		super(prev);
		instanceFieldOffset = offset;
	}

	@Override
	public int getType() {
		return LINK_TYPE_INSTANCE_FIELD;
	}

	/**
	 * Gets the field offset where the next object is stored.
	 * 
	 * @return Offset index.
	 */
	public int getInstanceFieldOffset() {
		return instanceFieldOffset;
	}

	@Override
	public void print(PrintStream stream) {
		stream.print("stored in field "); //$NON-NLS-1$
		// A null name means the class gives no name for this offset; offset 12 then prints as
		// <12>, otherwise the name appears in single quotes.
		String name = prev.getClassObject().getInstanceFieldName(
				instanceFieldOffset);
		if (name == null) {
			stream.print('<');
			stream.print(instanceFieldOffset);
			stream.print('>');
		} else {
			stream.print('\'');
			stream.print(name);
			stream.print('\'');
		}
		stream.println(" of"); //$NON-NLS-1$
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
		String name = prev.getClassObject().getInstanceFieldName(
				instanceFieldOffset);
		// Wording here is "stored in the field", while print uses "stored in field", and no line
		// break is added.
		sb.append("stored in the field "); //$NON-NLS-1$
		if (name != null) {
			sb.append('\'');
			sb.append(name);
			sb.append('\'');
		} else {
			sb.append('<');
			sb.append(instanceFieldOffset);
			sb.append('>');
		}
		sb.append(" of"); //$NON-NLS-1$
	}

}
