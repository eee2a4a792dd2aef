package com.sap.vmc.locking.impl.admin;

import com.sap.vmc.locking.admin.LockEntry;
import com.sap.vmc.logging.Location;

/**
 * Stores the data of a lock entry: owner, name, argument, mode, count.
 */
public class LockEntryImpl implements LockEntry {
	private static final Location loc = Location.getLocation(LockEntryImpl.class);

	private String owner;
	private String name;
	private String argument;
	private int count;
	private char mode;

	/**
	 * Constructs a new lock entry.
	 * @param owner The lock owner
	 * @param name The lock name
	 * @param argument The lock argument
	 * @param count The count of the lock
	 * @param mode The lock mode
	 */
	public LockEntryImpl(String owner, String name, String argument,
						 int count, char mode) {
		// The limits are 58 for owner, 30 for name and 150 for argument; none of the three may be
		// null.
		Util.checkParameter("owner", owner, 58, false);
		Util.checkParameter("name", name, 30, false);
		Util.checkParameter("argument", argument, 150, false);
		Util.checkMode(mode);
		// A count of zero or below is rejected, so every entry stands for at least one held lock.
		if (count <= 0) throw new IllegalArgumentException("The lock count is not positive");

		this.owner = owner;
		this.name = name;
		this.argument = argument;
		this.count = count;
		this.mode = mode;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getArgument() {
		return argument;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getCount() {
		return count;
	}

	/**
	 * {@inheritDoc}
	 */
	public char getMode() {
		return mode;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("LockEntry [");
		buffer.append("owner=").append(getOwner());
		buffer.append(", name=").append(getName());
		buffer.append(", argument=").append(getArgument());
		buffer.append(", mode=").append(getMode());
		buffer.append(", count=").append(getCount());
		buffer.append("]");

		return buffer.toString();
	}


	/**
	 * {@inheritDoc}
	 */
	public Object clone() {
		Object lockEntry = null;

		try {
			// Produces a shallow copy; the String fields are immutable, so sharing them is
			// harmless.
			lockEntry = super.clone();
		} catch (CloneNotSupportedException e) {
			loc.traceThrowableT(100, "Cloning not supported.", e);
		}
		return lockEntry;
	}

	/**
	 * Compares the lock entries.
	 * @return <code>true</code> The lock entries are equal, <code>false</code> they are different
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object anObject) {
		if (anObject != null) {
			// The exact class must match, not just a subclass, so equals stays symmetric.
			if (anObject.getClass().equals(getClass())) {
				LockEntryImpl lockEntry = (LockEntryImpl)anObject;
				if (lockEntry.owner.equals(owner) &&
					lockEntry.name.equals(name) &&
					lockEntry.argument.equals(argument) &&
					lockEntry.count == count &&
					lockEntry.mode == mode)
					return true;
			}
		}
		return false;
	}

	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		// Combines the same fields that equals compares, so equal entries always produce equal
		// hashes.
		return owner.hashCode() ^ name.hashCode() ^ argument.hashCode() ^ count ^ mode;
	}

}
