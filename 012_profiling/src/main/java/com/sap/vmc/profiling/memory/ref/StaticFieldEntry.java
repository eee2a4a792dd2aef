package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ClassObject;

import java.io.PrintStream;

/**
 * A link from a static field to an object. prev() gives you the ObjectEntry,
 * representing the class owning the field.
 */
public class StaticFieldEntry extends LinkEntry
{
	private static final long serialVersionUID = 7083188595944020301L;

	private final int staticFieldOffset;

	StaticFieldEntry(ObjectEntry prev, int fieldOffset)
	{
		super(prev);
		this.staticFieldOffset = fieldOffset;
	}

	@Override
	public int getType()
	{
		return 5;
	}

	/**
	 * @return the offset of the static field in its owning class
	 */
	public int getStaticFieldOffset()
	{
		return staticFieldOffset;
	}

	@Override
	public void print(PrintStream stream)
	{
		// The owner reached through prev() must be a class object; asClass() returning null would
		// fail on the next call.
		ClassObject classObject = prev().asObject().asClass();
		assert (classObject != null);

		stream.print("stored in the static field '");
		String name = classObject.getStaticFieldName(staticFieldOffset);
		// Without a known field name the raw offset is printed in brackets, for example "[12]".
		if (name == null)
		{
			stream.print('[');
			stream.print(staticFieldOffset);
			stream.print(']');
		}
		else
		{
			stream.print(name);
		}
		stream.println("' of");
	}

	@Override
	public void toStringBuilder(StringBuilder sb)
	{
		ClassObject classObject = prev().asObject().asClass();
		assert (classObject != null);
		String name = classObject.getStaticFieldName(staticFieldOffset);

		sb.append("stored in the static field ");
		if (name != null)
		{
			sb.append('\'');
			sb.append(name);
			sb.append('\'');
		}
		else
		{
			// Here an unnamed field shows its offset in angle brackets, unlike print().
			sb.append('<');
			sb.append(staticFieldOffset);
			sb.append('>');
		}
		sb.append(" of");
	}
}
