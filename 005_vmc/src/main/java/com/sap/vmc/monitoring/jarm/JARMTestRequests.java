/*
 * Serves as an RFC handler that reads the integer REQ_TYPE import parameter and runs one test
 * scenario per call. The scenarios are JARM request monitoring with simple, nested, maximum-length
 * and multi-threaded component structures, a JARM configuration setup, and reads, writes and
 * clearing of global and local session data. The configuration scenario (type 0) registers
 * component descriptions and the Props condenser for second_Cp, and the nested scenario feeds that
 * condenser SingleProps objects. Session scenarios share data across calls through fixed attribute
 * names, so reads of BigData and NotShareableData see only what earlier writes stored.
 */
package com.sap.vmc.monitoring.jarm;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.internal.time.PerfTimes;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.jarm.ConfMonitor;
import com.sap.vmc.monitor.jarm.ICompProperties;
import com.sap.vmc.monitor.jarm.IMonitor;
import com.sap.vmc.monitor.jarm.MonitorException;
import com.sap.vmc.monitor.jarm.TaskMonitor;
import com.sap.vmc.session.SessionData;

import java.io.Serializable;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Properties;

/**
 * RFC handler that performs JARM monitoring and session data test requests
 * selected by the REQ_TYPE import parameter.
 */
public class JARMTestRequests implements Handler {

	/**
	 * JARM scenario codes; JARM_MULTI_TH takes 10 because 4 to 9 are used by the session codes
	 * below.
	 */
	private static final int JARM_INIT = 0;
	private static final int JARM_SIMPLE = 1;
	private static final int JARM_NESTED = 2;
	private static final int JARM_LONGSOM = 3;
	private static final int JARM_MULTI_TH = 10;
	
	/**
	 * Session data scenario codes; together with the JARM codes they cover 0 through 10 without
	 * gaps.
	 */
	private static final int SESS_SINGLE = 4;
	private static final int SESS_DATA_NOT_SHAREABLE = 5;
	private static final int SESS_CLEAR_ALL_DATA = 6;
	private static final int SESS_READ_G_DATA = 7;
	private static final int SESS_READ_L_DATA = 8;
	private static final int SESS_WRITE_NO_SERIALIZABLE = 9;
	
	/**
	 * Set in init and used only in log messages, so it is null until init runs.
	 */
	private String fctModuleName;
	private static final Location LOC = Location.getLocation(JARMTestRequests.class);
	
	/**
	 * Builds and logs the message only when level 300 is enabled for LOC.
	 */
	public void init(HandlerContext context) throws HandlerAbortException {
		
		fctModuleName = context.getFunctionModuleName();
		
		if (LOC.beLogged(300)) {
			LOC.infoT("Initialized FM <" + fctModuleName + '>');
		}
	}

	public void destroy() { 
		
		if (LOC.beLogged(300)) {
			LOC.infoT("Handler for FM <" + fctModuleName + "> destroyed!");
		}
	}

	/**
	 * The method handles the function call and performs the appropriate monitor requests concerning the
	 * RFC function parameters. 
	 * 
	 * @param functionCall
	 * @throws AbapException
	 */
	public void handleRequest(Call functionCall) throws AbapException {
		
		JCoFunction function = functionCall.getCallDescription();
		JCoParameterList imports = function.getImportParameterList();
		int reqType = imports.getInt("REQ_TYPE");
		
		// Each code from 0 to 10 maps to exactly one scenario, so the default branch only sees
		// negative numbers or numbers above 10.
		switch (reqType) {
			case JARM_INIT:
				initJARMConfig();				
				break;
			case JARM_SIMPLE:
				performSimpleReq();
				break;
			case JARM_NESTED:
				performNestedReq();
				break;
			case JARM_LONGSOM : 
				performLongsomeReq();
				break;
			case SESS_SINGLE:
				performSingleSession(functionCall);
				break;
			case SESS_DATA_NOT_SHAREABLE:
				performNotShareableDataStorage(functionCall);
				break;
			case SESS_CLEAR_ALL_DATA:
				performClearAllSessionData(functionCall);
				break;
			case SESS_READ_G_DATA:
				performSessionDataRead(true, functionCall);
				break;
			case SESS_READ_L_DATA:
				performSessionDataRead(false, functionCall);
				break;
			case SESS_WRITE_NO_SERIALIZABLE : 
				performNotSerializableSessionDataWrite(functionCall);
				break;
			case JARM_MULTI_TH : 
				performMultiThreadedRequest();
				break;
			default : 
				// Negative codes are ignored; a code such as 4096 allocates a 4096-byte array and
				// stores it as BigData in the global session data.
				if (reqType > 4) {
					createDataSession(reqType, functionCall);
				}
		}
	}
	
	/**
	 * Opens a main request and component, then runs three threads that each open and close their
	 * own request with one component. The joins make all three sub-requests finish before the main
	 * component and request are ended, so the main request spans them. An InterruptedException
	 * from join, or any other exception, is printed to System.out and the main request is not
	 * ended.
	 */
	private void performMultiThreadedRequest() {
		try {
			IMonitor monMain = TaskMonitor.getRequestMonitor("usr_th", "req_th");
			monMain.startComponent("comp_main_th");
		
			// ------ THREAD 1 --------- //
			Thread th1 = new Thread("Thread_1") {
				public void run() {
					IMonitor mon = TaskMonitor.getRequestMonitor("usr_th_1", "req_th1");
					mon.startComponent("comp_th_1");
					mon.endComponent("comp_th_1");
					mon.endRequest("req_th1"); 
				}
			};
			th1.start();
		
			// ------ THREAD 2 --------- //
			Thread th2 = new Thread("Thread_2") {
				public void run() {
					IMonitor mon = TaskMonitor.getRequestMonitor("usr_th_2", "req_th2");
					mon.startComponent("comp_th_2");
					mon.endComponent("comp_th_2");
					mon.endRequest("req_th2"); 
				}
			};
			th2.start();
		
			// ------ THREAD 3 --------- //
			Thread th3 = new Thread("Thread_3") {
				public void run() {
					IMonitor mon = TaskMonitor.getRequestMonitor("usr_th_3", "req_th3");
					mon.startComponent("comp_th_3");
					mon.endComponent("comp_th_3");
					mon.endRequest("req_th3"); 
				}
			};
			th3.start();
		
			th1.join();
			th2.join();
			th3.join();
		
			monMain.endComponent("comp_main_th");
			monMain.endRequest("req_th");

		} catch (Exception exp) {
			exp.printStackTrace(System.out);
		}
	}
	
	/**
	 * Runs one component that sleeps 15 ms and allocates 1024 bytes; the action text is recorded
	 * before the sleep so it describes the delay that follows.
	 */
	private void performSimpleReq() {
		
		IMonitor  mon = TaskMonitor.getRequestMonitor("testuser_simple", "SimpleTestRequ");
		mon.setDescription("Contains only one component with 1KB outbound data.");
		
		mon.startComponent("Comp_of_SimplTestReq");
		try {
			mon.compAction("Comp_of_SimplTestReq", "sleep 15 ms");
			Thread.sleep(15);
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] mem_alloc = new byte[1024];
		mon.endComponent("Comp_of_SimplTestReq");
		// Ends the request with 1024, the same size as the array allocated above and the 1KB named
		// in the description.
		mon.endRequest("SimpleTestRequ", 1024);
	}
	
	/**
	 * Records three kinds of components in order: a timed one, one whose end carries a SingleProps
	 * object, and a five-deep nest that mixes the default level with explicit levels 1 and 2.
	 */
	private void performNestedReq() {
		
		IMonitor  mon = TaskMonitor.getRequestMonitor("testuser_complex", "ComplexTestRequ");
		mon.setDescription("Contains nested structure of components with different component levels in its depth");
		
		// Component without any further settings
		mon.startComponent("first_Cp");
		mon.compAction("first_Cp", "sleep 50 ms");
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The 43 matches the 43-byte outbound figure in the description that initJARMConfig
		// registers for first_Cp.
		mon.endComponent("first_Cp", 43);
		
		// Component's outbound data defined by Properties instance
		mon.startComponent("second_Cp");
		// simulate performance intensive action
		for (int i=0; i< 9999; i++) {
			Math.sqrt(9.789789123454566e14);
		}
		byte[] arr = new byte[1024];
		// The Props condenser that initJARMConfig registers for second_Cp casts and accumulates
		// this SingleProps object, whose buffer is 50.
		mon.endComponent("second_Cp", new SingleProps());
		
		// Component has certain component level to define it's in a nested structure
		mon.startComponent("nested_Cp (0)");
		mon.startComponent("nested_Cp (1)");
		mon.startComponent("nested_Cp (2)");
		// The innermost two components pass explicit levels 1 and 2, while the outer three use the
		// overload without a level.
		mon.startComponent(1, "nested_Cp (3)");
		mon.startComponent(2, "nested_Cp (4)");
		// Ends mirror the starts in reverse order, and the level-tagged components close with the
		// same level they opened with.
		mon.endComponent(2, "nested_Cp (4)");
		mon.endComponent(1, "nested_Cp (3)");
		mon.endComponent("nested_Cp (2)");
		mon.endComponent("nested_Cp (1)");
		mon.endComponent("nested_Cp (0)");
		
		mon.endRequest("ComplexTestRequ");
	}
	
	/**
	 * Opens and closes one component named longsome_Cp per loop pass, as many times as
	 * jarm/maxreqcomplow allows, each with its own numbered action text.
	 */
	private void performLongsomeReq() {
		
		IMonitor  mon = TaskMonitor.getRequestMonitor("testuser_longesome", "LongsomeTestRequ");
		mon.setDescription("Contains the maximal possible amount of components defined int the \"jarm/maxreqcomplow\" property.");
		
		// The property must hold a decimal integer; initJARMConfig sets it to 2500, which gives
		// 2500 components. If it is absent, getProperty returns null and parseInt throws
		// NumberFormatException before any component starts.
		int max = Integer.parseInt(ConfMonitor.getProperties().getProperty("jarm/maxreqcomplow"));
		for (int j = 0; j < max; j++) {
			mon.startComponent("longsome_Cp");
			// simulate performance intensive action
			for (int i=0; i< 100; i++) {
				Math.sqrt(1.2345678901212346e11 + i);
			}
			mon.compAction("longsome_Cp", "longsome_Cp call -->" + j);
			mon.endComponent("longsome_Cp");
		}
		mon.endRequest("LongsomeTestRequ");
	}
	
	/**
	 * Builds the whole JARM configuration in a fresh Properties object and hands it to ConfMonitor
	 * in one call, then registers component descriptions and the Props handler used by the nested
	 * scenario.
	 */
	private void initJARMConfig() {	
		Properties config = new Properties();
		config.setProperty("jarm/switch", "on");
		config.setProperty("jarm/tracemode/switch", "on");
		config.setProperty("jarm/instrumentation/check", "on");
		config.setProperty("jarm/comp/properties/set/switch", "on");
		config.setProperty("jarm/comp/properties/get/switch", "on");
		config.setProperty("jarm/jts/vmoverview", "on");
		config.setProperty("jarm/jts/condensing/overview", "off");
		config.setProperty("jarm/comp/trace/level", "2");
		config.setProperty("jarm/log/level", "2");
		config.setProperty("jarm/comp/level", "2");
		config.setProperty("jarm/maxreqcomplow", "2500");
		config.setProperty("arm/maxreqcomphigh", "2600");
		config.setProperty("jarm/jts/condensing/memsize", "10");
		try {
			// A MonitorException is only logged; the descriptions and Props below are still
			// registered.
			ConfMonitor.setProperties(config);
		
		} catch (MonitorException e) {
			LOC.errorT("JARM config coldn't be set !!!");
		}
		
		// Descriptions of components
		ConfMonitor.setCompDescription("Comp_of_SimplTestReq", "The single component of \"SimpleTestRequ\" request with 15ms delay and 32Kb memmory allocation.");
		ConfMonitor.setCompDescription("first_Cp", "First component of \"ComplexTestRequcomplex\" request containing 50ms delay and 43Byte outbound data");
		ConfMonitor.setCompDescription("second_Cp", "Second component of \"ComplexTestRequcomplex\" request containing specific properties, " +
														"Math.sqrt operation which is called several times in a row and finally 32Kb memory allocation.");
		ConfMonitor.setCompDescription("nested_Cp (0)", "Third component of \"ComplexTestRequcomplex\" request containing nested hierarchy of several "
														+ "components with different component level.");
		// Registers the condenser that interprets the SingleProps object passed when second_Cp
		// ends in performNestedReq.
		ConfMonitor.setCompProps("second_Cp", new Props());
	}
	
	/**
	 * Connects outward through the JCo destination TEST_VMC_SESSIONS, prints its connection data,
	 * and executes SVMCRT_SAT_GET_ALL_CORRELATORS there. Any Throwable, including a missing
	 * destination or function, is reduced to its message on System.out.
	 */
	private void performSingleSession(Call functionCall) {
		
		try {
			JCoDestination dest =  JCoDestinationManager.getDestination("TEST_VMC_SESSIONS");
			System.out.println("\n\n *********************************");
			System.out.println(" *  " + dest.getDestinationName());
			System.out.println(" *  " +dest.getApplicationServerHost());
			System.out.println(" *  " +dest.getClient());
			System.out.println(" *  " +dest.getUser());
			System.out.println(" *  " +dest.getAliasUser());
			System.out.println(" *  ");
			System.out.println(" *  SVMCRT_SAT_GET_ALL_CORRELATORS");
			System.out.println(" *********************************\n\n");
			
			JCoFunction func = dest.getRepository().getFunction("SVMCRT_SAT_GET_ALL_CORRELATORS");
			func.execute(dest);
			
		} catch (Throwable e) {
			System.out.println(e.getMessage());
		}		
	}
	
	private void createDataSession(int size, Call functionCall) {
		
		SessionData data = functionCall.getGlobalSessionData();
		// The request code itself becomes the array length, so the stored attribute grows with the
		// code sent.
		byte[] dataBuffer = new byte[size];
		data.setAttribute("BigData", dataBuffer);
	}
	
	/**
	 * Stores an object whose class does not implement Serializable in the local session data under
	 * NOT_SERIALIZABLE.
	 */
	private void performNotSerializableSessionDataWrite(Call functionCall) {
		
		functionCall.getLocalSessionData().setAttribute("NOT_SERIALIZABLE", new NotSerializableData());
	}
	
	/**
	 * Holds one int field and does not implement Serializable; the write scenario stores an
	 * instance of it.
	 */
	private static class NotSerializableData {
		
		public int value = 1234;
	}
	
	/**
	 * Condenses the per-call SingleProps data of a component into a CondensedProps running total
	 * and turns both forms into Properties for output. The casts require single data to be
	 * SingleProps and condensed data to be CondensedProps; other types throw ClassCastException.
	 */
	private static class Props implements ICompProperties {
		private static final long serialVersionUID = 3115617831819380880L;
		
		public Serializable condenseData(Serializable dataSingle, Serializable dataCondensed) {
			
			// The first call receives null and starts the total from one value: buffer 50 gives
			// acc 50, avg 50, steps 1.
			if (dataCondensed == null) {
				dataCondensed = new CondensedProps(((SingleProps) dataSingle).buffer);
				
			} else {
				// Later calls add one value and recompute the average with integer division: a
				// second 50 gives steps 2, acc 100, avg 50.
				CondensedProps cndData = (CondensedProps) dataCondensed;
				cndData.steps++;
				cndData.accBuffer += ((SingleProps) dataSingle).buffer;
				cndData.avgBuffer = cndData.accBuffer / cndData.steps;  
			}
			return dataCondensed;
		}
		 
		public Properties getDataSingle(Serializable dataSingle) {
			
			Properties res = new Properties();
			SingleProps props = (SingleProps) dataSingle;
			
			res.setProperty("Buffer", String.valueOf(props.buffer));
			return res;
		} 
		
		public Properties getDataCondensed(Serializable dataCondensed) {
			
			Properties res = new Properties();
			CondensedProps props = (CondensedProps) dataCondensed;
			
			res.setProperty("accumulatedBuffer",  String.valueOf(props.accBuffer));
			res.setProperty("avarageBuffer",  String.valueOf(props.avgBuffer));
			res.setProperty("condenseSteps",  String.valueOf(props.steps));
			return res;
		}
	}
	
	/**
	 * Per-call component data; buffer is 50 for every instance.
	 */
	private static class SingleProps implements Serializable {
		private static final long serialVersionUID = 6530606746855876856L;
		public int buffer = 50;
	}
	
	/**
	 * Running totals kept by Props; the fields are public so condenseData updates them in place.
	 */
	private static class CondensedProps implements Serializable {
		private static final long serialVersionUID = -2715758650358552556L;
		
		public int avgBuffer;
		public int accBuffer;
		public int steps;
		
		/**
		 * steps starts at 0, so the increment makes it 1 and counts the first value.
		 */
		public CondensedProps(int buffer) {
			avgBuffer = buffer;
			accBuffer = buffer;
			steps++;
		} 
	}
	
	/**
	 * Stores a NotShareableClass instance in the local session data only when none is present, so
	 * repeated calls keep the first instance.
	 */
	private void performNotShareableDataStorage(Call functionCall) {
		
		SessionData data = functionCall.getLocalSessionData();
		Object attr = data.getAttribute("NotShareableData");
		if (attr == null) {
			functionCall.getLocalSessionData().setAttribute("NotShareableData", new NotShareableClass());
		}
	}
	
	/**
	 * Adds only a serialVersionUID and an empty constructor to GregorianCalendar.
	 */
	private static class NotShareableClass extends GregorianCalendar implements Serializable {
		private static final long serialVersionUID = -8593772727928093968L;

		public NotShareableClass() {
			
		}
	}
	
	private void performClearAllSessionData(Call functionCall) {
		
		SessionData data = functionCall.getGlobalSessionData();
		Iterator i = data.getAttributeNames();
		while (i.hasNext()) {
			data.removeAttribute((String) i.next());
		}
		
		// Reuses the same variables for the local session data after the global pass.
		data = functionCall.getLocalSessionData();
		i = data.getAttributeNames();
		while (i.hasNext()) {
			data.removeAttribute((String)i.next());
		}
	}
	
	/**
	 * Reads one attribute and discards the value: BigData from the global data, written by
	 * createDataSession, or NotShareableData from the local data, written by
	 * performNotShareableDataStorage.
	 */
	private void performSessionDataRead(boolean global, Call functionCall) {
		
		if (global) {
			SessionData data = functionCall.getGlobalSessionData();
			data.getAttribute("BigData");
			
		} else {
			SessionData data = functionCall.getLocalSessionData();
			data.getAttribute("NotShareableData");
		}
	}
	
	/**
	 * This method contains a cl. lookup performance tests. Case 1 uses a MULTABLE-Version and the second case
	 * just use "isCurrent" method. 
	 */
	private void testClosureBehaviour() {
		
		// Times two ways of noticing that a shared closure changed. CL1 is checked against a
		// version number kept in the mapped MutableInteger closure CL1_VER, and CL2 is checked
		// with isCurrent; the elapsed microseconds of each loop are summed over all rounds and
		// printed.
		System.out.println("| --- [Cl LOOKUP TEST v2.1] --- |\n");
		SharingDomain dom = SharingDomain.getSharingDomainByFullName("/perf_test_cl_lookup");
		MappableSharedClosure cl_1 = dom.getMappableSharedClosure("CL1");
		MappableSharedClosure cl_1_ver = dom.getMappableSharedClosure("CL1_VER");
		
		// cl_2_tmp is a second handle to CL2, used only to re-create CL2 at the end of each round.
		MappableSharedClosure cl_2 =  dom.getMappableSharedClosure("CL2");
		MappableSharedClosure cl_2_tmp =  dom.getMappableSharedClosure("CL2");
		long time_1 = 0;
		long time_2 = 0;
		
		try {
			cl_1_ver.create(new MutableInteger(0));
			cl_1.create(new Integer(0));
			cl_2.create(new Integer(0));
			
			MutableInteger version = (MutableInteger) cl_1_ver.map();
			int time_loop = 99999;
			int test_loop = 999;
			
			int current_version = 0;
			
			// Runs 999 rounds of 99999 checks each; for CL1 only the first check of a round sees a
			// new version and remaps, so the other checks measure the cost of the check alone.
			for (int j=0; j< test_loop; j++) {
				
				long ts = PerfTimes.getTimeMicros();
				for (int i=0; i< time_loop;i++) {	
					
					int tmp_version = version.get();
			        if (tmp_version != current_version) {
			        	current_version = tmp_version;
			            cl_1.unpin();
			        	cl_1.map();
			        }
				}
				time_1 += PerfTimes.getTimeMicros() - ts;
				
				ts = PerfTimes.getTimeMicros();
				for (int i=0; i<time_loop; i++) {
					
					if (!cl_2.isCurrent()) {
						cl_2.unpin();
						cl_2.map();
					}
				}
				
				time_2 += PerfTimes.getTimeMicros() - ts;
			   
				// Advances the version and re-creates both closures with it, so the next round
				// starts with a change to detect.
				int tmp_version = version.get() + 1;
			    version.set(tmp_version);
			    cl_1.create(new Integer(tmp_version));
			    cl_2_tmp.create(new Integer(tmp_version));
			    
			}
			
		} catch (NotShareableException e) {
			e.printStackTrace(System.out);
			
		}
		System.out.println("| --- MUTABLE -> " + time_1);	
		System.out.println("| --- CURRENT -> " + time_2);
		// Prints the larger time divided by the smaller, so the factor is at least 1; a zero
		// smaller time gives Infinity, or NaN when both are zero.
		System.out.println("| --- FAC. -> " + (time_2 > time_1 ? time_2 / (double) time_1 : time_1 / (double) time_2));
		System.out.println("| ----------- [END]  ----------- |");
		
	}

}
