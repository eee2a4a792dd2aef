package com.sap.vmc.core.monitor.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.cache.CacheFacade;
import com.sap.vmc.cache.CacheManager;
import com.sap.vmc.cache.CacheManagerFactory;
import com.sap.vmc.cache.admin.CacheAdmin;
import com.sap.vmc.cache.admin.CacheAdminFactory;
import com.sap.vmc.cache.admin.CacheRegionAdmin;
import com.sap.vmc.cache.admin.RegionConfiguration;
import com.sap.vmc.cache.core.QuotaLevel;
import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.core.monitor.sharing.SharedInternStatisticsInfo;
import com.sap.vmc.core.monitor.sharing.SharedInternTableInfo;
import com.sap.vmc.core.monitor.sharing.SharedReferentInfo;
import com.sap.vmc.core.monitor.sharing.SharedReferentTableInfo;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.core.monitor.vm.VmJITInfo;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.guid.GuidGenerator;
import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.natives.Natives;
import com.sap.vmc.krn.param.SapParam;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.krn.session.SapSessionInfo;
import com.sap.vmc.krn.statistic.Statistic;
import com.sap.vmc.krn.usrinfo.Usr;
import com.sap.vmc.krn.usrinfo.UsrInfo;
import com.sap.vmc.krn.wpinfo.Wp;
import com.sap.vmc.krn.wpinfo.WpInfo;
import com.sap.vmc.logging.Location;
import com.sap.vmc.runtime.RuntimeInformation;
import com.sap.vmc.session.SessionData;
import com.sap.vmc.util.rfc.AdminABAPSecurity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import sun.misc.CVM;

public class BasicRfcChecks implements Handler {
  
  /**
   * Static, so it is shared by all instances and replaced in the constructor. It holds at most one
   * client socket, under the key "Socket".
   */
  static HashMap connectionTable;
  String fctModuleName;
  public static final String NAME            = "TH_TEST_J1";

  //--- define names of function modules which may be called back ---
  private static String FM_NAME_CALLBACK   = "TH_TEST_A1";
  /**
   * Called by the PINGANDWAIT command.
   */
  private static String FM_NAME_PING_AND_WAIT = "RFC_PING_AND_WAIT";
  
  //--- define names of input and output parameters used by function modules ---
  private static String OUT_PARAM_CALLBACK = "INPUT";
  /**
   * OUT_PARAM_CALLBACK names the callback's import field INPUT. IN_PARAM_CALLBACK names this
   * handler's export field OUTPUT, which every command writes its result to.
   */
  private static String IN_PARAM_CALLBACK  = "OUTPUT";
  
  //--- the location object contains a pointer to the trace manager instance ---
  private static final Location loc = Location.getLocation(BasicRfcChecks.class);
  
  /**
   * This handler supports several actions defined by the input string 
   * in the import parameter INPUT. Commands are matched by prefix.
   * If INPUT contains MUTEX, the command is executed under a shared lock.
   *
   * <ul>
   * <li><b>NORMAL</b>: Set output variable OUTPUT to <b>INPUT</b>.</li>
   * <li><b>BIGDECIMALBENCH [loops] [scale_factor]</b>: Run a business arithmetic 
   *     synthetic benchmark to measure the speed of the system.
   *     Use an optional integer number as number of loops of the benchmark 
   *     and an integer number as scale factor for the big decimals 
   *     used in the benchmark.
   *     Default: loops = 32 and scale_factor = 10</li>
   * <li><b>ECHO</b>: Set output variable OUTPUT to <b>INPUT_STRING</b> (or to the
   *     command, if INPUT_STRING is not given) and write it to stdout</li>
   * <li><b>JNI_PING0</b>: Call a JNI method without arguments </li>
   * <li><b>LOOP</b>: Enter infinite JAVA loop </li>
   * <li><b>LOOPFOREVER [&lt;opcode&gt;, 0]</b>: Block the VM forever with the given opcode.</li>
   * <li><b>PRIME [X=&lt;numbers&gt;, 10] [Y=&lt;0/1&gt;, 1]</b>: Calculate 
   *     all prime numbers in [1, &lt;numbers&gt;] and print them, if Y is not 0</li>
   * <li><b>ABAP_KEY</b>: Get current ABAP context key </li>
   * <li><b>JAVA_KEY</b>: Get current JAVA session id </li>
   * <li><b>INFO</b>: Show client of the user info </li>
   * <li><b>KILL</b>: Kill this work process </li>
   * <li><b>EXCEPTION</b>: Raise an ABAP exception </li>
   * <li><b>DIV0</b>: Divide by zero </li>
   * <li><b>NULL</b>: Access attribute of NULL ref </li>
   * <li><b>SLEEP [X=&lt;msec&gt;, 1000] </b>: Sleep for &lt;msec&gt; msec.</li>
   * <li><b>SYSTEM_EXIT</b>: Terminate VMC process </li>
   * <li><b>SESSION_EXIT</b>: If current call is the second one with this session,
   *     terminate VMC process </li>
   * <li><b>SESSION_ERROR</b>: Set a session error for the current session.</li>
   * <li><b>SESSION_CHECK</b>: Check all existing ABAP sessions and try to read them 
   *     from the shared table </li>
   * <li><b>SESSION_PRIVATE</b>: Increment session counters and set private mode </li>
   * <li><b>SESSION_TIMEOUT</b>: Raise timeout counter and check session timeout </li>
   * <li><b>SESSION</b>: Check session data storage for global and local objects </li>
   * <li><b>SOCKET_CREATE [-STORE] [HOST=host,] PORT=port,</b>: Create client socket and store 
   *     in connectionTable and optionally in session.</li>
   * <li><b>SOCKET_CLOSE</b>: Close client socket in connectionTable</li>
   * <li><b>SERVER_SOCKET PORT=port, [EXT_PORT=port2,]</b>: Create server socket 
   *     and start socket thread. The optional parameter EXT_PORT denotes the port of an external
   *     server on localhost. If this port is specified, a channel to the external server is opened
   *     and messages from clients are forwarded to it.</li>
   * <li><b>SOCKET_SEND [HOST=host,] PORT=port, DATA=data,</b>: Create client socket and send a message
   *     to the host:port specified.</li>
   * <li><b>SOCKET</b>: Get client socket from connection table if present or create
   *     new one, and send a request over it </li>
   * <li><b>CALLBACK_LOOP</b>: Callback with input LOOP </li>
   * <li><b>CALLBACK_BACK</b>: Callback with input CALLBACK </li>
   * <li><b>CALLBACK_ERROR</b>: Callback with input ERROR </li>
   * <li><b>CALLBACK_CONFIRM</b>: Callback with input CONFIRM </li>
   * <li><b>CALLBACK_LOCK</b>: Callback, wait for 2 sec. and callback again </li>
   * <li><b>CALLBACK_SLEEP [X=&lt;sec&gt;, 60]</b>: Callback and sleep for &lt;sec&gt; seconds</li>
   * <li><b>CALLBACK_X [&lt;loops&gt;, 10] [&lt;msec_delay&gt;, 10]
   *    [&lt;abap_time&gt;, 10] [&lt;0/1&gt;, 1] [&lt;callback_name&gt;, default]</b>: 
   *     Callback &lt;loops&gt; times with a delay of &lt;msec_delay&gt; msec, passing
   *     &lt;abap_time&gt; to the ABAP side. Use the local ABAP destination, 
   *     if &lt;0/1&gt; is 1, or destination SPACE, if it is 0, and if not default use another
   *     callback name &lt;callback_name&gt;.</li>
   * <li><b>CALLBACK</b>: Callback </li>
   * <li><b>SYS_EVENT</b>: Issue sys event NOP </li>
   * <li><b>RAISE_EVENT [X=&lt;text&gt;]</b>: Issue event NOP, with &lt;text&gt; as
   *     additional parameters if given </li>
   * <li><b>JNI_PING8</b>: Call a JNI method with 8 arguments </li>
   * <li><b>JIT</b>: Read and show Just-In-Time-Informations </li>
   * <li><b>LOCK_VM</b>: Lock a VM </li>
   * <li><b>LOCK_CURRENT_VM</b>: Lock the current VM </li>
   * <li><b>UNLOCK_VM</b>: Unlock a VM </li>
   * <li><b>TRACE_ERROR</b>: Write traces to stderr </li>
   * <li><b>WAIT_NOTIFY [LOOPS=n]</b>: Test wait and notify between two threads </li>
   * <li><b>DYNAMIC_OPTIONS</b>: Set dynamic JAVA options to a long test string </li>
   * <li><b>MEMORY [X=&lt;x&gt;,0] [Y=&lt;y&gt;,0] [Z=&lt;z&gt;,0]</b>: Allocate &lt;x&gt; int,
   *     &lt;y&gt; long, &lt;z&gt; double arrays</li>
   * <li><b>ACKERMANN</b>: Calculate Ackermann function </li>
   * <li><b>GC</b>: Call System.gc() </li>
   * <li><b>TIMEINFO</b>: Get time information </li>
   * <li><b>INTERN_STRINGS [&lt;num&gt;,50000] [&lt;0/1&gt;,0]</b>: Intern 
   *     &lt;num&gt; distinct strings, or identical strings if the second argument is 1.</li>
   * <li><b>INTERN_DUMP</b>: Generate Text file with all strings in the intern table </li>
   * <li><b>INTERN_STATISTICS</b>: Generate Text file with intern table statistics </li>
   * <li><b>SHARED_REFS</b>: Generate Text file with all names of shared referents </li>
   * <li><b>OUTOFMEMORY</b>: Produce outofmemory situation </li>
   * <li><b>SHAREDLOCK</b>: get the SharedLock named "testLock" in the SharingDomain
   *     "/examples/lock" and run an infinite loop while holding it. </li>
   * <li><b>CACHEFEED [&lt;loops&gt;=10] [&lt;inner&gt;=10000] [FAST] [&lt;object_size&gt;=100]</b>:
   *     Put &lt;loops&gt; times &lt;inner&gt; objects of &lt;object_size&gt; bytes into the
   *     cache region <b>TestCache</b>, or <b>TestCacheFast</b> if <b>FAST</b> is set,
   *     and write the timings to a file.</li>
   * <li><b>DUMPCLOSURES [SORT]</b>: Dump the shared closures to the file vmc_shcl_dumps.txt
   *     in the folder defined by SystemProperty java.io.tmpdir.</li>
   * <li><b>DUMPSTATS [&lt;mode&gt;] [&lt;print_closures&gt;]</b>: Evaluate the file
   *     vmc_shcl_dumps.txt and write statistics to vmc_shcl_stats.txt, both in the folder
   *     defined by SystemProperty java.io.tmpdir.</li>
   * <li><b>PING &lt;dest&gt;</b>: Call ping method of a JCo Destination </li>
   * <li><b>PINGANDWAIT &lt;dest&gt; [&lt;seconds&gt;, 0] [&lt;busy_wait&gt;]</b>: Call
   *     RFC_PING_AND_WAIT at the given destination </li>
   * <li><b>ANYTHINGELSE</b>: Set output variable OUTPUT to "hello from j1"</li>
   * </ul>
   */
 
  //--- these variables are used for the wait notify test ---
  //--- syncObj is used for the call to wait and notify
  //--- mainThreadWaiting communicates when VMC calls wait
  //--- syncThreadWaiting communicates when the syncThread calls wait
  //--- waitNotifyLoops: number of loops calling wait and notify ---
  private Object syncObj;
  /**
   * Flags polled by the other thread in the wait/notify test. Each is set under syncObj's monitor
   * just before wait() and cleared after wait() returns.
   */
  private boolean mainThreadWaiting;
  private boolean syncThreadWaiting;
  /**
   * Kept across WAIT_NOTIFY calls on this instance unless LOOPS= is given; starts at 1.
   */
  private int waitNotifyLoops;
  
  // reset members, including the shared connection table, for each new handler
  public BasicRfcChecks(){
    // connectionTable is static, so creating any handler instance replaces the socket table shared
    // by all earlier instances. Sockets in the old table are not closed here.
    connectionTable   = new HashMap();
    syncObj           = null;
    mainThreadWaiting = false;
    syncThreadWaiting = false;
    waitNotifyLoops   = 1;  
    serverPortNumber  = -1;
    extPortNumber     = -1;
    extChannel        = null;  
    releaseVm         = false;
  } 
  public void handleRequest(Call functionCall) throws AbapException{
    boolean debug = loc.beDebug();
    Object lockObj = null;
    Statistic.openInterval("J1");
    
    //--- get call description from context ---
    JCoFunction function = functionCall.getCallDescription();
    if (debug)
      loc.debugT("Executing "+function.getName());
    
    // Check, whether to be executed function module is allowed or not.
    if (!AdminABAPSecurity.hasRunPrivilege (getClass().getName())) return;
    
    //--- get input/output parameter lists ---
    JCoParameterList imports = function.getImportParameterList();
    JCoParameterList exports = function.getExportParameterList();
    
    //--- get input parameter string ---
    Statistic.openInterval("get INPUT string");
    String input = imports.getString("INPUT");
    Statistic.closeInterval("get INPUT string");
    if (debug)
      loc.debugT("INPUT is "+input);
    // A missing or empty INPUT fails with ABAP exception NO_INPUT_GIVEN before any command runs or
    // any lock is taken.
    if (input == null || input.length() == 0)
      throw new AbapException("NO_INPUT_GIVEN", "NO_INPUT_GIVEN");
    

    Statistic.openInterval("set export value");
    
        //--- handle MUTEX input parameter ---
        if( input.indexOf( "MUTEX" ) != -1 ) {

          // Any input containing MUTEX anywhere, arguments included, runs under the shared lock
          // "lock" of domain /vmctest/locking, so all MUTEX calls go through that one lock. The
          // command itself is still chosen from the start of the input, as in "NORMAL MUTEX".
          SharedLock lock = SharingDomain.getSharingDomainByFullName( "/vmctest/locking" ).getSharedLock( "lock" );
    
          try {

                // The call's values travel in the Object[] and are cast back in run() in this
                // order: call, imports, exports, input.
                lock.executeLockedWithException( new SharedLock.RunnableWithException( new Object[] { functionCall, imports, exports, input } ) {

                    public Object run(Object[] arguments) throws Exception {
                
                        Call functionCall = (Call)arguments[0];
                        JCoParameterList imports = (JCoParameterList)arguments[1];
                        JCoParameterList exports = (JCoParameterList)arguments[2];
                        String input = (String)arguments[3]; 
            
            handleInput( functionCall, imports, exports, input );
            
                        return null;
                    }
                } );
          }
          catch( Exception e ) {
      e.printStackTrace();
                // Any exception, including an AbapException raised by the command, reaches the
                // caller re-wrapped with its toString() as the text. EXCEPTION MUTEX, for example,
                // does not surface with the key "Exception".
                throw new AbapException( e.toString() );
          }
        }
        else {
          handleInput( functionCall, imports, exports, input );
        }
        
        Statistic.closeInterval("set export value");
    
    Statistic.closeInterval("J1");
  }
  
  //=====================================================
  //
  //  handleInput
  //
  //=====================================================
 
  public void handleInput( Call functionCall, JCoParameterList imports, JCoParameterList exports,String input ) throws AbapException {
       
    // Commands below are matched by prefix in order, so a longer name must stay ahead of any
    // command that is its prefix: LOOPFOREVER before LOOP, SESSION_* before SESSION, SOCKET_*
    // before SOCKET, CALLBACK_* before CALLBACK. PING excludes PINGANDWAIT explicitly. nullString
    // stays null so the NULL command can dereference it.
    String nullString = null;

    //--- make command upper case ---
    int firstSpace = input.indexOf(" ");
    // Only the first word is upper-cased; arguments keep their case, so keywords inside them such
    // as HOST=, PORT=, DATA=, LOOPS=, FAST and -STORE must be sent in upper case. Example: "echo
    // Hi" becomes "ECHO Hi". With a leading space (firstSpace 0) the whole input is upper-cased.
    if (firstSpace >= 1)
      input = input.substring(0,firstSpace).toUpperCase()+input.substring(firstSpace);
    else
      input = input.toUpperCase();
    //--- evaluate command string ---
    if (input.startsWith("NORMAL")) {
      //--- reflect back input string ---
      exports.setValue(IN_PARAM_CALLBACK, input);
    }
    else if (input.startsWith("BIGDECIMALBENCH")) {
      //--- Run a Whetstone benchmark with 32 loops ---
      String[] params = input.split(" ");
      // An unparsable count falls back to the default. The result is truncated to int in the
      // reply; "BIGDECIMALBENCH 64 20" reports "... (Runs: 64/ Scale: 20)".
      int loops = 32;
      int scale = 10;
      long startTime, endTime, diffTime;
      if (params.length > 1) {
        // second optional parameter shows the loops
        try {
          loops = Integer.parseInt(params[1]);
        }
        catch (java.lang.NumberFormatException nfe) {
          loops = 32; // assign default
        }
      }
      if (params.length > 2) {
        // third optional parameter shows the scale
        try {
          scale = Integer.parseInt(params[2]);
        }
        catch (java.lang.NumberFormatException nfe) {
          scale = 10; // assign default
        }
      }
      startTime = System.currentTimeMillis();             
      BigDecimalBenchmark whetstone = new BigDecimalBenchmark(loops, scale);
      double mybench = whetstone.benchmark();
      endTime = System.currentTimeMillis();
      diffTime = endTime - startTime;
      // report result
      exports.setValue(IN_PARAM_CALLBACK, (int)mybench+" BDBIPS in "+BigDecimalBenchmark.showDuration(diffTime)+" (Runs: "+loops+ "/ Scale: "+scale+ ")");
    }
    else if( input.startsWith("ECHO") ) {      
      String inputString = imports.getString( "INPUT_STRING" );
      if ( inputString != null) {
        //--- reflect back input string ---
        System.out.println("Received >" + inputString + "<");
        exports.setValue(IN_PARAM_CALLBACK, ">" + inputString + "<");
      }
      else {
        //--- reflect back command ---
        System.out.println("Received >" + input + "<");
        exports.setValue(IN_PARAM_CALLBACK, ">" + input + "<");
      }
    }
    else if (input.startsWith("JNI_PING0")) {
      //--- call ping native on SAP Java Core ---
      //---- this is a Call-JNI-without-Args-Testcase
      Statistic.openInterval("JNI ping0");
      Natives.ping0();
      Statistic.closeInterval("JNI ping0");
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after jni ping0");
    }
    else if (input.startsWith("LOOPFOREVER")) {
      // Blocks the VM forever.
      // The optional second parameter is passed as opcode (default 0).
      byte blockVmAction = 0;
      String[] params = input.split(" ");
      if (params.length > 1) {
        try {
          // Byte.parseByte accepts -128..127; anything else, such as 200, falls back to 0.
          blockVmAction = Byte.parseByte(params[1]);
        }
        catch (java.lang.NumberFormatException nfe) {
          blockVmAction = 0; // assign default
        }
      }
      CVM.blockVmForever(blockVmAction);   
    }
    else if (input.startsWith("LOOP")) {
      //--- loop forever ---
      int idx = 0;
      // idx never changes, so the loop never ends and the export below is never set.
      while (idx < 1)
      {
        // do nothing
      }
      //--- never reached ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after loop");
    }
    else if (input.startsWith("PRIME")) {
      //--- calculate prime numbers ---
      // The first parameter (X), if specified, tells how much 
      // numbers you want, to use for calculation.
      //
      // The second optional parameter (Y) tells, whether to spool
      // the output or not.      
      //
      // Default for both parameters is 10 and 'print'.
      int x = 0;
      int y = 1;            
      String param = imports.getString("X");
      if( param != null) {
        // A NumberFormatException from X or Y is not caught and reaches the caller. Y=0 skips
        // printing.
        x = Integer.parseInt(param);
      } else {
          x = 10;
      }
      param = imports.getString("Y");
      if( param != null) {
        y = Integer.parseInt(param);
      } 
      calcPrimeNumbers(x,(y!=0));
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after calculation of primes in [1, "+x+"]");
    }
    else if (input.startsWith("ABAP_KEY")) {
      //--- report ABAP context key ---
      String abapContextKey = null;
      try {
        // A lookup failure is logged and reported as "null" rather than failing the call.
        abapContextKey = SapSession.getAbapContextKey();
      }
      catch (Exception e1) {
        loc.catching(e1);    // just in case
      }
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 with abap context key "+abapContextKey);    
    }
    else if (input.startsWith("JAVA_KEY")) {
      //--- report JAVA session id ---
      String javaSessionId = null;
      try {
        javaSessionId = SapSession.getJavaSessionId();
      }
      catch (Exception e1) {
        loc.catching(e1);    // just in case
      }
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 with java session id "+javaSessionId);    
    }
    else if (input.startsWith("INFO")) {
      //--- report user info ---
      String client = null;
      try {
        client = RuntimeInformation.getInstance().getUserInfo().getClient();
      }
      catch (Exception e1) {
        loc.catching(e1);    // just in case
      }
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 with client "+client);
    }
    else if (input.startsWith("KILL")) {
      //--- kill this process ---
      WpInfo wpInfo = Wp.getWpInfo (Wp.getWpId (), false, null);
      Wp.killWp (wpInfo.pid);
    }
    else if (input.startsWith("EXCEPTION")) {
      
      //--- raise exception ---
      throw new AbapException("Exception", "Exception");
    }
    else if (input.startsWith("DIV0")) {
      //--- divide by 0 ---
      int a = 0;
      int b = 1;
      // b/a throws ArithmeticException before OUTPUT is set.
      exports.setValue(IN_PARAM_CALLBACK, ""+b/a);
    }
    else if (input.startsWith("NULL")) {
      //--- access null string to raise NullPointerException ---
      boolean notEmpty = nullString.length() > 0;
    }
    else if (input.startsWith("SLEEP")) {
      int msec = 0;
      String param = imports.getString("X");
      if( param != null) {
        // X defaults to 1000 ms. A negative X makes Thread.sleep throw IllegalArgumentException,
        // which is only logged; the reply still names the requested value.
        msec = Integer.parseInt(param);
      } else {
          msec = 1000;
      }
      try {
        Thread.sleep(msec);
      }
      catch (Exception e) {
        loc.catching(e);    // just in case
      }
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after sleep "+msec+" msec");
    }
    else if (input.startsWith("SYSTEM_EXIT")) {
      //--- exit vm - Java Process is killed via an System.exit()
      System.exit(1);
    }
    else if (input.startsWith("SESSION_EXIT")) {
      //--- increment local and global counters - if this is the second call, exit vm ---
      SessionData globalSD = functionCall.getGlobalSessionData();
      SessionData localSD = functionCall.getLocalSessionData();
      Integer globalValue = (Integer)globalSD.getAttribute("TestCounter");
      if (globalValue == null)
        globalValue = new Integer(0);
      Integer localValue = (Integer)localSD.getAttribute("TestCounter");
      if (localValue == null)
        localValue = new Integer(0);
      System.out.println("Session ID is "+globalSD.getId());
      System.out.println("Got global value "+globalValue);
      System.out.println("Got local value "+localValue);
      globalValue = new Integer(globalValue.intValue()+1);
      localValue = new Integer(localValue.intValue()+100);
      globalSD.setAttribute("TestCounter", globalValue);
      localSD.setAttribute("TestCounter", localValue);
      // Each call adds 1 to the global counter and 100 to the local one. The exit happens on the
      // second call in the same global session, after the counters were stored; with fresh
      // counters the first call reports 1/100 and the second call exits.
      if (globalValue.intValue() == 2) {
        System.exit(1);
      }
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1, global/local counters="+globalValue+"/"+localValue);
    }
    else if (input.startsWith("SESSION_CHECK")) {
      //--- Get all ABAP sessions and read them from SharedTable ---
      try {
        // A valid key counts as checked when its session can be read. Each missing or mismatching
        // creator or Java session id adds an error. Any exception turns into a text reply, not an
        // ABAP exception.
        String[] sessionKeys = SapSession.getAllSessionKeys();
        int checkedSessions = 0, javaSessionIds = 0, errors = 0;
        if (sessionKeys != null) {
          for (int idx = 0; idx < sessionKeys.length; idx++) {
            if (sessionKeys[idx] != null && SapSession.sessionKeyValid(sessionKeys[idx])) {
              SapSessionInfo sessInfo = SapSession.getSession(sessionKeys[idx]);
              if (sessInfo != null)
                checkedSessions++;
              else
                errors++;
              String creator = SapSession.readCreatorName(sessionKeys[idx]);
              if (creator == null)
                errors++;
              else {
                if (sessInfo != null && !creator.equals(sessInfo.creator))
                  errors++;
              }
              if ( SapSession.javaSessionIdExists(sessionKeys[idx]) ) {
                javaSessionIds++;
                String javaSessionId = SapSession.readJavaSessionId(sessionKeys[idx]);
                if (javaSessionId == null)
                  errors++;
                else {
                  if ( sessInfo != null && !javaSessionId.equals(sessInfo.javaSessionId) )
                    errors++;
                }
              }
            }
          }
        }
        //--- reflect back command ---
        exports.setValue(IN_PARAM_CALLBACK, "found "+checkedSessions+" / "+javaSessionIds+" / "+errors+" sessions / javaSessionIds / errors");
      }
      catch (Exception e) {
        //--- reflect back command ---
        exports.setValue(IN_PARAM_CALLBACK, "received exception "+e.toString()+" during session check");
      }
    }
    else if (input.startsWith("SESSION_PRIVATE")) {
      //--- increment local and global counters and set private mode ---
      SessionData globalSD = functionCall.getGlobalSessionData();
      SessionData localSD = functionCall.getLocalSessionData();
      Integer globalValue = (Integer)globalSD.getAttribute("TestCounter");
      if (globalValue == null)
        globalValue = new Integer(0);
      Integer localValue = (Integer)localSD.getAttribute("TestCounter");
      if (localValue == null)
        localValue = new Integer(0);
      System.out.println("Session ID is "+globalSD.getId());
      System.out.println("Got global value "+globalValue);
      System.out.println("Got local value "+localValue);
      globalValue = new Integer(globalValue.intValue()+1);
      localValue = new Integer(localValue.intValue()+100);
      globalSD.setAttribute("TestCounter", globalValue);
      localSD.setAttribute("TestCounter",localValue);
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 in private mode, global/local counters="+globalValue+"/"+localValue);
      // Private mode is switched on after OUTPUT is set and the counters are stored.
      SapSession.setPrivateMode(true);
    }
    else if (input.startsWith("SESSION_TIMEOUT")) {
      //--- increment local and global counters and raise timeout ---
      //--- check, whether sessions time out is already exceeded ---
      SessionData globalSD = functionCall.getGlobalSessionData();
      SessionData localSD = functionCall.getLocalSessionData();
      Integer globalValue = (Integer)globalSD.getAttribute("TestCounter");
      if (globalValue == null)
        globalValue = new Integer(0);
      Integer localValue = (Integer)localSD.getAttribute("TestCounter");
      if (localValue == null)
        localValue = new Integer(0);
      System.out.println("Session ID is "+globalSD.getId());
      System.out.println("Got global value "+globalValue);
      System.out.println("Got local value "+localValue);
      globalValue = new Integer(globalValue.intValue()+1);
      localValue = new Integer(localValue.intValue()+100);
      globalSD.setAttribute("TestCounter", globalValue);
      localSD.setAttribute("TestCounter",localValue);
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 (raised timeout check), global/local counters="+globalValue+"/"+localValue);
      // The counters are stored before the timeout check, so a failing check still leaves them
      // incremented. The exception text becomes both key and message.
      String sessionKey = SapSession.readSessionKey();
      if (sessionKey != null) {
        try {
          SapSession.checkSessionTimeout(sessionKey);
        }
        catch (Exception e) {
          String errTxt = e.toString();
          throw new AbapException(errTxt, errTxt);
        }
      }
    }
    else if (input.startsWith("SESSION_ERROR")) {
      //--- increment local and global counters and set session error ---
      SessionData globalSD = functionCall.getGlobalSessionData();
      SessionData localSD = functionCall.getLocalSessionData();
      Integer globalValue = (Integer)globalSD.getAttribute("TestCounter");
      if (globalValue == null)
        globalValue = new Integer(0);
      Integer localValue = (Integer)localSD.getAttribute("TestCounter");
      if (localValue == null)
        localValue = new Integer(0);
      // The session error is raised first; the counters are still incremented and the call returns
      // normally.
      SapSession.setSessionError("test error handling");
      System.out.println("Session ID is "+globalSD.getId());
      System.out.println("Got global value "+globalValue);
      System.out.println("Got local value "+localValue);
      globalValue = new Integer(globalValue.intValue()+1);
      localValue = new Integer(localValue.intValue()+100);
      globalSD.setAttribute("TestCounter", globalValue);
      localSD.setAttribute("TestCounter",localValue);
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after error, global/local counters="+globalValue+"/"+localValue);
    }
    else if (input.startsWith("SESSION")) {
     // The extended signature is detected by an import field named X. With it, the sizes come from
     // X, Y and Z, and a missing one means no new array. Without it, all three arrays are
     // recreated with 10 elements and A and B are not written.
     boolean extParamsSupported = false;
      //--------------------------------------------------------
     // This part checks, whether new parameters exists or not.
     // In some test scenarios they omitted, thus the must only be
     // used, if actually defined.
     //--------------------------------------------------------
     JCoFieldIterator it = imports.getFieldIterator();
     while(it.hasNextField()){
       JCoField field = it.nextField();
       if(field.getName().compareTo("X") == 0) {
               extParamsSupported = true;
               break;
       }
     }
     //--------------------------------------------------------
      //--- increment local and global counters ---
      SessionData globalSD = functionCall.getGlobalSessionData();
      SessionData localSD = functionCall.getLocalSessionData();
      Integer globalValue = (Integer)globalSD.getAttribute("TestCounter");
      if (globalValue == null)
        globalValue = new Integer(0);
      Integer localValue = (Integer)localSD.getAttribute("TestCounter");
      if (localValue == null)
        localValue = new Integer(0);
      //--- check arrays ---
      int[] xIntArray = (int[])globalSD.getAttribute("TestIntArray");
      // Only the first min(length, 10) elements are checked against their index. The int array
      // lives in global session data; the long and double arrays live in local session data.
      if (xIntArray != null && xIntArray.length > 0) {
        int len = xIntArray.length > 10 ? 10 : xIntArray.length;
        boolean arrayOk = true;
        for (int i=0; i<len; i++) {
          if (xIntArray[i] != i) {
            arrayOk = false;
            break;
          }
        }
        if (arrayOk)
          System.out.println("Int array o.k.");
        else
          System.out.println("Int array damaged");
      }
      long[] yLongArray = (long[])localSD.getAttribute("TestLongArray");
      if (yLongArray != null && yLongArray.length > 0) {
        int len = yLongArray.length > 10 ? 10 : yLongArray.length;
        boolean arrayOk = true;
        for (int i=0; i<len; i++) {
          if (yLongArray[i] != i) {
            arrayOk = false;
            break;
          }
        }
        if (arrayOk)
          System.out.println("Long array o.k.");
        else
          System.out.println("Long array damaged");
      }
      double[] zDoubleArray = (double[])localSD.getAttribute("TestDoubleArray");
      if (zDoubleArray != null && zDoubleArray.length > 0) {
        int len = zDoubleArray.length > 10 ? 10 : zDoubleArray.length;
        boolean arrayOk = true;
        for (int i=0; i<len; i++) {
          if (zDoubleArray[i] != i) {
            arrayOk = false;
            break;
          }
        }
        if (arrayOk)
          System.out.println("Double array o.k.");
        else
          System.out.println("Double array damaged");
      }
      //--- reflect back counters ---
      System.out.println("Session ID is "+globalSD.getId());
      System.out.println("Got global value "+globalValue);
      System.out.println("Got local value "+localValue);
      globalValue = new Integer(globalValue.intValue()+1);
      localValue = new Integer(localValue.intValue()+100);
      globalSD.setAttribute("TestCounter", globalValue);
      localSD.setAttribute("TestCounter",localValue);
      //--- try to get new sizes for TestIntArray (X), TestLongArray (Y), TestDoubleArray (Z) contents ---
      int x = 0;
      int y = 0;
      int z = 0;
      if( extParamsSupported ) {
        String param = imports.getString("X");
        if( param != null) {
          x = Integer.parseInt(param);
        } 
        param = imports.getString("Y");
        if( param != null) {
          y = Integer.parseInt(param);
        } 
        param = imports.getString("Z");
        if( param != null) {
          z = Integer.parseInt(param);
        } 
      } 
      else {
          x = 10;
          y = 10;
          z = 10;
      }
      //--- fill the first (at most 10) elements with their index ---
      if (x > 0) {
        // Example: X=25 creates int[25] holding 0..9 in the first ten slots and zeros after them;
        // the next SESSION call checks only those ten. A size of 0 leaves the array stored by the
        // previous call in place.
        xIntArray = new int[x];
        for (int i=0; i<10 && i<x; i++) {
          xIntArray[i] = i;
        }
        globalSD.setAttribute("TestIntArray", xIntArray);
      }
      if (y > 0) {
        yLongArray = new long[y];
        for (int i=0; i<10 && i<y; i++) {
          yLongArray[i] = i;
        }
        localSD.setAttribute("TestLongArray", yLongArray);
      }
      if (z > 0) {
        zDoubleArray = new double[z];
        for (int i=0; i<10 && i<z; i++) {
          zDoubleArray[i] = i;
        }
        localSD.setAttribute("TestDoubleArray", zDoubleArray);
      }
      //--- reflect back command ---
      if( extParamsSupported )
      {
        // A and B carry the counters after the increment, the same values as in OUTPUT.
        exports.setValue("A", globalValue);
        exports.setValue("B", localValue);
      }
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1, global/local counters="+globalValue+"/"+localValue);
    }
    else if (input.startsWith("SOCKET_CREATE")) {
      //--- create socket ---
      Socket sock = (Socket)connectionTable.get("Socket");
      // Any socket already in the table is removed and closed before the new one is created, so
      // the table never holds two.
      if (sock != null ) {
        connectionTable.remove("Socket");
        closeSocket(sock);
        sock = null;
      }
      sock = createSocket(input);
      if (sock != null) {
        connectionTable.put("Socket", sock);
        // -STORE also keeps the same Socket object in local session data; closing it through the
        // table closes that object as well.
        if (input.indexOf("-STORE") >= 0) {
          SessionData localSD = functionCall.getLocalSessionData();
          localSD.setAttribute("Socket", sock);
        }
        //--- reflect back command ---
        exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after create socket");
      }
      else {
          //--- reflect back command ---
          exports.setValue(IN_PARAM_CALLBACK, "hello from j1 (create socket failed)");
      }
    }
    else if (input.startsWith("SOCKET_CLOSE")) {
      //--- close socket ---
      Socket sock = (Socket)connectionTable.get("Socket");
      if (sock != null ) {
        connectionTable.remove("Socket");
        closeSocket(sock);
      }
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after close socket");
    }
    else if (input.startsWith("SERVER_SOCKET")) {
      //--- create server socket on port specified by PORT=xxxx ---
      int rc = createServerSocket(input);
      if (rc == 0) {
        System.out.println("ServerThread: Created server socket");
        //--- reflect back command ---
        exports.setValue(IN_PARAM_CALLBACK, "hello from j1 (created server socket)");
      }
      else {
          //--- reflect back command ---
          exports.setValue(IN_PARAM_CALLBACK, "hello from j1 (no socket)");
      }      
    }
    else if (input.startsWith("SOCKET_SEND")) {
      //--- send message to server socket ---
      int rc = sendToServerSocket(input);
      if (rc == 0) {
        //--- reflect back command ---
        exports.setValue(IN_PARAM_CALLBACK, "hello from j1 (sent message to server socket)");
      }
      else {
          //--- reflect back command ---
          exports.setValue(IN_PARAM_CALLBACK, "hello from j1 (no message sent)");
      }      
    }
    else if (input.startsWith("SOCKET")) {
      //--- send request over client socket ---
      Socket sock = (Socket)connectionTable.get("Socket");
      // Reuses the table socket across calls and creates a new one only if none is stored.
      // Connection parameters in the input are ignored when a socket already exists.
      if (sock == null) {
        sock = createSocket(input);
        if (sock != null ) {
          connectionTable.put("Socket", sock);
        }
      }
      else {
        System.out.println("got socket from connection table");
      }
      if (sock != null) {
        if (input.indexOf("-STORE") >= 0) {
          SessionData localSD = functionCall.getLocalSessionData();
          localSD.setAttribute("Socket", sock);
        }
        String resp = runClient(sock);
        //--- reflect back command ---
        exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after socket call with resp >"+resp+"<");
      }
      else {
          //--- reflect back command ---
          exports.setValue(IN_PARAM_CALLBACK, "hello from j1 (no socket)");
      }      
    }
    else if (input.startsWith("CALLBACK_LOOP")) {
      //--- make an abap callback ---
      doAbapCallback(functionCall, "LOOP", null);
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after callback loop");
    }
    else if (input.startsWith("CALLBACK_BACK")) {
      //--- make an abap callback ---
      doAbapCallback(functionCall, "CALLBACK", null);
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after nested callback");
    }
    else if (input.startsWith("CALLBACK_ERROR")) {
      //--- make an abap callback ---
      doAbapCallback(functionCall, "ERROR", null);
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after callback with error");
    }
    else if (input.startsWith("CALLBACK_CONFIRM")) {
      //--- make an abap callback ---
      doAbapCallback(functionCall, "CONFIRM", null);
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after callback with confirm");
    }
    else if (input.startsWith("CALLBACK_LOCK")) {
      //--- make an abap callback ---
      doAbapCallback(functionCall, "CALL", null);
      //--- make another callback, first waiting on our own lock ---
      Object obj = new Object();
      try {
        // Nothing notifies this private object, so wait(2000) is a plain 2-second pause that holds
        // only its own monitor. An interruption is ignored and just shortens the pause.
        synchronized (obj) {
          obj.wait(2000);
        }
      }
      catch (Exception e) {
        
      }
      doAbapCallback(functionCall, "CALL", null);
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after callback with lock");
    }   
    else if (input.startsWith("CALLBACK_SLEEP")) {
      //--- make an abap callback ---
      String param = imports.getString("X");
      // X is the sleep time in seconds for the ABAP side, passed as the callback's X field. Empty
      // or missing means 60.
      if( param == null || param.length() == 0) {
        param = "60";
      }
      doAbapCallback(functionCall, "SLEEP", param);
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after callback with sleep of "+param+" sec");
    } 
    else if (input.startsWith("CALLBACK_X")) {
      //--- make many abap callback ---
      String[] params = input.split(" ");
      int loops = 10;
      int delay = 10;
      boolean local_callback = true;
      int doGlobal = 1;
      String callbackName = null;
      if (params.length > 1) {
        try {
          loops = Integer.parseInt(params[1]);
        }
        catch (java.lang.NumberFormatException nfe) {
          loops = 10; // assign default
        }
      }
      if (params.length > 2) {
        try {
          delay = Integer.parseInt(params[2]);
        }
        catch (java.lang.NumberFormatException nfe) {
          delay = 10; // assign default
        }
      }
      // abap_time is not checked; it is sent as text inside the callback INPUT, as in "CALL 10".
      String abap_time = (params.length > 3)?params[3]:"10";

      if (params.length > 4) {
        try {
          doGlobal = Integer.parseInt(params[4]);
        }
        catch (java.lang.NumberFormatException nfe) {
          doGlobal = 1;
        }
        // Only 0 selects destination SPACE; any other number, or an unparsable one, keeps the
        // local callback.
        if (doGlobal == 0) {
          local_callback = false;
        }
      }
      
      callbackName = (params.length > 5)?params[5]:null;
      
      // Example: "CALLBACK_X 5 20 3 0 ZFOO" runs five calls of ZFOO through SPACE with INPUT "CALL
      // 3" and 20 ms between them. The result of each call is ignored, so failures do not stop the
      // loop.
      for (int i = 0; i < loops; i++) {
        if (local_callback) {
          doAbapCallback(functionCall, "CALL "+abap_time, null, callbackName);
        }
        else {
          doAbapCall(functionCall, "CALL "+abap_time, callbackName);
        }
        long start = System.currentTimeMillis();
        long end = start;
        // The delay is a busy wait on the clock, so this thread keeps running instead of sleeping.
        while (end - start < delay) {
          end = System.currentTimeMillis();
        }
      }
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after "+loops+" callbacks");
    }    else if (input.startsWith("CALLBACK")) {
     //--- make an abap callback ---
      doAbapCallback(functionCall, "CALL", null);
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after callback");
    }   
    else if (input.startsWith("SYS_EVENT"))  {
      //--- send sys event NOP ---
      VmcEventContainer.raiseSysEvent( 256 );
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after sys event NOP");
    }
    else if (input.startsWith("RAISE_EVENT"))  {
      //--- send event NOP ---     
      String param = imports.getString("X");
      if( param != null && param.length() > 0 ) {  // give additional params, if set in the X input param
        // X is passed as raw bytes in the platform default charset.
        byte[] addParams = param.getBytes();
            VmcEventContainer.raiseEvent (256, addParams);
      } else {
          VmcEventContainer.raiseEvent (256);
      }
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after event NOP");
    }
    else if (input.startsWith("JNI_PING8")) {
      //--- call ping8 native on SAP Java Core ---
      //---- this is a Call-JNI-with-8-Args-Testcase ---
      Statistic.openInterval("JNI ping8");
      // One argument of each primitive type crosses the JNI boundary.
      Natives.ping8(
          (byte)1,
          (short)2,
          (int)3,
          (long)4L,
          (float)5.0f,
          (double)6.0,
          false,
          'a');
      Statistic.closeInterval("JNI ping8");
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after jni ping8");
    }
    else if (input.startsWith("JIT")) {
      //--- read and report Just-In-Time informations ---
      VmJITInfo jitInfo = VmInfo.getJITInfo();
      if (jitInfo != null) {
        exports.setValue(IN_PARAM_CALLBACK, "hello from j1 (JIT: "+jitInfo.getAllCompileAttempt()+"/"+jitInfo.getAllCompileSucceed()+")");
      }
      else {
          exports.setValue(IN_PARAM_CALLBACK, "hello from j1 (getJITInfo failed)");
      }
    }
    else if (input.startsWith("LOCK_VM")) {
      //--- lock a VM ---
      int vmHdl = Usr.lockVm(-1, (byte)-1);
      if (vmHdl >= 0) {
        exports.setValue(IN_PARAM_CALLBACK, "hello from j1 - V"+vmHdl+" locked");
      }
      else {
          exports.setValue(IN_PARAM_CALLBACK, "hello from j1 - locking a VM failed");
      }
    }
    else if (input.startsWith("LOCK_CURRENT_VM")) {
      //--- lock current VM ---
      UsrInfo myUsrInfo = Usr.getMyUsrInfo(null);
      // Uses this call's own tid and mode from the user info. A negative handle is reported as
      // failure.
      int vmHdl = Usr.lockCurrentVm(myUsrInfo.tid, myUsrInfo.mode);
      if (vmHdl >= 0) {
        exports.setValue(IN_PARAM_CALLBACK, "hello from j1 - current V"+vmHdl+" locked");
      }
      else {
          exports.setValue(IN_PARAM_CALLBACK, "hello from j1 - locking a VM failed");
      }
    }
    else if (input.startsWith("UNLOCK_VM")) {
      //--- unlock a VM ---
      int rc = Usr.unlockVm(-1, (byte)-1);
      if (rc >= 0) {
        exports.setValue(IN_PARAM_CALLBACK, "hello from j1 - unlocked VM");
      }
      else {
          exports.setValue(IN_PARAM_CALLBACK, "hello from j1 - unlocking a VM failed");
      }
    }
    else if (input.startsWith("TRACE_ERROR")) {
      //--- write traces to stderr ---
      System.err.print("error line 1 part 1 - ");
      System.err.print("error line 1 part 2");
      System.err.println("error line 2");
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after error trace");
    }
    else if (input.startsWith("WAIT_NOTIFY")) {
      //--- test wait/notify ---
      testWaitNotify(input);
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after wait / notify");
    }
    else if (input.startsWith("DYNAMIC_OPTIONS")) {
      //--- set dynamic JVM options to a long test string ---
      String oldDynamicOptions = SapParam.getDynamicOptions();
      // The test string is 16 blocks of 32 characters, 512 in total. The old options are read
      // before the set so the reply can show them with their length.
      int rc = SapParam.setDynamicOptions("12345678901234567890123456789012" + "12345678901234567890123456789012" + "12345678901234567890123456789012" + "12345678901234567890123456789012"
                                        + "12345678901234567890123456789012" + "12345678901234567890123456789012" + "12345678901234567890123456789012" + "12345678901234567890123456789012"
                                        + "12345678901234567890123456789012" + "12345678901234567890123456789012" + "12345678901234567890123456789012" + "12345678901234567890123456789012"
                                        + "12345678901234567890123456789012" + "12345678901234567890123456789012" + "12345678901234567890123456789012" + "12345678901234567890123456789012");
      exports.setValue(IN_PARAM_CALLBACK, "set dynp opts (rc="+rc+"), old opts=("+oldDynamicOptions.length()+"/"+oldDynamicOptions+")");
    }
    else if (input.startsWith("MEMORY")) {
      int x = 0;
      int y = 0;
      int z = 0;

      String param = imports.getString("X");
      if( param != null) {
        x = Integer.parseInt(param);
      } 

      param = imports.getString("Y");
      if( param != null) {
        y = Integer.parseInt(param);
      }

      param = imports.getString("Z");
      if( param != null) {
        z = Integer.parseInt(param);
      }
      
      // The arrays become unreachable at once; only the allocation itself is exercised. Values of
      // 0 or less allocate nothing, parse errors reach the caller, and very large sizes can throw
      // OutOfMemoryError.
      if (x > 0) {
        int[] is = new int[x];
      }
      if (y > 0) {
        long[] ls = new long[y];
      }
      if (z > 0) {
        double[] ds = new double[z];
      }
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 (allocated "+x+"/"+y+"/"+z+" int/long/doubles)");
    }
    else if (input.startsWith("ACKERMANN")) {
      int x = 0;
      int y = 0;
      String param = imports.getString("X");
      if( param != null) {
      x = Integer.parseInt(param);
      } 
      param = imports.getString("Y");
      if( param != null) {
        y = Integer.parseInt(param);
      } 
      // Recursion depth grows fast: ackermann(2,3) is 9 and ackermann(3,3) is 61, and larger x can
      // end in StackOverflowError.
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1, ackermann("+x+","+y+")="+ackermann(x, y));
    }
    else if (input.startsWith("GC")) {
      //--- collect garbage ---
      System.gc();
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after gc");
    }
    else if (input.startsWith("TIMEINFO")) {
      //--- return time information ---
      TimeZone tz = TimeZone.getDefault();
      Calendar cal = Calendar.getInstance();
      // The zone is the JVM default time zone.
      exports.setValue(IN_PARAM_CALLBACK, "cur time is "+cal.getTime().toString()+", tz is "+tz.getID());
    }
    else if (input.startsWith("INTERN_STRINGS")) {
      String x;
      int distinctStringsInput = 0;
      long nrOfStrings = 50000;
      boolean distinctStrings = true;
      Calendar cal = Calendar.getInstance();
      String[] params = input.split(" ");
      
      if (params.length > 1) {
        // second optional parameter shows the number of strings
        try {
          nrOfStrings = Long.parseLong(params[1]);
        }
        catch (java.lang.NumberFormatException nfe) {
          nrOfStrings = 50000; // assign default
        }
      }
      
      if (params.length > 2) {
        // third optional parameter shows identical strings, if 1
        try {
          distinctStringsInput = Integer.parseInt(params[2]);
        }
        catch (java.lang.NumberFormatException nfe) {
          distinctStrings = true; // assign default
        }
        // Any second argument other than 1, including an unparsable one, keeps distinct strings.
        if (distinctStringsInput == 1) {
          distinctStrings = false;
        }
      }
      
        // All strings share one time text taken once before the loop. In distinct mode the index
        // suffix makes each string new ("<time>0", "<time>1", ...); in identical mode every
        // intern() hits the same entry.
        x = cal.getTime().toString();
      for (int i = 0; i < nrOfStrings; i++) {
        if (distinctStrings) {        
          x = cal.getTime().toString()+i;        
        }
        else {
          x = cal.getTime().toString();        
        }
        x.intern();
      }
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after"+((distinctStrings == true)?" distinct ":" identical ")+nrOfStrings+" intern strings");
    }
    else if (input.startsWith("INTERN_DUMP")) {

      SharedInternTableInfo sitinfo = SharedInternTableInfo.get(true);
      
      try
      {
        // A relative name, so the file lands in the process working directory. OUTPUT is set only
        // when the file could be opened.
        FileOutputStream myFile = new FileOutputStream("rsvmcip03_sitstrings.txt");
        PrintStream myStream = new PrintStream(myFile);
        sitinfo.dumpTo(myStream);
        exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after many intern strings");   
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
    }
    else if (input.startsWith("INTERN_STATISTICS")) {
      
      SharedInternStatisticsInfo sitinfo = SharedInternStatisticsInfo.get();
      try
      {
        // Same as INTERN_DUMP: the file goes to the working directory, and OUTPUT is set only when
        // it could be opened.
        FileOutputStream myFile = new FileOutputStream("rsvmcip03_sitstatistics.txt");
        PrintStream myStream = new PrintStream(myFile);
        sitinfo.dumpTo(myStream);               
        exports.setValue(IN_PARAM_CALLBACK, "hello from j1 after many intern strings");   
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
    }
    else if (input.startsWith("SHARED_REFS")) {
    
      SharedReferentTableInfo refInfos = SharedReferentTableInfo.get();
      SharedReferentInfo[] refs = refInfos.getReferents();
    
      //--- write names of shared referents to a file ---   
      FileOutputStream myFile = null;
      try {
          myFile = new FileOutputStream("rsvmcip03_sharedrefs.txt");
        PrintStream myStream = new PrintStream(myFile);
        // Writes one line per referent, "id: name".
        for (int i=0; i<refs.length; i++) {
          SharedReferentInfo currRef = refs[i];
          myStream.println(currRef.getId()+": "+currRef.getName());
        }
        myFile.close();
      }
      catch (Exception e) {
        exports.setValue(IN_PARAM_CALLBACK, "error while creating shared refs file");    
        }
      exports.setValue(IN_PARAM_CALLBACK, "created shared refs file");  

    } else if (input.startsWith("OUTOFMEMORY")) {
      //--- generate outofmemory condition ---
      byte[] fill = new byte[1024*1024];
      // Each new String copies the 1 MiB buffer, so heap use grows with every stored entry until
      // OutOfMemoryError. The reply is set only if the loop finishes.
      String[] tab = new String[10000000];
      for (int i=0; i<(1024*1024); i++) {
        fill[i] = 'A';
      }
      for (int i=0; i<10000000; i++) {
        tab[i++] = new String(fill);
      }
      exports.setValue(IN_PARAM_CALLBACK, "trying to throw OutOfMemory");
    } else if (input.startsWith("SHAREDLOCK")) {
      //--- fetch shared lock from sharing domain and loop forever while holding it ---
      SharingDomain domain = SharingDomain.getSharingDomainByFullName("/examples/lock");
      SharedLock sLock = domain.getSharedLock("testLock");
      // The runnable never returns, so this call never releases the lock.
      sLock.executeLocked(new Runnable() {
        public void run() {
          int idx = 0;
          while (idx < 1){
            //do nothing
          }
        }
        
      });
    } else if (input.startsWith("CACHEFEED")) {
      // Writes its timings to a file and leaves OUTPUT unset.
      cacheFeed(input);
    } else if( input.startsWith("DUMPCLOSURES")) {
          String jtmp          = getJTempDir();
      if(jtmp == null) throw new AbapException("Problems with opening dumpfile");
      String out =   jtmp+File.separatorChar+"vmc_shcl_dumps.txt";
      
      boolean sortByDomain = false;
      String[] params = input.split(" ");
          if (params.length > 1) {
        // SORT is matched regardless of case, since arguments keep their original case.
        if (params[1].compareToIgnoreCase("SORT")==0) sortByDomain = true;
      }
      // Writes java.io.tmpdir/vmc_shcl_dumps.txt; OUTPUT is not set.
      SharedClosureRefStatistics.dump_closures_to_file(input,out,sortByDomain);
         
    } else if( input.startsWith("DUMPSTATS")) {
      try {
          String jtmp          = getJTempDir();
      if(jtmp == null) throw new AbapException("Problems with opening dumpfile");
      String in =   jtmp+File.separatorChar+"vmc_shcl_dumps.txt";
      String out =   jtmp+File.separatorChar+"vmc_shcl_stats.txt";
      String scMode = null;
      String printClosures = null;
          String[] params = input.split(" ");
          if (params.length > 1) scMode          = params[1];
          if (params.length > 2) printClosures   = params[2];        
      SharedClosureRefStatistics.evaluateDumpfile(in,out,scMode,printClosures);
      } catch (Exception e) {
        // Every failure, a missing temp directory included, is reported with this one text.
        throw new AbapException("Problems with opening/parsing dumpfile");
      }  
        exports.setValue(IN_PARAM_CALLBACK, "File written");         
    } else if( input.startsWith("PING") && !input.startsWith("PINGANDWAIT")) {
      //--- ping the JCo Destination ---
          String destName="";
      try {
       String[] args = input.split(" ");
           // Without a destination name nothing is pinged, yet the reply is still set, with an
           // empty name.
           if (args.length > 1) {
             destName = args[1];
             JCoDestination dest = JCoDestinationManager.getDestination(destName);
             dest.ping();
           }
       } catch( Throwable ex) {
        // Any Throwable, errors included, becomes this same ABAP exception text; PINGANDWAIT uses
        // the same text.
        throw new AbapException("JCO call PING");  
       }
     //--- reflect back command ---
         exports.setValue(IN_PARAM_CALLBACK, "JCo-Pinghello from "+destName);        
    } else if( input.startsWith("PINGANDWAIT")) {
      //--- call RFC_PING_AND_WAIT at the given destination ---
          String destName="";
      int seconds = 0;
      try {
       String[] args = input.split(" ");
           char busyWait = ' ';
           if (args.length > 1) {
             destName = args[1];
                JCoDestination dest = JCoDestinationManager.getDestination(destName);
                JCoRepository repository = dest.getRepository();        
                JCoFunction call = repository.getFunction(FM_NAME_PING_AND_WAIT);                   
                JCoParameterList imp = call.getImportParameterList();
            if (args.length > 2) {
            // third optional parameter shows the seconds to wait
            try {
              seconds =  new Integer(args[2]).intValue();
            }
            catch (Exception e) {
              seconds = 0; // assign default
            }
          }
          if( args.length > 3 ) {
            // Only the first character is sent; the default is a blank.
            busyWait = args[3].charAt(0);
          }
                if( imp != null ) {
              // Fields are set only if the function's import list defines them. Example:
              // "PINGANDWAIT DEST1 5 X" sets SECONDS=5 and BUSY_WAITING='X'.
              if( imp.getMetaData().hasField("SECONDS") ) imp.setValue("SECONDS",seconds); 
              if( imp.getMetaData().hasField("BUSY_WAITING") ) imp.setValue("BUSY_WAITING",busyWait); 
                } 
            call.execute(dest);       
             }
       } catch( Throwable ex) {
              throw new AbapException("JCO call PING");
       }
     //--- reflect back command ---
         exports.setValue(IN_PARAM_CALLBACK, "Jco-Hello after wait of "+seconds+"s at destination "+destName);        
    } else {
      //--- reflect back command ---
      exports.setValue(IN_PARAM_CALLBACK, "hello from j1");
    }
  }
  
  //=====================================================
  //
  //  assertTrue - test output helper method
  //
  //=====================================================
 
  private void assertTrue(String string, boolean equals) {
    String status = equals ? "OK: " : "ERROR: ";
    System.out.println(status + string);
  }
  
    //=====================================================
  //
  //  ackermann
  //
  //  this function is only used to produce a big 
  //  number of recursive calls in an easy way
  //
  //=====================================================
 
  private static long ackermann(long x, long y) {
    if (x == 0)
      return y + 1;
    else if (y == 0)
      return ackermann(x - 1, 1);
    else
      return ackermann(x - 1, ackermann(x, y - 1));
  }
  
  //=====================================================
  //
  //  doAbapCallback with default function name
  //
  //=====================================================
 
  private boolean doAbapCallback(Call functionCall, String abapInput, String abapX) {
    // A null function name means FM_NAME_CALLBACK.
    return doAbapCallback(functionCall,abapInput,abapX,null);
  }
  
  //==============================================================
  //
  //  doAbapCallback with function name as a fourth parameter
  //
  //==============================================================
  private boolean doAbapCallback(Call functionCall, String abapInput, String abapX, String callbackFunction) {
    loc.entering(".doAbapCallback()");
    try {
      //--- get call description ---
      JCoFunction function = functionCall.getCallDescription();
      
      //--- get function from repository ---
      if (callbackFunction==null) callbackFunction = FM_NAME_CALLBACK;
      JCoFunction callback = functionCall.getRepository().getFunction(callbackFunction);
      
      //--- set parameter INPUT of callback function ---
      JCoParameterList imports = callback.getImportParameterList();
      
      // INPUT and X are filled only when an import list exists and returns a value for INPUT;
      // otherwise the callback runs without them.
      if( imports != null && imports.getValue( OUT_PARAM_CALLBACK ) != null ) {
        imports.setValue( OUT_PARAM_CALLBACK, abapInput );
        
        if( abapX!= null ) {
          imports.setValue( "X", abapX );
        } 
      } 
      
    //--- call back the local ABAP ---
    JCoDestination dest = functionCall.getDestinationToLocalABAP();
      // Returns true once the callback has executed on the local ABAP destination, and false when
      // there is no such destination or a JCoException occurs.
      if (dest != null) {
          callback.execute(dest);
          JCoParameterList exports = callback.getExportParameterList();
          return true;
      }
      loc.exiting(".doAbapCallback()");
      return false;
    }
    catch (JCoException ex) {
      loc.exiting(".doAbapCallback()");
      return false;
    }
  }
  //=====================================================
  //
  //  doAbapCall via destination SPACE
  //
  //=====================================================
 
  private boolean doAbapCall(Call functionCall, String abapInput, String callbackFunction) {
    loc.entering(".doAbapCallback()");
    try {
      //--- get destination SPACE ---
      JCoDestination dest = JCoDestinationManager.getDestination("SPACE");
      //--- get function from repository ---
      if (callbackFunction==null) callbackFunction = FM_NAME_CALLBACK;
      // Destination SPACE is resolved by name through JCoDestinationManager, unlike
      // doAbapCallback, which uses the call's own local destination. X is never passed here.
      JCoRepository repository = dest.getRepository(); 
      JCoFunction callback = repository.getFunction(callbackFunction);
    
      //--- set parameter INPUT of callback function ---
      JCoParameterList imports = callback.getImportParameterList();
      if (imports != null && imports.getValue(OUT_PARAM_CALLBACK) != null ) {
          imports.setValue(OUT_PARAM_CALLBACK, abapInput);
      }
  
      if (dest != null) {
          callback.execute(dest);
          JCoParameterList exports = callback.getExportParameterList();
          return true;
      }
      loc.exiting(".doAbapCallback()");
      return false;
    }
    catch (JCoException ex) {
      loc.exiting(".doAbapCallback()");
      return false;
    }
  }
  
  //=====================================================
  //
  //  init is called whenever a function module gets implemented 
  //  by this handler. The HandlerContext passed as parameter 
  //  provides the name of the function module.
  //
  //=====================================================
 
  public void init(HandlerContext context) {
    // The name is kept only for the log lines of init and destroy.
    fctModuleName = context.getFunctionModuleName();
    if (loc.beLogged(300)) {
      loc.infoT("Initialized handler for function module "+fctModuleName);
    }
  }
  
  //=====================================================
  //
  //  destroy is called when an already existing handler 
  //  gets destroyed
  //
  //=====================================================
 
  public void destroy() {
    if (loc.beLogged(300)) {
      loc.infoT("Handler for function module "+fctModuleName+" destroyed");
    }
  }
    
    //=====================================================
  //
  //  runClient
  //
  //=====================================================
  
  
    
    String runClient(Socket sock) {
    // Sends a fixed request over the socket and returns the reply text. On an exception it returns
    // the exception text after dropping the socket from the table.
    char[] response = new char[1024];
    InputStream in   = null;
    OutputStream out    = null;
    InputStreamReader reader = null;
    OutputStreamWriter writer = null;
    try {
      in = sock.getInputStream();
      if (in == null) {
        return "sock.getInputStream returned null";
      }
      out = sock.getOutputStream();
      if (out == null) {
        return "sock.getInputStream returned null";
      }
      reader = new InputStreamReader(in);
      if (reader == null) {
        return "InputStreamReader returned null";
      }
      writer = new OutputStreamWriter(out);
      if (writer == null) {
        return "OutputStreamWriter returned null";
      }
      String req = "request for java server";
      char[] request = req.toCharArray();
      System.out.println("send req >"+req+"<, len="+request.length+" to java server");
      writer.write(request, 0, request.length);
      writer.flush();
      // One read of up to 1024 characters. The response string below is built from the whole
      // array, so it always has length 1024, with unread positions left as NUL characters.
      reader.read(response, 0, 1024);
    }
    catch (Exception e) {
      //--- remove socket from connection table ---
      connectionTable.remove("Socket");
      return e.toString();
      }
        String resp = new String(response);
        System.out.println("received resp: >"+resp+"<, len="+response.length);
        return resp;
    }
    
    /**
     * Parses "HOST=host, PORT=port," from the input, with HOST defaulting to localhost. Returns
     * null on any parse or connect failure.
     */
    Socket createSocket(String input) {
      Socket sock = null;
      try {
      int hostIndex = input.indexOf("HOST=");
      String host;
      int hostIndexEnd = 0;
      if (hostIndex >= 0) {
        hostIndex += 5;
        // Each value ends at the next comma, which is required: "HOST=h1, PORT=3200," yields host
        // "h1" and port 3200. A missing comma after HOST makes substring throw; the exception is
        // caught and null is returned.
        hostIndexEnd = input.indexOf(',',               hostIndex);
        host = input.substring(hostIndex, hostIndexEnd);
      }
      else {
        host = "localhost";
      }
      // PORT= is searched after the host value, so text inside the host is not taken as the port.
      // The port text must be digits only; "PORT= 3200," fails to parse because of the space.
      int portIndex = input.indexOf("PORT=", hostIndexEnd);
      portIndex += 5;
      int portIndexEnd = input.indexOf(',', portIndex);
      if (portIndex >= 0 && portIndexEnd > portIndex) {
          String port = input.substring(portIndex, portIndexEnd);
        System.out.println("ClientThread: Connect to host >"+host+"<, port >"+port+"<");
        int portNumber = Integer.parseInt(port);
        sock = new Socket(host, portNumber);
        System.out.println("ClientThread: Created new socket");
      }
      else {
        System.out.println("ClientThread: Bad format, must be HOST=host, PORT=port,");
      }
      }
      catch (Exception e) {
        System.out.println("ClientThread: Cxception: " + e.toString());
      }
      return sock;
    }
    
    private String getJTempDir()
  {
      String jtmp_dir_prop = System.getProperty("java.io.tmpdir");
      File jtemp_dir             = new File(jtmp_dir_prop);
      
      // Returns the property text only if it names an existing directory; callers treat null as an
      // error.
      if(jtemp_dir.exists() && jtemp_dir.isDirectory()) return jtmp_dir_prop; 
      else return null;
  }
    
    //=====================================================
  //
  //  createServerSocket
  //
  //=====================================================
  
  
    int createServerSocket(String input) {  
    // The port value is the text between PORT= and the next comma, which must be present.
    int portIndex = input.indexOf("PORT=");
    portIndex += 5;
    int portIndexEnd = input.indexOf(',', portIndex);
    // check, whether an external port is specified.
    // such port has its own socket-Channel.
    int extPortIndex = input.indexOf("EXT_PORT=", portIndexEnd);
    if (extPortIndex >= 0) {
      extPortIndex += 9;
      int extPortIndexEnd = input.indexOf(",", extPortIndex);
      if (extPortIndexEnd > extPortIndex) {
        String extPort = input.substring(extPortIndex, extPortIndexEnd);
        extPortNumber = Integer.parseInt(extPort);
      }
    }
    if (portIndex >= 0 && portIndexEnd > portIndex) {
      String port = input.substring(portIndex, portIndexEnd);
      // serverPortNumber is an instance field read by ServerThread, so it must be set before the
      // thread starts.
      serverPortNumber = Integer.parseInt(port);
      ServerThread serverThread = new ServerThread();
      Thread server = new Thread(serverThread, "Communication Thread");
      server.start();
      // 0 means only that the port was parsed and the thread started. Binding happens later in
      // ServerThread, and its failure is not reported here.
      return 0;
    }
    else {
        return -1;
    }
  } 

    //=====================================================
  //
  //  sendToServerSocket
  //
  //=====================================================
  
  
  int sendToServerSocket(String input) {  
    Socket sock = createSocket(input);
    if (sock == null) {
      return -1;
    }
    int dataIndex = input.indexOf("DATA=");
    dataIndex += 5;
    int dataIndexEnd = input.indexOf(',', dataIndex);
    // DATA= must be present and followed by a comma. This parse runs outside the try, so a
    // malformed value can raise StringIndexOutOfBoundsException to the caller. Example:
    // "SOCKET_SEND PORT=5000, DATA=hi," sends "hi" to localhost:5000.
    String data = input.substring(dataIndex, dataIndexEnd);
    char[] response = new char[1024];
    InputStream in   = null;
    OutputStream out    = null;
    InputStreamReader reader = null;
    OutputStreamWriter writer = null;
    try {
      in = sock.getInputStream();
      if (in == null) {
        System.out.println("ClientThread: Sock.getInputStream returned null");
        return -1;
      }
      out = sock.getOutputStream();
      if (out == null) {
        System.out.println("ClientThread: Sock.getInputStream returned null");
        return -1;
      }
      reader = new InputStreamReader(in);
      if (reader == null) {
        System.out.println("ClientThread: InputStreamReader returned null");
        return -1;
      }
      writer = new OutputStreamWriter(out);
      if (writer == null) {
        System.out.println("ClientThread: OutputStreamWriter returned null");
        return -1;
      }
      char[] request = data.toCharArray();
      System.out.println("ClientThread: Send message '"+data+"' to server");
      writer.write(request, 0, request.length);
      writer.flush();
      // A single read of up to 1024 characters, so a longer reply, or one that arrives in pieces,
      // is only partly seen.
      reader.read(response, 0, 1024);
        String resp = new String(response);
        System.out.println("ClientThread: Received '"+resp+"' from server");
    sock.close();
    return 0;
    }
    catch (Exception e) {
      System.out.println("ClientThread: Caught exception "+e.toString());
      return -1;
    }
  }

    /**
     * Close errors are ignored; callers have already taken the socket out of the table.
     */
    void closeSocket(Socket sock) {
      try {
        sock.close();
      }
    catch (Exception e) {
    }
  }

    //=====================================================
  //
  //  testWaitNotify
  //
  //=====================================================

  private void testWaitNotify(String input) {    
    // Each test uses a new monitor object shared by this thread and a new SyncThread, which take
    // turns waiting and notifying.
    syncObj = new Object();
    int loopIndex = input.indexOf("LOOPS=");
    if (loopIndex >= 0) {
      loopIndex += 6;
      // Everything after LOOPS= is parsed, so LOOPS=n must be the last text in the input; for
      // example "WAIT_NOTIFY LOOPS=3" gives 3. A bad number throws NumberFormatException to the
      // caller. Without LOOPS the count from the previous call on this instance is kept, initially
      // 1.
      waitNotifyLoops = Integer.parseInt(input.substring(loopIndex));
    }
    System.out.println("Main: test wait notify with "+waitNotifyLoops+" loops");
    SyncThread syncThread = new SyncThread();
    Thread subThread = new Thread(syncThread, "Notify Thread");
    subThread.start();
    int count = 0;
    while (count < waitNotifyLoops) {
      count++;
      //--- wait on sync object ---
      System.out.println("Main: call wait");
      try {
        synchronized (syncObj) {
          mainThreadWaiting = true;
          // The flag is set while holding the monitor, and wait() releases that monitor.
          // SyncThread must take the same monitor before it can notify, so its notify cannot slip
          // in between setting the flag and the wait. The 10-second timeout bounds each round if a
          // notify is still missed.
          syncObj.wait(10000);
        }
        System.out.println("Main: returned from wait");
        mainThreadWaiting = false;
      }
        catch (Exception e) {}
      // No notify follows the last wait, because SyncThread skips its own wait in the final round.
      // With 3 loops the main thread waits 3 times and notifies twice, while SyncThread notifies 3
      // times and waits twice.
      if (count < waitNotifyLoops) {
        //--- wait till sync thread is waiting ---
        while (!syncThreadWaiting) {
          try {
            Thread.sleep(10);
          }
          catch (Exception e) {}
        }
        //--- send notification to sync thread ---
        synchronized(syncObj) {
          System.out.println("Main: call notify");
          syncObj.notify();
        }
      }
    }
    try {
      // Returns only after SyncThread has finished its last notify.
      subThread.join();
    }
    catch (Exception e) {}
  }    
  
    //=====================================================
  //
  //  calc prime numbers
  //
  //=====================================================
  private void calcPrimeNumbers ( final int numbers, final boolean writeOutput )
  {
    // Sieve over 1..numbers: multiples of each k are zeroed, and non-zero entries are printed when
    // writeOutput is set.
    final int low_bound  = 1;
    final int high_bound = numbers;
     
    // Holds the values 1..numbers at index value-1. numbers=0 gives an empty table; a negative
    // value throws NegativeArraySizeException.
    final int[] buf       = new int[high_bound - low_bound + 1];
    
    int i, k;
    
    for (i=low_bound; i<=high_bound; i++)
    {
      buf[i-low_bound] = i;
    }
    
    // Only divisors up to the square root are needed. For numbers=10, k runs through 2 and 3 (4*4
    // > 10), clearing 4, 6, 8, 9 and 10 and leaving 1, 2, 3, 5 and 7 non-zero.
    for (k=2; k*k<=numbers; k++)
    {
      for (i=low_bound; i<=high_bound; i++)
      {
        if (buf[i-low_bound] % k == 0 && buf[i-low_bound] != k)
        {
          buf[i-low_bound] = 0;
        }
      }
    } 
      
      if(! writeOutput ) return;
      
      System.out.println("Prime numbers in [" + low_bound + ", " + high_bound + "]");
      
      k = 0;      
      for (i=low_bound; i<=high_bound; i++)
      {
          if (buf[i-low_bound] != 0)
          {
              System.out.print(buf[i-low_bound] + "");
              
              // Ten numbers per line. The final newline is printed only if the last line is
              // partial.
              if (++k == 10)
              {
                  System.out.println("");
                  k = 0;
              }
              else System.out.print(", ");
          }
      }  
      
      if (k != 0) System.out.println("");
  }

    //=====================================================
  //
  //  class ServerThread
  //
  //=====================================================

  class ServerThread implements Runnable {
    
      //--- one buffer for each read socket connection ---
      private final Map data = new HashMap();
      
      //--- sockets with data waiting to be written to client ---
      private final Set requestReceived = new HashSet();
     
      protected int messagesReceived = 0;
    
      public static final String SERVER_MESSAGE = "Hello this is the server.";
    
      /**
       * Serves one port through a selector: it accepts clients, reads one request from each,
       * forwards the request to the ext port on localhost when one is set, answers with
       * SERVER_MESSAGE and closes the client.
       */
      public void run() {
      System.out.println("ServerThread: Started thread");
        ServerSocketChannel ssc1  = null;
        ServerSocket ss1 = null;
        Selector selector = null;
      try {      
                //--- create ServerSocketChannel ---
                ssc1 = ServerSocketChannel.open();
                                
                //--- get server socket ---
                ss1 = ssc1.socket();
                System.out.println("ServerThread: Bind socket on port "+serverPortNumber+".");
        // Backlog of 10 pending connections. A bind failure is only printed and ends this thread;
        // createServerSocket has already returned 0 by then.
        ss1.bind(new InetSocketAddress(serverPortNumber), 10);
        ssc1.configureBlocking(false);
        System.out.println("ServerThread: Accepting connections on port "+serverPortNumber+".");
        
                //--- create selector ---
                selector = Selector.open();
                
                //--- register channels to selector ---
                ssc1.register(selector, SelectionKey.OP_ACCEPT);
                // SocketChannel.open(address) connects in blocking mode; the channel is switched
                // to non-blocking only afterwards and gets its own 255-byte buffer, like an
                // accepted client. A failed connect ends the thread before the select loop.
                if (extPortNumber != -1) {
                  System.out.println("ServerThread: Connect to ext client port "+extPortNumber+".");
                  InetSocketAddress sockAddr = new InetSocketAddress("localhost", extPortNumber);
                  extChannel =  SocketChannel.open(sockAddr);
                  if (extChannel != null) {
                    extChannel.configureBlocking(false);
                    System.out.println("ServerThread: Connected to ext client port "+extPortNumber+".");
                    ByteBuffer bb = ByteBuffer.allocate(255);
                    data.put(extChannel, bb);             
                    extChannel.register(selector, SelectionKey.OP_READ);
                  }
                }  
        } catch (Exception ex) {
            System.out.println("ServerThread: Caught exception "+ex.toString()+" at 1");
            return;
        }
               
        // Runs until releaseVm is set, either by a client message starting with CLOSE or by an
        // exception while handling a channel other than the ext channel. Program name and private
        // mode are set again on every round.
        do {
            //--- set program name and private mode ---
            VmInfo.setProgramName( "WM simulation" );
            SapSession.setPrivateMode( true );     
            
            //--- wait for events ---
            //--- main loop ---
            try {
                selector.select();
            } catch (Exception ex) {
                System.out.println("ServerThread: Caught exception "+ex.toString()+" at 2");
                return;
            }
            
            //--- get keys ---
            Iterator it = selector.selectedKeys().iterator();
            
            while (it.hasNext()) {
        SelectionKey key = (SelectionKey)it.next();
        // Selected keys must be removed by hand, or they would be handled again after the next
        // select().
        it.remove();
        
        if (key != null) {
          try {
            if (key.isReadable()) {
              handleRead(key);
            } else if (key.isAcceptable()) {
              handleAccept(key);
            }
          } catch (Exception ex) {
              System.out.println("ServerThread: Caught exception "+ex.toString()+" at 3");
              try {
                SocketChannel badChannel = (SocketChannel)key.channel();
              badChannel.close();
              key.cancel();
                // A failure on the ext channel is tolerated and the server keeps running. A
                // failure on any other channel ends the server loop and, through System.exit
                // below, the process.
                if (badChannel != extChannel) {
                  releaseVm = true;
                }
              } catch (Exception ex1) {
            // just in case
              }
          }
        }
            }
    } while (!releaseVm);
    try {
      System.out.println("ServerThread: release vm");
        ss1.close();  
      if (extChannel != null)       
        extChannel.close();  
      }
      catch (Exception e) {
    }
        SapSession.setPrivateMode( false ); 
        // Ending the server loop terminates the whole process with status 1, not only this thread.
        System.exit(1);
    }
    
    //--- handle connections from client ---
        protected void handleAccept(SelectionKey key) throws IOException {
        Selector selector = key.selector();
        ServerSocketChannel ssc = (ServerSocketChannel)key.channel();
        // Accepted channels are made non-blocking and get their own 255-byte buffer before they
        // are registered for reads.
        SocketChannel sc = ssc.accept();
        sc.configureBlocking(false);
        System.out.println("ServerThread: Accepted Connection on port "+sc.socket().getPort());

            // Allocate an 255 byte buffer to hold incoming data
        ByteBuffer bb = ByteBuffer.allocate(255);                
            
        // Associate a new byte buffer with the socket
        data.put(sc, bb);
        
                //--- register channel to selector ---
                sc.register(selector, SelectionKey.OP_READ);
        }
    
    //--- handle data from client or ext client ---
        protected void handleRead(SelectionKey key) throws IOException {
            Selector selector = key.selector();
        SocketChannel sc = (SocketChannel)key.channel();
        boolean reqFromExtClient = false;
        if (sc == null) {
          System.out.println("ServerThread: Socket channel is null");
          return;
        }
        else if (sc == extChannel) {
          //--- request from ext client ---
          reqFromExtClient = true;
        }  
        //--- retrieve the previously allocated buffer ---
        ByteBuffer bb = (ByteBuffer)data.get(sc);
        try {            
          // At most 255 bytes, the buffer capacity, are read per request. The client channel is
          // closed after the reply, so anything beyond that is dropped.
          sc.read(bb);
          String req = bufferToString(bb);
          if (reqFromExtClient) {
            System.out.println("ServerThread: Received message '"+req+"' from ext client.");
          }
          else {
            System.out.println("ServerThread: Received message '"+req+"' from client.");          
            // A client request starting with CLOSE gets no reply and ends the server loop after
            // the current round of keys.
            if (req.startsWith("CLOSE")) {
              releaseVm = true;
              return;
            }
          }
        }
        catch (IOException e) {
          if (reqFromExtClient) {
            System.out.println("ServerThread: Connection to ext client broken: "+e.toString());
            sc.close(); 
            extChannel = null;
          }
          else {
            System.out.println("ServerThread: Connection to client broken: "+e.toString());
            sc.close();
          }
          key.cancel();
          return; 
        }
        //--- mark channel as waiting for the server message ---
        requestReceived.add(sc);
          
        // A dropped ext connection is reopened on the next client request. If reopening fails, the
        // IOException reaches run(), which closes this client's channel and ends the server.
        if (extPortNumber != -1 && extChannel == null) {
          //--- ext client not connected ---
          System.out.println("ServerThread: Reconnect to ext client port "+extPortNumber+".");
          InetSocketAddress sockAddr = new InetSocketAddress("localhost", extPortNumber);
          extChannel =  SocketChannel.open(sockAddr);
          extChannel.configureBlocking(false);
          System.out.println("ServerThread: Reconnected to ext client port "+extPortNumber+".");
          ByteBuffer extChannelByteBuffer = ByteBuffer.allocate(255);
          data.put(extChannel, extChannelByteBuffer);             
          extChannel.register(selector, SelectionKey.OP_READ); 
        }
          
        if (!reqFromExtClient && extChannel != null) {
          //--- forward message to ext client ---
          try {
            System.out.println("ServerThread: Send message '"+bufferToString(bb)+"' to ext client");
            // The bufferToString call just above left position at the end of the request, so this
            // flip sets limit to that count and position to 0. Exactly the received bytes are
            // forwarded.
            bb.flip();
            extChannel.write(bb);
            bb.clear();
            // The ext channel is non-blocking, so this read returns at once with whatever reply
            // bytes are already there, possibly none. The buffer is cleared afterwards either way.
            extChannel.read(bb);
            System.out.println("ServerThread: Received message '"+bufferToString(bb)+"' from ext client.");
          }
          catch (IOException e) {
            System.out.println("ServerThread: Send message to ext client failed");
            extChannel.close();
            extChannel = null;
            key.cancel();
          }
        }
        bb.clear();
        handleWrite(key, reqFromExtClient);    

      }
      
      //--- handle writing response to client ---  
      protected void handleWrite(SelectionKey key, boolean reqFromExtClient) throws IOException {
        SocketChannel sc = (SocketChannel)key.channel();
        if (sc == null) {
          System.out.println("ServerThread: Socket channel is null");
        }
        // make sure this channel has in fact a request pending 
        if (requestReceived.contains(sc)) {
           // write response
            ByteBuffer bb = ByteBuffer.allocate(255);
            bb.put(SERVER_MESSAGE.getBytes());
            bb.flip();
            
            if (reqFromExtClient) {
              System.out.println("ServerThread: Send message 'Hello this is the server.' to ext client");
            }
            else {
              System.out.println("ServerThread: Send message 'Hello this is the server.' to client");
            }
            try {
              sc.write(bb);
            }
            catch (IOException e) {
              System.out.println("ServerThread: Caught exception "+e.toString());
              if (reqFromExtClient) {
                // connection to ext client dead, remove socket
                requestReceived.remove(sc);
                //--- no bytes waiting any more, close connection and cancel channel ---
                sc.close();
                key.cancel();
                return;
              }
              else {
                // A write failure on a client channel is rethrown, so run() closes that channel
                // and stops the server. On the ext channel it only drops that connection.
                throw e;
              }            
            }
            messagesReceived++;           
            // take out the answered request, so we won't reply twice
            requestReceived.remove(sc);
        //--- no bytes waiting any more, close connection and cancel channel ---
        if (!reqFromExtClient) {
            sc.close();
            key.cancel();
        }
      }
      return;
    }
      
      //--- convert ByteBuffer to string ---
      protected String bufferToString(ByteBuffer buffer) {
      int numBytes = buffer.position();
      byte[] bufferBytes = new byte[numBytes];
      // Leaves position and limit both at the byte count. A later flip() therefore exposes the
      // same bytes again, and handleRead relies on this when it logs the request and then flips
      // the buffer to forward it. Example: after reading 5 bytes, position is 5; after this
      // method, position and limit are both 5.
      buffer.flip();
      buffer.get(bufferBytes);
      return new String(bufferBytes);
    }
  }
  
  //=====================================================
  //
  //  class SyncThread
  //
  //=====================================================

  class SyncThread implements Runnable {
    
    public void run() {
      int count = 0;
      // Mirrors the main loop in testWaitNotify. It polls every 10 ms until the main thread is
      // waiting, notifies it, and then waits itself, except in the final round, when the main
      // thread no longer notifies.
      while (count < waitNotifyLoops) {
        count++;
        //--- wait till main thread is waiting ---
        while (!mainThreadWaiting) {
          try {
            Thread.sleep(10);
          }
          catch (Exception e) {}
        }
        //--- send notification to main thread ---
        synchronized(syncObj) {
          System.out.println("SyncThread: call notify");
          syncObj.notify();
        }
        //--- wait on sync object ---
        if (count < waitNotifyLoops) {
          System.out.println("SyncThread: call wait");
          try {
            synchronized (syncObj) {
              // Same pattern as in the main thread: the flag is set under the monitor, so the main
              // thread's notify can only run once this thread is inside wait().
              syncThreadWaiting = true;
              syncObj.wait(10000);
            }
            System.out.println("SyncThread: returned from wait");
            syncThreadWaiting = false;
          }
          catch (Exception e) {}
        }
      }
    }
  }
  
  
    //=====================================================
  //
  //  cacheFeed
  //
  //=====================================================
  
  private final static CacheAdminFactory cacheAdminFactory = CacheAdminFactory.createFactory();
  
  /**
   * Set by createServerSocket and read by ServerThread; -1 means no port was given.
   */
  private int serverPortNumber = -1;

  private int extPortNumber = -1;

  SocketChannel extChannel = null;

  /**
   * Set by ServerThread on CLOSE or on a client channel failure; it ends the server loop and, with
   * it, the process.
   */
  boolean releaseVm = false;

  
  /**
   * Arguments are outer loops, inner count, FAST and object size. Unparsable numbers fall back to
   * 10, 10000 and 100.
   */
  private void cacheFeed(String input) {            
    String APPLICATION = "ZTEST";
    String LOGICAL = "CACHE_OVERFLOW";
    String REGION = "TestCache";
    String REGION_FAST = "TestCacheFast";
    String REGION_SIZE_MAPABLE = "Test.cache.size.mappable_lru";        
    String guid = GuidGenerator.getGuid();        
    // A fresh GUID per run keeps file names and cache keys apart from earlier runs.
    String fileName = "cacheFeed_" + guid + ".txt"; 
    boolean fast = false;    
    int objSize = 100;
    CacheAdmin admin = cacheAdminFactory.get();
    CacheManager cacheManager = CacheManagerFactory.getInstance();
    CacheRegionAdmin regAdmin = null;
    RegionConfiguration regConf = null;
    String[] params = input.split(" ");
    int nInner = 10000;
    int nOuter = 10;
    boolean local_callback = true;
    
    if (params.length > 1) {
      // second optional parameter shows the outer loops
      try {
        nOuter = Integer.parseInt(params[1]);
      }
      catch (java.lang.NumberFormatException nfe) {
        nOuter = 10; // assign default
      }
    }
    if (params.length > 2) {
      // third optional parameter shows the inner loops
      try {
        nInner = Integer.parseInt(params[2]);
      }
      catch (java.lang.NumberFormatException nfe) {
        nInner = 10000; // assign default
      }
    }
    if (params.length > 3) {
      // Case-sensitive: FAST must be upper case, because arguments are not upper-cased.
      fast = params[3].startsWith("FAST");
    }
    if (params.length > 4) {
      try {
        objSize = Integer.parseInt(params[4]);
      }
      catch (java.lang.NumberFormatException nfe) {
        objSize = 100; // assign default
      }
    }
    
    try {
        // define regions
        regAdmin = admin.defineRegion(fast ? REGION_FAST : REGION);
        regConf = regAdmin.getRegionConfiguration();
        // Size quotas in bytes: 8000, 7000 and 5000 MiB for the upper, critical and
        // start-of-eviction limits. The count quotas below are 5,000,000, 4,000,000 and 3,000,000
        // objects.
        regConf.setSizeQuota(QuotaLevel.UPPER_LIMIT, 8000L * 1024L * 1024L);
        regConf.setSizeQuota(QuotaLevel.CRITICAL_LIMIT, 7000L * 1024L * 1024L);
        regConf.setSizeQuota(QuotaLevel.START_OF_EVICTION_LIMIT, 5000L * 1024L * 1024L);
        regConf.setCountQuota(QuotaLevel.UPPER_LIMIT, 5000 * 1000);
        regConf.setCountQuota(QuotaLevel.CRITICAL_LIMIT, 4000 * 1000);
        regConf.setCountQuota(QuotaLevel.START_OF_EVICTION_LIMIT, 3000 * 1000);
        if (fast) {
          regConf.setStoragePluginName("/vmc/storage/base_fast_sc_mappable_storage");
        } else {
          regConf.setStoragePluginName("/vmc/storage/base_sc_mappable_storage");
        }
      }
      catch(CacheException ex) {
        // ignore
      }

      // Definition errors are ignored above, so feeding proceeds with whatever region getRegion
      // returns.
      try {
      // start test
      CacheFacade cache = cacheManager.getRegion(fast ? REGION_FAST : REGION).getCacheFacade();
    // One value array is reused for every put. Keys "<guid>_<loop>_<i>" are unique within the run.
    byte[] value = new byte[objSize];
      String key = guid;          
      long start = System.currentTimeMillis();
      long end = start;        
      long delta;
      long duration;
      FileWriter writer = new FileWriter(fileName);
      for (int loop = 1; loop <= nOuter; loop++) {
        for (int i = 0; i < nInner; i++) {
          cache.put(key + "_" + loop + "_" + i, value);
        }
        end = System.currentTimeMillis();
        delta = end - start;
        int number = loop * nInner;
        // Timings are cumulative since the start. Example: after loop 2 with nInner 10000 and 500
        // ms elapsed, number is 20000 and duration is 500*1000/20000 = 25 us per object. nInner
        // must be positive, because number is the divisor.
        duration = ((delta * 1000) / number);
        writer.write(number + " Objekte - " + delta + " millis -> " + duration + " us/Objekt\n");
        writer.flush();
      }
      writer.close();
    } catch (CacheException e) {
      e.printStackTrace(System.out);
    } catch (IOException iox) {      
      iox.printStackTrace(System.out);
    }
  } // cacheFeed
  
} // BasicRfcChecks
