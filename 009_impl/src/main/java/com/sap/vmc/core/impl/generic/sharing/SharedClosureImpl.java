package com.sap.vmc.core.impl.generic.sharing;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.ShareabilityAnalyzer;
import com.sap.vmc.core.sharing.ShareabilityProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class provides the implementation of the shared closure mechanism.
 * It combines the  implementation for mapable and copy-only shared closures,
 * which differ only in the behaviour  of their map(), copy(), and delete()
 * methods.
 *
 * <p>
 * A  system property "com.sap.vmc.checkShareability" is used to enforce that
 * any object written into a shared closures is actually shareable.
 * <p>
 * A system property "com.sap.vmc.omitSerialization" is used to suppress the  
 * real object serialization and instead make the copy() operation return
 * the root object itself.
 * If both system properties are set, then the omitSerialization property  
 * takes precedence. 
 */
public class SharedClosureImpl {

  /**
   * Key under which this closure is registered in closureTable; isCurrent() and delete() compare
   * by it.
   */
  private String fullName;

  private boolean isCopyOnly;

  private byte[] serializedRoot;
  private ClassLoader[] rootLoaders;

  /**
   * Only set when omitSerialization is true; otherwise serializedRoot and rootLoaders hold the
   * state.
   */
  private Object root;             // only used when omitSerialization is true

  private Object mappedRoot;

  /** How many closures were created under fullName up to this one. */
  private int version;

  /**
   * Read once at class load; changing the system property later has no effect on this class.
   */
  private static boolean checkShareability = initCheckShareability();
  private static boolean omitSerialization = initOmitSerialization();

  /**
   * Guarded by the SharedClosureImpl class lock; every access goes through a static synchronized
   * method or a block on SharedClosureImpl.class.
   */
  private static HashMap<String, SharedClosureImpl> closureTable =
    new HashMap<String, SharedClosureImpl>();

  /** Number of closures created so far under each full name; guarded like closureTable. */
  private static HashMap<String, Integer> versionTable = new HashMap<String, Integer>();

  private SharedClosureImpl(String fullName, Object root, boolean isCopyOnly)
    throws NotShareableException {
    this.fullName = fullName;
    this.isCopyOnly = isCopyOnly;
    try {
      serializeRootObject(root);
    }
    catch (NotShareableError e) {
      throw e.wrapped;
    }
    catch (IOException e) {
      throw new NotShareableException("Class '" + e.getMessage() + "' is not a shareable class: "
        + System.getProperty("line.separator") + "  It is not serializable.");
    }
  }

  /**
    * factory method for creating a shared closures
    * @param fullName full name of closure
    * @param root root
    * @return created SharedClosure, or null if it exceeds maxSize
    */
  static synchronized SharedClosureImpl createLimited(String fullName, Object root, int maxSize, boolean avoidGC, boolean isCopyOnly)
  throws NotShareableException
  {
    SharedClosureImpl closureImpl =
      new SharedClosureImpl(fullName, root, isCopyOnly);
    // A maxSize of 0 means no limit. With omitSerialization the size is 1, so any positive maxSize
    // passes.
    if ((maxSize != 0) && (closureImpl.getSize() > maxSize))
      return (null);
    // Registering under an existing name replaces the old closure, whose isCurrent() then returns
    // false.
    closureTable.put(fullName, closureImpl);
    Integer last = versionTable.get(fullName);
    closureImpl.version = (last == null) ? 1 : last.intValue() + 1;
    versionTable.put(fullName, Integer.valueOf(closureImpl.version));

    return closureImpl;
  }

  /**
   * returns a shared closure (copy-only or mappable) with the specified name;
   * returns null if the closure does not exist 
   *
   * @param fullName full name of closure
   * @return found SharedClosure
   */
  static synchronized SharedClosureImpl find(String fullName) {

    return closureTable.get(fullName);
  }

  /**
   * Returns the full names of the closures stored now that start with the given prefix.
   */
  public static synchronized String[] findNamesByPrefix(String prefix) {
    java.util.ArrayList<String> names = new java.util.ArrayList<String>();
    for (Iterator<String> it = closureTable.keySet().iterator(); it.hasNext();) {
      String fullName = it.next();
      if (fullName.startsWith(prefix))
        names.add(fullName);
    }
    return names.toArray(new String[names.size()]);
  }

  /**
   * Deserializes at most once per instance and caches the result; later calls return the same
   * object.
   */
  public Object map() {
    if (mappedRoot != null)
      return mappedRoot;
    if (isCopyOnly)
      throw new InternalError("map() called for copyOnly SharedClosureImpl");
    mappedRoot = deSerializeRootObject();
    return mappedRoot;
  }

  public Object copy() {
    // Returns the original root, not a copy, so callers share one instance.
    if (omitSerialization) {
      return root;
    }
    if (serializedRoot == null) {
      return (null);
    }
    return deSerializeRootObject();
  }

  public void delete() {
    // The closure leaves the table only if it is still the registered one, so deleting a replaced
    // closure never removes its successor.
    synchronized (SharedClosureImpl.class) {
      if (this.isCurrent())
        closureTable.remove(fullName);
    }

    // Mappable closures keep their serialized form after delete, so copy() still works on them.
    if (isCopyOnly) {
      serializedRoot = null;
      root = null;
    }
    mappedRoot = null;
  }

  public int getVersion() {
    return version;
  }

  public boolean isCurrent() {
    return (find(fullName) == this);
  }

  public int getSize() {
    if (omitSerialization) {
      // -1 means no content, for example after delete() on a copy-only closure.
      return (root == null) ? -1 : 1;
    }
    return (serializedRoot == null) ? -1 : serializedRoot.length;
  }

  /**
   * Only traces a warning; loading continues even when the defining loader is disabled.
   */
  private void checkForDisabled(String name, ClassLoader loader) {
    if (!(loader instanceof SharedClassLoaderImpl))
      return;

    SharedClassLoaderImpl sharedLoader = (SharedClassLoaderImpl)loader;
    if (sharedLoader.isDisabled()) {
      Tracer tracer = TracerFactory.getTracer(SharedClosureImpl.class);
      tracer.trace("SCL: shared closure '" + fullName + "' contains class defined by disabled class loader <" +
        sharedLoader.getName() + "," + name + ">");
    }
  }

  /** serializes the root object into an internal byte array
      @param rootObject object to be serialized
   */
  private void serializeRootObject(Object rootObject) throws IOException {
    if (omitSerialization) {
      root = rootObject;
      return;
    }
    // 100 KB is just the initial buffer size; the stream grows as needed.
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(100 * 1024);
    SharingEmulationObjectOutputStream objectStream =
      new SharingEmulationObjectOutputStream(byteStream, checkShareability);
    objectStream.writeObject(rootObject);
    // Close flushes buffered block data before the bytes are taken.
    objectStream.close();
    serializedRoot = byteStream.toByteArray();
    // The array index of each loader equals the int written for it, which the input stream uses to
    // look loaders up.
    rootLoaders = objectStream.getLoaders();
  }

  /** de-serializes a object from its "serializedRoot" byte array;
      handles eventual ClassNotFoundExeptions
   */
  private Object deSerializeRootObject() {
    if (omitSerialization) {
      return root;
    }
    try {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(serializedRoot);
      SharingEmulationObjectInputStream objectStream =
        new SharingEmulationObjectInputStream(byteStream, rootLoaders);
      Object retval = objectStream.readObject();
      objectStream.close();
      return retval;
    }
    catch (IOException e) {
      // Errors while reading the closure's own bytes are not expected, so they are turned into
      // InternalError instead of a checked exception.
      throw new InternalError("cannot deserialize closure: " + e);
    }
    catch (ClassNotFoundException e) {
      throw new InternalError("cannot deserialize closure: " + e);
    }
  }

/**
   * Read state of {@link #checkShareability} out of the system property
   * {@code com.sap.vmc.checkShareability}.
   */
  private static boolean initCheckShareability() {
    String prop = System.getProperty("com.sap.vmc.checkShareability");
    // Only the exact, case-sensitive string "true" enables the check.
    if (prop != null && prop.equals("true"))
      return true;

    return false;
  }

  /**
    * Read state of {@link #omitSerialization} out of the system property
    * {@code com.sap.vmc.omitSerialization}.
    */ 
  private static boolean initOmitSerialization() {
    String prop = System.getProperty("com.sap.vmc.omitSerialization");
    // Only the exact, case-sensitive string "true" enables it.
    if (prop != null && prop.equals("true"))
      return true;

    return false;
  }

  /**
    * <p>This class provides the emulation of the object output
    * stream for the so-called "shared closures".</p>
    *
    * <p>To fake the ability to write classes and class loader instances into
    * the stream, the <code>annotateClass(Class)</code>,
    * <code>annotateProxyClass(Class)</code> and
    * <code>replaceObject(Object)</code> methods have been overridden;
    * classes are annotated with the index of their class loader, and
    * class loaders are replaced by place holders carrying their index.
    * In the <code>getLoaders()</code> method, this output stream
    * additionally provides the list of all class loaders written into the stream thus far.
    */
  private static class SharingEmulationObjectOutputStream
    extends ObjectOutputStream {

    /** records loader <-> index relation */
    private HashMap<ClassLoader, Integer> loadersTable =
      new HashMap<ClassLoader, Integer>();

    /** index value */
    private int nextLoaderIdx = 0;

    /**
     * Null unless checkShareability was requested; a null value skips all class checks.
     */
    private ShareabilityAnalyzer shareabilityAnalyzer;
    /** Create an object output stream for writing.
      * @param out OutputStream to be used.
      * @throws IOException
      */
    public SharingEmulationObjectOutputStream(OutputStream out, boolean checkShareability) throws IOException {
      super(out);
      if (checkShareability)
        shareabilityAnalyzer = ShareabilityAnalyzer.getInstance();
      // Without this, replaceObject is never called and class loaders would be written as real
      // objects.
      enableReplaceObject(true);
    }

    /** write class description to stream in a way suitable for emulation
     */
    protected void annotateClass(Class cl) throws IOException {

      // no shareability check for class NotSerializableException !
      //$JL-IO$ //$JL-EXC$
      if (cl != NotSerializableException.class
          && shareabilityAnalyzer != null) {
        ShareabilityProperties shareabilityProperties =
          shareabilityAnalyzer.examineClass(cl);
        if (!shareabilityProperties.isShareable()) {
          throw new NotShareableError(new NotShareableException(shareabilityProperties));
        }
      }

      // Written right after each class descriptor; resolveClass must read it at the same point.
      writeInt(indexForLoader(cl.getClassLoader()));
    }

    /** write dynamic proxy class description to stream in a way suitable for emulation
      */
    protected void annotateProxyClass(Class cl) throws IOException {
      // The name goes first, then the loader index from annotateClass; resolveProxyClass reads
      // them in that order.
      writeUTF(cl.getName());
      annotateClass(cl);
    }

    /** write class loader description into stream in a way suitable for emulation
      */
    protected Object replaceObject(Object obj) throws IOException {

      if (obj instanceof ClassLoader) {
        return new ClassLoaderPlaceHolder(indexForLoader((ClassLoader) obj));
      }
      else
        return obj;
    }

    /**
     * Indices are dense from 0 in first-seen order, for example loaders A, B, A give 0, 1, 0. A
     * null loader also gets an index.
     */
    private int indexForLoader(ClassLoader loader) {
      Integer loaderIdx = loadersTable.get(loader);
      if (loaderIdx == null) {
        loaderIdx = new Integer(nextLoaderIdx++);
        loadersTable.put(loader, loaderIdx);
      }

      return loaderIdx;
    }

    /** Returns an array with all class loaders in this serialization; this method
     * is not part of the Java SE standard.
     */
    public ClassLoader[] getLoaders() {
      // Filled by index, so every slot is set because the indices are 0..size-1.
      ClassLoader[] loaders = new ClassLoader[loadersTable.size()];
      Iterator<Map.Entry<ClassLoader, Integer>> iter = loadersTable.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<ClassLoader, Integer> entry = iter.next();
        loaders[entry.getValue()] = entry.getKey();
      }

      return loaders;
    }
  }

  /**
   * <p>This class provides the emulation of the object input
   * stream for the so-called "shared closures".</p>
   *
   * <p>To fake the ability to read classes and class loader instances from the stream,
   * the <code>resolveClass(ObjectStreamClass)</code>,
   * <code>resolveProxyClass(String[])</code> and
   * <code>resolveObject()</code> methods have been overridden; classes are
   * loaded by the class loader whose index precedes them in the stream, and
   * class loader place holders are replaced by the real class loaders.
   */
  private class SharingEmulationObjectInputStream extends ObjectInputStream {

    private ClassLoader[] loaders;

    /** Create an object input stream for reading.
     * @param in InputStream to be used.
     * @throws IOException
     */
    public SharingEmulationObjectInputStream(InputStream in,
                                             ClassLoader[] loaders)
      throws IOException, StreamCorruptedException {
      super(in);

      this.loaders = loaders;

      enableResolveObject(true);
    }

    /** read class from stream in a way suitable for emulation
     */
    protected Class resolveClass(ObjectStreamClass desc)
      throws IOException, ClassNotFoundException {
      // Must mirror annotateClass, which wrote this int after the descriptor.
      int loaderIdx = readInt();
      checkForDisabled(desc.getName(), loaders[loaderIdx]);
      try {
      // Uses the recorded loader without initializing the class; if it fails, the default
      // resolution is tried.
      return Class.forName(desc.getName(), false, loaders[loaderIdx]);
      }
      catch (ClassNotFoundException ex) {
        // A null loader at this index means the bootstrap loader for Class.forName.
        return super.resolveClass(desc);
      }
    }

    /** read class from stream in a way suitable for emulation
     */
    protected Class resolveProxyClass(String[] interfaces)
      throws IOException, ClassNotFoundException {
      String className = readUTF();
      int loaderIdx = readInt();
      // The interfaces array is ignored; the class is rebuilt from the name and loader written by
      // annotateProxyClass.
      return Class.forName(className, false, loaders[loaderIdx]);
    }

    /** read loader from stream in a way suitable for emulation
     */
    protected Object resolveObject(Object obj) throws IOException {
      // replace ClassLoaderPlaceHolders by the real loaders
      if (obj instanceof ClassLoaderPlaceHolder)
        return loaders[((ClassLoaderPlaceHolder) obj).getIndex()];
      else
        return obj;
    }
  }

  /**
   * An unchecked wrapper so a NotShareableException can pass through ObjectOutputStream methods
   * declared to throw only IOException.
   */
  private static class NotShareableError extends Error {
    private static final long serialVersionUID = -2446419471082955497L;
    NotShareableException wrapped;

    NotShareableError(NotShareableException wrapped) {
      this.wrapped = wrapped;
    }
  }
  
  /**
   * These place holders are serialized instead of the class loaders
   * at serialization time. */
  private static class ClassLoaderPlaceHolder implements Serializable {

    private static final long serialVersionUID = -7457428134208582963L;
    /**
     * Index into the rootLoaders array of the closure being read.
     */
    private int index;

    ClassLoaderPlaceHolder(int index) {
      this.index = index;
    }

    int getIndex() {
      return index;
    }
  }

}
