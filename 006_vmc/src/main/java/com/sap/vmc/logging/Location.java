package com.sap.vmc.logging;

import com.sap.vmc.service.core.ServiceManager;

/**
 * The class <code>Location</code> is the base class for all trace messages issued to the tracing API.
 * <p>
 * Tracing messages track the progress of the program flow and variable contents for a specific
 * software component.
 * <p>
 * Each <code>Location</code> has a name in the form of a dot-separated string, e.g.
 * "com.sap.engine.example.remote.HelloServer". Depending on the name, <code>Location</code>s form
 * a hierarchical structure, i.e. a tree where the root node is associated with the
 * empty name "". For two <code>Location</code>s "L1" and "L2", "L1" is called a
 * <i>parent</i> of "L2", and "L2" is a <i>child</i> of "L1" if the name of "L1" is
 * a <i>prefix</i> of the name of "L2" with subsequent '.' separator character.
 *
 * <br><br><b>Sample code for tracing:</b>
 * <blockquote><pre>
 * class HelloServer implements Remote {
 *   private static Location loc = Location.getLocation(HelloServer.class);
 *
 *   public void hello(String message) {
 *     if (loc.beLogged(Severity.PATH)) loc.pathT("HelloServer.hello");
 *   }
 * }
 * </pre></blockquote>
 *
 * @see	LogRecord
 * @see LogWriter
 * @see Severity
 */
public abstract class Location extends LogController {

    /**
     * The character is the separator of
     * locations name components.
     */
    public static final char SEPARATOR = '.';
    
    /**
     * The name of the root location.
     */
    public static final String ROOT_NAME = "";

    /**
     * Root of the location tree. It is set through setRootInstance and read lazily by
     * getRootInstance. NullImplementation.LocationImpl compares against it by identity to detect
     * the root.
     */
    protected static Location rootLocation;
    

	/**
	 * Get a reference to the root of the tracing location hierarchy.
	 * @return The root location
	 */
	public static Location getRoot() 
		{ return getRootInstance(); }
		
	
    /**
     * Get an <code>Location</code> through its name.
     * It is an error to call <code>getLocation</code> with <code>null</code>
     * as the actual parameter value.
     * <p>
     * The name is corrected with <code>correctName</code>, e.g. a trailing separation character '.'
     * is removed. If the name is not valid, an <code>IllegalArgumentException</code> may be thrown.
     * @param	name	dot separated name
     * @return	the Location with the given name
     * @exception NullPointerException if the name is <code>null</code>
     */
    public static Location getLocation(String name) {
        // A null name is rejected here rather than passed on. Every name is resolved relative to
        // the root, so the result does not depend on the caller's own location.
        if (name != null) {
			return getRootInstance().getSubLocation(name);
        } else {
            throw new NullPointerException("name");
        }
    }

	/**
	 * Get an Location from the given class name.
	 * This method makes use of <code>Class.getName</code>.
	 * @param 	clazz	name of class to derive the location name from 
	 * @return	corresponding Location
	 * @see #getLocation( Object ) 
	 */
    public static Location getLocation(Class clazz) {
        if (clazz != null) {
            // Class.getName gives the binary name, so a nested class yields a name with '$', e.g.
            // "a.B$C". This stays one name component because only '.' separates components.
            return getRootInstance().getSubLocation(clazz.getName());
        } else {
            throw new NullPointerException("clazz");
        }
    }

	/**
	 * Get an Location from the given object instance.
	 * This method makes use of <code>getLocation</code> and
	 * <code>Object.getClass</code>.
	 * @param 	instance	object which class name is to use
	 * @return	corresponding Location
	 * @see #getLocation( Class ) 
	 */
    public static Location getLocation(Object instance) {
        if (instance != null) {
            // Uses the runtime class, so a subclass instance gets the subclass's location, not the
            // declaring class's.
            return getLocation(instance.getClass());
        } else {
            throw new NullPointerException("instance");
        }
    }

	/**
	 * Get a sub Location with name <code>name</code> of a <code>Location</code>.
	 * This method is equivalent to <code>loc.getSubLocation(name)</code>
	 * @param	loc	the parent <code>Location</code>
	 * @param	name	name part to concatenate with the name of <code>loc</code>
	 * @return	the <code>Location</code>
     * @exception NullPointerException if <code>loc</code> or <code>name</code> is <code>null</code>
	 */
    public static Location getLocation(Location loc, String name) {
        if ((loc != null) && (name != null)) {
            // concatenate the given name with the given location's name and get a location for this name
            return loc.getSubLocation(name);
        } else {
            // The message names the first null argument. If both are null it reports "loc".
            throw new NullPointerException((loc == null) ? "loc" : "name");
        }
    }
	
	
    /**
     * Get the parent location of this location.
     *
     * @return the parent of this <code>Location</code> or <code>null</code> if this <code>Location</code> has no parent
     */
    public abstract Location getParent();


    /**
     * Check if a location name is valid.
     * 
     * @param name The name to check 
     * @return <code>true</code> if the name is a valid location name 
     */
    public static boolean isValidName(String name) {
        // A name is valid only if correcting it changes nothing. So untrimmed, doubled-dot,
        // trailing-dot and '/'-prefixed names are all invalid. For example "a.b" is valid, while
        // "a.b." and " a.b" are not. null is never valid, because equals(null) is false.
        return (name != null) && (name.equals(correctName(name)));
    }

    /**
     * Correct a location name.
     * This implementation trims the name, removes empty components between the separators
     * and a leading or trailing <code>SEPARATOR</code>.
     * An empty <code>name</code> parameter will result in an empty <code>ROOT_NAME</code> return value.
     * A name starting with '/' is not valid.
     * @param name the name to correct
     * @return the corrected name or <code>null</code> if the name is not valid 
     */
    public static String correctName(String name) {
        if (name == null) {
            return null;
        }
		// Trimming happens before the '/' check, so " /x" is also rejected.
		name = name.trim();
        // A leading '/' marks a name as not a location name. Returning null makes isValidName
        // false and lets getSubLocation implementations reject it.
        if (name.startsWith("/")) {
            return null;
        }
            
        // The character-by-character rewrite runs only when the name contains ".." or ends with
        // '.'. Any other name is returned as trimmed.
        if ((name.indexOf("..") >= 0) || (name.endsWith("."))) {
            StringBuffer sb = new StringBuffer(name.length());
            // Starting with false drops any separators before the first component. After each kept
            // separator it turns false again, so runs of separators collapse to one. Example:
            // "a..b." becomes "a.b".
            boolean separatorAllowed = false;
            for (int i = 0, length = name.length(); i < length; i++) {
                char c = name.charAt(i);
                if (c == SEPARATOR) {
                    if (separatorAllowed) {
                        sb.append(c);
                        separatorAllowed = false;
                    }
                } else {
                    sb.append(c);
                    separatorAllowed = true;
                }
            }
            // If the last kept character is a separator, it is removed. The length check guards
            // names made only of dots, e.g. "...". These produce an empty buffer and so the
            // ROOT_NAME "".
            if ((!separatorAllowed) && (sb.length() > 0)) {
                sb.deleteCharAt(sb.length() - 1);
            }
            name = sb.toString();
        }
        return name;
    }


	/**
	 * Trace an assertion on this location.
	 * @param assertion the boolean to test, it should be set to true
	 * @param msg the message text (if the assertion failed)
	 */
    public abstract void assertion(boolean assertion, String msg);

    /**
     * Trace an assertion on a sub location of this location.
     * @param subloc the sub-location part
     * @see #assertion(boolean, String)
     */
    public abstract void assertion(String subloc, boolean assertion, String msg);

    /**
     * Trace a throwable that has been caught at this location.
     * @param t the <code>Throwable</code> to trace
     */
    public abstract void catching(Throwable t);

    /**
     * Trace a caught Throwable on a sub location of this location.
     *
     * @param subloc the sub-location
     * @param t the throwable object being traced
     * @see #catching(Throwable)
     */
    public abstract void catching(String subloc, Throwable t);


    /**
     * Trace a <code>Throwable</code> that is thrown at this location.
     *
     * @param t the <code>Throwable</code> to trace
     */
    public abstract void throwing(Throwable t);

    /**
     * Trace a thrown Throwable on a sub location of this location.
     *
     * @param subloc the sub-location
     * @param t the throwable object being traced
     * @see #throwing(Throwable)
     */
    public abstract void throwing(String subloc, Throwable t);


    /**
     * Trace the call to a method at this location.
     * <br><br>
     * This method has to be used when no parameters are traced. It can be combined
     * with a corresponding call to exiting().
     * <br><br>
     * This method can be used in the following manner:
     * <blockquote><pre>
     * try {
     *      location.entering();
     *      ...
     *      // method body
     *      ...
     *      location.exiting();
     * }
     * catch( Exception ex) {
     *      location.throwing(ex);
     * }
     * </pre></blockquote>
     *
     */
    public abstract void entering();


    /**
     * Trace the call to a method together with the parameters of the method at this location. 
     * @param args the parameters for the method traced (if any)
     */
    public abstract void entering(Object[] args);

    /**
     * Trace the call to a method together with the parameters of the method at this location. 
     * @param args an <code>Args</code> object which contains the parameters for the method traced (if any)
     */
    public abstract void entering(Args args);


    /**
     * Trace the call to a method at this location. 
     * @param msg the message text
     */
	public abstract void entering( String msg );
            

    /**
     * Trace the call to a method together with the parameters of the method at this location.
     * @param msg the message text
     * @param args the parameters for the method traced (if any)
     */
    public abstract void entering(String msg, Object[] args);

    /**
     * Trace the call to a method together with the parameters of the method at this location. 
     * @param msg the message text
     * @param args an <code>Args</code> object which contains the parameters for the method traced (if any)
     */
    public abstract void entering(String msg, Args args);


    /**
     * Trace the exit of a method at this location.
     * <br><br>
     * This method has to be used when no return value is traced. It can be combined
     * with a corresponding call to entering().
     */
    public abstract void exiting();

    /**
     * Trace the exit of a method at this location.
     * <br><br>
     * This method has to be used when no return value is traced.
     * @param msg the message text
     */
    public abstract void exiting(String msg);


    /**
     * Trace the exit of a method together with the return value of the method, see <code>entering()</code>
     * for more information.
     * @param resultObject the return value
     */
    public abstract void exiting(Object resultObject);

    /**
     * Trace the exit of a method together with the return value of the method, see <code>entering()</code>
     * @param msg the message text
     * @param resultObject the return value
     */
    public abstract void exiting(String msg, Object resultObject);


    /* pathT, infoT etc. methods */


    /**
     * Trace a message at this location together with a throwable.
     *
     * @param severity the severity of the trace message
     * @param aMsg the message text
     * @param t throwable object to be traced
     */
    public abstract void traceThrowableT(int severity, String aMsg, Throwable t);

    /**
     * Trace a message at a sub location of this location together with a throwable.
     *
     * @param severity the severity of the trace message
     * @param subloc the sub-location
     * @param aMsg the message text
     * @param t throwable object to be traced
     */
    public abstract void traceThrowableT(int severity, String subloc, String aMsg, Throwable t);

    /**
     * Trace a message with parameters at this location together with a throwable.
     * 
     * The message text can contain format directives like {0}, {1} ..., see MessageFormat.
     *
     * @param severity the severity of the trace message
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @param t throwable object to be traced
     * @see java.text.MessageFormat
     */
    public abstract void traceThrowableT(int severity, String aMsg, Object[] args, Throwable t);

    /**
     * Trace a message with parameters at a sub location of this location together with a throwable.
     * 
     * The message text can contain format directives like {0}, {1} ..., see MessageFormat.
     *
     * @param severity the severity of the trace message
     * @param subloc the sub-location
     * @param msg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @param t throwable object to be traced
     * @see java.text.MessageFormat
     */
    public abstract void traceThrowableT(int severity, String subloc, String msg, Object[] args, Throwable t);

    /**
     * Trace a message with parameters at this location together with a throwable.
     * 
     * The message text can contain format directives like {0}, {1} ..., see MessageFormat.
     *
     * @param severity the severity of the trace message, see class <code>Severity</code>
     * @param msg the message text, the format directives in it (if any) are absolute
     * @param args an <code>Args</code> object which contains the formatting parameters and the objects to trace (if any)
     * @param t throwable object to be traced
     * @see java.text.MessageFormat
     * @see Args
     */
    public abstract void traceThrowableT(int severity, String msg, Args args, Throwable t);

    /**
     * Trace a message with parameters at a sub location of this location together with a throwable.
     * 
     * The message text can contain format directives like {0}, {1} ..., see MessageFormat.
     *
     * @param severity the severity of the trace message, see class <code>Severity</code>
     * @param subloc the sub-location
     * @param msg the message text, the format directives in it (if any) are absolute
     * @param args an <code>Args</code> object which contains the formatting parameters and the objects to trace (if any)
     * @param t throwable object to be traced
     * @see java.text.MessageFormat
     * @see Args
     */
    public abstract void traceThrowableT(int severity, String subloc, String msg, Args args, Throwable t);


    /**
     * Log a trace message at this location with the given severity.
     *
     * @param severity the severity of the trace message, contained in class <code>Severity</code>
     * @param aMsg the message text
     */
    public abstract void logT(int severity, String aMsg);

    /**
     * Log a trace message at a sub location of this location with the given severity.
     *
     * @param severity the severity of the trace message, contained in class <code>Severity</code>
     * @param subloc the sub-location
     * @param aMsg the message text
     */
    public abstract void logT(int severity, String subloc, String aMsg);

    /**
     * Log a trace message with parameters at this location with the given severity.
     * 
     * The message text can contain format directives like {0}, {1} ..., see MessageFormat.
     *
     * @param severity the severity of the trace message, contained in class <code>Severity</code>
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void logT(int severity, String aMsg, Object[] args);

    /**
     * Log a trace message with parameters at a sub location of this location with the given severity.
     * 
     * The message text can contain format directives like {0}, {1} ..., see MessageFormat.
     *
     * @param severity the severity of the trace message, contained in class <code>Severity</code>
     * @param subloc the sub-location
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void logT(int severity, String subloc, String aMsg, Object[] args);

    /**
     * Log a trace message with parameters at this location with the given severity.
     * 
     * The message text can contain format directives like {0}, {1} ..., see MessageFormat.
     *
     * @param severity the severity of the trace message, see class <code>Severity</code>
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args an <code>Args</code> object which contains the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     * @see Args
     */
    public abstract void logT(int severity, String aMsg, Args args);

    /**
     * Log a trace message with parameters at a sub location of this location with the given severity.
     * 
     * The message text can contain format directives like {0}, {1} ..., see MessageFormat.
     *
     * @param severity the severity of the trace message, see class <code>Severity</code>
     * @param subloc the sub-location
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args an <code>Args</code> object which contains the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     * @see Args
     */
    public abstract void logT(int severity, String subloc, String aMsg, Args args);


    /**
     * Log a debug message at this location.
     *
     * @param aMsg the message text
     */
    public abstract void debugT(String aMsg);

    /**
     * Log a debug message at sub location <code>subloc</code>.
     *
     * @param subloc the sub-location
     * @param msg the message text
     */
    public abstract void debugT(String subloc, String msg);

    /**
     * Log a debug message with parameters at this location.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void debugT(String aMsg, Object[] args);

    /**
     * Log a debug message with parameters at sub location <code>subloc</code>.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param subloc the sub-location
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void debugT(String subloc, String aMsg, Object[] args);

    /**
     * Log a debug message with parameters at this location.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void debugT(String aMsg, Args args);

    /**
     * Log a debug message with parameters at sub location <code>subloc</code>.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param subloc the sub-location
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void debugT(String subloc, String aMsg, Args args);

    /**
     * Log a path message at this location.
     *
     * @param aMsg the message text
     */
    public abstract void pathT(String aMsg);

    /**
     * Log a path message at sub location <code>subloc</code>.
     *
     * @param subloc the sub-location
     * @param aMsg the message text
     */
    public abstract void pathT(String subloc, String aMsg);

    /**
     * Log a path message with parameters at this location.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void pathT(String aMsg, Object[] args);

    /**
     * Log a path message with parameters at sub location <code>subloc</code>.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param subloc the sub-location
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void pathT(String subloc, String aMsg, Object[] args);

    /**
     * Log a path message with parameters at this location.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void pathT(String aMsg, Args args);

    /**
     * Log a path message with parameters at sub location <code>subloc</code>.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param subloc the sub-location
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void pathT(String subloc, String aMsg, Args args);

    /**
     * Log a info message at this location.
     *
     * @param aMsg the message text
     */
    public abstract void infoT(String aMsg);

    /**
     * Log a info message at sub location <code>subloc</code>.
     *
     * @param subloc the sub-location
     * @param aMsg the message text
     */
    public abstract void infoT(String subloc, String aMsg);

    /**
     * Log a info message with parameters at this location.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void infoT(String aMsg, Object[] args);

    /**
     * Log a info message with parameters at sub location <code>subloc</code>.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param subloc the sub-location
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void infoT(String subloc, String aMsg, Object[] args);

    /**
     * Log a info message with parameters at this location.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void infoT(String aMsg, Args args);

    /**
     * Log a info message with parameters at sub location <code>subloc</code>.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param subloc the sub-location
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void infoT(String subloc, String aMsg, Args args);

    /**
     * Log a warning message at this location.
     *
     * @param aMsg the message text
     */
    public abstract void warningT(String aMsg);

    /**
     * Log a warning message at sub location <code>subloc</code>.
     *
     * @param subloc the sub-location
     * @param aMsg the message text
     */
    public abstract void warningT(String subloc, String aMsg);

    /**
     * Log a warning message with parameters at this location.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void warningT(String aMsg, Object[] args);

    /**
     * Log a warning message with parameters at sub location <code>subloc</code>.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param subloc the sub-location
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void warningT(String subloc, String aMsg, Object[] args);

    /**
     * Log a warning message with parameters at this location.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void warningT(String aMsg, Args args);

    /**
     * Log a warning message with parameters at sub location <code>subloc</code>.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param subloc the sub-location
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void warningT(String subloc, String aMsg, Args args);

    /**
     * Log a error message at this location.
     *
     * @param aMsg the message text
     */
    public abstract void errorT(String aMsg);

    /**
     * Log a error message at sub location <code>subloc</code>.
     *
     * @param subloc the sub-location
     * @param aMsg the message text
     */
    public abstract void errorT(String subloc, String aMsg);

    /**
     * Log a error message with parameters at this location.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void errorT(String aMsg, Object[] args);

    /**
     * Log a error message with parameters at sub location <code>subloc</code>.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param subloc the sub-location
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void errorT(String subloc, String aMsg, Object[] args);

    /**
     * Log a error message with parameters at this location.
     *  
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void errorT(String aMsg, Args args);

    /**
     * Log a error message with parameters at sub location <code>subloc</code>.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param subloc the sub-location
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void errorT(String subloc, String aMsg, Args args);

    /**
     * Log a fatal message at this location.
     *
     * @param aMsg the message text
     */
    public abstract void fatalT(String aMsg);

    /**
     * Log a fatal message at sub location <code>subloc</code>.
     *
     * @param subloc the sub-location
     * @param aMsg the message text
     */
    public abstract void fatalT(String subloc, String aMsg);

    /**
     * Log a fatal message with parameters at this location.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void fatalT(String aMsg, Object[] args);

    /**
     * Log a fatal message with parameters at sub location <code>subloc</code>.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param subloc the sub-location
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void fatalT(String subloc, String aMsg, Object[] args);

    /**
     * Log a fatal message with parameters at this location.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void fatalT(String aMsg, Args args);

    /**
     * Log a fatal message with parameters at sub location <code>subloc</code>.
     * 
     * The message text can contain absolute format directives like {0}, {1} ..., see MessageFormat.
     * @param subloc the sub-location
     * @param aMsg the message text, the format directives in it (if any) are absolute
     * @param args the formatting parameters and the objects to trace (if any)
     * @see java.text.MessageFormat
     */
    public abstract void fatalT(String subloc, String aMsg, Args args);

    /**
     * Trace a data area (i.e. byte array).
     * If used for debugging purposes, it is the developer's responsibility
     * to add a free text message that describes the area traced.
     * @param severity the severity of the records that will be written
     * @param msg the message text to trace
     * @param data the data area
     */
    public abstract void traceByteArrayT(int severity, String msg, byte data[]);

    /**
     * Trace a data area (i.e. byte array) at a sub location of this location.
     * If used for debugging purposes, it is the developer's responsibility
     * to add a free text message that describes the area traced.
     * @param severity the severity of the records that will be written
     * @param subloc the sub-location part for the trace message
     * @param msg the message text to trace
     * @param data the data area
     */
    public abstract void traceByteArrayT(int severity, String subloc, String msg, byte data[]);

    /**
     * Trace a data area (i.e. byte array) together with a message with parameters.
     * If used for debugging purposes, it is the developer's responsibility
     * to add a free text message that describes the area traced.
     * @param severity the severity of the records that will be written
     * @param msg the message text to trace
     * @param args the formatting parameters (if any)
     * @param data the data area
     */
    public abstract void traceByteArrayT(int severity, String msg, Object args[], byte data[]);

    /**
     * Trace a data area (i.e. byte array) together with a message with parameters
     * at a sub location of this location.
     * If used for debugging purposes, it is the developer's responsibility
     * to add a free text message that describes the area traced.
     * @param severity the severity of the records that will be written
     * @param subloc the sub-location part for the trace message
     * @param msg the message text to trace
     * @param args the formatting parameters (if any)
     * @param data the data area
     */
    public abstract void traceByteArrayT(int severity, String subloc, String msg, Object [] args, byte data[]);

    /**
     * Trace a data area (i.e. byte array) together with a message with parameters.
     * If used for debugging purposes, it is the developer's responsibility
     * to add a free text message that describes the area traced.
     * @param severity the severity of the records that will be written
     * @param msg the message text to trace
     * @param args an <code>Args</code> object which contains the formatting parameters (if any)
     * @param data the data area
     * @see Args
     */
    public abstract void traceByteArrayT(int severity, String msg, Args args, byte data[]);

    /**
     * Trace a data area (i.e. byte array) together with a message with parameters
     * at a sub location of this location.
     * If used for debugging purposes, it is the developer's responsibility
     * to add a free text message that describes the area traced.
     * @param severity the severity of the records that will be written
     * @param subloc the sub-location part for the trace message
     * @param msg the message text to trace
     * @param args an <code>Args</code> object which contains the formatting parameters (if any)
     * @param data the data area
     * @see Args
     */
    public abstract void traceByteArrayT(int severity, String subloc, String msg, Args args, byte data[]);


    /**
     * Get the sub location with the given name part below this location.
     *
     * @param name the name part to append to the name of this location
     * @return the sub location
     */
    protected abstract Location getSubLocation(String name);

    
    /**
     * Specifies the root <code>Location</code> instance.
     *
     * @param instance the <code>Location</code> instance to be used as root
     */
    public static void setRootInstance(Location instance) {
        rootLocation = instance;
    }

    /**
     * Resolves the root lazily on first use. Loading the library must call setRootInstance.
     * Otherwise this returns null, and getLocation then fails with a NullPointerException on the
     * null root.
     */
    private static Location getRootInstance() {
        if (rootLocation == null) {
            // loading the logging library is expected to set the root instance
			ServiceManager.loadLibrary("Logging");
        }
        return rootLocation;
    }
}
