package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ClassLoaderObject;
import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.SharedClosureVersion;
import com.sap.vmc.profiling.StackTrace;

import java.io.PrintStream;

/**
 * A ROM heap object combined with the link leading to it. It represents two
 * entries: the ObjectEntry and the LinkEntry from its predecessor.
 */
public class SimpleLinkAndRomObjectEntry extends ObjectEntry
{
	private static final long serialVersionUID = 1211920744538738670L;

	private final ClassObject classObject;
	private final ObjectEntry prev;
	private final SharedClosureVersion sharedClosureVersion;

	/**
	 * The lower 31 bits hold the array slot or instance field index in the
	 * previous object; the sign bit is set if this is a shared closure root.
	 */
	private final int linkIndex;

	SimpleLinkAndRomObjectEntry(ClassObject classObject, ObjectEntry prev, SharedClosureVersion sharedClosureVersion,
			int linkIndex, boolean isRoot)
	{
		super();
		// The root flag lives in the sign bit, so linkIndex itself must stay below 0x80000000, or
		// it would be read back as a root.
		int isRootMask = (isRoot) ? 0x80000000 : 0;
		this.classObject = classObject;
		this.prev = prev;
		this.sharedClosureVersion = sharedClosureVersion;
		this.linkIndex = linkIndex | isRootMask;
	}

	@Override
	int getNrOfRepresentedEntries()
	{
		// Counts as two entries: the ROM object and the link into it.
		return 2;
	}

	@Override
	public RefChainEntry prev()
	{
		// The root flag is masked off, so a root with index 3 (stored as 0x80000003) still yields
		// slot or field 3.
		int cleanLinkIndex = linkIndex & 0x7FFFFFFF;
		ClassObject prevObject = prev.getClassObject();
		if (prevObject.getArrayDimension() > 0)
			return new ArraySlotEntry(prev, cleanLinkIndex);
		else
			return new InstanceFieldEntry(prev, cleanLinkIndex);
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
	public void print(PrintStream stream)
	{
		// reuse single RomObjectEntry implementation
		new RomObjectEntry(getClassObject(), prev(), getSharedClosureVersion(), isSharedClosureRoot()).print(stream);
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
	public long getObjectId()
	{
		// ROM objects carry no id, and -1 marks that.
		return -1;
	}

	@Override
	public SharedClosureVersion getSharedClosureVersion()
	{
		return sharedClosureVersion;
	}

	@Override
	public boolean isSharedClosureRoot()
	{
		// A negative value means the sign bit, and so the root flag, is set.
		return linkIndex < 0;
	}

	@Override
	public StackTrace getStackTrace()
	{
		return null;
	}

	@Override
	public boolean isInRom()
	{
		return true;
	}

	@Override
	public void toStringBuilder(StringBuilder sb)
	{
		// reuse implementation from RomObjectEntry
		RomObjectEntry.toStringBuilder(classObject, sharedClosureVersion, isSharedClosureRoot(), sb);
	}
}
