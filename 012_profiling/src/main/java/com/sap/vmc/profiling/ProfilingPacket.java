package com.sap.vmc.profiling;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * A profiling packet is the basic container to exchange profiling data between
 * the agent and the consumer. A profiling packet has a type, which can be used
 * for easy determining its content.
 * 
 */
public abstract class ProfilingPacket extends ProfilingObject implements Serializable {

	/**
	 * Identifies the profiling packet as a class id mapping packet.
	 */
	public final static int TYPE_CLASS_ID_MAPPING = 400;

	/**
	 * Identifies the profiling packet as a class loader id mapping packet.
	 */
	public final static int TYPE_CLASS_LOADER_ID_MAPPING = 401;

	/**
	 * Identifies the profiling packet as a method id mapping packet.
	 */
	public final static int TYPE_METHOD_ID_MAPPING = 402;

	/**
	 * Identifies the profiling packet as a stack trace id mapping packet.
	 */
	public final static int TYPE_STACKTRACE_ID_MAPPING = 404;

	/**
	 * Identifies the profiling packet as a shared closure id mapping packet.
	 */
	public final static int TYPE_SHARED_CLOSURE_ID_MAPPING = 405;

	/**
	 * Identifies the profiling packet as a stack id reset mapping packet.
	 */
	public final static int TYPE_STACKID_RESET_MAPPING = 406;

	/**
	 * Identifies the profiling packet as a array class id mapping packet.
	 */
	public final static int TYPE_ARRAY_CLASS_ID_MAPPING = 407;

	/**
	 * Identifies the profiling packet as a system information id mapping packet
	 * id.
	 */
	public final static int TYPE_SYSTEM_INFO_MAPPING = 408;

	/**
	 * Identifies the profiling packet as the first defined event type.
	 */
	public final static int TYPE_FIRST_EVENT = 500;

	/**
	 * Identifies the profiling packet as an internal event.
	 */
	public final static int TYPE_INTERNAL_EVENT = 500;

	/**
	 * Identifies the profiling packet as a shared lock enter event.
	 */
	public final static int TYPE_SHAREDLOCK_ENTER_EVENT = 550;

	/**
	 * Identifies the profiling packet as a shared lock entered event.
	 */
	public final static int TYPE_SHAREDLOCK_ENTERED_EVENT = 551;

	/**
	 * Identifies the profiling packet as a shared lock timeout event.
	 */
	public final static int TYPE_SHAREDLOCK_TIME_OUT_EVENT = 552;

	/**
	 * Identifies the profiling packet as a shared lock leave event.
	 */
	public final static int TYPE_SHAREDLOCK_LEAVE_EVENT = 553;

	/**
	 * Identifies the profiling packet as a thread start event.
	 */
	public final static int TYPE_THREAD_START_EVENT = 554;

	/**
	 * Identifies the profiling packet as a thread name changed event.
	 */
	public final static int TYPE_THREAD_NAME_CHANGED_EVENT = 555;

	/**
	 * Identifies the profiling packet as a thread user changed event.
	 */
	public final static int TYPE_THREAD_USER_CHANGED_EVENT = 556;

	/**
	 * Identifies the profiling packet as a thread session changed event.
	 */
	public final static int TYPE_THREAD_SESSION_CHANGED_EVENT = 557;

	/**
	 * Identifies the profiling packet as a thread request id changed event.
	 */
	public final static int TYPE_THREAD_REQUESTID_CHANGED_EVENT = 558;

	/**
	 * Identifies the profiling packet as a thread application changed event.
	 */
	public final static int TYPE_THREAD_APPLICATION_CHANGED_EVENT = 559;

	/**
	 * Identifies the profiling packet as a thread component changed event.
	 */
	public final static int TYPE_THREAD_COMPONENT_CHANGED_EVENT = 560;

	/**
	 * Identifies the profiling packet as a thread client changed event.
	 */
	public final static int TYPE_THREAD_CLIENT_CHANGED_EVENT = 561;

	/**
	 * Identifies the profiling packet as a thread stop event.
	 */
	public final static int TYPE_THREAD_STOP_EVENT = 562;

	/**
	 * Identifies the profiling packet as an object allocation event.
	 */
	public final static int TYPE_OBJECT_ALLOCATION_EVENT = 563;

	/**
	 * Identifies the profiling packet as an object death event.
	 */
	public final static int TYPE_OBJECT_DEATH_EVENT = 564;

	/**
	 * Identifies the profiling packet as a roll in event.
	 */
	public final static int TYPE_ROLL_IN_EVENT = 565;

	/**
	 * Identifies the profiling packet as a roll out event.
	 */
	public final static int TYPE_ROLL_OUT_EVENT = 566;

	/**
	 * Identifies the profiling packet as a reference trace started event.
	 */
	public final static int TYPE_REF_TRACE_STARTED_EVENT = 567;

	/**
	 * Identifies the profiling packet as a reference trace ended event.
	 */
	public final static int TYPE_REF_TRACE_ENDED_EVENT = 568;

	/**
	 * Identifies the profiling packet as a reference chain event.
	 */
	public final static int TYPE_REF_CHAIN_EVENT = 569;

	/**
	 * Identifies the profiling packet as a class statistic event.
	 */
	public final static int TYPE_CLASS_STATISTIC_EVENT = 570;

	/**
	 * Identifies the profiling packet as a time stack sample event.
	 */
	public final static int TYPE_TIME_STACK_SAMPLE_EVENT = 571;

	/**
	 * Identifies the profiling packet as a buffer dump event.
	 */
	public final static int TYPE_BUFFER_DUMP_EVENT = 572;

	/**
	 * Identifies the profiling packet as a profiling start event.
	 */
	public final static int TYPE_PROFILING_START_EVENT = 573;

	/**
	 * Identifies the profiling packet as a method enter event.
	 */
	public final static int TYPE_METHOD_ENTER_EVENT = 574;

	/**
	 * Identifies the profiling packet as a method leave event.
	 */
	public final static int TYPE_METHOD_LEAVE_EVENT = 575;

	/**
	 * Identifies the profiling packet as a method statistic event.
	 */
	public final static int TYPE_METHOD_STATISTIC_EVENT = 576;

	/**
	 * Identifies the profiling packet as a garbage collection statistic event.
	 */
	public final static int TYPE_GC_STATISTIC_EVENT = 577;

	/**
	 * Identifies the profiling packet as a method enter from local buffer
	 * event.
	 */
	public final static int TYPE_METHOD_ENTER_FROM_LOCAL_EVENT = 578;

	/**
	 * Identifies the profiling packet as a method leave from local buffer
	 * event.
	 */
	public final static int TYPE_METHOD_LEAVE_FROM_LOCAL_EVENT = 579;

	/**
	 * Identifies the profiling packet as a object wait enter event.
	 */
	public final static int TYPE_OBJECT_WAIT_ENTER_EVENT = 580;

	/**
	 * Identifies the profiling packet as a object wait leave event.
	 */
	public final static int TYPE_OBJECT_WAIT_LEAVE_EVENT = 581;

	/**
	 * Identifies the profiling packet as a object notify event.
	 */
	public final static int TYPE_OBJECT_NOTIFY_EVENT = 582;

	/**
	 * Identifies the profiling packet as a monitor contended enter event.
	 */
	public final static int TYPE_MON_CONTENDED_ENTER_EVENT = 583;

	/**
	 * Identifies the profiling packet as a monitor contended entered event.
	 */
	public final static int TYPE_MON_CONTENDED_ENTERED_EVENT = 584;

	/**
	 * Identifies the profiling packet as a monitor contended leave event.
	 */
	public final static int TYPE_MON_CONTENDED_LEAVE_EVENT = 585;

	/**
	 * Identifies the profiling packet as a object move into class event.
	 */
	public final static int TYPE_OBJECT_MOVE_INTO_CLASS_EVENT = 586;

	/**
	 * Identifies the profiling packet as a object move into instance event.
	 */
	public final static int TYPE_OBJECT_MOVE_INTO_INSTANCE_EVENT = 587;

	/**
	 * Identifies the profiling packet as a object move into array event.
	 */
	public final static int TYPE_OBJECT_MOVE_INTO_ARRAY_EVENT = 588;

	/**
	 * Identifies the profiling packet as a shared garbage collection statistic
	 * event.
	 */
	public final static int TYPE_SHARED_GC_STATISTIC_EVENT = 589;

	/**
	 * Identifies the profiling packet as an exception throw event.
	 */
	public final static int TYPE_EXCEPTION_THROW_EVENT = 590;

	/**
	 * Identifies the profiling packet as an exception catch event.
	 */
	public final static int TYPE_EXCEPTION_CATCH_EVENT = 591;

	/**
	 * Identifies the profiling packet as an exception finally event.
	 */
	public final static int TYPE_EXCEPTION_FINALLY_EVENT = 592;

	/**
	 * Identifies the profiling packet as an exception clear from JNI event.
	 */
	public final static int TYPE_EXCEPTION_CLEAR_JNI_EVENT = 593;

	/**
	 * Identifies the profiling packet as a closure create event.
	 */
	public final static int TYPE_SHARED_CLOSURE_CREATE_EVENT = 594;

	/**
	 * Identifies the profiling packet as a closure copy event.
	 */
	public final static int TYPE_SHARED_CLOSURE_COPY_EVENT = 595;

	/**
	 * Identifies the profiling packet as a closure map event.
	 */
	public final static int TYPE_SHARED_CLOSURE_MAP_EVENT = 596;

	/**
	 * Identifies the profiling packet as a closure delete event.
	 */
	public final static int TYPE_SHARED_CLOSURE_DELETE_EVENT = 597;

	/**
	 * Identifies the profiling packet as the last defined event type.
	 */
	public final static int TYPE_LAST_EVENT = 600;

	/**
	 * Identifies the profiling packet as a flush response.
	 */
	public final static int TYPE_FLUSH_RESPONSE = 1000;

	/**
	 * Identifies the profiling packet as an set map buffer size response.
	 */
	public final static int TYPE_SET_MAP_BUFFER_SIZE_RESPONSE = 1001;

	/**
	 * Identifies the profiling packet as an set event buffer size response.
	 */
	public final static int TYPE_SET_EVENT_BUFFER_SIZE_RESPONSE = 1002;

	/**
	 * Identifies the profiling packet as an set stack trace mapping size
	 * response.
	 */
	public final static int TYPE_SET_STACK_TRC_MAPPING_SIZE_RESPONSE = 1003;

	/**
	 * Identifies the profiling packet as an set compression level response.
	 */
	public final static int TYPE_SET_COMPRESSION_LEVEL_RESPONSE = 1004;

	/**
	 * Identifies the profiling packet as an enable class statistic tracing
	 * response.
	 */
	public final static int TYPE_ENABLE_CLASS_STAT_TRACE_RESPONSE = 1005;

	/**
	 * Identifies the profiling packet as an disable class statistic tracing
	 * response.
	 */
	public final static int TYPE_DISABLE_CLASS_STAT_TRACE_RESPONSE = 1006;

	/**
	 * Identifies the profiling packet as an enable allocation tracing response.
	 */
	public final static int TYPE_ENABLE_ALLOC_TRACE_RESPONSE = 1007;

	/**
	 * Identifies the profiling packet as an disable allocation tracing
	 * response.
	 */
	public final static int TYPE_DISABLE_ALLOC_TRACE_RESPONSE = 1008;

	/**
	 * Identifies the profiling packet as an enable object death tracing response.
	 */
	public final static int TYPE_ENABLE_OBJECT_DEATH_TRACE_RESPONSE = 1009;

	/**
	 * Identifies the profiling packet as an disable object death tracing response.
	 */
	public final static int TYPE_DISABLE_OBJECT_DEATH_TRACE_RESPONSE = 1010;

	/**
	 * Identifies the profiling packet as an enable reference tracing response.
	 */
	public final static int TYPE_ENABLE_REF_TRACE_RESPONSE = 1011;

	/**
	 * Identifies the profiling packet as an disable reference tracing response.
	 */
	public final static int TYPE_DISABLE_REF_TRACE_RESPONSE = 1012;

	/**
	 * Identifies the profiling packet as an enable method tracing response.
	 */
	public final static int TYPE_ENABLE_METHOD_TRACE_RESPONSE = 1013;

	/**
	 * Identifies the profiling packet as an disable method tracing response.
	 */
	public final static int TYPE_DISABLE_METHOD_TRACE_RESPONSE = 1014;

	/**
	 * Identifies the profiling packet as an enable method statistical tracing
	 * response.
	 */
	public final static int TYPE_ENABLE_METHOD_STAT_RESPONSE = 1015;

	/**
	 * Identifies the profiling packet as an disable method statistical tracing
	 * response.
	 */
	public final static int TYPE_DISABLE_METHOD_STAT_RESPONSE = 1016;

	/**
	 * Identifies the profiling packet as an enable time sampling response.
	 */
	public final static int TYPE_ENABLE_TIME_SAMPLING_RESPONSE = 1017;

	/**
	 * Identifies the profiling packet as an disable time sampling response.
	 */
	public final static int TYPE_DISABLE_TIME_SAMPLING_RESPONSE = 1018;

	/**
	 * Identifies the profiling packet as an enable shared lock tracing
	 * response.
	 */
	public final static int TYPE_ENABLE_SHARED_LOCK_TRACE_RESPONSE = 1019;

	/**
	 * Identifies the profiling packet as an disable shared lock tracing
	 * response.
	 */
	public final static int TYPE_DISABLE_SHARED_LOCK_TRACE_RESPONSE = 1020;

	/**
	 * Identifies the profiling packet as an enable roll tracing response.
	 */
	public final static int TYPE_ENABLE_ROLL_TRACE_RESPONSE = 1021;

	/**
	 * Identifies the profiling packet as an disable roll tracing response.
	 */
	public final static int TYPE_DISABLE_ROLL_TRACE_RESPONSE = 1022;

	/**
	 * Identifies the profiling packet as an enable garbage collection
	 * statistical response.
	 */
	public final static int TYPE_ENABLE_GC_STATISTIC_RESPONSE = 1023;

	/**
	 * Identifies the profiling packet as an disable garbage collection
	 * statistical response.
	 */
	public final static int TYPE_DISABLE_GC_STATISTIC_RESPONSE = 1024;

	/**
	 * Identifies the profiling packet as an enable object wait/ notify tracing
	 * response.
	 */
	public final static int TYPE_ENABLE_WAIT_NOTIFY_TRACE_RESPONSE = 1025;

	/**
	 * Identifies the profiling packet as an disable object wait/ notify tracing
	 * response.
	 */
	public final static int TYPE_DISABLE_WAIT_NOTIFY_TRACE_RESPONSE = 1026;

	/**
	 * Identifies the profiling packet as an enable monitor contention tracing
	 * response.
	 */
	public final static int TYPE_ENABLE_MON_CONTENTION_TRACE_RESPONSE = 1027;

	/**
	 * Identifies the profiling packet as an disable monitor contention tracing
	 * response.
	 */
	public final static int TYPE_DISABLE_MON_CONTENTION_TRACE_RESPONSE = 1028;

	/**
	 * Identifies the profiling packet as an suspend VM response.
	 */
	public final static int TYPE_SUSPEND_VM_RESPONSE = 1029;

	/**
	 * Identifies the profiling packet as an resume VM response.
	 */
	public final static int TYPE_RESUME_VM_RESPONSE = 1030;

	/**
	 * Identifies the profiling packet as an enable shared garbage collection
	 * statistical response.
	 */
	public final static int TYPE_ENABLE_SHARED_GC_STATISTIC_RESPONSE = 1031;

	/**
	 * Identifies the profiling packet as an disable shared garbage collection
	 * statistical response.
	 */
	public final static int TYPE_DISABLE_SHARED_GC_STATISTIC_RESPONSE = 1032;

	/**
	 * Identifies the profiling packet as an enable exception tracing response.
	 */
	public final static int TYPE_ENABLE_EXCEPTION_TRACE_RESPONSE = 1033;

	/**
	 * Identifies the profiling packet as an disable exception tracing response.
	 */
	public final static int TYPE_DISABLE_EXCEPTION_TRACE_RESPONSE = 1034;

	/**
	 * Identifies the profiling packet as an enable shared closure tracing
	 * response.
	 */
	public final static int TYPE_ENABLE_SHARED_CLOSURE_TRACE_RESPONSE = 1035;

	/**
	 * Identifies the profiling packet as an disable shared closure tracing
	 * response.
	 */
	public final static int TYPE_DISABLE_SHARED_CLOSURE_TRACE_RESPONSE = 1036;

	/**
	 * Identifies the profiling packet as an is suspending VM response.
	 */
	public final static int TYPE_IS_SUSPENDING_VM_RESPONSE = 1200;

	/**
	 * Identifies the profiling packet as an class statistic dump response.
	 */
	public final static int TYPE_CLASS_STATISTIC_DUMP_RESPONSE = 1201;

	/**
	 * Identifies the profiling packet as an GC statistic dump response.
	 */
	public final static int TYPE_GC_STATISTIC_DUMP_RESPONSE = 1202;

	/**
	 * Identifies the profiling packet as an method statistic dump response.
	 */
	public final static int TYPE_METHOD_STATISTIC_DUMP_RESPONSE = 1203;

	/**
	 * Identifies the profiling packet as an shared GC statistic dump response.
	 */
	public final static int TYPE_SHARED_GC_STATISTIC_DUMP_RESPONSE = 1204;

	/**
	 * Identifies the profiling packet as an enable profiling response.
	 */
	public final static int TYPE_ENABLE_PROFILING_RESPONSE = 1300;

	/**
	 * Identifies the profiling packet as an disable profiling response.
	 */
	public final static int TYPE_DISABLE_PROFILING_RESPONSE = 1301;

	/**
	 * Identifies the profiling packet as an enable object movement tracing
	 * response.
	 */
	public final static int TYPE_ENABLE_OBJECT_MOVEMENT_TRACE_RESPONSE = 1302;

	/**
	 * Identifies the profiling packet as an disable object movement tracing
	 * response.
	 */
	public final static int TYPE_DISABLE_OBJECT_MOVEMENT_TRACE_RESPONSE = 1303;

	/**
	 * Returns the type of this packet.
	 * 
	 * @return the packet type, one of the TYPE_ constants
	 */
	public abstract int getType();

	/**
	 * Subclasses must supply their own print; the attribute-based default from ProfilingObject is
	 * not inherited here.
	 */
	@Override
	public abstract void print(PrintStream stream);

	/**
	 * Unlike ProfilingObject.toString, this returns the builder content as is, even when it is
	 * empty.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		toStringBuilder(sb);
		return sb.toString();
	}

	/**
	 * The default adds nothing; subclasses append their own fields.
	 */
	public void toStringBuilder(StringBuilder sb) {
	}
}
