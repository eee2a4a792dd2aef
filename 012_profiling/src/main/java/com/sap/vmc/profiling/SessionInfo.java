/*
 * Gives a view of a session's statistics. Object counts and arrays come from the
 * MappingInformation captured when the view is created. Packet counts and lengths are summed live
 * over the session's current readers, or taken from one given reader.
 */
package com.sap.vmc.profiling;

public final class SessionInfo {

	private final MappingInformation mapInfo;
	private final ProfilingSession session;
	
	/**
	 * Only ProfilingSession.getSessionInfo creates this. Because mapInfo is held here, the count
	 * methods keep working after the session closes, while the packet totals then drop to 0 since
	 * getReaders yields an empty array.
	 */
	SessionInfo(ProfilingSession session, MappingInformation mapInfo) {
		this.session = session;
		this.mapInfo = mapInfo;
	}
	
	public int getNrOfClassLoaderObjects() {
		return this.mapInfo.getNrOfClassLoaders();
	}

	public int getNrOfClassObjects() {
		return this.mapInfo.getNrOfClasses();
	}
	
	public int getNrOfMethodObjects() {
		return this.mapInfo.getNrOfMethods();
	}
	
	public int getNrOfMethodLocations() {
		return this.mapInfo.getNrOfMethodLocations();
	}

	public int getNrOfStackTraces() {
		return this.mapInfo.getNrOfStackTraces();
	}
	
	public int getNrOfSharedClosureObjects() {
		return this.mapInfo.getNrOfSharedClosures();
	}
	
	public int getNrOfSharingDomainObjects() {
		return this.mapInfo.getNrOfSharingDomains();
	}

	public ClassLoaderObject[] getClassLoaderObjects() {
		return mapInfo.getClassLoaders();
	}

	public ClassObject[] getClassObjects() {
		return mapInfo.getClasses();
	}

	public SharedClosureObject[] getSharedClosureObjects() {
		return mapInfo.getSharedClosures();
	}
	
	/**
	 * Sums over a snapshot of the readers: two readers holding 3 and 5 packets of the type give 8,
	 * and no readers give 0.
	 */
	public long getPacketCount(int packetType) {
		ProfilingReader[] readers = session.getReaders();
		long result = 0;
		for (int i = 0; i < readers.length; i++) {
			result += readers[i].getPacketCount(packetType);
		}
		return result;
	}
	
	/**
	 * The session is not consulted, so the reader need not belong to it.
	 */
	public long getPacketCount(int packetType, ProfilingReader reader) {
		return reader.getPacketCount(packetType);
	}

	public long getPacketLengths(int packetType) {
		ProfilingReader[] readers = session.getReaders();
		long result = 0;
		for (int i = 0; i < readers.length; i++) {
			result += readers[i].getPacketLengths(packetType);
		}
		return result;
	}
	
	public long getPacketLengths(int packetType, ProfilingReader reader) {
		return reader.getPacketLengths(packetType);
	}

}
