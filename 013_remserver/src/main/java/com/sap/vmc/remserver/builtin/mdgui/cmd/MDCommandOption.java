/*
 * Holds the settings that each command's constructor fixes, such as whether it needs a connection
 * and which argument type it takes. It also holds the argument value that MDCommand.getMDCommand
 * parses and stores.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

public class MDCommandOption {

	//no Type, String, Integer, 
	enum ArgType {NONE, STRING, INTEGER}
	
	/**
	 * NONE makes getMDCommand skip argument parsing.
	 */
	private ArgType _argType = ArgType.NONE;
	
	private boolean _needsConnection = false;
	/**
	 * Stays null when no non-empty string argument was given.
	 */
	private String _strVal;
	/**
	 * -1 means no integer was stored, including when an optional integer argument failed to parse.
	 */
	private int _intVal = -1;
	private boolean _resultAsList = false;
	/**
	 * When true, a missing or unparsable argument is logged instead of failing command creation.
	 */
	private boolean _argOptional = false;
	private boolean _retVMStatus = false;
	private boolean _updatesStopfile = false;
	private boolean _waitAfterwards = false;

	public boolean isConnectionNeeded() {
		return _needsConnection;
	}
	public void setConnectionNeeded(boolean _needsConnection) {
		this._needsConnection = _needsConnection;
	}
	public String getStringParm() {
		return _strVal;
	}
	public void setStringParm(String _strVal) {
		this._strVal = _strVal;
	}
	public int getIntParm() {
		return _intVal;
	}
	public void setIntParm(int _intVal) {
		this._intVal = _intVal;
	}
	public boolean isReturningList() {
		return _resultAsList;
	}
	public void setReturningList(boolean _resultAsList) {
		this._resultAsList = _resultAsList;
	}
	public boolean isArgumentOptional() {
		return _argOptional;
	}
	public void setArgumentOptional(boolean _argOptional) {
		this._argOptional = _argOptional;
	}
	public boolean isReturningStatus() {
		return _retVMStatus;
	}
	public void setReturningStatus(boolean _retVMStatus) {
		this._retVMStatus = _retVMStatus;
	}
	public void setUpdatesStopfile(boolean _updatesStopfile) {
		this._updatesStopfile = _updatesStopfile;
	}
	public boolean isUpdatesStopfile() {
		return _updatesStopfile;
	}
	public void setWaitafterwards(boolean isWaitAfterwards) {
		this._waitAfterwards = isWaitAfterwards;	
	}
	public boolean isWaitAfterwards() {
		return _waitAfterwards;
	}
	public void setArgType(ArgType _argType) {
		this._argType = _argType;
	}
	public ArgType getArgType() {
		return _argType;
	}
}
