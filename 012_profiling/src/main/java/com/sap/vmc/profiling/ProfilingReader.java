/*
 * Decodes a binary stream of profiling records into packet objects, one record per call. Each
 * record starts with a big-endian uint16 type and a uint16 size. readBinaryPacket reads each
 * record into a reused buffer, joins fragments flagged with bit 0x8000 into whole records, and
 * loads the bytes into one shared ByteConverter. nextPacket then counts the record, applies the
 * event filters and dispatches on the type: mapping records update the MappingInformation and
 * return nothing, while other records become packet objects built on that converter. Because the
 * buffer and the converter are reused, a returned packet's data holds only until the next call,
 * and both constructors read the first returned packet as the system information.
 */
package com.sap.vmc.profiling;

import com.sap.vmc.profiling.core.event.BufferDumpedEventPacket;
import com.sap.vmc.profiling.core.event.ProfilingStartEventPacket;
import com.sap.vmc.profiling.core.event.ThreadApplicationEventPacket;
import com.sap.vmc.profiling.core.event.ThreadClientEventPacket;
import com.sap.vmc.profiling.core.event.ThreadComponentEventPacket;
import com.sap.vmc.profiling.core.event.ThreadNameEventPacket;
import com.sap.vmc.profiling.core.event.ThreadRequestIdEventPacket;
import com.sap.vmc.profiling.core.event.ThreadSessionEventPacket;
import com.sap.vmc.profiling.core.event.ThreadStartEventPacket;
import com.sap.vmc.profiling.core.event.ThreadStopEventPacket;
import com.sap.vmc.profiling.core.event.ThreadUserEventPacket;
import com.sap.vmc.profiling.core.response.DisableProfilingResponsePacket;
import com.sap.vmc.profiling.core.response.EnableProfilingResponsePacket;
import com.sap.vmc.profiling.core.response.FlushResponsePacket;
import com.sap.vmc.profiling.core.response.IsSuspendingVmResponsePacket;
import com.sap.vmc.profiling.core.response.ResumeVmResponsePacket;
import com.sap.vmc.profiling.core.response.SetCompressionLevelResponsePacket;
import com.sap.vmc.profiling.core.response.SetEventBufferSizeResponsePacket;
import com.sap.vmc.profiling.core.response.SetMappingBufferSizeResponsePacket;
import com.sap.vmc.profiling.core.response.SetStackTraceMappingSizeResponsePacket;
import com.sap.vmc.profiling.core.response.SuspendVmResponsePacket;
import com.sap.vmc.profiling.memory.event.ClassStatisticDumpPacket;
import com.sap.vmc.profiling.memory.event.ClassStatisticEventPacket;
import com.sap.vmc.profiling.memory.event.GcStatisticDumpPacket;
import com.sap.vmc.profiling.memory.event.GcStatisticEventPacket;
import com.sap.vmc.profiling.memory.event.ObjectAllocationEventPacket;
import com.sap.vmc.profiling.memory.event.ObjectDeathEventPacket;
import com.sap.vmc.profiling.memory.event.ObjectMoveIntoArrayEventPacket;
import com.sap.vmc.profiling.memory.event.ObjectMoveIntoClassEventPacket;
import com.sap.vmc.profiling.memory.event.ObjectMoveIntoInstanceEventPacket;
import com.sap.vmc.profiling.memory.event.RefChainEventPacket;
import com.sap.vmc.profiling.memory.event.RefTraceEndEventPacket;
import com.sap.vmc.profiling.memory.event.RefTraceStartEventPacket;
import com.sap.vmc.profiling.memory.event.SharedClosureCopyEventPacket;
import com.sap.vmc.profiling.memory.event.SharedClosureCreateEventPacket;
import com.sap.vmc.profiling.memory.event.SharedClosureDeleteEventPacket;
import com.sap.vmc.profiling.memory.event.SharedClosureMapEventPacket;
import com.sap.vmc.profiling.memory.event.SharedGcStatisticDumpPacket;
import com.sap.vmc.profiling.memory.event.SharedGcStatisticEventPacket;
import com.sap.vmc.profiling.memory.response.DisableAllocTraceResponsePacket;
import com.sap.vmc.profiling.memory.response.DisableClassStatResponsePacket;
import com.sap.vmc.profiling.memory.response.DisableGcStatisticResponsePacket;
import com.sap.vmc.profiling.memory.response.DisableObjectDeathTraceResponsePacket;
import com.sap.vmc.profiling.memory.response.DisableObjectMovementTraceResponsePacket;
import com.sap.vmc.profiling.memory.response.DisableRefTraceResponsePacket;
import com.sap.vmc.profiling.memory.response.DisableSharedClosureTraceResponsePacket;
import com.sap.vmc.profiling.memory.response.DisableSharedGcStatisticResponsePacket;
import com.sap.vmc.profiling.memory.response.EnableAllocTraceResponsePacket;
import com.sap.vmc.profiling.memory.response.EnableClassStatResponsePacket;
import com.sap.vmc.profiling.memory.response.EnableGcStatisticResponsePacket;
import com.sap.vmc.profiling.memory.response.EnableObjectDeathTraceResponsePacket;
import com.sap.vmc.profiling.memory.response.EnableObjectMovementTraceResponsePacket;
import com.sap.vmc.profiling.memory.response.EnableRefTraceResponsePacket;
import com.sap.vmc.profiling.memory.response.EnableSharedClosureTraceResponsePacket;
import com.sap.vmc.profiling.memory.response.EnableSharedGcStatisticResponsePacket;
import com.sap.vmc.profiling.method.event.ExceptionTraceCatchEventPacket;
import com.sap.vmc.profiling.method.event.ExceptionTraceClearJniEventPacket;
import com.sap.vmc.profiling.method.event.ExceptionTraceFinallyEventPacket;
import com.sap.vmc.profiling.method.event.ExceptionTraceThrowEventPacket;
import com.sap.vmc.profiling.method.event.MethodStatisticEventPacket;
import com.sap.vmc.profiling.method.event.MethodTraceEnterEventPacket;
import com.sap.vmc.profiling.method.event.MethodTraceEnterLocalFrameEventPacket;
import com.sap.vmc.profiling.method.event.MethodTraceLeaveEventPacket;
import com.sap.vmc.profiling.method.event.MethodTraceLeaveLocalFrameEventPacket;
import com.sap.vmc.profiling.method.event.TimeSampleEventPacket;
import com.sap.vmc.profiling.method.response.DisableExceptionTraceResponsePacket;
import com.sap.vmc.profiling.method.response.DisableMethodStatResponsePacket;
import com.sap.vmc.profiling.method.response.DisableMethodTraceResponsePacket;
import com.sap.vmc.profiling.method.response.DisableTimeSamplingResponsePacket;
import com.sap.vmc.profiling.method.response.DumpMethodStatisticResponsePacket;
import com.sap.vmc.profiling.method.response.EnableExceptionTraceResponsePacket;
import com.sap.vmc.profiling.method.response.EnableMethodStatResponsePacket;
import com.sap.vmc.profiling.method.response.EnableMethodTraceResponsePacket;
import com.sap.vmc.profiling.method.response.EnableTimeSamplingResponsePacket;
import com.sap.vmc.profiling.synchronization.event.MonitorContendedEnterEventPacket;
import com.sap.vmc.profiling.synchronization.event.MonitorContendedEnteredEventPacket;
import com.sap.vmc.profiling.synchronization.event.MonitorContendedLeaveEventPacket;
import com.sap.vmc.profiling.synchronization.event.ObjectNotifyEventPacket;
import com.sap.vmc.profiling.synchronization.event.ObjectWaitEnterEventPacket;
import com.sap.vmc.profiling.synchronization.event.ObjectWaitLeaveEventPacket;
import com.sap.vmc.profiling.synchronization.event.SharedLockEnterEventPacket;
import com.sap.vmc.profiling.synchronization.event.SharedLockEnteredEventPacket;
import com.sap.vmc.profiling.synchronization.event.SharedLockLeaveEventPacket;
import com.sap.vmc.profiling.synchronization.event.SharedLockTimedOutEventPacket;
import com.sap.vmc.profiling.synchronization.response.DisableMonitorContentionTraceResponsePacket;
import com.sap.vmc.profiling.synchronization.response.DisableSharedLockTraceResponsePacket;
import com.sap.vmc.profiling.synchronization.response.DisableWaitNotifyTraceResponsePacket;
import com.sap.vmc.profiling.synchronization.response.EnableMonitorContentionTraceResponsePacket;
import com.sap.vmc.profiling.synchronization.response.EnableSharedLockTraceResponsePacket;
import com.sap.vmc.profiling.synchronization.response.EnableWaitNotifyTraceResponsePacket;
import com.sap.vmc.profiling.system.event.InternalEventPacket;
import com.sap.vmc.profiling.system.event.RollInEventPacket;
import com.sap.vmc.profiling.system.event.RollOutEventPacket;
import com.sap.vmc.profiling.system.response.DisableRollTraceResponsePacket;
import com.sap.vmc.profiling.system.response.EnableRollTraceResponsePacket;
import com.sap.vmc.profiling.util.ProfilingInputStream;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Reads profiling entries from binary files. Parsing is done lazy, i.e. when
 * calling the {@link #nextPacket()} method.
 * 
 * <b>Note:</b> At any point in time only one entry can be read from a file or 
 * stream.
 * On access, each {@link ProfilingPacket} instance becomes
 * <em>in-vailid</em> and might loose or refer to wrong data.
 * 
 */
public final class ProfilingReader {
	/**
	 * Holds the bytes gathered so far for one record that arrives split into fragments, keyed by
	 * its base type, which is the type with the continuation bit cleared; continuedData is
	 * replaced by a longer array each time a fragment is appended.
	 */
	private class ContinuedPacket {
		private byte[] continuedData;
		private final int continuedType;
		private ContinuedPacket(byte[] data, int type) {
			continuedData = data;
			continuedType = type;
		}
	}

    /**
     * Largest TYPE_ constant of ProfilingPacket, computed once by reflection; it sizes the
     * per-type counters, so records with a higher type are still parsed but are not counted.
     */
    private static final int maxPacketTypeIndex = getMaxPacketTypeIndex();
    
    /**
     * True only for readers built on a stream; only then does a type 406 record clear the stack
     * trace id mapping, while file readers pass over that record.
     */
    private final boolean interleavedMappings;
	/**
	 * Most recent reference chain packet since the last ref trace start or end; each new chain
	 * packet is built with it as its predecessor.
	 */
	private RefChainEventPacket lastRefChain;
	private MappingInformation mapInfo;
	private ProfilingSession session;
	/**
	 * Both constructors wrap the source in a BufferedInputStream over a ProfilingInputStream, and
	 * every header and payload read goes through it.
	 */
	private InputStream currentStream;	
	/**
	 * The single converter shared by every packet; readBinaryPacket reloads it for each record,
	 * which is why packets returned earlier lose their data.
	 */
	private final ByteConverter byteConverter;
	// buffer for reading uint16 values
	private final byte[] buffer = new byte[2]; 
	/**
	 * Reused read buffer for record bytes; it grows to the largest record seen and is replaced by
	 * the joined array when a fragmented record completes, so its length can exceed the current
	 * record size.
	 */
	private byte[] data = null;
	/**
	 * Open fragmented records, searched oldest first; an entry is removed when a record of its
	 * base type arrives without the continuation bit.
	 */
	private LinkedList<ContinuedPacket> continuedPackets = new LinkedList<ContinuedPacket>();
	/**
	 * Flag in the type field that marks a fragment; for example type 0x8000 + 569 = 33337 is a
	 * fragment of a type 569 record.
	 */
	private static final int continuedPacketBit = 0x8000;
    // every ProfilingReader counts the number of occurrences of each packet
    // type, i.e. different reader may return different values.
    private final long[] packetCounts;
    // every ProfilingReader counts the sum of packet lengths of each packet 
    // type, i.e. different reader may return different values.
    private final long[] packetLengths;
    /** Contains the information of the <code>SystemInfoPacket</code> if available. */
	private final SystemInfoPacket systemInfo;
    /**
     * Second filter consulted in nextPacket, so records it accepts are still parsed even when the
     * user filter rejects them with a negative result.
     */
    private final EventFilter threadEventFilter;
    /**
     * Optional user filter; while it is null every record is treated as accepted with result 1.
     */
    private EventFilter eventFilter;

    /**
     * Creates a new reader for profiling entries, which are contained in the 
     * given file.
     * @param fileName The name of the file that contains profiling entries.
     * @param mapInfo Maps object ids to class names.
     * @param session The current profiling session.
     * @throws FileNotFoundException If the given file does not exist.
     * @throws IOException
     */
    ProfilingReader(String fileName, MappingInformation mapInfo, 
			ProfilingSession session) throws FileNotFoundException, IOException {
		// The stream is opened and wrapped before the nextPacket call below, which reads the first
		// record through it.
		currentStream = new BufferedInputStream(new ProfilingInputStream(
				new ProfilingFileInputStream(fileName)));
		this.mapInfo = mapInfo;
		this.session = session;
		// byteConverter and mapInfo must be assigned before the nextPacket call at the end, since
		// readBinaryPacket fills this converter and mapping records write into mapInfo.
		byteConverter = new ByteConverter(this);
        interleavedMappings = false;
        // Indexed directly by packet type, so a type t is counted only when 0 <= t <=
        // maxPacketTypeIndex.
        packetCounts = new long[maxPacketTypeIndex + 1];
        packetLengths = new long[maxPacketTypeIndex + 1];
        threadEventFilter = EventFilter.Factory.thread();
        // The first packet that nextPacket returns is taken as the system information; mapping
        // records before it are absorbed into mapInfo, eventFilter is still null so nothing is
        // filtered out, and an empty input leaves systemInfo null.
        systemInfo = (SystemInfoPacket) nextPacket();
	}
	
    /**
     * Creates a new reader for profiling entries, which are contained in the 
     * given <code>stream</code>.
     * @param stream The stream that can be filled profiling entries.
     * @param mapInfo Maps object ids to class names.
     * @param session The current profiling session.
     */
    ProfilingReader(InputStream stream, MappingInformation mapInfo, 
            ProfilingSession session) throws IOException {
        this.mapInfo = mapInfo;
        this.session = session;
        byteConverter = new ByteConverter(this);
        currentStream = new BufferedInputStream(new ProfilingInputStream(stream));
        // Stream readers may see mapping records interleaved with events, so a type 406 record
        // resets the stack trace ids for them.
        interleavedMappings = true;
        packetCounts = new long[maxPacketTypeIndex + 1];
        packetLengths = new long[maxPacketTypeIndex + 1];
        threadEventFilter = EventFilter.Factory.thread();
        systemInfo = (SystemInfoPacket) nextPacket();
    }
	
	/**
	 * Returns the Session in which profiling entries are read.
	 * @return The current Session.
	 */
    public ProfilingSession getSession() {
		return session;
	}
	
	/**
	 * Returns the object that contains the mapping between object IDs and 
	 * class names. This is useful, because the method 
	 * {@link #nextPacket()} returns <code>EventPacket</code> objects that get 
	 * invalid on the next call of that method.
	 * @return The object that contains the mapping between object IDs and class 
	 * names.
	 */
	MappingInformation getMappingInformation() {
		return mapInfo;
	}
	
    /**
     * Null when the input reached its end before any packet could be returned during construction.
     */
    public SystemInfoPacket getSystemInfo() {
       return systemInfo;
    }
	
    public EventFilter getEventFilter() {
        return eventFilter;
    }
	
    /**
     * Synchronized with nextPacket, so a new filter takes effect between records and never while
     * one record is being filtered.
     */
    public synchronized void setEventFilter(EventFilter ef) {
        eventFilter = ef;
    }
	
    /**
     * Returns the next entry. This acts like an iterator, i.e. every call 
     * to this method will return the next entry in the buffer or file until it 
     * reaches the end of the buffer or file.
     * @return A <code>ProfilingPacket</code> object, or <code>null</code> if
     * there is no more data in the stream or file.
     * @throws IOException If reading from the underlying stream fails.
     */
    public synchronized ProfilingPacket nextPacket() throws IOException {
        // This local shadows the field; it receives the same object, because readBinaryPacket
        // returns this.byteConverter.
        ByteConverter byteConverter;
        int type;
        // Loops over records until one is both accepted and turned into a packet; at the end of
        // input readBinaryPacket returns null, which ends the loop and the method returns null.
        while ((byteConverter = readBinaryPacket()) != null) {
            // The converter's data begins with the type that readBinaryPacket wrote back into
            // bytes 0 and 1; the following two header bytes are skipped so packet parsing starts
            // at the payload.
            type = byteConverter.readUint16();
            byteConverter.skipBytes(2);
            // Counting happens before filtering, so counts and lengths include records the filters
            // later reject.
            if (type <= maxPacketTypeIndex) {
                ++packetCounts[type];
                packetLengths[type] += byteConverter.getSize();
            }
            // A filter result has three cases: a positive result parses and returns the packet,
            // zero parses without returning it so that mapping or chain state still updates, and a
            // negative result skips parsing unless the thread filter accepts the type.
            int accept = eventFilter == null ? 1
                : eventFilter.accept(type);
            if (accept >= 0
                || threadEventFilter.accept(type) >= 0) {
                ProfilingPacket p = nextPacket(type, byteConverter);
                // Mapping records yield null and are never returned; a packet accepted only by the
                // thread filter is parsed for its side effects and dropped, and the loop reads on.
                if (p != null && accept > 0) {
                    return p;
                }
            }
        }
        return null;
    }
    
    /**
     * Dispatches on the record type: types 400 to 407 store mapping data in mapInfo or, for 406,
     * may reset it, and return null; the listed event and response types build a packet over the
     * shared converter; any other type becomes an UnknownPacket that carries only the type and
     * size.
     */
    private ProfilingPacket nextPacket(int type, ByteConverter byteConverter) {
        switch (type) {
            case 400 :
                mapInfo.addNonArrayClassObject(byteConverter);
                break;
            case 401 :
                mapInfo.addClassLoaderObject(byteConverter);
                break;
            case 402 :
                mapInfo.addMethodObject(byteConverter);
                break;
            case 404 :
                mapInfo.addStackTrace(byteConverter);
                break;
            case 405 :
            	mapInfo.addSharedClosureObject(byteConverter);
            	break;
            case 406 :
                if (interleavedMappings) {
                    mapInfo.resetStackTraceId2IdMapping();
                }
            break;
            case 407 :
                mapInfo.addArrayClassObject(byteConverter);
            	break;
            case 408 :
            	// During construction systemInfo is still unassigned and reads as null, so the
            	// first 408 record passes; a later 408 record fails this assertion when assertions
            	// are enabled.
            	assert systemInfo == null;
            	return new SystemInfoPacket(byteConverter);
            case 500 :
                return new InternalEventPacket(byteConverter);
            case 550 :
                return new SharedLockEnterEventPacket(byteConverter);
            case 551 :
                return new SharedLockEnteredEventPacket(byteConverter);
            case 552 :
                return new SharedLockTimedOutEventPacket(byteConverter);
            case 553 :
                return new SharedLockLeaveEventPacket(byteConverter);
            case 554 :
                return new ThreadStartEventPacket(byteConverter);
            case 555 :
                return new ThreadNameEventPacket(byteConverter);
            case 556 :
                return new ThreadUserEventPacket(byteConverter);
            case 557 :
                return new ThreadSessionEventPacket(byteConverter);
            case 558 :
                return new ThreadRequestIdEventPacket(byteConverter);
            case 559 :
                return new ThreadApplicationEventPacket(byteConverter);
            case 560 :
                return new ThreadComponentEventPacket(byteConverter);
            case 561 :
                return new ThreadClientEventPacket(byteConverter);
            case 562 :
                return new ThreadStopEventPacket(byteConverter);
            case 563 :
                return new ObjectAllocationEventPacket(byteConverter);
            case 564 :
                return new ObjectDeathEventPacket(byteConverter);
            case 565 :
                return new RollInEventPacket(byteConverter);
            case 566 :
                return new RollOutEventPacket(byteConverter);
            case 567 :
                // Both the start and the end of a reference trace clear the chain, so chain
                // packets never link across traces.
                lastRefChain = null;
                return new RefTraceStartEventPacket(byteConverter);
            case 568 :
                lastRefChain = null;
                return new RefTraceEndEventPacket(byteConverter);
            case 569 :
                // Each chain packet links to the previous one in the same trace and then becomes
                // the predecessor of the next one.
                lastRefChain = new RefChainEventPacket(byteConverter, 
                        lastRefChain);
                return lastRefChain;
            case 570 :
            	return new ClassStatisticEventPacket(byteConverter);
            case 571 :
            	return new TimeSampleEventPacket(byteConverter);
            case 572 :
                return new BufferDumpedEventPacket(byteConverter);
            case 573 :
                return new ProfilingStartEventPacket(byteConverter);
            case 574 :
            	return new MethodTraceEnterEventPacket(byteConverter);
            case 575 :
            	return new MethodTraceLeaveEventPacket(byteConverter);
            case 576 :
            	return new MethodStatisticEventPacket(byteConverter);
            case 577 :
            	return new GcStatisticEventPacket(byteConverter);
            case 578 :
            	return new MethodTraceEnterLocalFrameEventPacket(byteConverter);
            case 579 :
            	return new MethodTraceLeaveLocalFrameEventPacket(byteConverter);
            case 580 :
            	return new ObjectWaitEnterEventPacket(byteConverter);
            case 581 :
            	return new ObjectWaitLeaveEventPacket(byteConverter);
            case 582 :
            	return new ObjectNotifyEventPacket(byteConverter);
            case 583 :
            	return new MonitorContendedEnterEventPacket(byteConverter);
            case 584 :
            	return new MonitorContendedEnteredEventPacket(byteConverter);
            case 585 :
            	return new MonitorContendedLeaveEventPacket(byteConverter);
            case 586 :
            	return new ObjectMoveIntoClassEventPacket(byteConverter);
            case 587 :
            	return new ObjectMoveIntoInstanceEventPacket(byteConverter);
            case 588 :
            	return new ObjectMoveIntoArrayEventPacket(byteConverter);
            case 589 :
            	return new SharedGcStatisticEventPacket(byteConverter);
            case 590 :
            	return new ExceptionTraceThrowEventPacket(byteConverter);
            case 591 :
            	return new ExceptionTraceCatchEventPacket(byteConverter);
            case 592 :
            	return new ExceptionTraceFinallyEventPacket(byteConverter);
            case 593 :
            	return new ExceptionTraceClearJniEventPacket(byteConverter);
            case 594 :
            	return new SharedClosureCreateEventPacket(byteConverter);
            case 595 :
            	return new SharedClosureCopyEventPacket(byteConverter);
            case 596 :
            	return new SharedClosureMapEventPacket(byteConverter);
            case 597 :
            	return new SharedClosureDeleteEventPacket(byteConverter);
            case 1000 :
                return new FlushResponsePacket(byteConverter);
            case 1001 :
                return new SetMappingBufferSizeResponsePacket(byteConverter);
            case 1002 :
                return new SetEventBufferSizeResponsePacket(byteConverter);
            case 1003 :
                return new SetStackTraceMappingSizeResponsePacket(byteConverter);
            case 1004 :
                return new SetCompressionLevelResponsePacket(byteConverter);
            case 1005 :
                return new EnableClassStatResponsePacket(byteConverter);
            case 1006 :
            	return new DisableClassStatResponsePacket(byteConverter);
            case 1007 :
            	return new EnableAllocTraceResponsePacket(byteConverter);
            case 1008 :
            	return new DisableAllocTraceResponsePacket(byteConverter);
            case 1009 :
            	return new EnableObjectDeathTraceResponsePacket(byteConverter);
            case 1010 :
            	return new DisableObjectDeathTraceResponsePacket(byteConverter);
            case 1011 :
            	return new EnableRefTraceResponsePacket(byteConverter);
            case 1012 :
            	return new DisableRefTraceResponsePacket(byteConverter);
            case 1013 :
            	return new EnableMethodTraceResponsePacket(byteConverter);
            case 1014 :
            	return new DisableMethodTraceResponsePacket(byteConverter);
            case 1015 :
            	return new EnableMethodStatResponsePacket(byteConverter);
            case 1016 :
            	return new DisableMethodStatResponsePacket(byteConverter);
            case 1017 :
            	return new EnableTimeSamplingResponsePacket(byteConverter);
            case 1018 :
            	return new DisableTimeSamplingResponsePacket(byteConverter);
            case 1019 :
            	return new EnableSharedLockTraceResponsePacket(byteConverter);
            case 1020 :
            	return new DisableSharedLockTraceResponsePacket(byteConverter);
            case 1021 :
            	return new EnableRollTraceResponsePacket(byteConverter);
            case 1022 :
            	return new DisableRollTraceResponsePacket(byteConverter);
            case 1023 :
            	return new EnableGcStatisticResponsePacket(byteConverter);
            case 1024 :
            	return new DisableGcStatisticResponsePacket(byteConverter);
            case 1025 :
            	return new EnableWaitNotifyTraceResponsePacket(byteConverter);
            case 1026 :
            	return new DisableWaitNotifyTraceResponsePacket(byteConverter);
            case 1027 :
            	return new EnableMonitorContentionTraceResponsePacket(byteConverter);
            case 1028 :
            	return new DisableMonitorContentionTraceResponsePacket(byteConverter);
            case 1029 :
            	return new SuspendVmResponsePacket(byteConverter);
            case 1030 :
            	return new ResumeVmResponsePacket(byteConverter);
            case 1031 :
            	return new EnableSharedGcStatisticResponsePacket(byteConverter);
            case 1032 :
            	return new DisableSharedGcStatisticResponsePacket(byteConverter);
            case 1033 :
            	return new EnableExceptionTraceResponsePacket(byteConverter);
            case 1034 :
            	return new DisableExceptionTraceResponsePacket(byteConverter);
            case 1035 :
            	return new EnableSharedClosureTraceResponsePacket(byteConverter);
            case 1036 :
            	return new DisableSharedClosureTraceResponsePacket(byteConverter);
            case 1200 :
            	return new IsSuspendingVmResponsePacket(byteConverter);
            case 1201 :
            	return new ClassStatisticDumpPacket(byteConverter);
            case 1202 :
            	return new GcStatisticDumpPacket(byteConverter);
            case 1203 :
            	return new DumpMethodStatisticResponsePacket(byteConverter);
            case 1204 :
            	return new SharedGcStatisticDumpPacket(byteConverter);
            case 1300 :
            	return new EnableProfilingResponsePacket(byteConverter);
            case 1301 :
            	return new DisableProfilingResponsePacket(byteConverter);
            case 1302 :
            	return new EnableObjectMovementTraceResponsePacket(byteConverter);
            case 1303 :
            	return new DisableObjectMovementTraceResponsePacket(byteConverter);
            default :
                // The payload is left unread; the next readBinaryPacket call replaces the
                // converter's data in any case.
                return new UnknownPacket(type, byteConverter.getSize());
        }
        // Reached only by the mapping cases, which break out of the switch instead of returning.
        return null;
    }
	
    /**
     * Close the underlying stream or file.
     */
    synchronized void close() throws IOException {
        // Drops the references to mapping data, session and read buffer after closing;
        // currentStream itself stays assigned.
        if (currentStream != null) {
            currentStream.close();
        }
        lastRefChain = null;
        mapInfo = null;
        session = null;
        data = null;
    }
    /**
     * Returns the concationation of two arrays.
     *
     * @param oldArray
     *            first part of the concationation.
     * @param newArray
     *            the array which holds the values for the second part of the
     *            concationation.
     * @param newArraySize
     *            the part of <code>newArray</code> which is copied.
     * @return A new array containing the <code>oldArray</code> and those
     *         elements of <code>newArray</code> which are between index 4
     *         and newArraySize.
     */
    private byte[] concatenateContinuedPackets(byte[] oldArray, byte[] newArray, int newArraySize) {
        // Joins a fragment onto the bytes gathered so far and drops the 4 header bytes of the new
        // fragment; for example 100 gathered bytes plus a 60-byte fragment give 100 + 60 - 4 = 156
        // bytes, with the first fragment's header kept at the front.
        int nrOfOldBytes = oldArray.length;
        int bytesToSkip = 4; // Skip the uint16 type and uint16 size header of the continuation packet.
        byte[] tmp = new byte[nrOfOldBytes + newArraySize - bytesToSkip];
        System.arraycopy(oldArray, 0, tmp, 0, nrOfOldBytes);
        System.arraycopy(newArray, bytesToSkip, tmp, nrOfOldBytes, newArraySize - bytesToSkip);
        return tmp;
    }
	/**
	 * Reads a big-endian unsigned 16-bit value into the two-byte buffer, and if the first read
	 * yields only one byte a second read fetches the other; bytes 0x02 and 0x39 give 2 * 256 + 57
	 * = 569. End of input becomes an EOFException, which readBinaryPacket turns into a null
	 * result.
	 */
	private int readUint16() throws IOException {
		int read = this.currentStream.read(buffer);
		if (read == 1) {
			read = this.currentStream.read(buffer, 1, 1);
		}
		if (read == -1) {
			throw new EOFException("End of file reached");	
		}
		return ((buffer[0] & 0xFF) << 8) + (buffer[1] & 0xFF);
	}
	/**
	 * Reads the next binary packet. The data can be read from the returned <code>ByteConverter</code>.
	 *
	 * @return The next binary packet, if there is any left, <code>null</code>,
	 *          if the end of the file is reached.
	 */
    private ByteConverter readBinaryPacket() throws IOException {
    	// Reads records until a complete one is available; fragments are buffered in
    	// continuedPackets and are never returned on their own.
    	int type;
    	int size;
        try {
            do {
                // The header is read into locals, not into data, so bytes 0 to 3 of data stay free
                // for the type to be written back afterwards.
                type = readUint16();
                size = readUint16();
                // The size counts the 4 header bytes, so any value below 4 cannot describe a
                // record and raises an IOException, which, unlike end of input, is passed on to
                // the caller.
                if (size < 4) {
                    throw new IOException("Invalid packet size " + size
                            + " for packet type " + type);
                }
                // The buffer only grows and never shrinks, so one large record keeps a large
                // buffer for the rest of the read.
                if (data == null || data.length < size) {
                    data = new byte[size];
                }
                // The payload is placed after the header slot; the inner loop repeats because read
                // may return fewer bytes than asked, and a size of exactly 4 reads nothing.
                int off = 4;
                int toRead = size-4;
                do {
                    int read = this.currentStream.read(data, off, toRead);
                    // End of input in the middle of a record drops the partial record and ends
                    // reading with a null result.
                    if (read < 0) {
                        throw new EOFException("End of file reached");
                    }
                    off += read;
                    toRead -= read;
                } while (toRead > 0);
                // Fragments carry the continuation bit, and their base type is the type minus
                // 0x8000.
                if ((type & continuedPacketBit) == continuedPacketBit) {
                    // found fragment part of a larger packet.
                    boolean foundOldPacket = false;
                    Iterator<ProfilingReader.ContinuedPacket> it = continuedPackets.iterator();
                    while(it.hasNext()) {
                        ContinuedPacket entry = it.next();
                        // Only the first open entry with the same base type receives the fragment.
                        if (entry.continuedType == (type - continuedPacketBit)) {
                            // found partial packet for accumulation
                            entry.continuedData = concatenateContinuedPackets(entry.continuedData, data, size);
                            foundOldPacket = true;
                            break;
                        }
                    }
                    if (!foundOldPacket) {
                        // found first partial packet of a continued packet
                        byte[] newData = new byte[size];
                        System.arraycopy(data, 0, newData, 0, size);
                        ContinuedPacket newEntry = new ContinuedPacket(newData, type - continuedPacketBit);
                        continuedPackets.add(newEntry);
                    }
                } else {
                    // complete packet; if it ends a partial packet, put together entire packet
                    Iterator<ProfilingReader.ContinuedPacket> it = continuedPackets.iterator();
                    while(it.hasNext()) {
                        ContinuedPacket entry = it.next();
                        if (entry.continuedType == type) {
                            // A plain record that matches an open entry is the last fragment: the
                            // joined bytes replace data and size, so a 100-byte first fragment, a
                            // 60-byte middle one and a 30-byte last one give 100 + 56 + 26 = 182
                            // bytes. A plain record with no open entry passes through unchanged.
                            data = concatenateContinuedPackets(entry.continuedData, data, size);
                            size = data.length;
                            //Remove the packet from the cont packet list.
                            it.remove();
                            break;
                        }
                    }
                }
            } while ((type & continuedPacketBit) == continuedPacketBit);
        } catch(EOFException ex) {
            // End of input in a header or a payload ends the stream with null, and any open
            // fragments are left unjoined.
            return null;
        }
    	// Writes the type back into the first two bytes so that the converter's first uint16 is
    	// the type nextPacket reads; this replaces whatever the header slot held, including bytes
    	// copied with a first fragment.
    	data[0] = (byte) (type >>> 8);
    	data[1] = (byte) (type & 0xFF);
		// The size is passed separately because data may be longer than the current record.
		this.byteConverter.setData(data, size);
		return this.byteConverter;
    }
    /**
     * Returns the number of tracked packets with the given type.
     * 
     * @param type The type of the packets for which the number of occurrences
     * is returned.
     * @return The number of packets read with the given type.
     */
    long getPacketCount(int type) {
        // Types outside the counted range, including negative ones, report 0.
        if (type >= 0 && type < packetCounts.length) {
            return packetCounts[type];
        }
        return 0;
    }
    /**
     * Returns the sum of the lengths of tracked packets with the given type.
     * 
     * @param type The type of the packets for which the size is returned.
     * @return The summed length of packets read with the given type.
     */
    long getPacketLengths(int type) {
        // The bound check uses packetCounts, which has the same length as packetLengths.
        if (type >= 0 && type < packetCounts.length) {
            return packetLengths[type];
        }
        return 0;
    }
    /**
     * Scans the public fields of ProfilingPacket whose names start with TYPE_ and keeps the
     * largest int value; a field whose read raises IllegalArgumentException or
     * IllegalAccessException counts as 0, and with no matching field the result is 0, which gives
     * one-element counter arrays.
     */
    private static int getMaxPacketTypeIndex() {
        Field f[] = ProfilingPacket.class.getFields();
        int max = 0;
        int t;
        for (int i = 0; i < f.length; i++) {
            if (f[i].getName().startsWith("TYPE_")) {
                t = 0;
                try {
                    t = f[i].getInt(null);
                }
                catch (IllegalArgumentException e) {
                }
                catch (IllegalAccessException e) {
                }
                max = Math.max(max, t);
            }
        }
        return max;
    }
}
