package com.sap.vmc.core.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.vmc.core.internal.sharing.misc.ClosureUtils;
import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.internal.sharing.ref.SharedReferent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Shared memory of the generic variant: one VM, shared between its threads. */
public class SharingTest {

    /**
     * The trailing slash is dropped: the full name reads "/test/sharing".
     */
    private static final SharingDomain DOMAIN = SharingDomain.getSharingDomainByFullName("/test/sharing/");

    @Test
    public void whatOneThreadStoresAnotherReadsBackByName() throws Exception {
        final ArrayList<String> stored = new ArrayList<String>(Arrays.asList("a", "b"));
        // Created in another thread and joined, so every read below sees another thread's store.
        runInThread(new Runnable() {
            public void run() {
                ClosureUtils.checkedCreate(DOMAIN.getMappableSharedClosure("/list 1"), stored);
                // The same name for both kinds: mappable and copy-only closures are kept apart.
                // checkedCreate wraps a NotShareableException in an IllegalArgumentException.
                ClosureUtils.checkedCreate(DOMAIN.getCopyOnlySharedClosure("/list 1"), stored);
            }
        });

        // Reaching the domain step by step gives the same domain as looking it up by full name.
        SharingDomain sameDomain = SharingDomain.getRootSharingDomain().getSharingDomain("test").getSharingDomain("sharing");
        assertEquals("/test/sharing", sameDomain.getFullName());
        MappableSharedClosure mappable = sameDomain.getMappableSharedClosure("/list 1");
        Object mapped = mappable.map();
        assertEquals(stored, mapped);
        // map returns an equal value, never the stored list itself. Mapping again returns that
        // same instance, while every copy() is a new one.
        assertNotSame(stored, mapped);
        assertSame(mapped, sameDomain.getMappableSharedClosure("/list 1").map());
        CopyOnlySharedClosure copyOnly = sameDomain.getCopyOnlySharedClosure("/list 1");
        assertEquals(stored, copyOnly.copy());
        assertNotSame(copyOnly.copy(), copyOnly.copy());
        // the closures stored in a domain are listed (not those of nested domains)
        SharingDomain.getSharingDomainByFullName("/test/sharing/nested").getCopyOnlySharedClosure("x").create("x");
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (CopyOnlySharedClosure listed : sameDomain.copyOnlySharedClosures()) {
            names.add(listed.getName());
        }
        assertTrue(names.contains("/list 1"));
        assertFalse(names.contains("x"));

        // a new version replaces the pinned one; mapCurrent moves on to it
        assertEquals(1, mappable.getVersion());
        // Create on a new handle with the same name makes version 2. The older handle stays pinned
        // to version 1 until mapCurrent.
        DOMAIN.getMappableSharedClosure("/list 1").create(new ArrayList<String>(Arrays.asList("c")));
        assertFalse(mappable.isCurrent());
        assertEquals(stored, mappable.map());
        assertEquals(Arrays.asList("c"), ClosureUtils.mapCurrent(mappable));
        assertEquals(2, mappable.getVersion());

        // After delete, a fresh handle maps null and reports size -1, meaning no closure.
        mappable.delete();
        assertNull(DOMAIN.getMappableSharedClosure("/list 1").map());
        assertEquals(-1, DOMAIN.getMappableSharedClosure("/list 1").getSize());
    }

    @Test
    public void mutableValuesOfAMappedClosureChangeInPlaceUnderASharedLock() throws Exception {
        MappableSharedClosure closure = DOMAIN.getMappableSharedClosure("counter");
        ClosureUtils.checkedCreate(closure, new MutableInteger(0));
        final MutableInteger counter = (MutableInteger) closure.map();
        final SharedLock lock = DOMAIN.getSharedLock("counter lock");
        Runnable count = new Runnable() {
            public void run() {
                // Each thread maps the closure itself and still gets the same mutable object, or
                // the total could not reach 2000.
                MutableInteger mapped = (MutableInteger) DOMAIN.getMappableSharedClosure("counter").map();
                for (int i = 0; i < 1000; i++) {
                    // The read and the write form one step under the lock; without it, increments
                    // could be lost and the total end below 2000.
                    lock.executeLocked(() -> mapped.set(mapped.get() + 1));
                }
            }
        };
        Thread other = new Thread(count);
        other.start();
        count.run();
        other.join();

        // Two runs of 1000 increments each.
        assertEquals(2000, counter.get());
        // makeShared uses a closure only as the vehicle: the name is free again
        MutableInteger made = (MutableInteger) ClosureUtils.makeShared(DOMAIN.getMappableSharedClosure("vehicle"), new MutableInteger(7));
        assertEquals(7, made.get());
        assertNull(DOMAIN.getMappableSharedClosure("vehicle").map());
        // The same name always gives the same lock instance.
        assertSame(lock, DOMAIN.getSharedLock("counter lock"));
        // The arguments reach run() through the constructor's array, and run()'s result comes back
        // boxed.
        assertEquals(Integer.valueOf(2000), lock.executeLockedWithResult(new SharedLock.RunnableWithResult(new Object[] {counter}) {
            public Object run(Object[] args) {
                return ((MutableInteger) args[0]).get();
            }
        }));
        try {
            // A checked exception thrown under the lock comes back as itself, not wrapped.
            lock.executeLockedWithException(new SharedLock.RunnableWithException() {
                public Object run(Object[] args) throws Exception {
                    throw new java.io.IOException("inside the lock");
                }
            });
            fail("the exception thrown under the lock comes back");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void referentsAndTransientReferencesReachObjectsOutsideTheClosure() throws Exception {
        SharedReferent referent = SharedReferent.create("referent");
        Object target = new Object();
        referent.set(target);
        assertSame(target, referent.get());
        assertEquals("referent", referent.name());
        assertTrue(referent.id() != 0);
        // destroy answers true only the first time; after it, get reads null.
        assertTrue(referent.destroy());
        assertFalse(referent.destroy());
        assertNull(referent.get());

        SharedTransientReference reference = SharedTransientReference.newInstance(target);
        assertSame(target, reference.get());
        CopyOnlySharedClosure closure = DOMAIN.getCopyOnlySharedClosure("reference");
        closure.create(new Holder(reference));
        // The reference crosses into the closure, but the copy does not carry the target along.
        assertNull(((Holder) closure.copy()).reference.get());
    }

    @Test
    public void objectsThatCannotBeSharedAreRefused() {
        try {
            // create itself throws NotShareableException; only checkedCreate wraps it.
            DOMAIN.getCopyOnlySharedClosure("refused").create(new Object());
            fail("java.lang.Object is not serializable");
        } catch (NotShareableException expected) {
        }
        try {
            // The Holder subclass adds a field that cannot be serialized.
            ClosureUtils.checkedCreate(DOMAIN.getMappableSharedClosure("refused"), new Holder(null) {
                Object notSerializable = new Object();
            });
            fail("the wrapped NotShareableException");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getCause() instanceof NotShareableException);
        }
        // Neither refused attempt left a closure behind.
        assertEquals(-1, DOMAIN.getMappableSharedClosure("refused").getSize());
    }

    @Test
    public void sharedClassLoadersReadTheirUrlsAndAreReplacedOnceDisabled() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("scl").toFile();
        java.nio.file.Files.write(new java.io.File(dir, "note.txt").toPath(), "shared".getBytes("UTF-8"));
        java.net.URL[] urls = {dir.toURI().toURL()};
        ClassLoader[] parents = {ClassLoader.getSystemClassLoader()};
        // The same parents, URLs and name return the same loader until it is disabled.
        ClassLoader loader = DOMAIN.getSharedClassLoader(parents, urls, "loader/1");

        assertEquals(new java.io.File(dir, "note.txt").toURI().toURL(), loader.getResource("note.txt"));
        assertSame(String.class, loader.loadClass("java.lang.String"));
        assertSame(loader, DOMAIN.getSharedClassLoader(parents, urls, "loader/1"));
        SharedClassLoaderDescriptor descriptor = SharingDomain.getSharedClassLoaderDescriptor(loader);
        assertEquals("loader/1", descriptor.getName());
        assertEquals("/test/sharing", descriptor.getDomain().getFullName());

        // After disable, the same request builds a new loader. releaseResources makes the old
        // loader find nothing.
        descriptor.disable();
        assertTrue(descriptor.isDisabled());
        assertNotSame(loader, DOMAIN.getSharedClassLoader(parents, urls, "loader/1"));
        descriptor.releaseResources();
        assertNull(loader.getResource("note.txt"));
        try {
            // A plain URLClassLoader as parent is refused with IllegalArgumentException.
            DOMAIN.getSharedClassLoader(new ClassLoader[] {new java.net.URLClassLoader(urls)}, urls, "loader/2");
            fail("a parent must be a shared class loader");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void sharedClassLoadersFindResourcesAsTheyLoadClassesFromTheirParents() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("scl").toFile();
        java.nio.file.Files.write(new java.io.File(dir, "rfm_definition.properties").toPath(), "own".getBytes("UTF-8"));
        java.net.URL[] urls = {dir.toURI().toURL()};
        java.net.URL own = new java.io.File(dir, "rfm_definition.properties").toURI().toURL();
        ClassLoader loader = DOMAIN.getSharedClassLoader(new ClassLoader[] {ClassLoader.getSystemClassLoader()}, urls, "loader/3");
        // The parent's resource comes before the loader's own file.
        assertEquals(Arrays.asList(ClassLoader.getSystemResource("rfm_definition.properties"), own),
            java.util.Collections.list(loader.getResources("rfm_definition.properties")));
        // a boot parent does not see the class path
        ClassLoader onBoot = DOMAIN.getSharedClassLoader(new ClassLoader[] {null}, urls, "loader/4");
        assertEquals(own, onBoot.getResource("rfm_definition.properties"));
    }

    /**
     * join makes the thread's stores complete before the caller reads them.
     */
    private static void runInThread(Runnable r) throws InterruptedException {
        Thread thread = new Thread(r);
        thread.start();
        thread.join();
    }

    /**
     * Serializable so that it can be stored in a closure.
     */
    static class Holder implements Serializable {
        private static final long serialVersionUID = 1L;
        final SharedTransientReference reference;

        Holder(SharedTransientReference reference) {
            this.reference = reference;
        }
    }
}
