package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadAppInfo;

import java.util.Map;

/**
 * The application info of a thread, as set through VmInfo (keys client, user, sessionId,
 * requestId, appName, compName); values never set are empty.
 */
public final class ThreadAppInfoImpl implements ThreadAppInfo
{
	private final Map info;

	ThreadAppInfoImpl(Map info)
	{
		this.info = info;
	}

	private String get(String key)
	{
		// A null map or a missing key both give the empty string, so the getters never return
		// null. A value that is not a String makes the cast throw ClassCastException.
		Object value = info == null ? null : info.get(key);
		return value == null ? "" : (String) value;
	}

	public String getClient()			{ return get("client"); }
	public String getUser()				{ return get("user"); }
	public String getSessionId()		{ return get("sessionId"); }
	public String getRequestId()		{ return get("requestId"); }
	public String getApplicationName()	{ return get("appName"); }
	public String getComponentName()	{ return get("compName"); }
}
