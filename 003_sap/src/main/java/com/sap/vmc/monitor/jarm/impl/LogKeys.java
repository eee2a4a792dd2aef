/*
 * Defines integer keys for logging and tracing messages, grouped by name prefix and numbered
 * consecutively from 0 to 31 with no value used twice. As interface fields they are implicitly
 * public, static and final, so an implementing class can use them without qualification.
 */
package com.sap.vmc.monitor.jarm.impl;

/**
 * Central class for definition of the loging/tracing keys used
 */

public interface LogKeys {
	
	/**
	 * LW_DURATION forms a group of its own; each later group continues the numbering where the
	 * previous one stopped.
	 */
	public static final int LW_DURATION				= 0;

	public static final int DC_CONDENSING_START		= 1;
	public static final int DC_CONDENSING_SKIPPED	= 2;
	public static final int DC_CONDENSING_FINISHED	= 3;
	public static final int DC_RESET_SUCC			= 4;
	public static final int DC_SPROPS_NOT_SHARABLE	= 5;
	public static final int DC_SPROPS_NO_EFFECT		= 6;

	public static final int VMM_CPU_TIME			= 7;
	public static final int VMM_EL_TIME				= 8;
	public static final int VMM_ALL_MEM				= 9;
	public static final int VMM_TR_IO				= 10;

	public static final int RCF_SUCC				= 11;
	public static final int RCF_CFG_ERROR			= 12;
	public static final int RCF_WITHOUT_PROFILE		= 13; 
	public static final int RCF_CFG_INIT			= 14;
	public static final int RCF_CFG_INIT_READY		= 15;
	public static final int RCF_CFG_LOADED			= 16;
	public static final int RCF_CFG_CEXP			= 17;
	public static final int RCF_CFG_MEXP			= 18;
	public static final int RCF_SET_PARAM			= 19;
	public static final int RCF_IGNORE_PARAM		= 20;
	public static final int RCF_ILLEGAL_PARAM		= 21;
	public static final int RCF_LIMIT_PARAM			= 22;
	
	public static final int STH_REG_FAILED			= 23;
	public static final int STH_REG_SUCC			= 24;
	public static final int STH_DEREG_FAILED		= 25;

	public static final int E2E_REG_FAILED			= 26;
	public static final int E2E_REG_SUCC			= 27;
	public static final int E2E_DEREG_FAILED		= 28;

	public static final int CMS_REG_FAILED			= 29;
	public static final int CMS_REG_SUCC			= 30;
	public static final int CMS_DEREG_FAILED		= 31;
}
