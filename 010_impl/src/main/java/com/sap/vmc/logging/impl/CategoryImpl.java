package com.sap.vmc.logging.impl;

import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;
import com.sap.vmc.logging.LogReader;
import com.sap.vmc.logging.Severity;
import com.sap.vmc.logging.impl.logical.LogMessage;
import com.sap.vmc.logging.impl.logical.LogicalLog;

import java.text.MessageFormat;
import java.util.Map;

/**
*	Please refer to the general documentation for class
*	com.sap.vmc.logging.Category.
*
*	This class is the impl level wrapper for Category.
*/
public class CategoryImpl extends Category
	implements ResourceKeys	{

/**
 * This Category owns the controller, and nearly every query and setting method delegates to it.
 */
private LogControllerImpl	logController;

/**	Creates the root CategoryImpl controller, named "/".
*	@see #CategoryImpl(String name).
*/
public CategoryImpl() {
	// The root Category is named "/", and getSubCategory relies on this when building child names.
	this("/");
}

/**	Creates a new CategoryImpl controller with name as the name.
*	@throws NullPointerException if name is null.
*	@see LogControllerImpl#LogControllerImpl(String name).
*/
public CategoryImpl(String name) {
	// The null check comes before the controller is built, so a null name never reaches
	// LogControllerImpl.
	if (name == null)
		throw new NullPointerException(getResource("EX04"));
	logController = new LogControllerImpl(name);
}

/**	Returns the parent Category of this Category. Null
*	if there is no parent.
*/
public Category getParent() {
	String parentName = logController.getParentName();
	// Returns null only when the controller reports no parent name; otherwise the parent is looked
	// up by name through Category.getCategory.
	return (parentName == null) ? null : Category.getCategory(parentName);
}

/**	Returns the name of the Category.
*/
public String getName() {
	return logController.getName();
}

/**	Returns the name of the effective LogController of this Category.
*
*	@see #getEffectiveSeverity().
*/
public String getEffectiveLogControllerName() {
	return logController.getEffectiveLogControllerName();
}

/**	Returns the effective lowest Severity of this Category.
*/
public int getEffectiveSeverity() {
	return logController.getEffectiveSeverity();
}

/**	Returns the minimum Severity of this Category.
*/
public int getMinimumSeverity() {
	return logController.getMinimumSeverity();
}

/**	Returns the maximum Severity of this Category.
*/
public int getMaximumSeverity() {
	return logController.getMaximumSeverity();
}

/**	Resets its effective lowest level and logs the change.
*/
public void setEffectiveSeverity() {
	// Because the change is logged after the reset, whether this message is written depends on the
	// severity just set.
	logController.setEffectiveSeverity();
	// The change is logged after the new value is applied, so the message describes the state
	// after the change; 0 is passed because no severity value is given.
	LogMessage lm = logController.generateChangeLogMessage("SH06", 0);
	log(lm);
	Globals.loggingService.returnLogMessageContainer(lm);
}

/**	Sets its effective lowest level to severity and logs the change.
*/
public void setEffectiveSeverity(int severity) {
	logController.setEffectiveSeverity(severity);
	// The change message carries the severity that was requested.
	LogMessage lm = logController.generateChangeLogMessage("SH01", severity);
	log(lm);
	Globals.loggingService.returnLogMessageContainer(lm);
}

/**	Resets the minimum level and logs the change.
*/
public void setMinimumSeverity() {
	logController.setMinimumSeverity();
	LogMessage lm = logController.generateChangeLogMessage("SH07", 0);
	log(lm);
	Globals.loggingService.returnLogMessageContainer(lm);
}

/**	Sets its minimum level to severity.
*/
public void setMinimumSeverity(int severity) {
	logController.setMinimumSeverity(severity);
	LogMessage lm = logController.generateChangeLogMessage("SH03", severity);
	log(lm);
	Globals.loggingService.returnLogMessageContainer(lm);
}

/**	Resets the maximum level and logs the change.
*/
public void setMaximumSeverity() {
	logController.setMaximumSeverity();
	LogMessage lm = logController.generateChangeLogMessage("SH08", 0);
	log(lm);
	Globals.loggingService.returnLogMessageContainer(lm);
}

/**	Sets its maximum level to severity.
*/
public void setMaximumSeverity(int severity) {
	logController.setMaximumSeverity(severity);
	LogMessage lm = logController.generateChangeLogMessage("SH02", severity);
	log(lm);
	Globals.loggingService.returnLogMessageContainer(lm);
}

/**	Returns the number of messages logged through this controller.
*
*	@see CategoryImpl#beLogged(int severity).
*/
public int getLoggedCount() {
	return logController.getLoggedCount();
}

/** Please refer to {@link Category#release()}.
*/
public void release() {
	logController.release();
}

/** Logs the change and resets the LogControllerImpl of this Category.
*/
public void reset() {
	// The message is logged before the reset, so it is filtered by and routed through the settings
	// in force before the reset.
	LogMessage lm = logController.generateChangeLogMessage("SH04", 0);
	log(lm);
	Globals.loggingService.returnLogMessageContainer(lm);
	// The reset runs only after the container has been returned, so the logged message reflects
	// the old state.
	logController.reset();
}

/** Resets the logController in the current and all the
*	child subtree.
*/
public void resetAll() {
	// As in reset, the log comes first and the reset of this Category and its whole subtree
	// follows.
	LogMessage lm = logController.generateChangeLogMessage("SH05", 0);
	log(lm);
	Globals.loggingService.returnLogMessageContainer(lm);
	logController.resetAll();
}

/** Returns true if messages with severity will be logged
*	through this Category.
*/
public synchronized boolean beLogged(int severity) {
	// For example, with an effective severity of 400, a call at 400 returns true and a call at 300
	// returns false.
	return (severity >= logController.getEffectiveSeverity());
}

/** Forms the string message (with clear text and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if string msg is null.
*	@see #log(LogMessage lm).
*/
public void logT(int severity, Location loc, String msg) {
	// Both tests run before any container is taken, so a message that neither side wants costs no
	// allocation.
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	// The null check runs only after the severity test, so a null msg is silently ignored whenever
	// neither this Category nor loc would log at this severity.
	if (beStoredThis || beStoredRelated) {
		if (msg == null) {
			throw new NullPointerException(getResource("EX02"));
		}
		// One container serves both this Category and loc; it must not be used after it is
		// returned at the end of this block.
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgClear(msg);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);

		// The category write comes before the sublocation is set on the shared container, so the
		// category record never carries a sublocation.
		if (beStoredThis)
			log(lm);
		if (beStoredRelated)
			((LocationImpl) loc).log(lm, false);
		// The container goes back to the logging service only after both writes, because both
		// writes read from it.
		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the string message (with clear text and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if string msg is null.
*	@see #log(LogMessage lm).
*/
public void logT(int severity, Location loc, String subloc, String msg) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		if (msg == null) {
			throw new NullPointerException(getResource("EX02"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgClear(msg);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);

		if (beStoredThis)
			log(lm);
		if (beStoredRelated) {
			// The sublocation is set only after the category write, so only the location record
			// carries subloc; moving this above the category write would change the category
			// output.
			lm.setSublocation(subloc);
			((LocationImpl) loc).log(lm, false);
		}
		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the string message (with clear text and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if string msg is null.
*	@see #log(LogMessage lm).
*/
public void logT(int severity, Location loc, String msg, Object[] args) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		if (msg == null) {
			throw new NullPointerException(getResource("EX02"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgClear(msg);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
		// This call takes the plain Object array; the Args overloads use setArgsContainer instead.
		lm.setArguments(args);

		if (beStoredThis)
			log(lm);
		if (beStoredRelated)
			((LocationImpl) loc).log(lm, false);
		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the string message (with clear text and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if string msg is null.
*	@see #log(LogMessage lm).
*/
public void logT(int severity, Location loc, String subloc, String msg,
	Object[] args) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		if (msg == null) {
			throw new NullPointerException(getResource("EX02"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgClear(msg);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
		lm.setArguments(args);

		if (beStoredThis)
			log(lm);
		
		if (beStoredRelated) {
			lm.setSublocation(subloc);
			((LocationImpl) loc).log(lm, false);
		}
		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the string message (with clear text and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if string msg is null.
*	@see #log(LogMessage lm).
*/
public void logT(int severity, Location loc, String msg, Args args) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		if (msg == null) {
			throw new NullPointerException(getResource("EX02"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgClear(msg);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
		// Once logging goes ahead, args stays attached to the message container and is not
		// returned to the ArgsImpl cache here.
		lm.setArgsContainer(args);

		if (beStoredThis)
			log(lm);
		if (beStoredRelated)
			((LocationImpl) loc).log(lm, false);
		Globals.loggingService.returnLogMessageContainer(lm);
	}
	else {
		// No logging required, return the arguments container to its cache.
		ArgsImpl.returnContainer((ArgsImpl) args);
	}
}

/** Forms the string message (with clear text and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if string msg is null.
*	@see #log(LogMessage lm).
*/
public void logT(int severity, Location loc, String subloc, String msg,
	Args args) {
	// Same flow as the Args overload without subloc, except that subloc is attached only for the
	// location write.
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		if (msg == null) {
			throw new NullPointerException(getResource("EX02"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgClear(msg);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
		lm.setArgsContainer(args);

		if (beStoredThis)
			log(lm);
		
		if (beStoredRelated) {
			lm.setSublocation(subloc);
			((LocationImpl) loc).log(lm, false);
		}
		Globals.loggingService.returnLogMessageContainer(lm);
	}
	else {
		// No logging required, return the arguments container to its cache.
		ArgsImpl.returnContainer((ArgsImpl) args);
	}
}

/** Forms the string message (with msgCode and no arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void log(int severity, Location loc, Object msgCode) {
	// Same dispatch as logT, but the text is resolved from msgCode through this Category's
	// resource bundle settings.
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// msgCode should not be null, in this case.
		if (msgCode == null) {
			throw new NullPointerException(getResource("EX06"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		// The last argument is the fallback text; null here means there is none.
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, null);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);

		if (beStoredThis)
			log(lm);
		if (beStoredRelated)
			((LocationImpl) loc).log(lm, false);
		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the string message (with msgCode and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void log(int severity, Location loc, Object msgCode, Object[] args) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// msgCode should not be null, in this case.
		if (msgCode == null) {
			throw new NullPointerException(getResource("EX06"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, null);
		lm.setArguments(args);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);

		if (beStoredThis)
			log(lm);
		if (beStoredRelated)
			((LocationImpl) loc).log(lm, false);
		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the string message (with msgCode and Args arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void log(int severity, Location loc, Object msgCode, Args args) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// msgCode should not be null, in this case.
		if (msgCode == null) {
			throw new NullPointerException(getResource("EX06"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, null);
		lm.setArgsContainer(args);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);

		if (beStoredThis)
			log(lm);
		if (beStoredRelated)
			((LocationImpl) loc).log(lm, false);
		Globals.loggingService.returnLogMessageContainer(lm);
	}
	else {
		// No logging required, return the arguments container to its cache.
		ArgsImpl.returnContainer((ArgsImpl) args);
	}
}

/** Forms the string message (with msgCode and arguments,
*	to form the fall back message) and dispatches to
*	log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void log(int severity, Location loc, Object msgCode, Object[] args,
	String msgClear) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// msgCode should not be null, in this case.
		if (msgCode == null) {
			throw new NullPointerException(getResource("EX06"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		// msgClear is passed as the fallback text used when msgCode does not resolve.
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, msgClear);
		lm.setArguments(args);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);

		if (beStoredThis)
			log(lm);
		if (beStoredRelated)
			((LocationImpl) loc).log(lm, false);
		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

	/** Forms the string message (with msgCode and string_args Map arguments,
	 *  to form the fall back message) and dispatches to
	 *	log methods to log the same. This
	 *	method does not do actual logging but sends it for logging.
	 *
	 *	@see #log(LogMessage lm).
	 */
	public void log(int severity, Location loc, Object msgCode, Object[] args,
		Map string_args,
		String msgClear) {
		boolean beStoredThis = beLogged(severity);
		boolean beStoredRelated = loc.beLogged(severity);
		if (beStoredThis || beStoredRelated) {
			// msgCode should not be null, in this case.
			if (msgCode == null) {
				throw new NullPointerException(getResource("EX06"));
			}
			LogMessage lm =
				Globals.loggingService.generateLogMessageContainer();
			lm.setSeverity(severity);
			lm.setMsgID(msgCode, resourceBundleName, isResourceBundle,
				msgClear);
			lm.setArguments(args);
			// The positional args and the string_args map are both set, so either can supply
			// values to the message.
			lm.setArgumentsMap(string_args);
			// Set originating log controller only in case logging happens against it.
			lm.setOriginatingLogController(this);
				
			if (beStoredThis)
				log(lm);
			if (beStoredRelated)
				((LocationImpl) loc).log(lm, false);
			Globals.loggingService.returnLogMessageContainer(lm);
		}
	}

/** Forms the string message (with msgCode and Args arguments,
*	to form the fall back message) and dispatches to
*	log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void log(int severity, Location loc, Object msgCode, Args args,
	String msgClear) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// msgCode should not be null, in this case.
		if (msgCode == null) {
			throw new NullPointerException(getResource("EX06"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, msgClear);
		lm.setArgsContainer(args);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
				
		if (beStoredThis)
			log(lm);
		if (beStoredRelated)
			((LocationImpl) loc).log(lm, false);
		Globals.loggingService.returnLogMessageContainer(lm);
	}
	else {
		// No logging required, return the arguments container to its cache.
		ArgsImpl.returnContainer((ArgsImpl) args);
	}
}

/** Forms the string message (with msgCode and fall back message, having
*	no arguments) and dispatches to
*	log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void log(int severity, Location loc, Object msgCode, String msgClear) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// msgCode should not be null, in this case.
		if (msgCode == null) {
			throw new NullPointerException(getResource("EX06"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, msgClear);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
				
		if (beStoredThis)
			log(lm);
		if (beStoredRelated)
			((LocationImpl) loc).log(lm, false);
		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the string message (with msgCode and no arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void log(int severity, Location loc, String subloc, Object msgCode) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// msgCode should not be null, in this case.
		if (msgCode == null) {
			throw new NullPointerException(getResource("EX06"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, null);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
				
		if (beStoredThis)
			log(lm);
		if (beStoredRelated) {
			lm.setSublocation(subloc);
			((LocationImpl) loc).log(lm, false);
		}
		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the string message (with msgCode and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void log(int severity, Location loc, String subloc, Object msgCode,
	Object[] args) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// msgCode should not be null, in this case.
		if (msgCode == null) {
			throw new NullPointerException(getResource("EX06"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, null);
		lm.setArguments(args);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);

		if (beStoredThis)
			log(lm);
		if (beStoredRelated) {
			lm.setSublocation(subloc);
			((LocationImpl) loc).log(lm, false);
		}
		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the string message (with msgCode and Args arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void log(int severity, Location loc, String subloc, Object msgCode,
	Args args) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// msgCode should not be null, in this case.
		if (msgCode == null) {
			throw new NullPointerException(getResource("EX06"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, null);
		lm.setArgsContainer(args);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);

		if (beStoredThis)
			log(lm);
		
		if (beStoredRelated) {
			lm.setSublocation(subloc);
			((LocationImpl) loc).log(lm, false);
		}
		Globals.loggingService.returnLogMessageContainer(lm);
	}
	else {
		// No logging required, return the arguments container to its cache.
		ArgsImpl.returnContainer((ArgsImpl) args);
	}
}

/** Forms the string message (with msgCode, arguments and fall back message)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void log(int severity, Location loc, String subloc, Object msgCode,
	Object[] args, String msgClear) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// msgCode should not be null, in this case.
		if (msgCode == null) {
			throw new NullPointerException(getResource("EX06"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, msgClear);
		lm.setArguments(args);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);

		if (beStoredThis)
			log(lm);
		
		if (beStoredRelated) {
			lm.setSublocation(subloc);
			((LocationImpl) loc).log(lm, false);
		}
		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the string message (with msgCode, Args arguments and
*	fall back message)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void log(int severity, Location loc, String subloc, Object msgCode,
	Args args, String msgClear) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// msgCode should not be null, in this case.
		if (msgCode == null) {
			throw new NullPointerException(getResource("EX06"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, msgClear);
		lm.setArgsContainer(args);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
				
		if (beStoredThis)
			log(lm);
		if (beStoredRelated) {
			lm.setSublocation(subloc);
			((LocationImpl) loc).log(lm, false);
		}
		Globals.loggingService.returnLogMessageContainer(lm);
	}
	else {
		// No logging required, return the arguments container to its cache.
		ArgsImpl.returnContainer((ArgsImpl) args);
	}
}

/** Forms the string message (with msgCode and fall back message, having
*	no arguments) and dispatches to
*	log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void log(int severity, Location loc, String subloc, Object msgCode,
	String msgClear) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// msgCode should not be null, in this case.
		if (msgCode == null) {
			throw new NullPointerException(getResource("EX06"));
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, msgClear);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
				
		if (beStoredThis)
			log(lm);
		if (beStoredRelated) {
			lm.setSublocation(subloc);
			((LocationImpl) loc).log(lm, false);
		}
		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the fatal string message (with msgCode and no arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, Object msgCode).
*/
public void fatal(Location loc, Object msgCode) {
	// 600 is the severity for fatal; with beLogged testing severity >= effective severity, a
	// Category whose effective severity is 400 logs calls at 600, 500 and 400 and drops calls at
	// 300.
	log(600, loc, msgCode);
}

/** Forms the fatal string message (with msgCode and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Object[] args).
*/
public void fatal(Location loc, Object msgCode, Object[] args) {
	log(600, loc, msgCode, args);
}

/** Forms the fatal string message (with msgCode and Args arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Args args).
*/
public void fatal(Location loc, Object msgCode, Args args) {
	log(600, loc, msgCode, args);
}

/** Forms the fatal string message (with msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Object[] args, String msgClear).
*/
public void fatal(Location loc, Object msgCode, Object[] args, String msgClear) {
	log(600, loc, msgCode, args, msgClear);
}

/** Forms the fatal string message (with msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Args args, String msgClear).
*/
public void fatal(Location loc, Object msgCode, Args args, String msgClear) {
	log(600, loc, msgCode, args, msgClear);
}

/** Forms the fatal string message (with msgCode and fall back message,
*	having no arguments) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, String msgClear).
*/
public void fatal(Location loc, Object msgCode, String msgClear) {
	log(600, loc, msgCode, msgClear);
}

/** Forms the fatal string message (with Sublocation and msgCode
*	with no arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, String subloc, Object msgCode).
*/
public void fatal(Location loc, String subloc, Object msgCode) {
	log(600, loc, subloc, msgCode);
}

/** Forms the fatal string message (with sublocation, msgCode and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Object[] args).
*/
public void fatal(Location loc, String subloc, Object msgCode, Object[] args) {
	log(600, loc, subloc, msgCode, args);
}

/** Forms the fatal string message (with sublocation, msgCode and Args arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Args args).
*/
public void fatal(Location loc, String subloc, Object msgCode, Args args) {
	log(600, loc, subloc, msgCode, args);
}

/** Forms the fatal string message (with sublocation, msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Object[] args, String msgClear).
*/
public void fatal(Location loc, String subloc, Object msgCode, Object[] args,
	String msgClear) {
	log(600, loc, subloc, msgCode, args, msgClear);
}

/** Forms the fatal string message (with sublocation, msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Args args, String msgClear).
*/
public void fatal(Location loc, String subloc, Object msgCode, Args args,
	String msgClear) {
	log(600, loc, subloc, msgCode, args, msgClear);
}

/** Forms the fatal string message (with sublocation, msgCode and fall back
*	message having no arguments) and dispatches to
*	log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, String subloc, Object msgCode, String msgClear).
*/
public void fatal(Location loc, String subloc, Object msgCode, String msgClear) {
	log(600, loc, subloc, msgCode, msgClear);
}

/** Forms the error string message (with msgCode and no arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, Object msgCode).
*/
public void error(Location loc, Object msgCode) {
	// 500 is the severity passed for error; it is logged when the effective severity is 500 or
	// lower.
	log(500, loc, msgCode);
}

/** Forms the error string message (with msgCode and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Object[] args).
*/
public void error(Location loc, Object msgCode, Object[] args) {
	log(500, loc, msgCode, args);
}

/** Forms the error string message (with msgCode and Args arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Args args).
*/
public void error(Location loc, Object msgCode, Args args) {
	log(500, loc, msgCode, args);
}

/** Forms the error string message (with msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Object[] args, String msgClear).
*/
public void error(Location loc, Object msgCode, Object[] args, String msgClear) {
	log(500, loc, msgCode, args, msgClear);
}

/** Forms the error string message (with msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Args args, String msgClear).
*/
public void error(Location loc, Object msgCode, Args args, String msgClear) {
	log(500, loc, msgCode, args, msgClear);
}

/** Forms the error string message (with msgCode and fall back message,
*	having no arguments) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, String msgClear).
*/
public void error(Location loc, Object msgCode, String msgClear) {
	log(500, loc, msgCode, msgClear);
}

/** Forms the error string message (with Sublocation and msgCode
*	with no arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, String subloc, Object msgCode).
*/
public void error(Location loc, String subloc, Object msgCode) {
	log(500, loc, subloc, msgCode);
}

/** Forms the error string message (with sublocation, msgCode and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Object[] args).
*/
public void error(Location loc, String subloc, Object msgCode, Object[] args) {
	log(500, loc, subloc, msgCode, args);
}

/** Forms the error string message (with sublocation, msgCode and Args arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Args args).
*/
public void error(Location loc, String subloc, Object msgCode, Args args) {
	log(500, loc, subloc, msgCode, args);
}

/** Forms the error string message (with sublocation, msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Object[] args, String msgClear).
*/
public void error(Location loc, String subloc, Object msgCode, Object[] args,
	String msgClear) {
	log(500, loc, subloc, msgCode, args, msgClear);
}

/** Forms the error string message (with sublocation, msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Args args, String msgClear).
*/
public void error(Location loc, String subloc, Object msgCode, Args args,
	String msgClear) {
	log(500, loc, subloc, msgCode, args, msgClear);
}

/** Forms the error string message (with sublocation, msgCode and fall back
*	message having no arguments) and dispatches to
*	log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, String subloc, Object msgCode, String msgClear).
*/
public void error(Location loc, String subloc, Object msgCode, String msgClear) {
	log(500, loc, subloc, msgCode, msgClear);
}

/** Forms the warning string message (with msgCode and no arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, Object msgCode).
*/
public void warning(Location loc, Object msgCode) {
	// 400 is the severity passed for warning.
	log(400, loc, msgCode);
}

/** Forms the warning string message (with msgCode and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Object[] args).
*/
public void warning(Location loc, Object msgCode, Object[] args) {
	log(400, loc, msgCode, args);
}

/** Forms the warning string message (with msgCode and Args arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Args args).
*/
public void warning(Location loc, Object msgCode, Args args) {
	log(400, loc, msgCode, args);
}

/** Forms the warning string message (with msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Object[] args, String msgClear).
*/
public void warning(Location loc, Object msgCode, Object[] args, String msgClear) {
	log(400, loc, msgCode, args, msgClear);
}

/** Forms the warning string message (with msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Args args, String msgClear).
*/
public void warning(Location loc, Object msgCode, Args args, String msgClear) {
	log(400, loc, msgCode, args, msgClear);
}

/** Forms the warning string message (with msgCode and fall back message,
*	having no arguments) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, String msgClear).
*/
public void warning(Location loc, Object msgCode, String msgClear) {
	log(400, loc, msgCode, msgClear);
}

/** Forms the warning string message (with Sublocation and msgCode
*	with no arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, String subloc, Object msgCode).
*/
public void warning(Location loc, String subloc, Object msgCode) {
	log(400, loc, subloc, msgCode);
}

/** Forms the warning string message (with sublocation, msgCode and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Object[] args).
*/
public void warning(Location loc, String subloc, Object msgCode, Object[] args) {
	log(400, loc, subloc, msgCode, args);
}

/** Forms the warning string message (with sublocation, msgCode and Args arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Args args).
*/
public void warning(Location loc, String subloc, Object msgCode, Args args) {
	log(400, loc, subloc, msgCode, args);
}

/** Forms the warning string message (with sublocation, msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Object[] args, String msgClear).
*/
public void warning(Location loc, String subloc, Object msgCode, Object[] args,
	String msgClear) {
	log(400, loc, subloc, msgCode, args, msgClear);
}

/** Forms the warning string message (with sublocation, msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Args args, String msgClear).
*/
public void warning(Location loc, String subloc, Object msgCode, Args args,
	String msgClear) {
	log(400, loc, subloc, msgCode, args, msgClear);
}

/** Forms the warning string message (with sublocation, msgCode and fall back
*	message having no arguments) and dispatches to
*	log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, String subloc, Object msgCode, String msgClear).
*/
public void warning(Location loc, String subloc, Object msgCode,
	String msgClear) {
	log(400, loc, subloc, msgCode, msgClear);
}

/** Forms the info string message (with msgCode and no arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, Object msgCode).
*/
public void info(Location loc, Object msgCode) {
	// 300 is the severity passed for info; it is the lowest of these four, so it is the first to
	// be filtered out when the effective severity rises.
	log(300, loc, msgCode);
}

/** Forms the info string message (with msgCode and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Object[] args).
*/
public void info(Location loc, Object msgCode, Object[] args) {
	log(300, loc, msgCode, args);
}

/** Forms the info string message (with msgCode and Args arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Args args).
*/
public void info(Location loc, Object msgCode, Args args) {
	log(300, loc, msgCode, args);
}

/** Forms the info string message (with msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Object[] args, String msgClear).
*/
public void info(Location loc, Object msgCode, Object[] args, String msgClear) {
	log(300, loc, msgCode, args, msgClear);
}

/** Forms the info string message (with msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, Args args, String msgClear).
*/
public void info(Location loc, Object msgCode, Args args, String msgClear) {
	log(300, loc, msgCode, args, msgClear);
}

/** Forms the info string message (with msgCode and fall back message,
*	having no arguments) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, Object msgCode, String msgClear).
*/
public void info(Location loc, Object msgCode, String msgClear) {
	log(300, loc, msgCode, msgClear);
}

/** Forms the info string message (with Sublocation and msgCode
*	with no arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, String subloc, Object msgCode).
*/
public void info(Location loc, String subloc, Object msgCode) {
	log(300, loc, subloc, msgCode);
}

/** Forms the info string message (with sublocation, msgCode and arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Object[] args).
*/
public void info(Location loc, String subloc, Object msgCode, Object[] args) {
	log(300, loc, subloc, msgCode, args);
}

/** Forms the info string message (with sublocation, msgCode and Args arguments)
*	and dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Args args).
*/
public void info(Location loc, String subloc, Object msgCode, Args args) {
	log(300, loc, subloc, msgCode, args);
}

/** Forms the info string message (with sublocation, msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Object[] args, String msgClear).
*/
public void info(Location loc, String subloc, Object msgCode, Object[] args,
	String msgClear) {
	log(300, loc, subloc, msgCode, args, msgClear);
}

/** Forms the info string message (with sublocation, msgCode, arguments and
*	fall back message to form the fall back string message
*	in case msgCode do not resolve) and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, String subloc, Object msgCode, Args args, String msgClear).
*/
public void info(Location loc, String subloc, Object msgCode, Args args,
	String msgClear) {
	log(300, loc, subloc, msgCode, args, msgClear);
}

/** Forms the info string message (with sublocation, msgCode and fall back
*	message having no arguments) and dispatches to
*	log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@throws NullPointerException if msgCode is null.
*	@see #log(int severity, Location loc, String subloc, Object msgCode, String msgClear).
*/
public void info(Location loc, String subloc, Object msgCode, String msgClear) {
	log(300, loc, subloc, msgCode, msgClear);
}

/** Forms the string message with message code and arguments, along with
*	the exception thrown scenario and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void logThrowable(int severity, Location loc, Object msgCode,
	Args args, Throwable exc) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// If msgCode is null, set it to empty String constant.
		if (msgCode == null) {
			// With no msgClear in this overload, a null msgCode always becomes the empty string.
			msgCode = "";
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, null);
		lm.setArgsContainer(args);
		lm.setMsgException(exc);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
		// This marker string is placed between the message text and the exception part of the
		// record.
		lm.setExceptionStartString(" --> ");

		if (beStoredThis)
			log(lm);
		if (beStoredRelated)
			((LocationImpl) loc).log(lm, false);

		Globals.loggingService.returnLogMessageContainer(lm);
	}
	else {
		// No logging required, return the arguments container to its cache.
		ArgsImpl.returnContainer((ArgsImpl) args);
	}
}

/** Forms the string message with msgCode and fall back message,
*	along with the exception thrown scenario and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void logThrowable(int severity, Location loc, Object msgCode,
	String msgClear, Throwable exc) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// If msgCode is null, set it to msgClear.
		// If msgClear is also null, set msgCode to empty String constant.
		if (msgCode == null) {
			// A null msgCode takes msgClear as its code, or the empty string if msgClear is also
			// null; for example, (null, "disk full") logs with "disk full" as both code and
			// fallback.
			msgCode = (msgClear != null) ? (Object) msgClear : (Object) "";
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, msgClear);
		lm.setMsgException(exc);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
		lm.setExceptionStartString(" --> ");

		if (beStoredThis)
			log(lm);
		if (beStoredRelated)
			((LocationImpl) loc).log(lm, false);

		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the string message with msgCode, fall back message and arguments,
*	along with the exception thrown scenario and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void logThrowable(int severity, Location loc, Object msgCode,
	Object[] args, String msgClear, Throwable exc) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// If msgCode is null, set it to msgClear.
		// If msgClear is also null, set msgCode to empty String constant.
		if (msgCode == null) {
			// Same substitution as the other overloads; the second branch needs no cast because
			// the conditional already has type Object.
			msgCode = (msgClear != null) ? (Object) msgClear : "";
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, msgClear);
		lm.setMsgException(exc);
		lm.setArguments(args);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
		lm.setExceptionStartString(" --> ");
			
		if (beStoredThis)
			log(lm);
		if (beStoredRelated)
			((LocationImpl) loc).log(lm, false);

		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the string message with msgCode, fall back message and arguments,
*	along with the exception thrown scenario and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void logThrowable(int severity, Location loc, Object msgCode,
	Args args, String msgClear, Throwable exc) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// If msgCode is null, set it to msgClear.
		// If msgClear is also null, set msgCode to empty String constant.
		if (msgCode == null) {
			msgCode = (msgClear != null) ? (Object) msgClear : (Object) "";
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, msgClear);
		lm.setMsgException(exc);
		lm.setArgsContainer(args);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
		lm.setExceptionStartString(" --> ");

		if (beStoredThis)
			log(lm);
		if (beStoredRelated)
			((LocationImpl) loc).log(lm, false);

		Globals.loggingService.returnLogMessageContainer(lm);
	}
	else {
		// No logging required, return the arguments container to its cache.
		ArgsImpl.returnContainer((ArgsImpl) args);
	}
}

/** Forms the string message with msgCode, fall back message and no arguments,
*	along with the exception thrown scenario and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void logThrowable(int severity, Location loc, String subloc,
	Object msgCode, String msgClear, Throwable exc) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// If msgCode is null, set it to msgClear.
		// If msgClear is also null, set msgCode to empty String constant.
		if (msgCode == null) {
			msgCode = (msgClear != null) ? (Object) msgClear : (Object) "";
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, msgClear);
		lm.setMsgException(exc);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
		lm.setExceptionStartString(" --> ");

		if (beStoredThis)
			log(lm);
		if (beStoredRelated) {
			// As in logT, the sublocation is attached only after the category write, so only the
			// location record shows it.
			lm.setSublocation(subloc);
			((LocationImpl) loc).log(lm, false);
		}
		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the string message with Sublocation, msgCode, fall back message and
*	arguments, along with the exception thrown scenario and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void logThrowable(int severity, Location loc, String subloc,
	Object msgCode, Object[] args, String msgClear, Throwable exc) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// If msgCode is null, set it to msgClear.
		// If msgClear is also null, set msgCode to empty String constant.
		if (msgCode == null) {
			msgCode = (msgClear != null) ? (Object) msgClear : (Object) "";
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, msgClear);
		lm.setMsgException(exc);
		lm.setArguments(args);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
		lm.setExceptionStartString(" --> ");

		if (beStoredThis)
			log(lm);
		if (beStoredRelated) {
			lm.setSublocation(subloc);
			((LocationImpl) loc).log(lm, false);
		}
		Globals.loggingService.returnLogMessageContainer(lm);
	}
}

/** Forms the string message with Sublocation, msgCode, fall back message and
*	arguments, along with the exception thrown scenario and
*	dispatches to log methods to log the same. This
*	method does not do actual logging but sends it for logging.
*
*	@see #log(LogMessage lm).
*/
public void logThrowable(int severity, Location loc, String subloc,
	Object msgCode, Args args, String msgClear, Throwable exc) {
	boolean beStoredThis = beLogged(severity);
	boolean beStoredRelated = loc.beLogged(severity);
	if (beStoredThis || beStoredRelated) {
		// If msgCode is null, set it to msgClear.
		// If msgClear is also null, set msgCode to empty String constant.
		if (msgCode == null) {
			msgCode = (msgClear != null) ? (Object) msgClear : (Object) "";
		}
		LogMessage lm = Globals.loggingService.generateLogMessageContainer();
		lm.setSeverity(severity);
		lm.setMsgID(msgCode, resourceBundleName, isResourceBundle, msgClear);
		lm.setMsgException(exc);
		lm.setArgsContainer(args);
		// Set originating log controller only in case logging happens against it.
		lm.setOriginatingLogController(this);
		lm.setExceptionStartString(" --> ");

		if (beStoredThis)
			log(lm);
		if (beStoredRelated) {
			lm.setSublocation(subloc);
			((LocationImpl) loc).log(lm, false);
		}
		Globals.loggingService.returnLogMessageContainer(lm);
	}
	else {
		// No logging required, return the arguments container to its cache.
		ArgsImpl.returnContainer((ArgsImpl) args);
	}
}

/** Prepares to log the LogMessage Object passed and hands it
*	to the effective LogicalLog for further processing.
*
*	@param lm LogMessage to be logged.
*/
public void log(LogMessage lm) {
	// Set this logController on the LogMessage object.
	lm.setLogController(this);

	// Pass the LogMessage to the logicalLog object
	// returned by the shared configuration in Globals.
	getLogicalLog().writeMessage(Globals.localConfiguration, lm);
}

/**	Tells all logicalLogs to flush their logWriters.
*/
public void flushAll() {
	logController.flushAll();
}

/** 	Resets the loggedCount to zero by calling the same
*	on its LogControllerImpl.
*/
public void resetLoggedCount() {
	logController.resetLoggedCount();
}

/** This method outputs the name, effective severity and logged count
*	of this Category.
*/
public String toString() {
	// getEffectiveSeverity is called again here, so the output shows the severity at the time of
	// the call.
	return "CategoryImpl[name="+ getName() + ", effectiveSeverity=" +
		Severity.toString(getEffectiveSeverity()) + ", loggedCount=" +
		getLoggedCount() + "]";
}

/** Returns a new Category with the corrected sub Category name.
*
*	@param name Name of the sub Category.
*	@throws IllegalArgumentException if name is not a valid sub Category name.
*/
protected Category getSubCategory(String name) {
	String subCatName;
	// Child names are built differently under the root because the root is itself named "/"; for
	// example, a child "B" of "/A" becomes "/A/B" before correction.
	if (this == rootCategory) {
			// If name is not a valid sub-category name, throw IllegalArgumentException.
			if (!name.startsWith("/")) {
					throw new IllegalArgumentException(MessageFormat.format(getResource("EX08"), new Object[]{name}));
			}
			subCatName = name;
	}
	else {
		// Any other Category puts its own name and a '/' in front of a relative name.
		subCatName = logController.getName() + '/' + name;
	}
	// correctName returns null for names it cannot accept; that null is turned into an
	// IllegalArgumentException below.
	subCatName = correctName(subCatName);
	// If name is not a valid sub-category name, throw IllegalArgumentException.
	if (subCatName == null) {
			// The exception text quotes the name as the caller passed it, not the combined name.
			throw new IllegalArgumentException(MessageFormat.format(getResource("EX08"), new Object[]{name}));
	}
	// A new CategoryImpl is returned on every call; this method does not cache it.
	return new CategoryImpl(subCatName);
}

private LogicalLog getLogicalLog() {
	// The LogicalLog comes from the shared configuration, keyed by the effective LogController
	// name, not by this Category's own name.
	return Globals.sharedConfiguration.getLogicalLog(
		logController.getEffectiveLogControllerName());
}

private String getResource(String resourceName) {
	// Every resource text is fetched from the logging service under its key.
	return Globals.loggingService.
		getServiceResource(resourceName);
}

/**
 * Returns a LogReader for reading logged records of the currently active
 * LogicalLog, which belongs to this Category.
 *
 * @return An instance of LogReader for this Category's LogicalLog.
 */
public LogReader getLogReader() {
	// Reads come from the LogicalLog in effect at the time of the call; a later change of the
	// effective controller does not redirect an existing reader.
	return getLogicalLog().getLogReader();
}

/**
 * Returns a LogReader for reading entries of the subset of PhysicalLogs
 * of this Category's active LogicalLog, specified by the input parameter.
 * @param physicalLogNames An array having the names of those PhysicalLogs
 *		  pertaining to this Category's active LogicalLog that are to be
 *		  included.
 * @return An instance of LogReader.
 */
public LogReader getLogReader(String[] physicalLogNames) {
	// Only the named PhysicalLogs of the current LogicalLog are read.
	return getLogicalLog().getLogReader(physicalLogNames);
}

/**
 * Returns the names of all PhysicalLogs pertaining to this Category's active
 * LogicalLog.
 * @return An array with PhysicalLog names of the currently active LogicalLog
 * 		   for this Category.
 */
public String[] getPhysicalLogNames() {
	return getLogicalLog().getPhysicalLogNames();
}

}
