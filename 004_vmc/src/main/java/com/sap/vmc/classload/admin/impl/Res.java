/*
 * Holds the admin layer's error message templates as public string constants whose numbered slots,
 * {0} to {2}, take arguments in order. The view code passes a template and its arguments to
 * Utility.format. For example, a failed resource read passes ADM_VIEW_RESOURCE_BYTES with the
 * component name, the module name and then the resource name.
 */
package com.sap.vmc.classload.admin.impl;

/**
 * Extending the shared Res class lets code in this package reach the inherited constants and these
 * admin ones through the single name Res.
 */
public class Res extends com.sap.vmc.classload.impl.Res {
	/**
	 * Slot numbers follow argument order, not reading order. In ADM_PROCESS_CMR, {0} is the
	 * component, {1} the module and {2} the resource. Callers therefore pass the component first,
	 * even though it appears last in the sentence.
	 */
	public static final String
		ADM_NAME_NO7B = "The name {0} contains non-7-bit-ASCII characters.",
		ADM_NAME_WILD = "The name {0} contains wild characters (* or ?).",
		ADM_NAME_INVALID = "The name {0} is invalid. Expected format is: /namespace/name.",
		ADM_RES_INVALID = "The resource name {0} is invalid.",
		ADM_USER_LEN = "The length of user name {0} is is out of bounds.",
		ADM_USER_NO7B = 
			"The user name {0} contains non-7-bit-ASCII characters.",
		ADM_BAD_DIR = "The path {0} does not denote a directory.",
		ADM_DB_CREATE = "Failed to create DB administration interface for DB URL {0}.",
		ADM_DEPLOY = "The deployment operation failed.",
		ADM_INTEGRATE = "The integration operation failed.",
		ADM_DELETE = "The deletion operation failed.",
		ADM_COMPACT = "The compaction operation failed.",
		ADM_STATE_TRANSACTION = 
			"The transaction has been commited and might not be used anymore.",
		ADM_STATE_COMPONENT = 
			"The component has been replaced and might not be used anymore.",
		ADM_STATE_MODULE = 
			"The module has been replaced and might not be used anymore.",
		ADM_MODULE_FILE = 
			"The file for the module {0} is not valid.",
		ADM_MODULE_JAR = 
			"The jar stream for the module {0} is not valid.",
		ADM_MODULE_REUSE = 
			"The module {0} is already used in one "
				+"component of deployment.",
		ADM_PROCESS_C = 
			"Failure during processing of component {0}.",
		ADM_PROCESS_CM = 
			"Failure during processing of module {1} of component {0}.",
		ADM_PROCESS_CMR = 
			"Failure during processing of resource {2} of module {1} of component {0}.",
		ADM_PROCESS_M = "Failure during processing of module {0}.",
		ADM_PROCESS_MR = 
			"Failure during processing of resource {1} of module {0}.",
		ADM_BINDINGS_NAME_COLLISION = 
			"Extra bindings resource name collision.",
		ADM_REC_INSERT = 
			"Failed to insert new record into {0} table.",
		ADM_REC_UPDATE = 
			"Failed to update record in {0} table.",
		ADM_TRANS_INCONSISTENT = 
			"Concurrent modification of transport tables detected.",
		ADM_NEST = 
			"{0} Reason: {1}",
		ADM_DB_VIEW_CREATE = 
			"Failed to create DB view interface for DB URL {0}.",
		ADM_VIEW_LAYER = 
			"Failed to read the DB state for time-stamp {0}.",
		ADM_VIEW_MODULE_MANIFEST = 
			"Failed to read the manifest of module {1} of component {0}.",
		ADM_VIEW_RESOURCE_BYTES =
			"Failed to read the bytes of resource {2} of module {1} of component {0}.";
}
