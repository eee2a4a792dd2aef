/*
 * Groups profiling readers so that they share one mapping table. Each reader added from a file
 * name or stream is built with the shared view of the session's MappingInformation, whose
 * line-number handling is set by the SessionConfiguration. The session keeps its readers in a set
 * and hands out copies as arrays. close closes and removes every reader, then nulls both fields,
 * so add must not be called after close.
 */
package com.sap.vmc.profiling;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

public final class ProfilingSession {

	private MappingInformation baseMapInfo;
	private HashSet<ProfilingReader> readers;
	
	public ProfilingSession(SessionConfiguration config) {
		this.baseMapInfo = new MappingInformation(config.isIgnoringLineNrs());
		this.readers = new HashSet<ProfilingReader>();
	}
	
	public ProfilingSession() {
		this(new SessionConfiguration());
	}
	
	public ProfilingReader add(String fileName) throws FileNotFoundException, IOException {
		ProfilingReader result = new ProfilingReader(fileName, baseMapInfo.getShared(), this);
		this.readers.add(result);
		return result;
	}

	public ProfilingReader add(InputStream stream) throws IOException {
		ProfilingReader result = new ProfilingReader(stream, baseMapInfo.getShared(), this);
		this.readers.add(result);
		return result;
	}
	
	public ProfilingReader[] getReaders() {
		// close sets readers to null, so afterwards an empty array is returned.
		if (this.readers == null) {
			return new ProfilingReader[0];
		}
		return (ProfilingReader[]) this.readers.toArray(new ProfilingReader[this.readers.size()]);
	}
	
	public void remove(ProfilingReader reader) {
		// A failing close is ignored so that the reader is still dropped from the set.
		try {
			reader.close();
		} catch (IOException e) {
		}
		this.readers.remove(reader);
	}
	
	public void close() {
		// Loops over an array copy because remove changes the set during the loop.
		ProfilingReader[] asArray = getReaders();
		for (int i = 0; i < asArray.length; i++) {
			remove(asArray[i]);
		}
		this.baseMapInfo = null;
		this.readers = null;
	}
	
	public SessionInfo getSessionInfo() {
		return new SessionInfo(this, baseMapInfo);
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}
	
}
