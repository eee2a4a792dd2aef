package com.sap.vmc.session.impl;

import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionMetaData;
import com.sap.vmc.session.persistence.SessionStorageException;
import com.sap.vmc.session.persistence.SessionStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class for implementations of the session persistence using a
 * SCC backed store. 
 * 
 * @see com.sap.vmc.session.persistence.SessionStore
 *
 */
public abstract class SharedClosureSessionStore implements SessionStore, LoggingConstants {
    
    /**
     * The shared domain for the VMC session management.
     */
    protected static final String SHARING_DOMANIN_NAME = "vmc/sessionmgmt";
    /**
     * Appended to the data closure name to form the meta data closure name; getAllSessionMetaData
     * relies on this suffix to tell meta data closures from data closures.
     */
    protected static final String META_DATA_SUFFIX = "-metadata";
    protected static final Location location = Location.getLocation(SharedClosureSessionStore.class);
    protected static final LocalizableCategory category = LocalizableCategory.getCategory("/System/Server", "SessionManagement");

    /**
     * The shared closures to store the underlying session objects and the
     * session meta data objects.
     */
    private static SharingDomain sharingDomain = SharingDomain.getRootSharingDomain().getSharingDomain(SHARING_DOMANIN_NAME);
    
    /**
     * Max session size.
     */
    private static MaxSessionSize maxSessionSize;
    
    /**
     * Static initializer.
     */
    static {
        // The size limit lives in a mappable closure of the session domain, so every process
        // mapping it sees one shared value; only the first process to find it empty creates it.
        MappableSharedClosure clMaxSize = sharingDomain.getMappableSharedClosure("maxSessionSize");
        // map() returns null while the closure has not been created yet, which is what triggers
        // the creation below.
        maxSessionSize = (MaxSessionSize)clMaxSize.map();
        if (maxSessionSize == null) {
            try {
                // Two processes may both see null and both create; either way the value is mapped
                // again afterwards instead of using the local instance.
                clMaxSize.create(new MaxSessionSize());
                maxSessionSize = (MaxSessionSize)clMaxSize.map();
            } catch (NotShareableException e) {
                // If creation fails the limit stays null, and later calls to getMaxSessionSize or
                // defineMaxSessionSize will fail with a NullPointerException.
                e.printStackTrace();
            }
        }
    }
    
	/**
     * @see com.sap.vmc.session.persistence.SessionStore#load(String, com.sap.vmc.session.admin.SessionManager)
     */
    public Session load(String sessionId, SessionManager manager) throws SessionStorageException {
        
        // Determine the name of the closure that stores the copy-only session,
        // as well as the session's meta data.
        String closureName = getClosureName(sessionId);    
        String metaDataName = closureName + META_DATA_SUFFIX;
        
        return loadInternal(sessionId, closureName, metaDataName);
    }

    /**
     * Loads and activates the session stored in the given closures.
     * 
     * @return The session, or null if data or meta data is missing.
     */
    protected Session loadInternal(String sessionId, String closureName, String metaDataName) throws SessionStorageException {
        String subloc = "loadInternal";

        // Access the session object.
        // The session object is created and has to be activated in the local 
        // session manager afterwards. This is done by the session manager.
        CopyOnlySharedClosure scData = sharingDomain.getCopyOnlySharedClosure(closureName);
        CopyOnlySharedClosure scMetaData = sharingDomain.getCopyOnlySharedClosure(metaDataName);

        location.debugT(subloc, "Loading session <{0}> from closures <{1}>, <{2}>",
            new Object[] {sessionId, scData, scMetaData});
            
        // Each copy is independent of the closure, so the returned session can be changed without
        // affecting the stored state.
        Object data = scData.copy();
        SessionMetaData metaData = (SessionMetaData)scMetaData.copy();
        Object sessionData = null;
        
        // Create the initialized session based on the retrieved data.
        if (location.beDebug() && (data == null || metaData == null)) { 
            if (data == null) {
                location.debugT(subloc, "Found no data in closure <{0}>.", new Object[] {closureName});
            }
            if (metaData == null) {
                location.debugT(subloc, "Found no metadata in closure <{0}>.", new Object[] {metaDataName});
            }
        }
        // A session is returned only when both closures hold data; if either is missing, the
        // result is null, not an error.
        if (data != null && metaData != null) {
            // Check if the data of the session is serialized.
            if (data instanceof SerializedSession) {
                location.debugT(subloc, "Session <{0}> contains serialized data.", new Object[]{sessionId});
                try {
                    // Sessions that could not be shared are stored as a SerializedSession wrapper
                    // and must be rebuilt with their original class loaders.
                    sessionData = ((SerializedSession)data).getDeserializedSession();
                }
                catch (IOException ex) {
                    // Failed to deserialize session.
                    category.logThrowable(500, location, "SVMCRT_SESSION_MGM", 16, 
                        "Cannot deserialize the data of session <&1>.", sessionId, ex);
                    SessionStorageException sse = new SessionStorageException(ex.getMessage());
                    location.throwing(sse);
                    throw sse;
                }
                catch (ClassNotFoundException ex) {
                    // Unable to load classes of session
                    category.logThrowable(500, location, "SVMCRT_SESSION_MGM", 17, 
                                          "Cannot load the classes of session <&1>.", sessionId, ex);
                    SessionStorageException sse = new SessionStorageException(ex.getMessage());
                    location.throwing(sse);
                    throw sse;
                }
            }
            // Check if the not-serialized data objected is of right type
            // of session (controller).
            else if(data instanceof Session) {
                sessionData = data;
            }
            else {
                location.errorT(subloc, "Data in shared closure was not created by this class. sessionId=<{0}>",
                    new Object[] { sessionId });
                // Any other object type in the closure is treated as an error instead of returning
                // null, so foreign data is reported to the caller.
                throw new SessionStorageException("Shared Closure contains invalid data.");
            }
            
            // Meta data is kept out of the stored session (see store), so it has to be attached
            // again before activation.
            SessionController sessionController = (SessionController) sessionData;
            
            // Set the meta data in the session:
            sessionController.setMetaData(metaData);
    
            // Activate the session object.
            sessionController.activate();

            location.debugT(subloc, "Loaded session <{0}>. SessionController=<{1}>",
                new Object[] { sessionId, sessionController });

            return (Session) sessionData;
        }

        // If there was nothing stored before
        // or there is corrupted data - return null.
        return null;
    }
    
	/**
     * @see com.sap.vmc.session.persistence.SessionStore#store(com.sap.vmc.session.admin.Session, com.sap.vmc.session.admin.SessionManager)
     */
    public void store(Session session, SessionManager manager) throws SessionStorageException {
        String subloc = "store";
        String sessionId = session.getId();

        // Determine the name of the closure that will store the copy-only
        // session object.
        String closureName = getClosureName(sessionId);    
            
        // Find the closure which will store the session meta data.
        String metaDataName = closureName + META_DATA_SUFFIX;
        

        // Check if the session is valid() before trying to store:
        // (An invalid session might have no meta data.)
        if (! session.isValid()) {
            location.debugT(subloc, "Session <{0}> is invalid, removing instead of storing it.", 
                new Object[] {sessionId});
            // Removing deletes both the data and meta data closures, so an invalid session leaves
            // nothing behind to load.
            remove(sessionId, manager);
            location.debugT(subloc, "Removed invalid session <{0}>.", new Object[] {sessionId});
            return;
        }

        SessionController sessionController = (SessionController) session;

        // Handle the meta data of the session. The meta data is acquired and
        // set to null to prepare passivation of the session.
        SessionMetaData metaData = session.getMetaData();
        // The persistence info records the closure name so load(SessionMetaData) and
        // remove(SessionMetaData) can find the closures without calling getClosureName.
        metaData.setPersistenceInfo(closureName);
        // Reset to false on every store; it is set to true only when the serialized fallback
        // succeeds.
        metaData.setIsSerialized(false);
        // Set meta data in session to null for passivation:
        sessionController.setMetaData(null);

        // Remember information about the state of the session:
        boolean bigSession = session.isBigSession();
        
        // Passivate and store the session object only if needed.
        if (session.isDirty() || metaData.getNewSession() || bigSession) {
            
            // Passivate the session.
            location.debugT(subloc, "Storing session <{0}>: <{1}>.", 
                new Object[] {sessionId, session});
            // Data is written only when it changed, is new, or was previously too big; otherwise
            // only the meta data below is rewritten and the old data closure stays.
            sessionController.passivate();

            CopyOnlySharedClosure scData = sharingDomain.getCopyOnlySharedClosure(closureName);

            try {
                // First try to store the application object.
                try {
       
                    // Cleared before the write so the stored copy never carries the big flag; it
                    // is set again only if the size limit is exceeded.
                    sessionController.setBigSession(false);
                    
                    // createLimited returns false when the session exceeds getMaxSessionSize()
                    // bytes, for example more than 20971520 with the 20 MB default.
                    if (scData.createLimited(session, getMaxSessionSize(), false)) {
                        // Check if previous session was a big session.
                        if (bigSession) {
                            // The session fits again, so leftovers from the earlier big-session
                            // handling are released.
                            cleanUpBigSession(session, metaData, manager);
                        }
                    }
                    else {
                        // Applications object is too big. Store default version
                        // in shared closure and create a small session object
                        // which can be bound to the session in the next request.
                        treatBigSession(session, metaData, manager);
                        // Delete big session (potentially corrupted) data that has been written if any.
                        scData.delete();
                        // Flag is set after the write and delete so later requests treat this
                        // session as big.
                        sessionController.setBigSession(true);
                    }
                    
                    // Place final settings in meta data.
                    metaData.incrementVersionNumber();
    
                    location.debugT(subloc, "Stored session <{0}>.",
                        new Object[] {sessionId});                        
                }
                catch (NotShareableException ex) {
                    // Fallback path: the session graph holds objects that cannot be shared, so it
                    // is stored as a byte array built with Java serialization.
                    try {
                        // If the application object is not shareable, 
                        // a byte array is serialized and stored in the shared closure.
                        // First put a message to the log.
                        category.warning(location, "SVMCRT_SESSION_MGM", 13, 
                                  "Session <{0}> is not shareable, fallback to serialization: <{1}>.", 
                                  sessionId, ex.getMessage());

                        // Create the object that will be stored in the shared closure.
                        // This will in fact be the byte array of the serialized session.
                        SerializedSession serSession = new SerializedSession(session);
                        
                        // Do the serialization.
                        serSession.serializeSession();
                        
                        // Store in the closure.
            
                        if (scData.createLimited(serSession, getMaxSessionSize(), false)) {
                            // Check if previous session was a big session.
                            if (bigSession) {
                                // Same big-session cleanup as the direct path; the serialized copy
                                // also fits the limit.
                                cleanUpBigSession(session, metaData, manager);
                            }
                            // Place info that the data is serialized to the meta data.
                            metaData.setIsSerialized(true);
                        }
                        else {
                            // Applications object is too big. Store default version
                            // in shared closure and create a small session object
                            // which can be bound to the session in the next request.
                            treatBigSession(session, metaData, manager);
                            // Delete big session (potentially corrupted) data that has been written if any.
                            scData.delete();
                            sessionController.setBigSession(true);
                        }
                        
                        // Place final settings in meta data.
                        metaData.incrementVersionNumber();
                    }
                    catch(NotShareableException ex1) {
                        // Not shareable but serialization not possible either.
                        // Therefore the session cannot be persisted at all.
                        
                        if (bigSession) {
                            // Neither form could be stored; a previously big session stays marked
                            // big so its substitute data remains usable.
                            treatBigSession(session, metaData, manager);
                            // Delete big session (potentially corrupted) data that has been written if any.
                            scData.delete();
                            sessionController.setBigSession(true);
                        }
                        else {
                            // Clear the current session.
                            setCurrentSession(null);
                        }
        
                        // Create error information.
                        category.logThrowable(500, location, "SVMCRT_SESSION_MGM", 14, 
                              "Error storing plain byte data of session <&1>.", sessionId, ex1);
                        // The meta data closure is not written on this path, so the earlier stored
                        // meta data stays in place.
                        SessionStorageException sse = new SessionStorageException(ex1.getMessage());
                        // Trigger a write-call to the log file:
                        location.throwing(sse);
                        dumpSessionStoringError(metaData,"Error storing Java session: "+ex1.getMessage());
        
                        // Throw the error so that the client throwing this will get an appropriate response.
                        throw sse;
                    }
                    catch(IOException ex2) {
                        // The session could not be serialized.
                        // Therefore the session cannot be persisted at all.
    				
                        if (bigSession) {
                            treatBigSession(session, metaData, manager);
                            // Delete big session (potentially corrupted) data that has been written if any.
                            scData.delete();
                            sessionController.setBigSession(true);
                        }
                        else {
                            // Clear the current session.
                            setCurrentSession(null);
                        }
                    
                        // Create error information.
                        category.logThrowable(500, location, "SVMCRT_SESSION_MGM", 15, 
                                "Cannot serialize the data of session <&1>.", sessionId, ex2);
                        SessionStorageException sse = new SessionStorageException(ex2.getMessage());				    
                        // Trigger a write-call to the log file:
                        location.throwing(sse);
                        dumpSessionStoringError(metaData,"Error storing Java session: "+ex2.getMessage());

                        // Throw the error so that the client throwing this will get an appropriate response.
                        throw sse;
                    }
                }
            }
            catch (OutOfMemoryError e) {
                // There probably is some dirty data in the shared closure now.
                SessionStorageException sse = new SessionStorageException(e.getMessage());				    
                // Trigger a write-call to the log file:
                location.throwing(sse);
                // The OutOfMemoryError is turned into a checked SessionStorageException so the
                // caller gets a regular failure response.
                dumpSessionStoringError(metaData,"OutOfMemoryError storing Java session: "+e.getMessage());
                
                // Clear the current session.
                setCurrentSession(null);
                
                // Restore the meta data and the session manager of the session.
                sessionController.setMetaData(metaData);
                // The meta data and manager are attached again so the in-memory session stays
                // usable after the failed passivation.
                sessionController.setSessionManager(manager);
                
                // Throw the error so that the client who triggered the
                // OutOfMemoryError will get an appropriate response.
                throw sse;
            }
        }
        
        // Store the session meta data.
        if (!session.isBigSession()) {
            // A big session stays the current session so its substitute object can be bound on the
            // next request.
            setCurrentSession(null);
        }
        CopyOnlySharedClosure scMetaData = sharingDomain.getCopyOnlySharedClosure(metaDataName);
        
        try {
            // Meta data is written last, after the data closure, so its version number and
            // serialized flag match what was stored.
            scMetaData.create(metaData);
            location.debugT(subloc, "Stored meta data of session <{0}>.", new Object[] {sessionId});
        }
        catch (NotShareableException ex) {
            throw new SessionStorageException("Session meta data not shareable: " + ex);
        } catch (OutOfMemoryError ex) {
            throw new SessionStorageException("Error storing session meta data: " + ex);
        }
    }

    /**
     * Records an error that occurred while storing a session.
     * 
     * @param metaData The meta data of the session.
     * @param string The error description.
     */
    protected abstract void dumpSessionStoringError(SessionMetaData metaData, String string);

    /**
     * Handles big sessions during store.
     * 
     * @param session The session.
     * @param metaData The corresponding meta data.
     * @param manager The session manager.
     */
    protected abstract void treatBigSession(Session session, SessionMetaData metaData, SessionManager manager) throws SessionStorageException;

    /**
     * Cleans up a big session during store.
     * 
     * @param session The session.
     * @param metaData The corresponding meta data.
     * @param manager The session manager.
     */
    protected abstract void cleanUpBigSession(Session session, SessionMetaData metaData, SessionManager manager) throws SessionStorageException;

    /**
     * @see com.sap.vmc.session.persistence.SessionStore#updateSession(com.sap.vmc.session.admin.Session, com.sap.vmc.session.admin.SessionManager)
     */
    public void updateSession(Session session, SessionManager manager) throws SessionStorageException {
        // Unlike store, no size limit or dirty check is applied and the meta data closure is not
        // rewritten.
        SessionController sessionController = (SessionController) session;
        String sessionId = session.getId();
        
        // Determine the name of the closure that stores the session.
        String closureName = getClosureName(sessionId);    

        // Hide meta data while we passivate.
        SessionMetaData metaData = session.getMetaData();
        sessionController.setMetaData(null);

        // Passivate the session.
        sessionController.passivate();

        // Now store the application object.
        CopyOnlySharedClosure scData = sharingDomain.getCopyOnlySharedClosure(closureName);

        try {
            // On success the session's meta data is restored below, after the data is stored.
            scData.create(session);
        } catch(NotShareableException e) {
            // session not shareable, store a serialized copy
            try {
                // Create the object that will be stored in the shared closure.
                // This will in fact be the byte array of the serialized session.
                SerializedSession serSession = new SerializedSession(session);
                
                // Do the serialization.
                serSession.serializeSession();
                
                // Store in the closure.
                scData.create(serSession);
            } catch(IOException exp) {
                category.logThrowable(500, location, "SVMCRT_SESSION_MGM", 15, 
                "Cannot serialize the data of session <&1>.", sessionId, exp);
                SessionStorageException sse = new SessionStorageException(exp.getMessage());                      
                location.throwing(sse);
                // Throw the error so that the client throwing this will get an appropriate response.
                throw sse;
            } catch(NotShareableException exp2) {
                category.logThrowable(500, location, "SVMCRT_SESSION_MGM", 14, 
                "Error storing plain byte data of session <&1>.", sessionId, exp2);
                SessionStorageException sse = new SessionStorageException(exp2.getMessage());                 
                location.throwing(sse);
                // Throw the error so that the client throwing this will get an appropriate response.
                throw sse;
            }
        }

        sessionController.setMetaData(metaData);
    }
    
	/**
     * @see com.sap.vmc.session.persistence.SessionStore#getSize(SessionMetaData metaData)
     */
    public long getSize(SessionMetaData metaData) {
        String closureName = metaData.getPersistenceInfo();
        CopyOnlySharedClosure sc = sharingDomain.getCopyOnlySharedClosure(closureName);
        // The size is that of the data closure named in the meta data, not of the meta data
        // closure.
        return sc.getSize();
    }

	/**
     * @see com.sap.vmc.session.persistence.SessionStore#remove(java.lang.String, com.sap.vmc.session.admin.SessionManager)
     */
    public void remove(String sessionId, SessionManager manager) throws SessionStorageException {
        String subloc = "remove";

        // Determine the names of the closure that stores the session object
        // as well as the closure that stores the meta data.
        String closureName = getClosureName(sessionId);    
        String metaDataName = closureName + META_DATA_SUFFIX;
        
        location.debugT(subloc, "Removing session <{0}> from closures <{1}>, <{2}>", 
            new Object[] {sessionId, closureName, metaDataName});
            
        removeInternal(closureName, metaDataName);
        
        location.debugT(subloc, "Removed session <{0}>.", new Object[] {sessionId});
    }

    /**
     * Deletes the closures holding the session data and its meta data.
     * 
     * @param closureName
     * @param metaDataName
     */
    private void removeInternal(String closureName, String metaDataName) {
        // Delete the application object from the shared closure
        // (if there is one and if it would cause no problems).
        CopyOnlySharedClosure scData = sharingDomain.getCopyOnlySharedClosure(closureName);
        CopyOnlySharedClosure scMetaData = sharingDomain.getCopyOnlySharedClosure(metaDataName);
        
        // Both closures are deleted whether or not they hold data.
        scData.delete();
        scMetaData.delete();
    }
    /**
     * @see com.sap.vmc.session.persistence.SessionStore#getAllSessionMetaData()
     */
    public SessionMetaData[] getAllSessionMetaData() throws SessionStorageException {
        // List for collecting all result data:
        List result = new ArrayList();

        // Loop over all copy-only closures to get those ending with "-metadata" 
        // and fetch their data:
        Iterator closures = sharingDomain.copyOnlySharedClosures().iterator();
        while (closures.hasNext()) {
            CopyOnlySharedClosure closure = (CopyOnlySharedClosure)closures.next();
            // Only names ending in the suffix are collected; a data closure whose name ends in
            // "-metadata" would also be picked up.
            if (closure.getName().endsWith(META_DATA_SUFFIX)) {
                Object data = closure.copy();
                // Closures that were deleted between listing and copying return null and are
                // skipped.
                if (data != null) {
                    result.add(data);
                }
            }
        }
        
        return (SessionMetaData[]) result.toArray(new SessionMetaData[result.size()]);
    }

	/**
     * @see com.sap.vmc.session.persistence.SessionStore#getSessionMetaData(String)
     */
    public SessionMetaData getSessionMetaData(String sessionId) throws SessionStorageException {
        // First check if the query is about the current session.
        Session currentSession = getCurrentSession();
        // The current session's meta data is held in memory, not in the closure, until store
        // writes it, so it is returned directly.
        if (currentSession != null && sessionId.equals(currentSession.getId())) {
            // If so, then return the meta data of the current session 
            // without putting the data to the current session manager:
            return currentSession.getMetaData();
        }
        
        // Otherwise get the SessionMetaData object.
        String closureName = getClosureName(sessionId) + META_DATA_SUFFIX;
        CopyOnlySharedClosure scMetaData = sharingDomain.getCopyOnlySharedClosure(closureName);

        SessionMetaData metaData = (SessionMetaData) scMetaData.copy();

        return metaData;
    }
    
    /**
     * Returns the name of the closure used for the given session.
     * 
     * @param sessionId The id of the session.
     * @return The name of the closure.
     */
    protected abstract String getClosureName(String sessionId);

    /**
     * @see com.sap.vmc.session.persistence.SessionStore#load(com.sap.vmc.session.admin.SessionMetaData, com.sap.vmc.session.admin.SessionManager)
     */
    public Session load(SessionMetaData metaData, SessionManager manager) throws SessionStorageException {

        String closureName = metaData.getPersistenceInfo();
        String metaDataName = closureName + META_DATA_SUFFIX;
        String sessionId = metaData.getSessionId();

        return loadInternal(sessionId, closureName, metaDataName);
    }
    
    /** 
     * @see com.sap.vmc.session.persistence.SessionStore#remove(com.sap.vmc.session.admin.SessionMetaData, com.sap.vmc.session.admin.SessionManager)
     */
    public void remove(SessionMetaData metaData, SessionManager manager) {
        String subloc = "remove";

        // Determine the names of the closure that stores the session object
        // as well as the closure that stores the meta data.
        String closureName = metaData.getPersistenceInfo();
        String metaDataName = closureName + META_DATA_SUFFIX;
        
        location.debugT(subloc, "Removing session <{0}> from closures <{1}>, <{2}>", 
            new Object[] {metaData.getSessionId(), closureName, metaDataName});

        removeInternal(closureName, metaDataName);
        
        location.debugT(subloc, "Removed session <{0}>.", new Object[] {metaData.getSessionId()});
    }

	/**
     * @see com.sap.vmc.session.persistence.SessionStore#defineMaxSessionSize(int)
     */
    public void defineMaxSessionSize(int size) {
        // Changes the shared value, so every process mapping the closure uses the new limit on its
        // next store.
        maxSessionSize.setSize(size);
        category.info(location, "SVMCRT_SESSION_MGM", 27, 
            "Max session size was changed (&1 bytes).", size);
    }

	/**
     * @see com.sap.vmc.session.persistence.SessionStore#getMaxSessionSize()
     */
    public int getMaxSessionSize() {
        return maxSessionSize.getSize();
    }
    
    /**
     * Private class that serializes a session, stores the serialized session 
     * in a byte array and deserializes the session again on demand.
     */
    private static class SerializedSession implements Serializable {
        
        /**
         * Index i holds the loader written as index i in the stream; the input stream resolves
         * classes through this array.
         */
        private ClassLoader[] loadersArr;
        private byte[] serializedSession;
        private Session unserializedSession;
        
        /**
         * Constructs an instance of SerializedSessions that encapuslates the
         * session. The serialization is not done while contructing the instance
         * but when serializeSession() is called.
         * 
         * @param session The session that is serialized.
         */
        public SerializedSession(Session session) {
            if (session == null) throw new NullPointerException("session == null");
            unserializedSession = session;
        }
        
        /**
         * Does the actual serialization of the session and stores the byte
         * array in a byte[] attribute.
         * 
         * @throws IOException
         */
        public void serializeSession() throws IOException {
            // Create stream for the serialized session
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            SessionObjectOutputStream oos = new SessionObjectOutputStream(bos);
            
            // Serialize the session and extract the byte array.
            oos.writeObject(unserializedSession);
            // Loaders are taken after writeObject so every class annotated during serialization
            // has an index.
            loadersArr = oos.getLoaders();
            serializedSession = bos.toByteArray();
            
            // Placing the session to be serialized from the object to 
            // null allows the gc to finalize the objects if needed.
            unserializedSession = null;
        }
        
        /**
         * Does the deserialization of the byte array that contains the serialized
         * session.
         * 
         * @return The serialized session.
         * 
         * @throws IOException
         * @throws ClassNotFoundException
         */
        public Session getDeserializedSession() throws IOException, ClassNotFoundException {
            ByteArrayInputStream bis = new ByteArrayInputStream(serializedSession);
            SessionObjectInputStream ois = new SessionObjectInputStream(bis, loadersArr);
            // Each call builds a new session instance from the same bytes.
            return (Session)ois.readObject();
        }
    }
    
    /**
     * Class for serializing all non-shared and non-serializable objects of the 
     * session. On serialization, the serializing class loader is serialized too.
     * On deserialization, this class loader is used to load the corresponding
     * class instead of using the context class loader of the application.
     */
    private static class SessionObjectOutputStream extends ObjectOutputStream {
        
        /**
         * Identity keys are used so that two distinct loaders that compare as equal still get
         * separate indexes.
         */
        private Map loadersTable = new IdentityHashMap();
        private int nextLoaderIdx = 0;
        
        /**
         * Constructs an instance of this class.
         */
        public SessionObjectOutputStream(OutputStream out) throws IOException {
            super(out);
        }
        
        /*
         * @see java.io.ObjectOutputStream#annotateClass(java.lang.Class)
         */
        protected void annotateClass(Class cl) throws IOException {
            // If we are able to determine the class loader of the shared closure
            // API, just write an int -1. Then the class loader for deserializing
            // the object can be determined by just using the same technique for
            // class loader retrieval.
            // Otherwise we cannot determine a class loader for the object as we
            // don't use the same class loader on deserialization and thus we have
            // to serialize the class loader of the class of the object.
            if (SharingDomain.getSharedClassLoaderDescriptor(cl.getClassLoader()) == null) {
                // -1 means the receiving side should use its context class loader; otherwise the
                // index into getLoaders() is written.
                writeInt(-1);
            }
            else {
                Integer loaderIdx = (Integer)loadersTable.get(cl.getClassLoader());
                if (loaderIdx == null) {
                    // Indexes are handed out densely from 0, so getLoaders can size the array by
                    // the map size with no gaps.
                    loaderIdx = new Integer(nextLoaderIdx++);
                    loadersTable.put(cl.getClassLoader(), loaderIdx);
                }
                writeInt(loaderIdx.intValue());
            }
        }
        
        /*
         * @see java.io.ObjectOutputStream#annotateProxyClass(java.lang.Class)
         */
        protected void annotateProxyClass(Class cl) throws IOException {
            // The proxy class name is written first because resolveProxyClass reads it before the
            // loader index.
            writeUTF(cl.getName());
            annotateClass(cl);
        }
        
        /**
         * Returns all registered loaders.
         */
        public ClassLoader[] getLoaders() {
            Iterator iter = loadersTable.entrySet().iterator();
            ClassLoader[] loaders = new ClassLoader[loadersTable.entrySet().size()];
            
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                // Each loader is placed at its assigned index, for example loaders A then B give
                // [A, B].
                loaders[((Integer)entry.getValue()).intValue()] = (ClassLoader)entry.getKey();
            }
            return loaders;
        }
    }
    
    /**
     * Class for re-creating all non-shared objects with their original class
     * loaders on deserialization.
     */
    private static class SessionObjectInputStream extends ObjectInputStream {

        private ClassLoader[] loaders;

        /**
         * Constructs an instance of this class.
         */
        public SessionObjectInputStream(InputStream in, ClassLoader[] loaders) throws IOException, StreamCorruptedException {
            super(in);
            this.loaders = loaders;
        }
        
        /*
         * @see java.io.ObjectInputStream#resolveClass(java.io.ObjectStreamClass)
         */
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // This reads the int written by annotateClass for this same class, so both sides must
            // stay in step.
            int loaderIdx = readInt();

            try {
                if (loaderIdx == -1) {
                    // If the loader index is -1 we use the context class loader
                    // to load the class for this object.
                    // If we would simply use super.resolveClass() in any case
                    // we would get the class loader of this class (or one of its
                    // parents) and this would cause unnecessary class loading
                    // customizations like shared classes for the CL of this class.
                    return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
                }
                // If the named loader cannot find the class, the fallback below uses the default
                // resolution.
                return Class.forName(desc.getName(), false, loaders[loaderIdx]);
            } catch(ClassNotFoundException ex) {
                // intentionally do nothing
            }
            // If we got here, the class could not be loaded using the chosen class loader.
            // Let's see if the super implementation can load it using another class
            // loader or a parent class loader.
            return super.resolveClass(desc);
        }
        
        protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
            String className = readUTF();
            int loaderIdx = readInt();
            if (loaderIdx == -1) {
                // If the loader index is -1 we use the context class loader
                // to load the class for this object.
                return Class.forName(className, false, Thread.currentThread().getContextClassLoader());
            }
            // Unlike resolveClass there is no fallback here; a missing class is reported as
            // ClassNotFoundException.
            return Class.forName(className, false, loaders[loaderIdx]);
        }
    }
    
    /**
     * Internal wrapper class for storing and manipulating the MaxSessionSizeValue.
     */
    private static class MaxSessionSize implements Serializable {
        
        /**
         * Not final: the static block below may replace it from the SESSION.MAX.SIZE system
         * property.
         */
        private static int DEF_MAX_SIZE = 20 * 1024 * 1024; // 20 MB
        
        /**
         * The maximum size of a stored session in bytes.
         */
        private MutableInteger maxSessionSize;

        static {
            try {
                String session_size = System.getProperty("SESSION.MAX.SIZE");
                
                if (session_size != null) {
                    session_size = session_size.trim();
                    
                    // A trailing k or m (any case) multiplies by 1024 or 1048576, so "512k" gives
                    // 524288 and "5m" gives 5242880; a plain number is taken as bytes.
                    if (session_size.toLowerCase().endsWith("k")) {
                        session_size = session_size.substring(0, session_size.length() - 1);
                        DEF_MAX_SIZE = 1024 * Integer.parseInt(session_size);
                    }
                    else if (session_size.toLowerCase().endsWith("m")) {
                        session_size = session_size.substring(0, session_size.length() - 1);
                        // The int product can overflow for large values, for example "4096m".
                        DEF_MAX_SIZE = 1048576 * Integer.parseInt(session_size);
                    }
                    else {
                        DEF_MAX_SIZE = Integer.parseInt(session_size);
                    }
                }
            } catch(Throwable th) {
                // Catches bad numbers as well; if the value cannot be parsed, DEF_MAX_SIZE is left
                // at 20 MB.
                location.infoT("MaxSessionSize init", "Using default max session size (20MB).");
            }
        }
        
        public MaxSessionSize() {
            maxSessionSize = new MutableInteger(DEF_MAX_SIZE);
        }
        
        public void setSize(int value) {
            maxSessionSize.set(value);
        }
        
        public int getSize() {
            return maxSessionSize.get();
        }
    }
}
