/*
 * Serves an RFC request by filling a set of named cache regions and groups with generated string
 * entries. handleRequest applies the configurations "cache" and "cache_2" of test_cache. It then
 * puts "Key_i" to "Value_i" pairs into each region through its facade, using a fixed count per
 * region. Two of the loops are timed, and their durations in milliseconds are printed to standard
 * output. In the taxes region it fills two groups and then removes both. Any exception is wrapped
 * in a HandlerAbortException; init only checks for a repository, and destroy does nothing.
 */
package com.sap.vmc.cache.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoRepository;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.cache.CacheFacade;
import com.sap.vmc.cache.CacheGroup;
import com.sap.vmc.cache.CacheManager;
import com.sap.vmc.cache.CacheManagerFactory;
import com.sap.vmc.cache.CacheRegion;
import com.sap.vmc.cache.admin.CacheAdminFactory;
import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.spi.Pluggable;
import com.sap.vmc.cache.spi.PluginContext;
import com.sap.vmc.cache.spi.resource.CacheObject;
import com.sap.vmc.cache.spi.resource.CacheReader;

import java.io.Serializable;
import java.util.Map;
import java.util.Properties;

public class CacheTestData implements Handler {

	
    private final static String MISSING_JCO_REPOSITORY = "JCo Repository is not available in the rfc handler for the cache configuration.";
 
	/**
	 * Assigned in init, which only checks that the context supplies a repository.
	 */
	private JCoRepository repository = null;
    
    
    /**
     * Initializes the rfc handler with the given handler context.
     * Called when the rfc handler is installed in the JCo server.
     * 
     * @param context A handler context object, passed by the calling function
     * @exception HandlerAbortException indicating failure
     */
    public void init(HandlerContext context) throws HandlerAbortException {

        repository = context.getRepository();
        if (repository == null) {
            throw new HandlerAbortException(MISSING_JCO_REPOSITORY);
        }

    }
    
    
    /**
     * Fills several cache regions and groups with test data.
     * 
     * @param functionCall A call object, passed by the calling function
     * @exception HandlerAbortException indicating failure
     */
    public void handleRequest(Call functionCall) 
        throws AbapException,
               HandlerAbortException {

        CacheManager manager = CacheManagerFactory.getInstance();
		CacheAdminFactory.createFactory().get();

		try {

			// Both configurations are applied before any region is requested from the manager.
			manager.applyConfiguration("test_cache", "cache");
			manager.applyConfiguration("test_cache", "cache_2");
			
			CacheRegion region = manager.getRegion("/IPC/Configuration/Product");
			// group_1 and group_2 are reassigned further down to groups of the taxes region.
			CacheGroup group_1 = region.getCacheGroup("TestGroup1");
			CacheGroup group_2 = region.getCacheGroup("TestGroup2");
			CacheFacade facade = region.getCacheFacade();
			
			// Keys run from Key_0 to Key_189, each mapped to the Value_ string with the same
			// number.
			for (int i = 0; i < 190; i++) {
				facade.put("Key_" + i, "Value_" + i);			
			}
			
			CacheRegion region_2 = manager.getRegion("/IPC/Pricing/Material");
			CacheFacade facade_2 = region_2.getCacheFacade();
			// Wall-clock timing around the 230 puts; the difference in milliseconds is printed to
			// standard output.
			long start = System.currentTimeMillis();
			for (int i = 0; i < 230; i++) {
				facade_2.put("Key_" + i, "Value_" + i);			
			}
			long end = System.currentTimeMillis();
			System.out.println("Duration: " + (end - start));
			
			CacheRegion region_3 = manager.getRegion("/IPC/TTE/Material");
			CacheFacade facade_3 = region_3.getCacheFacade();
			// 321 entries go into the TTE material region, timed the same way as the loop above.
			int number = 321;
			start = System.currentTimeMillis();
			for (int i = 0; i < number; i++) {
				facade_3.put("Key_" + i, "Value_" + i);			
			}
			end = System.currentTimeMillis();
			System.out.println("Duration: " + (end - start));
			
			region = manager.getRegion("/IPC/TTE/Config");
			facade = region.getCacheFacade();
			for (int i = 0; i < 212; i++) {
				facade.put("Key_" + i, "Value_" + i);			
			}
			
			region = manager.getRegion("/IPC/Pricing/Customizing");
			facade = region.getCacheFacade();
			for (int i = 0; i < 342; i++) {
				facade.put("Key_" + i, "Value_" + i);			
			}
			
	   		// region still refers to the taxes region when the groups below are requested, so
	   		// MyGroup/IPC_1 and MyGroup/IPC_2 are taken from it.
	   		region = manager.getRegion("/IPC/TTE/Taxes");
	   		facade = region.getCacheFacade();
	   		for (int i = 0; i < 89; i++) {
	   			facade.put("Key_" + i, "Value_" + i);			
	   		}
			
			
	   		group_1 = region.getCacheGroup("MyGroup/IPC_1");
			group_2 = region.getCacheGroup("MyGroup/IPC_2");
			// Each of the 87 iterations writes one entry into each group, giving 87 keys per group
			// with distinct prefixes.
			for (int i = 0; i < 87; i++) {
				group_1.put("Group_1_Key_" + i, "Value_" + i);			
				group_2.put("Group_2_Key_" + i, "Value_" + i);
			}
	   		
			// The two groups are removed in different ways: group_1 through its own remove, and
			// MyGroup/IPC_2 by name through the region.
			group_1.remove();
			region.removeCacheGroup("MyGroup/IPC_2");
			
			region = manager.getRegion("/VMC/UME");
			facade = region.getCacheFacade();
			for (int i = 0; i < 23; i++) {
				facade.put("Key_" + i, "Value_" + i);			
			}

			region = manager.getRegion("/VMC/Configuration");
			facade = region.getCacheFacade();
			for (int i = 0; i < 121; i++) {
				facade.put("Key_" + i, "Value_" + i);			
			}
			
		} catch (Exception ex) {
			// A failure in configuration, region lookup or any put ends the call with a
			// HandlerAbortException that carries the cause.
			throw new HandlerAbortException("Error in cache", ex);
		}

        
        
    }
    
    
    
 
    /**
     * Destroys the rfc handler.
     * Called when the rfc handler is removed from the JCo server.
     */
    public void destroy() {
  
    }
    
    
    /**
     * Every method returns null or does nothing, so an instance supplies no cache objects, no name
     * and no description.
     */
    private static class MyReaderPlugin implements CacheReader, Serializable {
		/**
		 * A fixed serial version keeps serialized instances compatible as the class changes.
		 */
		private static final long serialVersionUID = 1915772169219668387L;

		public Map get(Map keys) {
			return null;
		}

		public CacheObject get(String key, Object args) {
			return null;
		}

		public String getDescription() {
			return null;
		}

		public Pluggable getInstance() throws PluginException {
			return null;
		}

		public String getName() {
			return null;
		}

		public void init(String globalName, Properties props) throws PluginException {			
		}

		public void setPluginContext(PluginContext context) {			
		}

		public void shutdown() {			
		}

		public void start() throws PluginException {			
		}

		public void stop() {			
		}
    	
    }

}
