/*
 * Implements the SatController admin and per-request calls on top of SatConfig, FileLockManager
 * and DbImportManager. Admin calls check trace levels and forward to SatConfig's shared store,
 * which every instance reads. Per-request state lives in instance fields: traceMask packs the
 * local level in its low four bits and the passport level from bit 4 up, written by beginRequest
 * and read by getLocalLevel, getExternalLevel and the beXxxTraced checks. beginRequest and
 * endRequest bracket a request, and resetData also restores the mask and the processing layer. The
 * static initializer registers one instance with SatManagerFactory.
 */
package com.sap.vmc.sat.impl;

import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.sat.SatConfigValue;
import com.sap.vmc.sat.SatConstants;
import com.sap.vmc.sat.SatException;
import com.sap.vmc.sat.SatManagerFactory;
import com.sap.vmc.sat.admin.SatController;
import com.sap.vmc.sat.cpt.impl.CPTConfiguration;
import com.sap.vmc.sat.db.impl.DbImportException;
import com.sap.vmc.sat.db.impl.DbImportManager;
import com.sap.vmc.sat.file.impl.FileLockManager;
import com.sap.vmc.sat.overview.SatDataOverview;

import java.io.File;
import java.util.HashSet;

public class SatControllerImpl implements SatConstants, SatController {

	private static Location LOG= Location.getLocation(SatControllerImpl.class);

	/**
	 * Handler names for which beginRequest never takes a level from SatConfig, so the three SAT
	 * admin handlers added below get local level 0.
	 */
	private static final HashSet prohibitedHandlerRepository= new HashSet();

	/**
	 * Level 1 in both nibbles; bit 0 of each nibble lies outside every beXxxTraced mask, so this
	 * value traces nothing.
	 */
	private static final int LOCAL_TRACE_LEVEL_NONE= 0x11;

	private int traceMask= LOCAL_TRACE_LEVEL_NONE;

	// 1 = system, 2 = application, 3 = database processing layer
	private int currentProcessingLayer= 1;

	private String user;

	private String handler;

	private String sessionId;

	private String transId;

	private static SatDataOverview overview;
	
	private static final String USE_GENERIC_CONFIG_MANAGER="vmc.use.generic_configmanager";

	static{
		// initialize the singleton with its object instance
		new SatManagerFactory(){
			void init(){
				manager= new SatControllerImpl();
			}
		}.init();
		// initialize the prohibited RFC handler repository
		prohibitedHandlerRepository.add("SVMCRT_ADMIN_SAT_CONFIG");
		prohibitedHandlerRepository.add("SVMCRT_ADMIN_SAT_MANAGER");
		prohibitedHandlerRepository.add("SVMCRT_ADMIN_SAT_DATA");
		
		// With the generic config manager property set, no overview is built and
		// getTracedDataOverview returns null.
		if(System.getProperty(USE_GENERIC_CONFIG_MANAGER)==null){
			overview= new SatDataOverviewImpl();
		}else{
			overview=null;
		}

	}
	
	/**
	 * Default Constructor
	 *
	 */
	public SatControllerImpl(){
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#getCurrentSatLevel()
	 */
	public int getCurrentSatLevel(){
		return getLocalLevel();
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#activateSatForUserRequests(com.sap.vmc.sat.SatConfigValue)
	 */
	public void activateSatForUserRequests(SatConfigValue value){
		// An invalid level is logged and dropped without touching SatConfig.
		if(!checkLevelValidity(value.getTraceLevel())){
			LOG.warningT("activateSatForUserRequests()", "Invalid trace level {0}", Args.set(value.getTraceLevel()));
			return;
		}
		SatConfig.updateUserConfig(value.getName(), value.getTraceLevel());
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#deactivateSatForUserRequests(java.lang.String)
	 */
	public void deactivateSatForUserRequests(String user){
		SatConfig.removeUserConfig(user);
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#activateSatForSessionRequests(com.sap.vmc.sat.SatConfigValue)
	 */
	public void activateSatForSessionRequests(SatConfigValue value){
		if(!checkLevelValidity(value.getTraceLevel())){
			LOG.warningT("activateSatForSessionRequests()", "Invalid trace level {0}", Args.set(value.getTraceLevel()));
			return;
		}
		SatConfig.updateSessionConfig(value.getName(), value.getTraceLevel());
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#deactivateSatForSessionRequests(java.lang.String)
	 */
	public void deactivateSatForSessionRequests(String sessionId){
		SatConfig.removeSessionConfig(sessionId);
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#activateSatForHandlerRequests(com.sap.vmc.sat.SatConfigValue)
	 */
	public void activateSatForHandlerRequests(SatConfigValue value){
		if(!checkLevelValidity(value.getTraceLevel())){
			LOG.warningT("activateSatForHandlerRequests()", "Invalid trace level {0}", Args.set(value.getTraceLevel()));
			return;
		}
		SatConfig.updateHandlerConfig(value.getName(), value.getTraceLevel());
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#deactivateSatForHandlerRequests(java.lang.String)
	 */
	public void deactivateSatForHandlerRequests(String handler){
		SatConfig.removeHandlerConfig(handler);
	}

	/**
	 * Checks a trace level on validity
	 * @param level
	 * @return true if the level is one of 1, 2, 4 or 8
	 */
	private boolean checkLevelValidity(int level){
		// Accepts only single bits of the low nibble, the levels the beXxxTraced masks test; 3,
		// for example, is rejected.
		switch(level){
			case 1:
				return true;
			case 2:
				return true;
			case 4:
				return true;
			case 8:
				return true;
		}
		return false;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#getActivatedUsers()
	 */
	public SatConfigValue[] getActivatedUsers(){
		return SatConfig.getUsers();
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#getActivatedSessions()
	 */
	public SatConfigValue[] getActivatedSessions(){
		return SatConfig.getSessions();
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#getActivatedHandlers()
	 */
	public SatConfigValue[] getActivatedHandlers(){
		return SatConfig.getHandlers();
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#resetSatConfiguration()
	 */
	public void resetSatConfiguration() throws SatException{
		SatConfig.resetConfig();
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#isLocalTraceDataAvailable()
	 */
	public boolean isLocalTraceDataAvailable(){
		
		// listFiles yields null when the storage directory does not exist or cannot be read, which
		// counts as no data.
		File[] vmstorage=FileLockManager.getAllVmStorages();
		
		if(vmstorage == null || vmstorage.length == 0){
			return false;
		}		
		
		// Returns true as soon as one VM directory holds a non-empty BC_CPT_RECORD file.
		for(int i=0;i<vmstorage.length;i++){
			File test=new File(vmstorage[i],"BC_CPT_RECORD");	
			if(test.exists()==true && test.length()>0){
				return true;
			}
		}
		return false;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#resetLocalTraceData()
	 */
	public void resetLocalTraceData() throws SatException{
		DbImportManager.resetLocalTraceData();
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#updateDatabase()
	 */
	public void updateDatabase() throws SatException{
		try{
			DbImportManager.importIntoDb();
		}catch(DbImportException sde){
			// Only the message of the import error is kept in the SatException.
			throw new SatException(sde.getMessage());
		}
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#resetDatabase()
	 */
	public void resetDatabase() throws SatException{
		try{
			DbImportManager.resetDb();
		}catch(DbImportException sde){
			throw new SatException(sde.getMessage());
		}
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#isSatLocallyActivated()
	 */
	public boolean isSatLocallyActivated(){
		return SatConfig.configDataAvailable();
	}

	/**
	 * Gives the same result as isSatLocallyActivated.
	 */
	public boolean isSatLocalyActivated(){
		return isSatLocallyActivated();
	}
	
	/**
	 * @see com.sap.vmc.sat.admin.SatController#beginRequest(java.lang.String, java.lang.String, java.lang.String, int, java.lang.String)
	 */
	public int beginRequest(String user, String sessionId, String handler, int sapPassportLevel, String transId){
		// Example from 0x11 with configured level 4 and passport level 2: 0x10 | 4 gives 0x14,
		// then 0x04 | 0x20 gives 0x24, so local level 4, external level 2 and low-level tracing
		// on. A prohibited handler clears the low nibble, giving local level 0.
		if(!prohibitedHandlerRepository.contains(handler))
			traceMask= traceMask & 0xF0 | SatConfig.getSatLevel(user, sessionId, handler);
		else
			traceMask &= 0xF0;
		// The passport level is shifted into bit 4 and up without masking, so getExternalLevel
		// returns it whole.
		traceMask= traceMask & 0x0F | sapPassportLevel << 4;
		// Request details are stored only when tracing is on; otherwise the fields keep their
		// previous values, which are null after endRequest or resetData.
		if(beLowLevelTraced()){
			CPTConfiguration.createNewRequestCorrelator(user, handler, sessionId, transId);
			this.user= user;
			this.handler= handler;
			this.sessionId= sessionId;
			this.transId= transId;
		}
		return getLocalLevel();
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#endRequest()
	 */
	public void endRequest(){
		// Leaves traceMask and the processing layer unchanged; resetData also restores those.
		transId= null;
		sessionId= null;
		handler= null;
		user= null;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#resetData()
	 */
	public void resetData(){
		traceMask= LOCAL_TRACE_LEVEL_NONE;
		currentProcessingLayer= 1;
		transId= null;
		sessionId= null;
		handler= null;
		user= null;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#getUser()
	 */
	public String getUser(){
		return user;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#getRfcHandler()
	 */
	public String getRfcHandler(){
		return handler;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#getSessionId()
	 */
	public String getSessionId(){
		// Falls back to the session key when no traced request stored a session ID.
		if(sessionId == null)
			return SapSession.readSessionKey();
		else
			return sessionId;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#getTransId()
	 */
	public String getTransId(){
		return transId;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#getLocalLevel()
	 */
	public int getLocalLevel(){
		return traceMask & 0x0F;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#getExternalLevel()
	 */
	public int getExternalLevel(){
		return traceMask >> 4;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#setSystemProcessingLayer()
	 */
	public void setSystemProcessingLayer(){
		currentProcessingLayer= 1;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#setApplicationProcessingLayer()
	 */
	public void setApplicationProcessingLayer(){
		currentProcessingLayer= 2;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#setDatabaseProcessingLayer()
	 */
	public void setDatabaseProcessingLayer(){
		currentProcessingLayer= 3;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#getProcessingLayer()
	 */
	public int getProcessingLayer(){
		return currentProcessingLayer;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#beLowLevelTraced()
	 */
	public boolean beLowLevelTraced(){
		// 0xEE covers bits 2, 4 and 8 of both nibbles, so any local or external level of 2 or more
		// turns this on; 0xCC needs 4 or 8 and 0x88 needs 8, so each higher level implies the
		// lower checks.
		return (traceMask & 0xEE) != 0;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#beMediumLevelTraced()
	 */
	public boolean beMediumLevelTraced(){
		return (traceMask & 0xCC) != 0;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#beHighLevelTraced()
	 */
	public boolean beHighLevelTraced(){
		return (traceMask & 0x88) != 0;
	}

	/**
	 * @see com.sap.vmc.sat.admin.SatController#getTracedDataOverview()
	 */
	public SatDataOverview getTracedDataOverview(){
		return overview;
	}
}
