package com.sap.vmc.dataexchange.impl;

import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.dataexchange.BindException;
import com.sap.vmc.dataexchange.Container;
import com.sap.vmc.util.Utility;

import java.io.Serializable;
import java.util.Date;

/**
 * A data exchange container. Its administration data lies in ADMIN_SHARING_DOMAIN under the
 * container's id, so that every session can bind it by that id; the data of a container lies in
 * DATA_SHARING_DOMAIN under the same name. Each session that owns a binding counts in the bind
 * count and gives it back when it ends; the cleanup job (CleanUpJob) deletes a container whose
 * count fell to 0 or whose time ran out.
 */
public class ContainerImpl implements Container, Serializable {

	private static final long serialVersionUID = 1L;

	public static final SharingDomain ADMIN_SHARING_DOMAIN =
		SharingDomain.getSharingDomainByFullName("/vmc/dataexchange/admin");

	public static final SharingDomain DATA_SHARING_DOMAIN =
		SharingDomain.getSharingDomainByFullName("/vmc/dataexchange/data");

	/** How long a container lives, in milliseconds (setting vmc.dataexchange.timeToLive). */
	private static final long TIME_TO_LIVE = Long.getLong("vmc.dataexchange.timeToLive", 3600000L).longValue();

	/**
	 * The administration data of a container, as it is kept in its shared closure.
	 */
	public static class AdministrationInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Never set in this class.
		 */
		public boolean isReadOnly;
		public int bindCount;
		public Date expireDate;
	}

	private final String id;

	/** Whether the session holding this object owns a binding of the container. */
	private final boolean owner;

	private ContainerImpl(String id, boolean owner) {
		this.id = id;
		this.owner = owner;
	}

	/**
	 * A new container with a fresh id; the creating session owns it.
	 */
	public static ContainerImpl create() {
		final String id = Utility.generateGuid();
		AdministrationInfo info = new AdministrationInfo();
		// The creating session counts as the first binding.
		info.bindCount = 1;
		// The expiry is fixed at creation, e.g. created at t it expires at t + 3600000 by default;
		// binding does not extend it.
		info.expireDate = new Date(System.currentTimeMillis() + TIME_TO_LIVE);
		try {
			// No lock is taken: the id is new, so no other session can know it yet.
			ADMIN_SHARING_DOMAIN.getCopyOnlySharedClosure(id).create(info);
		} catch (NotShareableException e) {
			// Only the message of the NotShareableException is kept.
			throw new IllegalStateException(e.getMessage());
		}
		return new ContainerImpl(id, true);
	}

	/**
	 * The container with the given id, for another session; with ownership the session's binding
	 * counts until it gives it back.
	 *
	 * @throws BindException if there is no such container
	 */
	public static ContainerImpl bind(final String id, final boolean getOwnership) throws BindException {
		// Without ownership the delta is 0, which only checks that the container exists and writes
		// nothing.
		Boolean found = (Boolean) changeBindCount(id, getOwnership ? 1 : 0);
		if (!found.booleanValue()) {
			throw new BindException("No data exchange container with ID " + id);
		}
		return new ContainerImpl(id, getOwnership);
	}

	/**
	 * Gives the session's binding back, when it owns one.
	 */
	public void release() {
		// Only an owner counted in the bind count, so only an owner gives a binding back.
		if (owner) {
			changeBindCount(id, -1);
		}
	}

	public String getId() {
		return id;
	}

	private static Object changeBindCount(final String id, final int delta) {
		// The lock of this id makes reading, changing and writing back the count one step for all
		// sessions.
		SharedLock lock = ADMIN_SHARING_DOMAIN.getSharedLock(id);
		return lock.executeLockedWithResult(new SharedLock.RunnableWithResult() {
			public Object run(Object[] args) {
				CopyOnlySharedClosure closure = ADMIN_SHARING_DOMAIN.getCopyOnlySharedClosure(id);
				// A copy-only closure cannot be changed in place: the copy is changed and create
				// writes it back under the same name.
				AdministrationInfo info = (AdministrationInfo) closure.copy();
				// Null when there is no closure under this id, for instance after the cleanup job
				// deleted the container.
				if (info == null) {
					return Boolean.FALSE;
				}
				// A delta of 0 leaves the closure unwritten.
				if (delta != 0) {
					info.bindCount += delta;
					try {
						closure.create(info);
					} catch (NotShareableException e) {
						throw new IllegalStateException(e.getMessage());
					}
				}
				return Boolean.TRUE;
			}
		});
	}

	public String toString() {
		return "ContainerImpl [id=<" + id + ">, owner=<" + owner + ">]";
	}
}
