package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ClassLoaderObject;
import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.SharedClosureVersion;
import com.sap.vmc.profiling.StackTrace;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * Base class for references from memory interval to objects.
 * There are three types of references:
 * <ul>
 * <li>{@link RootEntry root entries} are reference "origins".
 * <li>{@link ObjectEntry object entries} represent objects in the heap.
 * <li>{@link LinkEntry link entries} represent fields ready in some way by objects in the heap.
 * </ul>
 * A shared object from the ROM hdat file is represented by three entries:
 * <ol>
 * <li>An ObjectEntry stating that the current object is in the ROM hdat file.
 * <li>A LinkEntry stating that some other object has a reference to the link in the ROM hdat file,
 * for transporting the object id of the target.
 * <li>An ObjectEntry transporting further reference chain information about the referenced object.
 * </ol> 
 */
public abstract class RefChainEntry implements Serializable
{
    /** Entry of type GlobalRootEntry. */
    static final int TYPE_GLOBAL_ROOT = 0;

    /** Entry of type BootstrapClassEntry. */
    static final int TYPE_BOOTSTRAP_CLASS = 1;
    
    /** Entry of type SharedReferentEntry. */
    static final int TYPE_SHARED_REFERENT = 2;

    /** Entry of type LocalRootEntry. */
    static final int TYPE_LOCAL_ROOT = 3;
    
    /** Entry of type UnknownRootEntry. */
    static final int TYPE_UNKNOWN_ROOT = 4;
    
    /** Entry of type JNILocalRefEntry. */
    static final int TYPE_JNI_LOCAL_REF = 5;
    
    /** Entry of type LocalVarEntry. */
    static final int TYPE_LOCAL_VARIABLE = 6;
    
    /** Entry of type OperandStackEntry. */
    static final int TYPE_OPERAND_STACK = 7;
    
    /** Entry of type ObjectWithoutIdEntry. */
    static final int TYPE_OBJECT = 0x20;
    
    /** Entry of type ObjectWithIdEntry. */
    static final int TYPE_OBJECT_WITH_ID = 0x21;
    
    /** Entry of type RomObjectEntry (for ROM but not shared closure). */
    static final int TYPE_OBJECT_IN_ROM = 0x22;
    
    /** Entry of type RomObjectEntry (in shared closure but not at root). */
    static final int TYPE_OBJECT_IN_CLOSURE = 0x23;
    
    /** Entry of type RomObjectEntry (at shared closure root). */
    static final int TYPE_ROOT_OBJECT_IN_CLOSURE = 0x24;
    
    /** Entry of type ClassObjectEntry. */
    static final int TYPE_CLASS_OBJECT = 0x25;
    
    /** Entry of type ClassObjectEntry (with object id). */
    static final int TYPE_CLASS_OBJECT_WITH_ID = 0x26;
    
    /** Entry of type ClassObjectEntry (in ROM). */
    static final int TYPE_CLASS_OBJECT_IN_ROM = 0x27;
    
    /** Entry of type SharedClassLoaderEntry. */
    static final int TYPE_SHARED_LOADER_OBJECT = 0x28;

    /** Entry of type ClassEntry. */
    static final int TYPE_CLASS_LINK = 0x40;
    
    /** Entry of type SuperClassEntry. */
    static final int TYPE_SUPERCLASS_LINK = 0x41;
    
    /** Entry of type SuperInterfaceEntry. */
    static final int TYPE_SUPERINTERFACE_LINK = 0x42;
    
    /** Entry of type StaticFieldEntry. */
    static final int TYPE_STATIC_FIELD_LINK = 0x43;
    
    /** Entry of type InstanceFieldEntry. */
    static final int TYPE_INSTANCE_FIELD_LINK = 0x44;
    
    /** Entry of type SharedClosureRootEntry. */
    static final int TYPE_SHARED_CLOSURE_ROOT_LINK = 0x45;
    
    /** Entry of type ArraySlotEntry. */
    static final int TYPE_ARRAY_SLOT_LINK = 0x46;
    
    /** Entry of type SharedLoadedEntry. */
    static final int TYPE_SHARED_LOADED_LINK = 0x47;

    /** Combination of SimpleLinkEntry of type InstanceFieldEntry and SimpleObjectWithoutIdEntry. */
    static final int TYPE_OBJECT_INSTANCE_FIELD_COMB = -128;

    /** Combination of SimpleLinkEntry of type ArraySlotEntry and SimpleObjectWithoutIdEntry. */
    static final int TYPE_OBJECT_ARRAY_SLOT_COMB = -127;

    /** Combination of SimpleLinkEntry of type InstanceFieldEntry and SimpleObjectWithIdEntry. */
    static final int TYPE_OBJECT_WITH_ID_INSTANCE_FIELD_COMB = -126;

    /** Combination of SimpleLinkEntry of type ArraySlotEntry and SimpleObjectWithIdEntry. */
    static final int TYPE_OBJECT_WITH_ID_ARRAY_SLOT_COMB = -125;

    /** Combination of SimpleLinkEntry of type InstanceFieldEntry and RomObjectEntry (for ROM but not shared closure). */
    static final int TYPE_OBJECT_IN_ROM_INSTANCE_FIELD_COMB = -124;

    /** Combination of SimpleLinkEntry of type ArraySlotEntry and RomObjectEntry (for ROM but not shared closure). */
    static final int TYPE_OBJECT_IN_ROM_ARRAY_SLOT_COMB = -123;

    /** Combination of SimpleLinkEntry of type InstanceFieldEntry and RomObjectEntry (in closure but not at root). */
    static final int TYPE_OBJECT_IN_CLOSURE_INSTANCE_FIELD_COMB = -122;

    /** Combination of SimpleLinkEntry of type ArraySlotEntry and RomObjectEntry (in closure but not at root).  */
    static final int TYPE_OBJECT_IN_CLOSURE_ARRAY_SLOT_COMB = -121;

    /** Combination of SimpleLinkEntry of type InstanceFieldEntry and RomObjectEntry (at root). */
    static final int TYPE_ROOT_OBJECT_INSTANCE_FIELD_COMB = -120;

    /** Combination of SimpleLinkEntry of type ArraySlotEntry and RomObjectEntry (at root). */
    static final int TYPE_ROOT_OBJECT_ARRAY_SLOT_COMB = -119;


    /**
     * @return the previous entry, or null for root entries.
     */
    public abstract RefChainEntry prev();

    /**
     * @return the previous object from which the current object is referenced, i.e., the first
     * {@link ObjectEntry} following in the chain in the direction from the reference origin to
     * the object for which references are searched.
     */
    public abstract ObjectEntry prevObject();
    
    /**
     * @return the current entry as object entry, or null if it is no object entry.
     */
    public abstract ObjectEntry asObject();
    
    /**
     * @return the current entry as link entry, or null if it is no link entry.
     */
    public abstract LinkEntry asLink();
    
    /**
     * @return the current entry as root entry, or null if it is no root entry.
     */
    public abstract RootEntry asRoot();



    /**
     * Prints summary to stream.
     * @param stream the stream to which the summary is written.
     */
    public abstract void print(PrintStream stream);
    
    /**
     * @return number of entries currently represented; is 1 if not specified differently.
     */
    int getNrOfRepresentedEntries()
    {
        return 1;
    }
    
    
    /**
     * Creates entry from byteConverter.
     * @param byteConverter converter for reading from inputStream.
     * @param prevRefChain the last known reference chain entry
     * @param prevNrOfEntries number of entries currently in the chain
     * @param nrOfEntriesResult the number of chain entries is returned in this
     * parameter, which must be an array of length one.
     * @return last entry from the newly read chain; is always an ObjectEntry.
     */
    public static RefChainEntry readReferenceChain(ByteConverter byteConverter,
                                                   RefChainEntry prevRefChain,
                                                   int prevNrOfEntries,
                                                   int[] nrOfEntriesResult)
    {
        /*
         * Read number of entries in the reference chain
         * and number of entries to skip from the previous chain.
         */
        int nrOfEntries = byteConverter.readInt32();
        // nrToSkipFromPrev counts chain entries, not objects. Each object from the previous chain
        // is paired with one link entry, hence the even-number assertion and the halving below.
        int nrToSkipFromPrev = byteConverter.readInt32();
        
        assert ((nrToSkipFromPrev & 1) == 0);
        assert nrOfEntries > 1;
        
        // When nothing is skipped, new entries are appended directly after the previous chain's
        // last entry, which may be null for the first chain.
        RefChainEntry lastEntry = prevRefChain;
        
        if (nrToSkipFromPrev > 0)
        {
            /*
             * Ensure that first skipped entry is in fact an object and skip the given number of
             * _objects_ from the previous reference chain.
             */
            assert (prevRefChain.asObject() != null);
            // Halving converts entries to objects. Skipping 4 entries walks back 2 objects via
            // prevObject, landing on the object the new entries attach to.
            for (int i = 0, n = (nrToSkipFromPrev >> 1); i < n; i++)
            {
                lastEntry = lastEntry.prevObject();
            }
        }
        
        /* Read reference entries*/
        int i = 0;
        // Combined entries advance i by 2, so one read can consume two of the counted entries. The
        // loop relies on nrOfEntries landing exactly on the end of a combined entry.
        while (i < nrOfEntries)
        {
            lastEntry = readChainEntry(byteConverter, lastEntry);
            i += lastEntry.getNrOfRepresentedEntries();
        }
        
        // Example: previous chain of 10 entries, 4 skipped, 6 new gives 10 + 6 - 4 = 12 entries in
        // the resulting chain.
        nrOfEntriesResult[0] = prevNrOfEntries + nrOfEntries - nrToSkipFromPrev;
        return lastEntry;
    }

    
    /**
     * Creates entry from reader.
     * @param byteConverter converter for reading from inputStream.
     * @param prev the preceding entry.
     * @return the created entry.
     */
    private static RefChainEntry readChainEntry(ByteConverter byteConverter, RefChainEntry prev)
    {
        // The tag is read as a signed byte, which is why the combined types use negative constants
        // -128 to -119.
        int tag = byteConverter.readInt8();
        switch (tag)
        {
            /* Root entries */
            case TYPE_GLOBAL_ROOT : return new GlobalRootEntry();
            case TYPE_BOOTSTRAP_CLASS : return new BootstrapClassEntry();
            case TYPE_SHARED_REFERENT : return new SharedReferentEntry(byteConverter);
            case TYPE_LOCAL_ROOT : return new LocalRootEntry(byteConverter);
            case TYPE_UNKNOWN_ROOT : return new UnknownRootEntry();
            case TYPE_JNI_LOCAL_REF : return new JNILocalRefEntry(byteConverter);
            case TYPE_LOCAL_VARIABLE : return new LocalVarEntry(byteConverter);
            case TYPE_OPERAND_STACK : return new OperandStackEntry(byteConverter);
            
            /* Object entries */
            case TYPE_OBJECT :
            {
                ClassObject classObject = byteConverter.readClassObject();
                // Only the class is transported for objects without id, so there is no stack trace
                // and null is passed.
                return new ObjectWithoutIdEntry(classObject, prev, null);
            }
            case TYPE_OBJECT_WITH_ID :
            {
                // The object id precedes the class on the stream, and the stack trace is looked up
                // from the id before the class is read.
                final long objectId = byteConverter.readObjectId();
                final StackTrace stackTrace = byteConverter.getStackTraceForObjectId(objectId);
                final ClassObject classObject = byteConverter.readClassObject();
                return new ObjectWithIdEntry(classObject, prev, stackTrace, objectId);
            }
            case TYPE_OBJECT_IN_ROM :
            {
                ClassObject classObject = byteConverter.readClassObject();
                return new RomObjectEntry(classObject, prev, null, false);
            }
            case TYPE_OBJECT_IN_CLOSURE :
            {
                SharedClosureVersion sharedClosureVersion = byteConverter.readSharedClosureVersion();
                ClassObject classObject = byteConverter.readClassObject();
                return new RomObjectEntry(classObject, prev, sharedClosureVersion, false);
            }
            case TYPE_ROOT_OBJECT_IN_CLOSURE :
            {
                SharedClosureVersion sharedClosureVersion = byteConverter.readSharedClosureVersion();
                ClassObject classObject = byteConverter.readClassObject();
                return new RomObjectEntry(classObject, prev, sharedClosureVersion, true);
            }
            case TYPE_CLASS_OBJECT :
            {
                final ClassObject representedClass = byteConverter.readClassObject();
                final ClassObject classObject = byteConverter.readClassObject();
                // A class object read without an id gets the object id 1 passed, with no stack
                // trace. The final flag marks whether it is in ROM.
                return new ClassObjectEntry(prev, representedClass, classObject, null, 1, false);
            }
            case TYPE_CLASS_OBJECT_WITH_ID :
            {
                // Here the id is read with readInt64, unlike readObjectId in the other with-id
                // cases. The stream layout for this tag depends on that width.
                final long objectId = byteConverter.readInt64();
                final StackTrace stackTrace = byteConverter.getStackTraceForObjectId(objectId);
                final ClassObject representedClass = byteConverter.readClassObject();
                final ClassObject classObject = byteConverter.readClassObject();
                return new ClassObjectEntry(prev, representedClass, classObject, stackTrace, objectId, false);
            }
            case TYPE_CLASS_OBJECT_IN_ROM :
            {
                final ClassObject representedClass = byteConverter.readClassObject();
                final ClassObject classObject = byteConverter.readClassObject();
                return new ClassObjectEntry(prev, representedClass, classObject, null, 1, true);
            }
            case TYPE_SHARED_LOADER_OBJECT :
            {
                final ClassObject classObject = byteConverter.readClassObject();
                final ClassLoaderObject classLoader = byteConverter.readClassLoaderObject();
                return new SharedClassLoaderEntry(classObject, prev, classLoader);
            }
            
            
            /* Link entries */
            case TYPE_CLASS_LINK : return new ClassEntry(prev.asObject());
            case TYPE_SUPERCLASS_LINK : return new SuperClassEntry(prev.asObject());
            case TYPE_SUPERINTERFACE_LINK : return new SuperInterfaceEntry(prev.asObject());
            case TYPE_STATIC_FIELD_LINK :
            {
                // Field links carry a 16-bit index while array slots use a 32-bit index. Every
                // combined case below follows the same split.
                final int linkIndex = byteConverter.readUint16();
                return new StaticFieldEntry(prev.asObject(), linkIndex);
            }
            case TYPE_INSTANCE_FIELD_LINK :
            {
                final int linkIndex = byteConverter.readUint16();
                return new InstanceFieldEntry(prev.asObject(), linkIndex);
            }
            case TYPE_SHARED_CLOSURE_ROOT_LINK : return new SharedClosureRootEntry(prev.asObject());
            case TYPE_ARRAY_SLOT_LINK :
            {
                final int linkIndex = byteConverter.readInt32();
                return new ArraySlotEntry(prev.asObject(), linkIndex);
            }
            case TYPE_SHARED_LOADED_LINK : return new SharedLoadedEntry(prev.asObject());

            /* Object and Link entries, handled together for faster reading */
            case TYPE_OBJECT_INSTANCE_FIELD_COMB :
            {
                final ClassObject classObject = byteConverter.readClassObject();
                final int linkIndex = byteConverter.readUint16();
                return new SimpleLinkAndObjectWithoutIdEntry(classObject, prev.asObject(), null, linkIndex);
            }
            case TYPE_OBJECT_ARRAY_SLOT_COMB :
            {
                final ClassObject classObject = byteConverter.readClassObject();
                final int linkIndex = byteConverter.readInt32();
                return new SimpleLinkAndObjectWithoutIdEntry(classObject, prev.asObject(), null, linkIndex);
            }
            case TYPE_OBJECT_WITH_ID_INSTANCE_FIELD_COMB :
            {
                final long objectId = byteConverter.readObjectId();
                final StackTrace stackTrace = byteConverter.getStackTraceForObjectId(objectId);
                final ClassObject classObject = byteConverter.readClassObject();
                final int linkIndex = byteConverter.readUint16();
                return new SimpleLinkAndObjectWithIdEntry(classObject, prev.asObject(), stackTrace, linkIndex, objectId);
            }
            case TYPE_OBJECT_WITH_ID_ARRAY_SLOT_COMB :
            {
                final long objectId = byteConverter.readObjectId();
                final StackTrace stackTrace = byteConverter.getStackTraceForObjectId(objectId);
                final ClassObject classObject = byteConverter.readClassObject();
                final int linkIndex = byteConverter.readInt32();
                return new SimpleLinkAndObjectWithIdEntry(classObject, prev.asObject(), stackTrace, linkIndex, objectId);
            }
            case TYPE_OBJECT_IN_ROM_INSTANCE_FIELD_COMB :
            {
                final ClassObject classObject = byteConverter.readClassObject();
                final int linkIndex = byteConverter.readUint16();
                return new SimpleLinkAndRomObjectEntry(classObject, prev.asObject(), null, linkIndex, false);
            }
            case TYPE_OBJECT_IN_ROM_ARRAY_SLOT_COMB :
            {
                final ClassObject classObject = byteConverter.readClassObject();
                final int linkIndex = byteConverter.readInt32();
                return new SimpleLinkAndRomObjectEntry(classObject, prev.asObject(), null, linkIndex, false);
            }
            case TYPE_OBJECT_IN_CLOSURE_INSTANCE_FIELD_COMB :
            {
                final SharedClosureVersion sharedClosureRoot = byteConverter.readSharedClosureVersion();
                final ClassObject classObject = byteConverter.readClassObject();
                final int linkIndex = byteConverter.readUint16();
                return new SimpleLinkAndRomObjectEntry(classObject, prev.asObject(), sharedClosureRoot, linkIndex, false);
            }
            case TYPE_OBJECT_IN_CLOSURE_ARRAY_SLOT_COMB :
            {
                final SharedClosureVersion sharedClosureRoot = byteConverter.readSharedClosureVersion();
                final ClassObject classObject = byteConverter.readClassObject();
                final int linkIndex = byteConverter.readInt32();
                return new SimpleLinkAndRomObjectEntry(classObject, prev.asObject(), sharedClosureRoot, linkIndex, false);
            }
            case TYPE_ROOT_OBJECT_INSTANCE_FIELD_COMB :
            {
                final SharedClosureVersion sharedClosureRoot = byteConverter.readSharedClosureVersion();
                final ClassObject classObject = byteConverter.readClassObject();
                final int linkIndex = byteConverter.readUint16();
                return new SimpleLinkAndRomObjectEntry(classObject, prev.asObject(), sharedClosureRoot, linkIndex, true);
            }
            case TYPE_ROOT_OBJECT_ARRAY_SLOT_COMB :
            {
                final SharedClosureVersion sharedClosureRoot = byteConverter.readSharedClosureVersion();
                final ClassObject classObject = byteConverter.readClassObject();
                final int linkIndex = byteConverter.readInt32();
                return new SimpleLinkAndRomObjectEntry(classObject, prev.asObject(), sharedClosureRoot, linkIndex, true);
            }


            default:
            {
                // An unknown tag aborts reading, since the length of the unrecognized entry cannot
                // be known and the stream cannot be resynchronized.
                throw new RuntimeException();
            }
        }
    }
    
    
    public abstract void toStringBuilder(StringBuilder sb);

    
    /**
     * toString() method returning a summary of the entry for debugging purposes.
     * @return a String representation of the object.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        toStringBuilder(sb);
        String res = sb.toString();
        // Falls back to the default Object representation when a subclass appends nothing.
        return (res.length() > 0) ? res : super.toString();
    }
    
}
