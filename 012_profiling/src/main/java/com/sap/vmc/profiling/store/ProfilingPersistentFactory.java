package com.sap.vmc.profiling.store;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Generic factory class for profiling session persistent objects
 *
 */
public abstract class ProfilingPersistentFactory<T> {

    private static final Tracer TRACER = TracerFactory.getTracer(ProfilingPersistentFactory.class);
    
    /**
     * Files larger than this are streamed through a buffer of the same size; smaller files are
     * read into memory in one piece before deserializing.
     */
    private static final int BUFFER_SIZE = 2048 * 1024;
    
    protected final ProfilingSession session;
    protected final String fileName;
    
    /**
     * Creates a new persistent. 
     * 
     * @param session      the session the persistent belongs to.
     * @param fileName     the name of the file persistent will be saved in 
     */
    protected ProfilingPersistentFactory(ProfilingSession session, String fileName) {
        this.session = session;
        this.fileName = fileName;
    }
    
    /** 
     * Gets the persistent object. 
     * 
     * Tries to read the persistent object from file first. If no applicable file found, calls the create method to 
     * create a new object and save it in the file. 
     * 
     * @return persistent object.
     */
    public T get() throws IOException {
        // The cast is unchecked: a file holding an object of another type is only detected when
        // the caller uses the result.
        @SuppressWarnings("unchecked")
        T obj = (T) load(session, fileName); 
        // A null from load covers a missing file, an unreadable or corrupt file and a stored null,
        // so all of them lead to recreating and overwriting the file.
        if (obj == null) {
            TRACER.trace(2, "Creating the persistent object");
            obj = create();
            save(session, fileName, obj);
        }
        TRACER.trace(2, "Returning persistent object...");
        return obj;
    }
    
    /**
     * This method is called to create the persistent object. Implementations should return the persistent object here.
     * 
     * @return the persistent object.
     */
    protected abstract T create() throws IOException;

    /**
     * Loads the persistent object from the file. 
     * 
     * @param session  the session the persistent belongs to.
     * @param fileName the name of the file persistent is saved in.
     * 
     * @return persistent object or <code>null</code> if not found. 
     */
    public static Object load(ProfilingSession session, String fileName) {
        File file = new File(session.getDirectory(), fileName);
        // A missing file or a directory with this name means "not stored yet", not an error.
        if (!file.isFile()) return null;
        FileInputStream fis = null;
        try {
            TRACER.trace(2,"Reading the persistent object from file " + file.getAbsolutePath());
            fis = new FileInputStream(file);
            InputStream is;
            long length = file.length();
            if (length > BUFFER_SIZE) {
                is = new BufferedInputStream(fis, BUFFER_SIZE);
            }
            else {
                // The cast to int holds because length is at most BUFFER_SIZE here.
                byte[] data = new byte[(int) length];
                fis.read(data);
                is = new ByteArrayInputStream(data);
            }
            ObjectInputStream ois = new ObjectInputStream(is);
            Object obj = ois.readObject();
            if (obj == null) return null;
            return obj;
        }
        catch (Exception exc) {
            // Every failure, including class mismatches after a class change, is reported as "not
            // found" so that get() rebuilds the object.
            return null;
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException exc) {
                    // nothing more can be done here
                }
            }
        }
    }
    
    /**
     * Saves the persistent object into the file.
     * 
     * @param session  the session the persistent belongs to.
     * @param fileName the name of the file persistent is saved in.
     * @param obj      the persistent object.
     */
    public static void save(ProfilingSession session, String fileName, Object obj) throws IOException {
        File file = new File(session.getDirectory(), fileName);
        // The old file is deleted first; if writing then fails, the next load finds no file or a
        // truncated one and returns null.
        file.delete();
        TRACER.trace(2,"Writing the persistent object to file " + file.getAbsolutePath());
        FileOutputStream fos = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        // Closing the object stream flushes the buffer and closes the file stream underneath it.
        oos.close();
    }
}
