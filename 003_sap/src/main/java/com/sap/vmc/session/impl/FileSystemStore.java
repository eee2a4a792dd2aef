/*
 * Persists sessions as pairs of Java-serialized files in one directory fixed at construction. For
 * each session id, a subclass supplies a base file name, and two suffixes select one file for the
 * serialized session and one for its metadata. store and updateSession write these files, load and
 * the metadata getters read them back, and remove deletes both. Every path goes through
 * isInDirectory before use, so a name that resolves outside the directory is refused or treated as
 * absent. Sessions must also be SessionController instances: each write detaches the metadata
 * before serializing the session and reattaches it afterwards, and load attaches the stored
 * metadata and then calls activate.
 */
package com.sap.vmc.session.impl;

import com.sap.vmc.logging.Location;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionMetaData;
import com.sap.vmc.session.persistence.SessionStorageException;
import com.sap.vmc.session.persistence.SessionStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * For session storage in filesystem.
 *
 */
public abstract class FileSystemStore implements SessionStore {

    private static final Location location = Location
        .getLocation(FileSystemStore.class);

    /**
     * Suffix of the file holding the serialized SessionMetaData; getAllSessionMetaData finds
     * sessions by this suffix alone.
     */
    protected static final String META_DATA_SUFFIX = ".session";

    /**
     * Suffix of the file holding the serialized Session object itself; getSize measures this file.
     */
    protected static final String SESSION_DATA_SUFFIX = ".metadata";

    /**
     * Set once by the constructor; every file name is resolved against it, and isInDirectory
     * compares against its canonical form.
     */
    private File directory;
    
    /**
     * Reads the store directory from the system property
     * "vmc.session.store.filesystem.directory" and checks that it exists.
     */
    public FileSystemStore() {  
        // The property must name an existing directory, otherwise construction fails with
        // IllegalArgumentException; an unset property yields null, which the File constructor
        // rejects with NullPointerException.
        String dir = System.getProperty("vmc.session.store.filesystem.directory");
        
        directory = new File(dir);
      
        if (!directory.exists()) {
            throw new IllegalArgumentException("Dir '" + dir
                + "' does not exist.");
        }
        
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException("Dir '" + dir
                + "' is not a directory.");
        }        
    }

    /**
     * Loads the session. {@inheritDoc}.
     */
    public Session load(final String sessionId, final SessionManager manager)
        throws SessionStorageException {
        
        boolean debug = location.beDebug();        
        
        String fieleName = getFileName(sessionId);
        
        File sessionFile = new File(directory, fieleName + SESSION_DATA_SUFFIX);
        File metaFile = new File(directory, fieleName + META_DATA_SUFFIX);
        
        Session sessionData = null;
        SessionController sessionController = null;
        SessionMetaData metaData = null;
        
        // Either file missing or resolving outside the directory gives null rather than an
        // exception, so callers see both cases as an unknown session.
        if (!isInDirectory(sessionFile) || !isInDirectory(metaFile)
            || !sessionFile.exists() || !metaFile.exists()) {
        	location.pathT("The session data for <{0}> does not exist on the file system", 
        			new Object[] {sessionId});
        	return null;
        }

        try {
            ObjectInputStream ois = new ObjectInputStream(
                new FileInputStream(sessionFile));

            // The stored object must also be a SessionController, otherwise the cast on the next
            // line throws ClassCastException, which is not caught here.
            sessionData = (Session) ois.readObject();
            sessionController = (SessionController) sessionData;
            ois.close();
            
            // Metadata lives in its own file because store serializes the session with its
            // metadata detached.
            ois = new ObjectInputStream(
                new FileInputStream(metaFile));

            metaData = (SessionMetaData) ois.readObject();
            ois.close();

        } catch (ClassNotFoundException exp) {
            throw new SessionStorageException("ClassNotFoundException", exp);
        } catch (IOException exp) {
        	
        	if (debug) {
        		location.debugT("load", "Trying to load session from file with sessionId=<{0}>, fileName=<{1}> but no data found.", new Object[] { sessionId, fieleName });
        	}
        	
        	location.errorT(exp.getMessage());
            throw new SessionStorageException("I/O Problem", exp);
        }
        
        if (debug && sessionData != null) {
        	location.debugT("load", "Loaded session from  file with sessionId=<{0}>, fileName=<{1}> data found.", new Object[] { sessionId, fieleName });
        }
             
        // readObject returns null if null was serialized, so both results are checked before the
        // session is used.
        if (sessionData == null || metaData == null) {
        	throw new SessionStorageException("Session could not be loaded.");
        }
        
        // The session was written without metadata, so the stored metadata is attached here;
        // activate runs only after both reads succeeded.
        sessionController.setMetaData(metaData);
        sessionController.activate();
        
        return sessionData;
    }

    /**
     * Returns the base name without suffix; it is used for both files, and any result escaping the
     * directory is caught by isInDirectory.
     */
    protected abstract String getFileName(String sessionId);

    /**
     * Compares the canonical parent of the file with the canonical store directory. For example,
     * an id of "../x" or "a/b" gives a parent other than the directory, so the result is false; an
     * IOException during canonicalization also gives false.
     */
    private boolean isInDirectory(final File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(directory.getCanonicalFile());
        } catch (IOException exp) {
            return false;
        }
    }

	public void store(Session session, SessionManager manager)
        throws SessionStorageException {

        boolean debug = location.beDebug();
       
        String sessionId =	session.getId();
        
        String fieleName = getFileName(sessionId);
        
        File sessionFile = new File(directory, fieleName + SESSION_DATA_SUFFIX);
        File metaFile = new File(directory, fieleName + META_DATA_SUFFIX);
        
        // An invalidated session is not written: both its files are deleted, and this happens
        // before the directory check.
        if (!session.isValid()) {
        	if (debug) {
        		location.debugT("store", "Session is invalid, removing it instead of storing it, sessionId=<{0}>.", new Object[] { sessionId });
        	}
        	remove(sessionId, manager);
        	return;
        }
                
        if (!isInDirectory(sessionFile) || !isInDirectory(metaFile)) {
            throw new SessionStorageException("Invalid session file name.");
        }

    	SessionController sessionController = (SessionController) session;
        SessionMetaData metaData = session.getMetaData();
        // Records the base file name in the metadata before the metadata file is written.
        metaData.setPersistenceInfo(fieleName);
        // Detached so the serialized session file does not contain the metadata; it is reattached
        // at the end, after both writes succeeded.
        sessionController.setMetaData(null);

        // The session file is rewritten only when the session changed or has never been saved; the
        // metadata file below is written on every call.
        if (session.isDirty() || metaData.getNewSession()) {
        	if (debug) {
        		location.debugT("store", "Saving session <{0}>.", new Object[] { session });
        	}
        	
            sessionController.passivate();
            
            try {
            	if (!sessionFile.exists()) {
            		sessionFile.createNewFile();
            	}
            	
                // Opened with append false, so earlier content of the file is replaced.
                ObjectOutputStream oos = new ObjectOutputStream(
                    new FileOutputStream(sessionFile, false));

                oos.writeObject(session);
                oos.close();
                // The version rises only after the session file was written and closed without
                // error, and before the metadata is saved, so the stored metadata carries the new
                // number.
                metaData.incrementVersionNumber();
               
            } catch (IOException exp) {
            	location.errorT(exp.getMessage());
                throw new SessionStorageException("I/O Problem", exp);
            }   
        }
        
        try {
        	if (!metaFile.exists()) {
        		metaFile.createNewFile();
        	}
            ObjectOutputStream oos = new ObjectOutputStream(
                    new FileOutputStream(metaFile, false));
            
            oos.writeObject(metaData);
            oos.close();
        } catch (IOException exp) {
        	location.errorT(exp.getMessage());
        	throw new SessionStorageException("I/O Problem", exp);
        }
        
        sessionController.setMetaData(metaData);
    }

    public void updateSession(Session session, SessionManager manager) throws SessionStorageException {
    	
    	boolean debug = location.beDebug();
        String sessionId =	session.getId();
        String fieleName = getFileName(sessionId);
        File sessionFile = new File(directory, fieleName + SESSION_DATA_SUFFIX);
        // Unlike store, the directory check precedes the validity check, so an invalid session
        // with a bad name raises an exception instead of being removed.
        if (!isInDirectory(sessionFile)) {
            throw new SessionStorageException("Invalid session file name.");
        }
        
        if (!session.isValid()) {
        	if (debug) {
        		location.debugT("store", "Session is invalid, removing it instead of storing it, sessionId=<{0}>.", new Object[] { sessionId });
        	}
        	remove(sessionId, manager);
        	return;
        }
        
    	SessionController sessionController = (SessionController) session;        
        SessionMetaData metaData = session.getMetaData();
        // The metadata is detached while the session is serialized and re-attached afterwards;
        // neither the metadata file nor the version number is updated.
        sessionController.setMetaData(null);

		if (debug) {
			location.debugT("store", "Updating session <{0}>.", new Object[] { session });
		}

		// Same serialization as in store, but done whatever the dirty and new flags say.
		sessionController.passivate();

		try {
			if (!sessionFile.exists()) {
				sessionFile.createNewFile();
			}

			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(sessionFile, false));

			oos.writeObject(session);
			oos.close();
			
		} catch (IOException exp) {
			location.errorT(exp.getMessage());
			throw new SessionStorageException("I/O Problem", exp);
		}

		sessionController.setMetaData(metaData);
    }
    
	public void remove(String sessionId, SessionManager manager) throws SessionStorageException {
		
		if (location.beDebug()) {
			location.debugT("remove", "Removing session with sessionId=<{0}>.", new Object[] { sessionId });
		}

		String fieleName = getFileName(sessionId);

		File sessionFile = new File(directory, fieleName + SESSION_DATA_SUFFIX);
		File metaFile = new File(directory, fieleName + META_DATA_SUFFIX);
		// Each file is deleted only if it lies inside the directory; a missing file or a failed
		// delete is not reported.
		if (isInDirectory(sessionFile)) {
			sessionFile.delete();
		}
		if (isInDirectory(metaFile)) {
			metaFile.delete();
		}
	}

    /* (non-Javadoc)
     * @see com.sap.vmc.session.persistence.SessionStore#remove(com.sap.vmc.session.admin.SessionMetaData, com.sap.vmc.session.admin.SessionManager)
     */
    public void remove(SessionMetaData metaData, SessionManager manager)
        throws SessionStorageException {

    	// Removal depends only on the session id carried by the metadata.
    	remove(metaData.getSessionId(), manager);
        
    }

    /**
     * Get all meta datas (both activated and passivated).
     * {@inheritDoc}
     */
    public SessionMetaData[] getAllSessionMetaData()
        throws SessionStorageException {

        // Only metadata files are read; session data files are skipped by the filter.
        File[] files = directory.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {

                if (name.endsWith(META_DATA_SUFFIX)) {
                    return true;
                }                

                return false;
            }          
        });
        SessionMetaData[] result = new SessionMetaData[files.length];            
        
        try {
            
            // One unreadable file aborts the whole listing with SessionStorageException, and no
            // partial array is returned.
            for (int i = 0; i < result.length; i++) {
                
                ObjectInputStream ois = new ObjectInputStream(
                    new FileInputStream(files[i]));
            
                result[i] = (SessionMetaData) ois.readObject();
                ois.close();          
            }
            
        } catch (ClassNotFoundException exp) {
            throw new SessionStorageException("Class not found", exp);
        } catch (IOException exp) {
        	location.errorT(exp.getMessage());
            throw new SessionStorageException("I/O Problem", exp);
        }
        
        return result;
       
    }

    /**
     * Get the session metadata for the passivated session.
     * {@inheritDoc}
     */
    public SessionMetaData getSessionMetaData(
        final String sessionId) throws SessionStorageException {

        String fuileName = getFileName(sessionId) + META_DATA_SUFFIX;
        
        File metaFile = new File(directory, fuileName);
        
        // A metadata file that is absent or outside the directory gives null.
        if (isInDirectory(metaFile) && metaFile.exists()) {
            try {
               ObjectInputStream ois = new ObjectInputStream(
                    new FileInputStream(metaFile));
                
               SessionMetaData data = (SessionMetaData) ois.readObject();
               ois.close();
               return data;
            } catch (ClassNotFoundException exp) {
                throw new SessionStorageException("Class not found", exp);
            } catch (IOException exp) {
            	location.errorT(exp.getMessage());
                throw new SessionStorageException("I/O Problem", exp);
            }
        }

        return null;
    }

    public long getSize(SessionMetaData sessionMetaData) {
        
        String fileName = getFileName(sessionMetaData.getSessionId()) + SESSION_DATA_SUFFIX;
        
        File file = new File(directory, fileName);
        
        // File.length returns 0 for a missing file, so a session never stored also reports 0.
        return isInDirectory(file) ? file.length() : 0L;
    }
    
    public Session load(SessionMetaData metaData, SessionManager manager) throws SessionStorageException {
        String sessionId = metaData.getSessionId();
    	
    	// Only the id is used; the passed metadata is not attached, load reads the stored copy
    	// instead.
    	return load(sessionId, manager);
    }
}
