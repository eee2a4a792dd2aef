package com.sap.vmc.monitoring.tree;

import com.sap.mona.api.AttributeNodeProperties;
import com.sap.mona.api.MonitoringNode;
import com.sap.mona.api.PerformanceProperties;
import com.sap.mona.api.StatusProperties;
import com.sap.mona.api.Thresholds;
import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.monitor.vm.VmFactory;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.krn.param.SapParam;
import com.sap.vmc.monitoring.LogManager;
import com.sap.vmc.monitoring.MonitorNodeCreateException;
import com.sap.vmc.monitoring.VMCMonitorException;
import com.sap.vmc.monitoring.shared.StorageManager;

import java.util.LinkedList;

/**
 * This class serves as basic (abstract) monitor class from which to derive all other VMC Monitors.
 * It creates the monitoring node of the monitor, maps the shared monitor context and sets the
 * inactive time and warm-up time on all properties created through it.
 */
public abstract class AbstractMonitor implements SystemMonitor {
	
    /** Warm-up time set on all created properties. */
	private static final int WARM_UP_TIME = 60;
	/** The number of CPUs, read once from the j2ee/cpu_count parameter. */
	protected static int cpuCount				= 0;
	/** A message buffer to save resources when building messages. */
	private StringBuffer msgBuffer				= new StringBuffer(1024);	
	/** The inactive time set on all created properties. */
	private final int inactivitySwitchTime;
	/** The monitoring tree node of this monitor. */
	private MonitoringNode mte					= null;
	
	/** The <code>StorageManager</code> used to access shared instances. */
	protected static StorageManager	storageManager;

  
	/**
     * Creates the monitoring node of the monitor and maps the shared monitor context.
     *
     * @param   parent         The parent node in the monitoring tree.
     * @param   inactivityTime         The inactive time set on the created properties.
     * @throws  VMCMonitorException   If the monitor node could not be created or shared memory could not be setup.
     * @see     com.sap.vmc.monitoring.MonitorNodeCreateException
     * @see     com.sap.vmc.monitoring.VMCMonitorException
     */	
	protected AbstractMonitor(MonitoringNode parent, int inactivityTime)
	throws VMCMonitorException {
		
		// Only the first monitor constructed reads the parameter, because cpuCount is static and
		// shared by all monitors. A non-numeric value falls back to 1. A value that parses as 0
		// leaves cpuCount at 0, so the next constructor reads the parameter again.
		if(cpuCount == 0){
			try {
				cpuCount = Integer.parseInt(SapParam.getValue("j2ee/cpu_count"));
		    }
		    catch (NumberFormatException nex) {
		    	LogManager.debug("VM Monitor: CPU count could not be read from SapParam, using default value of 1.");
		    	cpuCount = 1;
		    }	
		}		
		
		// createMonitoringNode is abstract and runs before the subclass constructor body, so an
		// override can rely only on static state and on fields it assigns itself. mte is set here,
		// before the mapping below, because the failure path needs its name.
		mte = createMonitoringNode(parent);
		
        // map the shared monitor context
        try{
        	// Runs for every monitor instance, not just the first. A NotShareableException is
        	// wrapped with this monitor's node name, so the monitor is never constructed and no
        	// properties are created for it.
        	StorageManager.getInstance().mapSharedMonitorContext();
        }
        catch (final NotShareableException nse) {
        	throw new MonitorNodeCreateException(mte.getName(), nse);
        }
        
        // set switching time
        inactivitySwitchTime = inactivityTime;
        
        // get shared storage manager
        if (storageManager == null) storageManager = StorageManager.getInstance();
        
	}
	
    /**
     * Builds the ID string for this monitor.
     * The ID of a monitor is simply the long name of its encapsulated monitoring tree node,
     * as returned by <code>getLongName()</code>.
     *
     * @return	The long name of the monitoring node, or null if there is none.
     */
	public final String getID() {
		// Returns null only while mte is unset, which is possible if a subclass calls getID from
		// within createMonitoringNode.
		String ret = null;
		if(mte != null){
			ret = mte.getLongName();
		}
		return ret;
	}
	
	/**
     * Gets the monitoring node for this abstract monitor.
     *
     * @return	The monitoring tree node holding the monitor.
     */	
	public final MonitoringNode getMTENode(){
		// Null during createMonitoringNode, because the node is assigned only after that call
		// returns.
		return mte;
	}
	
	/**
     * Gets the inactive switch time for this monitor.
     *
     * @return	The inactive switch time.
     */
	public final int getInactiveTime(){
		// Zero inside createMonitoringNode, because the final field is assigned only later in the
		// constructor.
		return inactivitySwitchTime;
	}
	
	/**
	 * By default, does nothing, but may be overwritten by derived classes.
     * @throws  VMCMonitorException   If reset fails somehow.
     * @see     com.sap.vmc.monitoring.tree.SystemMonitor#reset()
     * @see     com.sap.vmc.monitoring.VMCMonitorException
     */
	public void reset() throws VMCMonitorException{};
	  
    /**
     * Create a monitoring node for the
     * <code>Monitoring Tree Element</code> and returns the same.
     *
     * @return	The created monitoring node.
     * @throws VMCMonitorException If the node could not be created.
     */
	protected abstract MonitoringNode createMonitoringNode(MonitoringNode parent) 
		throws VMCMonitorException;
	
  	
	/**
	 * Helper method, computes the rounded percentage of the numerator in the denominator.
	 * 
	 * @param n The numerator.
	 * @param d The denominator.
	 */
	protected final int percentage(long n, long d){
		// A zero numerator returns 0 even when d is 0. A nonzero numerator with d == 0 divides as
		// a double, giving infinity and so Integer.MAX_VALUE or MIN_VALUE after the cast. For
		// example, n=1 and d=3 give 33, and n=2 and d=3 give 67.
		int iper = 0;
		if(n!=0) {
			iper = (int)Math.round(n/(double)d*100);
		}
		return iper;
	}
	
	/**
	 * Helper method, computes the rounded percentage of the numerator in the denominator.
	 * 
	 * @param n The numerator.
	 * @param d The denominator.
	 */
	protected final int percentage(double n, double d) {
		// Same rule as the long variant: 0 for a zero numerator, otherwise n/d*100 rounded half
		// up. For example, 0.5/0.8 gives 63.
		int iper = 0;
		if (n != 0){
			iper = (int) Math.round(n / d * 100.0d);
		}
		return iper;
	}
	
	/**
	 * Every performance property goes through initializeProperties, so it carries this monitor's
	 * inactive time and the 60 second warm-up time.
	 */
	protected final PerformanceProperties createPerformanceProperties(
		String propName, byte keepAlertsType, int keepAlertsMax,
		Thresholds thresholds, String unit)
	throws IllegalArgumentException {

		return (PerformanceProperties) initializeProperties(
			new PerformanceProperties(propName, keepAlertsType,
			                          keepAlertsMax, thresholds, unit));
	}
	
	
	/**
	 * Status properties also receive the inactive and warm-up times.
	 */
	protected final StatusProperties createStatusProperties(String propName)
	throws IllegalArgumentException {

		return (StatusProperties) initializeProperties(
			new StatusProperties(propName));
	}
	
    /**
     * Gets all valid VMs.
     *
     * @return	An array with information on all valid VMs.
     * @see     com.sap.vmc.core.monitor.vm.VmFactory#getAllVms()
     */
	protected final Vm[] getVms(){
		// Entries whose isValid() is false are dropped. When every entry is valid, the array from
		// VmFactory is returned as is, with no copy.
		Vm[] vm = VmFactory.getAllVms();
		LinkedList realVms = new LinkedList();
		for(int i = 0; i < vm.length; i++){
			if(vm[i].isValid()){
				realVms.add(vm[i]);
			}
		}
		// A new array is built only when something was filtered out. For example, 5 VMs with 2
		// invalid yield a new array of length 3.
		if(realVms.size() < vm.length){
			vm = new Vm[realVms.size()];
			realVms.toArray(vm);
		}
		return vm;
	}
	
	/**
	 * Use the message buffer (not necessarily up to the specific instance created).
	 * Always resets the buffer before going to work.
	 * 
	 * @return StringBuffer The reference to the message buffer.
	 */
	protected final StringBuffer getMessageBuffer(){
		// One buffer per monitor instance. Every call clears the same buffer, so a caller must
		// finish using it before calling again.
		msgBuffer.setLength(0);		
		return msgBuffer;
	}
	
    /**
     * Sets common values into the created properties.
     * <ul>
     *   <li> inactive switch time
     *   <li> warm-up time
     * </ul>
     *
     * @return	The node properties.
     */
    private AttributeNodeProperties initializeProperties(AttributeNodeProperties props)
    throws IllegalArgumentException {
        
    	// Relies on inactivitySwitchTime being set, so properties created during
    	// createMonitoringNode would get 0.
    	props.setInactiveTime(inactivitySwitchTime);
    	props.setWarmUpTime(AbstractMonitor.WARM_UP_TIME);
        return props;
    }

	
}
