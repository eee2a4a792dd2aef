/*
 * Keeps the trace-level settings for users, sessions and handlers in a shared closure of the
 * "/vmc/sat" sharing domain, next to a shared integer that counts changes. Every writer takes the
 * shared lock, copies the mapped data, changes the copy, creates the closure anew from it and then
 * raises the counter by one. Readers call checkConfig first, which maps the closure again only
 * when the shared counter differs from the value cached in localVersion. The static initializer
 * creates both shared objects under the lock if the data closure cannot be mapped yet, then maps
 * them and caches the current counter and data.
 */
package com.sap.vmc.sat.impl;

import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Location;
import com.sap.vmc.sat.SatConfigValue;
import com.sap.vmc.sat.SatConstants;
import com.sap.vmc.sat.SatException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SatConfig implements SatConstants {

	private static Location LOG= Location.getLocation(SatConfig.class);

	private static final String SAT_DOMAIN= "/vmc/sat";
	private static final String SAT_CONFIG_DATA= "SAT_CONFIG_DATA";
	private static final String SAT_CONFIG_VER= "SAT_CONFIG_VER";
	private static final String SAT_CONFIG_LOCK= "SAT_CONFIG_LOCK";
	
	private static final SharingDomain domain= SharingDomain.getSharingDomainByFullName(SAT_DOMAIN);

	private static final SharedLock configLock= domain.getSharedLock(SAT_CONFIG_LOCK);

	/**
	 * Shared closure holding the ConfigData; each change creates it anew from a modified copy.
	 */
	private static final MappableSharedClosure clConfigData;

	/**
	 * Shared change counter, raised by one after each successful create, so every reader can tell
	 * that its cached data is out of date.
	 */
	private static final MutableInteger confVersion;

	/**
	 * Counter value seen when currConfiguration was last mapped here; checkConfig compares it with
	 * confVersion.
	 */
	private static int localVersion= 0;

	private static ConfigData currConfiguration= null;

	/**
	 * Selectors passed to updateConfigEntry and removeConfigEntry to pick which of the three maps
	 * is changed.
	 */
	private static final int TYPE_USERS= 0;

	private static final int TYPE_SESSIONS= 1;

	private static final int TYPE_HANDLERS= 2;

	static {
		clConfigData= domain.getMappableSharedClosure(SAT_CONFIG_DATA);

		// The null check and the creation of both closures run under the shared lock, so they form
		// one step.
		configLock.executeLocked(new Runnable() {
			public void run(){
				if(clConfigData.map() == null){ // shared configuration not created yet
					try{
						clConfigData.create(new ConfigData());
						MutableInteger version= new MutableInteger(0);
						domain.getMappableSharedClosure(SAT_CONFIG_VER).create(version);
					}catch(NotShareableException nse){
						LOG.errorT("Initializer", "The initialization of SAT configuration failed");
						LOG.catching("Initializer", nse);
					}
				}
			}
		});
		confVersion= (MutableInteger)domain.getMappableSharedClosure(SAT_CONFIG_VER).map();
		// Starting from the current counter means the first checkConfig maps again only after a
		// later change.
		localVersion= confVersion.get();
		currConfiguration= (ConfigData)clConfigData.map();
	}

	public static void updateUserConfig(String user, int level){
		updateConfigEntry(user, TYPE_USERS, level);
	}
	
	public static void removeUserConfig(String user){
		removeConfigEntry(user, TYPE_USERS);
	}
	
	public static void updateSessionConfig(String sessioId, int level){
		updateConfigEntry(sessioId, TYPE_SESSIONS, level);
	}
	
	public static void removeSessionConfig(String sessionId){
		removeConfigEntry(sessionId, TYPE_SESSIONS);
	}
	
	public static void updateHandlerConfig(String handler, int level){
		updateConfigEntry(handler, TYPE_HANDLERS, level);
	}
	
	public static void removeHandlerConfig(String handler){
		removeConfigEntry(handler, TYPE_HANDLERS);
	}

	/**
	 * Replaces the shared data with an empty copy flagged noData and raises the counter, all under
	 * the lock; a failed create is logged and thrown as SatException from inside the lock, and the
	 * outer catch passes it on to the caller.
	 */
	public static void resetConfig()throws SatException{
		try{
			configLock.executeLockedWithException(new SharedLock.RunnableWithException(){
				public Object run(Object[] arguments) throws Exception{
					clConfigData.unpin();
					currConfiguration= (ConfigData)clConfigData.copy();
					currConfiguration.users.clear();
					currConfiguration.sessions.clear();
					currConfiguration.handlers.clear();
					currConfiguration.noData= true;
					try{
						clConfigData.create(currConfiguration);
						int ver= confVersion.get();
						confVersion.set(ver + 1);
					}catch(NotShareableException nse){
						String msg= "The SAT configuration could not be reseted!";
						LOG.errorT("resetConfig", msg);
						LOG.catching("resetConfig", nse);
						throw new SatException(msg + " [" + nse.getMessage() + ']');
					}
					return null;
				}
			});
		}catch(Exception e){
			throw (SatException)e;
		}
	}

	public static final boolean configDataAvailable(){
		checkConfig();
		return !currConfiguration.noData;
	}

	/**
	 * Lookup order is user, then session, then handler, and the first map holding its key wins: a
	 * user entry at level 4 and a handler entry at level 8 give 4. Level 1 is returned when no
	 * data is configured or no map holds the key.
	 */
	public static final int getSatLevel(String user, String sessionId, String handler){
		checkConfig();
		if(currConfiguration.noData)
			return 1;
		if(currConfiguration.users.containsKey(user))
			return ((SatConfigValue)currConfiguration.users.get(user)).getTraceLevel();
		else if(currConfiguration.sessions.containsKey(sessionId))
			return ((SatConfigValue)currConfiguration.sessions.get(sessionId)).getTraceLevel();
		else if(currConfiguration.handlers.containsKey(handler))
			return ((SatConfigValue)currConfiguration.handlers.get(handler)).getTraceLevel();
		return 1;
	}

	public static SatConfigValue[] getUsers(){
		checkConfig();
		return getConfigValues(currConfiguration.users);
	}

	public static SatConfigValue[] getHandlers(){
		checkConfig();
		return getConfigValues(currConfiguration.handlers);
	}

	public static SatConfigValue[] getSessions(){
		checkConfig();
		return getConfigValues(currConfiguration.sessions);
	}

	/**
	 * Null or blank keys are ignored. Removing the last entry from all three maps sets noData, so
	 * getSatLevel and configDataAvailable then treat the configuration as empty.
	 */
	private static void removeConfigEntry(final String confKey, final int confType){
		if(confKey == null || confKey.trim().equals(""))
			return;
		configLock.executeLocked(new Runnable(){
			public void run(){
				clConfigData.unpin();
				ConfigData config= (ConfigData)clConfigData.copy();
				Map cfgTab= null;
				switch(confType){
					case TYPE_USERS :
						cfgTab= config.users;
						break;
					case TYPE_SESSIONS :
						cfgTab= config.sessions;
						break;
					case TYPE_HANDLERS :
						cfgTab= config.handlers;
						break;
				}
				cfgTab.remove(confKey);
				if(config.users.size() == 0 && config.sessions.size() == 0 && config.handlers.size() == 0)
					config.noData= true;
				// The counter is raised only after create succeeds; on failure the old shared data
				// and counter stay, and the error is only logged.
				try{
					clConfigData.create(config);
					int ver= confVersion.get();
					confVersion.set(ver + 1);
				}catch(NotShareableException nse){
					LOG.errorT("removeConfigEntry", "The SAT configuration could not be changed!");
					LOG.catching("removeConfigEntry", nse);
				}
			}
		});
	}

	/**
	 * Adds or replaces the entry for the key, so a second update for the same key overwrites its
	 * level; noData is cleared because at least one entry now exists.
	 */
	private static void updateConfigEntry(final String confKey, final int confType, final int level){
		if(confKey == null || confKey.trim().equals(""))
			return;
		configLock.executeLocked(new Runnable(){
			public void run(){
				clConfigData.unpin();
				ConfigData config= (ConfigData)clConfigData.copy();
				Map cfgTab= null;
				switch(confType){
					case TYPE_USERS :
						cfgTab= config.users;
						break;
					case TYPE_SESSIONS :
						cfgTab= config.sessions;
						break;
					case TYPE_HANDLERS :
						cfgTab= config.handlers;
						break;
				}
				cfgTab.put(confKey, SatConfigValue.createValue(confKey, level));
				config.noData= false;
				try{
					clConfigData.create(config);
					int ver= confVersion.get();
					confVersion.set(ver + 1);
				}catch(NotShareableException nse){
					LOG.errorT("updateConfigEntry", "The SAT configuration could not be changed!");
					LOG.catching("updateConfigEntry", nse);
				}
			}
		});
	}

	/**
	 * Values come out in HashMap iteration order, which is unspecified; an empty map gives an
	 * empty array.
	 */
	private static SatConfigValue[] getConfigValues(Map map){
		Iterator i= map.values().iterator();
		int idx= 0;
		SatConfigValue[] result= new SatConfigValue[map.values().size()];
		while(i.hasNext())
			result[idx++]= (SatConfigValue)i.next();
		return result;
	}

	private static void checkConfig(){
		int version= confVersion.get();
		// Any difference, not only a higher counter, triggers a fresh mapping.
		if(localVersion != version){
			clConfigData.unpin();
			currConfiguration= (ConfigData)clConfigData.map();
			localVersion= version;
		}
	}

	//-------------------------------------------------------------------------------------------
	// Inner class
	//-------------------------------------------------------------------------------------------
	private static class ConfigData implements Serializable{

		/**
		 * True exactly when all three maps are empty, as kept by resetConfig, updateConfigEntry
		 * and removeConfigEntry.
		 */
		boolean noData= true;

		/**
		 * Each map is keyed by name and holds the SatConfigValue built for that name.
		 */
		HashMap users= new HashMap();

		HashMap sessions= new HashMap();

		HashMap handlers= new HashMap();
	}
}
