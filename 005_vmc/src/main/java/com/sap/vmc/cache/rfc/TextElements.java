/*
 * Holds named string constants, each a distinct three-digit code, for the cache RFC code to use
 * instead of literals. As interface fields they are implicitly public, static and final, so the
 * explicit modifiers change nothing, and any class implementing the interface can use them without
 * qualification.
 */
package com.sap.vmc.cache.rfc;

public interface TextElements {

	/**
	 * The codes run upward from "010" but are not contiguous: several values in the range have no
	 * constant, so a code cannot be found from its neighbour by adding one.
	 */
	public final static String CACHE_SIZE_TEXT = "010";
	public final static String MAX_CACHE_SIZE_TEXT = "011";
	public final static String CRITICAL_CACHE_SIZE_TEXT = "012";
	public final static String EVICTION_CACHE_SIZE_TEXT = "013";
	public final static String CLEAN_UP_JOB_TEXT = "014";
	public final static String CLEAN_UP_JOB_NAME_TEXT = "015";
	public final static String CLEAN_UP_JOB_PERIOD_TEXT = "016";
	public final static String STORAGE_PLUGIN_TEXT = "017";
	public final static String EVICTION_POLICY_TEXT = "018";
	public final static String COPY_ONLY_STORAGE_TEXT = "019";
	public final static String MAPPABLE_STORAGE_TEXT = "020";
	public final static String SOFT_REFERENCES_STORAGE_TEXT = "021";
	public final static String LRU_EVICTION_POLICY_TEXT = "022";
	public final static String NULL_EVICTION_POLICY_TEXT = "023";
	public final static String ACTIVATION_TEXT = "024";
	public final static String REGION_TEXT = "025";
	public final static String CLIENT_INDEPENDENT_TEXT = "026";
	public final static String CLIENT_DEPENDENT_TEXT = "027";
	public final static String REGION_CONFIGURATION_TEXT = "028";
	public final static String ELEMENT_CONFIGURATION_TEXT = "029";
	public final static String CACHE_READER_TEXT = "030";
	/**
	 * The sequence jumps here from "030" to "033"; no constant in this interface uses "031" or
	 * "032".
	 */
	public final static String REGION_SCOPE_TEXT = "033";
	public final static String TTL_TEXT = "034";
	public final static String EVICTION_PERIOD_TEXT = "035";
	public final static String ABSOLUTE_EVICTION_TIME_TEXT = "036";
	public final static String GROUPS_TEXT = "037";
	public final static String ELEMENTS_TEXT = "038";
	public final static String REGION_STATE_TEXT = "039";
	public final static String COUNT_TEXT = "040";
	public final static String SIZE_TEXT = "041";
	public final static String STORE_READER_MISS_TEXT = "042";
	public final static String CLASS_NAME_TEXT = "043";
	public final static String APPLICATION_NAME_TEXT = "044";
	public final static String CONFIGURATION_NAME_TEXT = "045";
	public final static String INIT_PARAMETER_TEXT = "046";
	public final static String REGION_PRIORITY_TEXT = "047";	
	public final static String REGION_SIZE_UPPER_LIMIT_TEXT = "048";
	public final static String REGION_SIZE_CRITICAL_LIMIT_TEXT = "049";
	public final static String REGION_SIZE_START_OF_EVICTION_LIMIT_TEXT = "050";
	public final static String REGION_COUNT_UPPER_LIMIT_TEXT = "051";
	public final static String REGION_COUNT_CRITICAL_LIMIT_TEXT = "052";
	public final static String REGION_COUNT_START_OF_EVICTION_LIMIT_TEXT = "053";
	/**
	 * This code and the next block skip ahead ("056", then "062"), so the constants do not form
	 * one continuous range.
	 */
	public final static String CLIENT_TEXT = "056";
	
	public final static String CURRENT_CACHE_SIZE_TEXT = "062";
	public final static String NUMBER_REGION_ACTIVATIONS_TEXT = "063";
	public final static String NUMBER_APPLICATIONS_TEXT = "064";
	public final static String NUMBER_CONFIGURATIONS_TEXT = "065";
	public final static String NUMBER_CONFIGURED_REGIONS_TEXT = "066";
	public final static String NUMBER_REGION_ACTIVE_TEXT = "067";
	public final static String LARGEST_REGION_TEXT = "068";
	/**
	 * Ends on "070" after skipping "069"; each value in the interface belongs to exactly one
	 * constant, so a code maps back to a single name.
	 */
	public final static String AVERAGE_REGION_SIZE_TEXT = "070";

}
