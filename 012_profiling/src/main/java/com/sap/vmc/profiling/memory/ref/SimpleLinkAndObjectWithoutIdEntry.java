package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ClassLoaderObject;
import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.SharedClosureVersion;
import com.sap.vmc.profiling.StackTrace;

import java.io.PrintStream;

/**
 * An object without id combined with the link leading to it. It represents
 * two entries: the ObjectEntry and the LinkEntry from its predecessor.
 */
class SimpleLinkAndObjectWithoutIdEntry extends ObjectEntry
{
	private static final long serialVersionUID = -3698018738272010546L;

	protected final ClassObject classObject;
	protected final ObjectEntry prev;
	private final StackTrace stackTrace;

	/**
	 * The array slot or instance field index in the previous object.
	 */
	protected final int linkIndex;

	/**
	 * prev must not be null, since prev() and prevObject() rely on it.
	 */
	SimpleLinkAndObjectWithoutIdEntry(ClassObject classObject, ObjectEntry prev, StackTrace stackTrace, int linkIndex)
	{
		super();
		this.classObject = classObject;
		this.prev = prev;
		this.stackTrace = stackTrace;
		this.linkIndex = linkIndex;
	}

	@Override
	int getNrOfRepresentedEntries()
	{
		// This one instance stands for both the object and the incoming link, so chain lengths
		// count it twice.
		return 2;
	}

	@Override
	public RefChainEntry prev()
	{
		// The link kind follows the predecessor's class: an array predecessor means linkIndex is a
		// slot, otherwise a field index. A new LinkEntry is built on each call.
		ClassObject prevObject = prev.getClassObject();
		if (prevObject.getArrayDimension() > 0)
			return new ArraySlotEntry(prev, linkIndex);
		else
			return new InstanceFieldEntry(prev, linkIndex);
	}

	@Override
	public ObjectEntry prevObject()
	{
		return prev;
	}

	@Override
	public ClassObject getClassObject()
	{
		return classObject;
	}

	@Override
	public ClassObject asClass()
	{
		return null;
	}

	@Override
	public ClassLoaderObject asClassLoader()
	{
		return null;
	}

	@Override
	public void print(PrintStream stream)
	{
		// reuse single ObjectWithoutIdEntry implementation
		new ObjectWithoutIdEntry(getClassObject(), prev(), getStackTrace()).print(stream);
	}

	@Override
	public long getObjectId()
	{
		// Objects without an id report -1; callers must not treat it as a real id.
		return -1;
	}

	@Override
	public SharedClosureVersion getSharedClosureVersion()
	{
		return null;
	}

	@Override
	public boolean isSharedClosureRoot()
	{
		return false;
	}

	@Override
	public StackTrace getStackTrace()
	{
		return stackTrace;
	}

	@Override
	public boolean isInRom()
	{
		return false;
	}

	@Override
	public void toStringBuilder(StringBuilder sb)
	{
		// reuse implementation from ObjectWithoutIdEntry
		ObjectWithoutIdEntry.toStringBuilder(classObject, sb);
	}
}
