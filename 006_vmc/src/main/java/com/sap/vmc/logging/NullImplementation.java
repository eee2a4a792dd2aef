/*
 * Supplies do-nothing versions of the location, category, argument-container and log-reader types,
 * so code can call the logging API when no real logging backend is wanted. Every trace and log
 * method has an empty body, beLogged returns false, and each log reader is empty. Name handling
 * still works. Sub-locations and sub-categories are built by joining and correcting names, and
 * parents are found by cutting the name at the last separator. Each lookup creates a new object.
 * The root is recognised only by identity with the root fields inherited from Location and
 * Category, so an instance behaves as the root only after it has been registered there.
 */
package com.sap.vmc.logging;

import java.util.Map;
import java.util.NoSuchElementException;

/**
 * An implementation of the logging and tracing classes that
 * doesn't write anything.
 */
public class NullImplementation {

	/**
	 * Location whose only state is its name. Instances are not cached: asking for "a.b" twice
	 * yields two distinct objects, so callers must compare locations by name, not by identity,
	 * except for the registered root.
	 */
	public static class LocationImpl extends Location {
    
        /**
         * Never null, because the constructor maps null to ROOT_NAME. When the object comes from
         * getSubLocation, this holds the already corrected name.
         */
        private String name;   // name of the Location
    
        /**
         * Does not correct the name itself. getSubLocation passes a name that has already been
         * through correctName, and getParent passes a prefix of such a name.
         */
        private LocationImpl(String name) { 
            this.name = (name == null) ? ROOT_NAME : name; 
        }
        
        /**
         * Creates an instance named ROOT_NAME. It acts as the root in getParent and getSubLocation
         * only once it is passed to Location.setRootInstance, since both methods test identity
         * with rootLocation.
         */
        public LocationImpl() {
            this(ROOT_NAME);
        }
    
        public Location getParent() {
            // The root is recognised by identity with the registered rootLocation, not by name. A
            // non-registered instance named "" gets the registered root as parent.
            if (this == rootLocation) {
                return null;
            } else {
                int index = name.lastIndexOf(SEPARATOR);
                // Cuts the last component, e.g. "a.b.c" gives "a.b" and "a" gives the registered
                // root. Any other parent is a new object.
                return (index > 0) ? new LocationImpl(name.substring(0,index)) : rootLocation;
            }
        }

		/**
		 * This and every trace method down to the last traceByteArrayT ignore all their arguments,
		 * including nulls, so nothing is formatted, checked or stored.
		 */
		public void assertion(boolean assertion, String desc) {
		}

		public void assertion(String subloc, boolean assertion, String desc) {
		}

		public void catching(Throwable ex) {
		}

		public void catching(String subloc, Throwable ex) {
		}

		public void throwing(Throwable ex) {
		}

		public void throwing(String subloc, Throwable ex) {
		}

		public void entering() {
		}

		public void entering(Object[] args) {
		}

		public void entering(Args args) {
		}

		public void entering(String subloc) {
		}

		public void entering(String subloc, Object[] args) {
		}

		public void entering(String subloc, Args args) {
		}

		public void exiting() {
		}

		public void exiting(String subloc) {
		}

		public void exiting(Object res) {
		}

		public void exiting(String subloc, Object res) {
		}

		public void traceThrowableT(int severity, String msg, Throwable exc) {
		}

		public void traceThrowableT(int severity, String subloc, String msg, Throwable exc) {
		}

		public void traceThrowableT(int severity, String msg, Object[] args, Throwable exc) {
		}

		public void traceThrowableT(int severity, String subloc, String msg, Object[] args, Throwable exc) {
		}

		public void traceThrowableT(int severity, String msg, Args args, Throwable exc) {
		}

		public void traceThrowableT(int severity, String subloc, String msg, Args args, Throwable exc) {
		}

		public void logT(int severity, String msg) {
		}

		public void logT(int severity, String subloc, String msg) {
		}

		public void logT(int severity, String msg, Object[] args) {
		}

		public void logT(int severity, String subloc, String msg, Object[] args) {
		}

		public void logT(int severity, String msg, Args args) {
		}

		public void logT(int severity, String subloc, String msg, Args args) {
		}

		public void debugT(String msg) {
		}

		public void debugT(String subloc, String msg) {
		}

		public void debugT(String msg, Object[] args) {
		}

		public void debugT(String subloc, String msg, Object[] args) {
		}

		public void debugT(String msg, Args args) {
		}

		public void debugT(String subloc, String msg, Args args) {
		}

		public void pathT(String msg) {
		}

		public void pathT(String subloc, String msg) {
		}

		public void pathT(String msg, Object[] args) {
		}

		public void pathT(String subloc, String msg, Object[] args) {
		}

		public void pathT(String msg, Args args) {
		}

		public void pathT(String subloc, String msg, Args args) {
		}

		public void infoT(String msg) {
		}

		public void infoT(String subloc, String msg) {
		}

		public void infoT(String msg, Object[] args) {
		}

		public void infoT(String subloc, String msg, Object[] args) {
		}

		public void infoT(String msg, Args args) {
		}

		public void infoT(String subloc, String msg, Args args) {
		}

		public void warningT(String msg) {
		}

		public void warningT(String subloc, String msg) {
		}

		public void warningT(String msg, Object[] args) {
		}

		public void warningT(String subloc, String msg, Object[] args) {
		}

		public void warningT(String msg, Args args) {
		}

		public void warningT(String subloc, String msg, Args args) {
		}

		public void errorT(String msg) {
		}

		public void errorT(String subloc, String msg) {
		}

		public void errorT(String msg, Object[] args) {
		}

		public void errorT(String subloc, String msg, Object[] args) {
		}

		public void errorT(String msg, Args args) {
		}

		public void errorT(String subloc, String msg, Args args) {
		}

		public void fatalT(String msg) {
		}

		public void fatalT(String subloc, String msg) {
		}

		public void fatalT(String msg, Object[] args) {
		}

		public void fatalT(String subloc, String msg, Object[] args) {
		}

		public void fatalT(String msg, Args args) {
		}

		public void fatalT(String subloc, String msg, Args args) {
		}

		public void traceByteArrayT(int severity, String msg, byte[] ba) {
		}

		public void traceByteArrayT(int severity, String subloc, String msg, byte[] ba) {
		}

		public void traceByteArrayT(int severity, String msg, Object[] args, byte[] ba) {
		}

		public void traceByteArrayT(int severity, String subloc, String msg, Object[] args, byte[] ba) {
		}

		public void traceByteArrayT(int severity, String msg, Args args, byte[] ba) {
		}

		public void traceByteArrayT(int severity, String subloc, String msg, Args args, byte[] ba) {
		}

		/**
		 * Builds the full name and returns a fresh location for it; no lookup of existing objects
		 * takes place.
		 */
		protected Location getSubLocation(String name) {
            String subLocName = null;

            // On the registered root the part is used alone, so "a.b" stays "a.b" and does not
            // become ".a.b".
            if (this == rootLocation) {
                subLocName = name;
            }
            else {
                // Example: location "a.b" with part "c." gives "a.b.c.", which the correction
                // below turns into "a.b.c".
                subLocName = this.name + SEPARATOR  + name;
            }

            // correctName trims the name and drops empty components and a trailing '.'. For
            // "a.b.c." the loop copies each '.' only after a non-separator character, then deletes
            // the final '.' because separatorAllowed is false at the end. A name starting with '/'
            // yields null.
            subLocName = correctName(subLocName);
            if (subLocName == null) {
                // A null corrected name means a part such as "/x" was asked of the root. Rejecting
                // it here keeps the name field free of invalid names.
                throw new IllegalArgumentException("name");
            }

            return new LocationImpl(subLocName);
		}

		public String getName() {
			return this.name;
		}

		/**
		 * No configuration exists, so the controller name reported is just this location's own
		 * name.
		 */
		public String getEffectiveLogControllerName() {
			return this.name;
		}

		/**
		 * Guarded calls of the form "if (loc.beLogged(s)) ..." therefore skip building their
		 * messages for every severity.
		 */
		public boolean beLogged(int severity) {
			return false;
		}

		/**
		 * All three severity getters return this same constant, and the setters below do not
		 * change it.
		 */
		public int getEffectiveSeverity() {
			return 701;   // nothing is logged
		}

		public int getMinimumSeverity() {
			return 701;
		}

		public int getMaximumSeverity() {
			return 701;
		}

		/**
		 * The setters and reset methods do nothing, so the getters above keep returning their
		 * fixed values whatever is set.
		 */
		public void setEffectiveSeverity() {
		}

		public void setEffectiveSeverity(int severity) {
		}

		public void setMinimumSeverity() {
		}

		public void setMinimumSeverity(int severity) {
		}

		public void setMaximumSeverity() {
		}

		public void setMaximumSeverity(int severity) {
		}

		public void release() {
		}

		public void reset() {
		}

		public void resetAll() {
		}

		public void flushAll() {
		}

		/**
		 * Stays 0 because no message is ever written; resetLoggedCount has nothing to reset.
		 */
		public int getLoggedCount() {
			return 0;
		}

		public void resetLoggedCount() {
		}

		/**
		 * Each call returns a new, empty reader.
		 */
		public LogReader getLogReader() {
			return new LogReaderImpl();
		}

		/**
		 * The requested physical log names are ignored; the result is the same kind of empty
		 * reader.
		 */
		public LogReader getLogReader(String[] physicalLogNames) {
			return new LogReaderImpl();
		}

		/**
		 * Returns an empty array rather than null, so callers can loop over it without a null
		 * check.
		 */
		public String[] getPhysicalLogNames() {
			return new String[0];
		}
	}

    /**
     * Reader over no records. size is 0, and hasNext and hasPrevious are false, so a loop that
     * checks hasNext before next never reaches next. A direct call to next, previous or current
     * throws NoSuchElementException.
     */
    static class LogReaderImpl
		implements LogReader {

		public void addFilter(LogReaderFilter filter) {
		}

		/**
		 * Returns null, so a caller that passes this result to addFilter passes null, which
		 * addFilter ignores.
		 */
		public LogReaderFilter getNewFilter() {
			return null;
		}

		public void removeFilter(LogReaderFilter filter) {
		}

		public void clearFilters() {
		}

		public void update() {
		}

		public int size() {
			return 0;
		}

		public int getIndex() {
			return 0;
		}

		/**
		 * Accepts any index, even a negative or out-of-range one, and has no effect; getIndex
		 * keeps returning 0.
		 */
		public void setIndex(int index)
			throws IndexOutOfBoundsException {
		}

		public boolean hasNext() {
			return false;
		}

		public boolean hasPrevious() {
			return false;
		}

		/**
		 * Throws unconditionally because there is never a record to return.
		 */
		public LogRecord next()
			throws NoSuchElementException {
			throw new NoSuchElementException();
		}

		public LogRecord previous()
			throws NoSuchElementException {
			throw new NoSuchElementException();
		}

		public LogRecord current()
			throws NoSuchElementException {
			throw new NoSuchElementException();
		}
	}

	/**
	 * Category counterpart of LocationImpl. Names use '/' as the separator, and "/" is the default
	 * and root name.
	 */
	public static class CategoryImpl extends Category {
		 private String name;   // name of the Category
		    
        /**
         * Like the location constructor, this maps null to "/" and does no name correction itself.
         */
        private CategoryImpl(String name) { 
            this.name = (name == null) ? "/" : name; 
        }
        
        /**
         * Creates a candidate root named "/". It counts as the root only when it is the registered
         * rootCategory.
         */
        public CategoryImpl() {
            this("/");
        }

		public Category getParent() {
            if (this == rootCategory) {
                return null;
            } else {
                int index = name.lastIndexOf('/');
                // Example: "/a/b" gives "/a". For "/a" the index is 0, which is not > 0, so the
                // parent is the registered root "/".
                return (index > 0) ? new CategoryImpl(name.substring(0,index)) : rootCategory;
            }
		}

		/**
		 * This and every log, logThrowable, fatal, error, warning and info overload through the
		 * last info method discard their arguments.
		 */
		public void log(int severity, Location loc, Object msgCode) {
		}

		public void log(int severity, Location loc, Object msgCode, Object[] args) {
		}

		public void log(int severity, Location loc, Object msgCode, Args args) {
		}

		public void log(int severity, Location loc, Object msgCode, Object[] args, String msgClear) {
		}

		public void log(int severity, Location loc, Object msgCode, Args args, String msgClear) {
		}

		public void log(int severity, Location loc, Object msgCode, String msgClear) {
		}

		public void log(int severity, Location loc, String subloc, Object msgCode) {
		}

		public void log(int severity, Location loc, String subloc, Object msgCode, Object[] args) {
		}

		public void log(int severity, Location loc, String subloc, Object msgCode, Args args) {
		}

		public void log(
			int severity,
			Location loc,
			String subloc,
			Object msgCode,
			Object[] args,
			String msgClear) {
		}

		public void log(
			int severity,
			Location loc,
			String subloc,
			Object msgCode,
			Args args,
			String msgClear) {
		}

		public void log(
			int severity,
			Location loc,
			String subloc,
			Object msgCode,
			String msgClear) {
		}

		/**
		 * The protected variant that also takes a map of string arguments is empty as well, so
		 * subclasses routing through it log nothing either.
		 */
		protected void log(
			int severity,
			Location loc,
			Object msgCode,
			Object[] args,
			Map string_args,
			String msgClear) {
		}

		public void logThrowable(
			int severity,
			Location loc,
			Object msgCode,
			String msgClear,
			Throwable th) {
		}

		public void logThrowable(
			int severity,
			Location loc,
			Object msgCode,
			Object[] args,
			String msgClear,
			Throwable th) {
		}

		public void logThrowable(
			int severity,
			Location loc,
			Object msgCode,
			Args args,
			String msgClear,
			Throwable th) {
		}

		public void logThrowable(
			int severity,
			Location loc,
			String subloc,
			Object msgCode,
			String msgClear,
			Throwable th) {
		}

		public void logThrowable(
			int severity,
			Location loc,
			String subloc,
			Object msgCode,
			Object[] args,
			String msgClear,
			Throwable th) {
		}

		public void logThrowable(
			int severity,
			Location loc,
			String subloc,
			Object msgCode,
			Args args,
			String msgClear,
			Throwable th) {
		}

		public void fatal(Location loc, Object msgCode) {
		}

		public void fatal(Location loc, Object msgCode, Object[] args) {
		}

		public void fatal(Location loc, Object msgCode, Args args) {
		}

		public void fatal(Location loc, Object msgCode, Object[] args, String msgClear) {
		}

		public void fatal(Location loc, Object msgCode, Args args, String msgClear) {
		}

		public void fatal(Location loc, Object msgCode, String msgClear) {
		}

		public void fatal(Location loc, String subloc, Object msgCode) {
		}

		public void fatal(Location loc, String subloc, Object msgCode, Object[] args) {
		}

		public void fatal(Location loc, String subloc, Object msgCode, Args args) {
		}

		public void fatal(Location loc, String subloc, Object msgCode, Object[] args, String msgClear) {
		}

		public void fatal(Location loc, String subloc, Object msgCode, Args args, String msgClear) {
		}

		public void fatal(Location loc, String subloc, Object msgCode, String msgClear) {
		}

		public void error(Location loc, Object msgCode) {
		}

		public void error(Location loc, Object msgCode, Object[] args) {
		}

		public void error(Location loc, Object msgCode, Args args) {
		}

		public void error(Location loc, Object msgCode, Object[] args, String msgClear) {
		}

		public void error(Location loc, Object msgCode, Args args, String msgClear) {
		}

		public void error(Location loc, Object msgCode, String msgClear) {
		}

		public void error(Location loc, String subloc, Object msgCode) {
		}

		public void error(Location loc, String subloc, Object msgCode, Object[] args) {
		}

		public void error(Location loc, String subloc, Object msgCode, Args args) {
		}

		public void error(Location loc, String subloc, Object msgCode, Object[] args, String msgClear) {
		}

		public void error(Location loc, String subloc, Object msgCode, Args args, String msgClear) {
		}

		public void error(Location loc, String subloc, Object msgCode, String msgClear) {
		}

		public void warning(Location loc, Object msgCode) {
		}

		public void warning(Location loc, Object msgCode, Object[] args) {
		}

		public void warning(Location loc, Object msgCode, Args args) {
		}

		public void warning(Location loc, Object msgCode, Object[] args, String msgClear) {
		}

		public void warning(Location loc, Object msgCode, Args args, String msgClear) {
		}

		public void warning(Location loc, Object msgCode, String msgClear) {
		}

		public void warning(Location loc, String subloc, Object msgCode) {
		}

		public void warning(Location loc, String subloc, Object msgCode, Object[] args) {
		}

		public void warning(Location loc, String subloc, Object msgCode, Args args) {
		}

		public void warning(Location loc, String subloc, Object msgCode, Object[] args, String msgClear) {
		}

		public void warning(Location loc, String subloc, Object msgCode, Args args, String msgClear) {
		}

		public void warning(Location loc, String subloc, Object msgCode, String msgClear) {
		}

		public void info(Location loc, Object msgCode) {
		}

		public void info(Location loc, Object msgCode, Object[] args) {
		}

		public void info(Location loc, Object msgCode, Args args) {
		}

		public void info(Location loc, Object msgCode, Object[] args, String msgClear) {
		}

		public void info(Location loc, Object msgCode, Args args, String msgClear) {
		}

		public void info(Location loc, Object msgCode, String msgClear) {
		}

		public void info(Location loc, String subloc, Object msgCode) {
		}

		public void info(Location loc, String subloc, Object msgCode, Object[] args) {
		}

		public void info(Location loc, String subloc, Object msgCode, Args args) {
		}

		public void info(Location loc, String subloc, Object msgCode, Object[] args, String msgClear) {
		}

		public void info(Location loc, String subloc, Object msgCode, Args args, String msgClear) {
		}

		public void info(Location loc, String subloc, Object msgCode, String msgClear) {
		}

		/**
		 * Builds the full category name and returns a new CategoryImpl, or throws
		 * IllegalArgumentException with the message "name".
		 */
		protected Category getSubCategory(String name) {
			String subCatName = null;

            if (this == rootCategory) {
                // On the root, the part must already be absolute. "/System" is kept as given,
                // while "System" is rejected.
                if (name.startsWith("/")) {
                    subCatName = name;
                }
                else {
                    throw new IllegalArgumentException("name");
                }
            }
            else {
                // Example: category "/System" with part "Server" gives "/System/Server" before
                // correction.
                subCatName = this.name + '/'  + name;
            }

            // Uses the name correction available to Category; a null result is treated as invalid
            // and rejected just below.
            subCatName = correctName(subCatName);
            if (subCatName == null) {
                throw new IllegalArgumentException("name");
            }

            return new CategoryImpl(subCatName);
		}

		public String getName() {
			return this.name;
		}

		public String getEffectiveLogControllerName() {
			return this.name;
		}

		/**
		 * Always false, so guarded category logging skips message construction just as it does for
		 * LocationImpl.
		 */
		public boolean beLogged(int severity) {
			return false;
		}

		public int getEffectiveSeverity() {
			return 701;   // nothing is logged
		}

		public int getMinimumSeverity() {
			return 701;
		}

		public int getMaximumSeverity() {
			return 701;
		}

		public void setEffectiveSeverity() {
		}

		public void setEffectiveSeverity(int severity) {
		}

		public void setMinimumSeverity() {
		}

		public void setMinimumSeverity(int severity) {
		}

		public void setMaximumSeverity() {
		}

		public void setMaximumSeverity(int severity) {
		}

		public void release() {
		}

		public void reset() {
		}

		public void resetAll() {
		}

		public void flushAll() {
		}

		public int getLoggedCount() {
			return 0;
		}

		public void resetLoggedCount() {
		}

		public LogReader getLogReader() {
			return new LogReaderImpl();
		}

		public LogReader getLogReader(String[] physicalLogNames) {
			return new LogReaderImpl();
		}

		public String[] getPhysicalLogNames() {
			return new String[0];
		}
	}

	/**
	 * Argument container that also serves as its own provider. Callers get a container from
	 * getContainer and box ints through getIntegerObject.
	 */
	public static class ArgsImpl extends Args 
		implements Args.ArgsProvider {

		/**
		 * Null on an instance made with the plain constructor. Only containers returned by
		 * getContainer carry an array.
		 */
		private Object[] objectArray;

		/**
		 * Returns the field itself, so writes into the returned array change this container's
		 * contents.
		 */
		public Object[] getArray() {
			return this.objectArray;
		}

		/**
		 * Each call returns a new container with its own ten-slot array, all null. That array is
		 * not shared with this instance or with earlier containers.
		 */
		public Args getContainer() {
			ArgsImpl ai = new ArgsImpl();
			ai.objectArray = new Object[10];
			
			return ai;
		}

		/**
		 * Creates a new Integer on every call, so two results for the same value are equal by
		 * equals but not by ==.
		 */
		public Integer getIntegerObject(int i) {
			return new Integer(i);
		}
	}
}
