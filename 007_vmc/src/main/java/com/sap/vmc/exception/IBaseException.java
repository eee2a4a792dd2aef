package com.sap.vmc.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * All classes compliant to the interfaces contained in this package
 * should inherit from <code>java.lang.Throwable</code> as root.  Furthermore
 * classes should inherit from <code>java.lang.Exception</code> or
 * its subclasses and should not inherit from its error &quot;sibling&quot;
 * <code>java.lang.Error</code> or its subclasses.
 * <p>
 * A compliant class should inherit from another compliant class, or,
 * if there is no appropriate to inherit from, from any other arbitrary
 * class.
 * In half compliant mode the class is not required to implement the two
 * requested constructors (default and with two parameters)
 * <p>
 * All exceptions must have
 * numbers for identification (<code>nr</code>). These numbers are unique
 * within a
 * class, i.e the exception class must identify the numbers' language,
 * as in <b>[AS ABAP]-00302</b>.
 * The numbers therefore must be associated with a language specific
 * message, e.g. &quot;Junk has reached fan <b>&{fname}</b> on
 * <b>&{dname}</b>&quot;.
 * <p>
 * The exception class name must end with an &quot;Exception&quot; string
 * (for family support)
 * <p>
 * Each <code>Throwable</code> must support the pre-defined
 * <code>nestedException</code> attribute with:
 * Supported by the constructors in cooperation with other constructors,
 * <code>getNestedException()</code>.
 * <p>
 * Method <code>getMessage()</code> from
 * <code>Throwable</code> should use the number related message
 * (<code>getNr()</code>).
 */
public interface IBaseException {
	/**
	* The default locale: English.
	* All localized methods of this interface must return the message
	* in English when invoked without a <code>Locale</code> in order
	* to guarantee a fixed format.
	* Subclasses should follow this recommendation if implementing
	* the interface.
	*/
	Locale defaultLocale = Locale.ENGLISH;

	/**
	* The separator used to mark up stack traces in
	* <code>printStackTrace()</code>
	*/
	String STACKTRACE_SEPARATOR = "------ caused by ------";

	/**
	* The text to be appended to the <code>nestedException</code> message
	* when no message has explicitly been given.
	* @see #getMessage()
	*/
	String NO_MESSAGE = "no message";

	/**
	* Returns the nested exception. This is either an exception attached
	* explicitly to this object or the cause of this exception.
	*
	* @return The nested exception if applicable
	* @see java.lang.Throwable#getCause()
	*/
	Throwable getNestedException();

	/**
	* Gets a description of the throwable.The message describes
	* the exception. This method tries to retrieve the message
	* associated with the message number. If this is not
	* defined, the message as given in the constructor is returned.
	* If this is not defined, the
	* <b>&lt;local&gt;::&lt;classname&gt;-&lt;nr&gt;</b> string is
	* returned.
	*
	* @return	the description of this throwable object
	*/
	String getMessage();

	/**
	* Gets a concatenation of all messages in a nested exception structure.
	* This method digs through an arbitrary deep nested exception structure
	* and concatenates the exception messages. If a nested exception
	* number occurs in the structure, only this number's message is used.
	*
	* @return	the description of the nested exception structure
	*/
	String getNestedMessage();

	/**
	* Gets the localized message of this throwable.The message describes
	* the exception with a locale where 'localized message'
	* is defined. This method tries to retrieve the message
	* associated with the message number. If this is not
	* defined, the message as given in the constructor is returned.
	* If this is not defined, the
	* <b>&lt;local&gt;::&lt;classname&gt;-&lt;nr&gt;</b> string is
	* returned.
	*
	* @return	the description of this throwable object
	*/

	String getLocalizedMessage();

	/**
	* Gets the message of this throwable localized to a specified
	* <code>java.util.Locale</code>.The message describes
	* the exception. This method tries to retrieve the message
	* associated with the message number. If this is not defined,
	* a final attempt is made to retrieve it via
	* <code>getMessage()</code>.
	*
	* @param	locale the requested <code>java.util.Locale</code>
	*
	* @return	the description of this throwable object
	*/
	String getLocalizedMessage(Locale locale);

	/**
	* Gets the concatenated localized message of this throwable.The message describes
	* the exception. This method tries to retrieve the message
	* of the nested exception elements associated with their message numbers.
	* If this is not defined, the message as given in the constructor is returned.
	* If this is not defined, the
	* <b>&lt;local&gt;::&lt;classname&gt;-&lt;nr&gt;</b> string is
	* returned.
	*
	* @return	the concatenated description of this throwable object
	*/
	String getNestedLocalizedMessage();

	/**
	* Gets the a concatenated localized message of this throwable
	* localized to a specified <code>java.util.Locale</code>.
	* The message describes the exception. This method tries to
	* retrieve the messages of the nested exception elements associated
	* with their message numbers.
	* If this is not defined, a final attempt is made to retrieve it
	* via <code>getMessage()</code>.
	*
	* @param	locale the requested <code>java.util.Locale</code>
	*
	* @return	the description of this throwable object
	*/
	String getNestedLocalizedMessage(Locale locale);

	/**
	* Gets the name of the application's exception class,
	* i.e. 'SapBaseException'. This is the class that has the message and
	* result in the [AS ABAP]-00302 form
	*
	* @return	the exception class' name
	*/
	String getMessageClass();

	/**
	* Gets the result digits,i.e. '00302'.
	* This is the exception number that has the class
	* and messages in the [AS ABAP]-00302 form
	*
	* @return	the exception number digits
	*/
	int getMessageNr();

	/**
	* Prints the exception to <code>System.err</code> and if nested exceptions
	* are present, their messages too.
	*/
	void printStackTrace();

	/**
	* Prints the exception to <code>PrintStream</code>
	* and if nested exceptions are present their messages too.
	*
	* @param s the <code>PrintStream</code> to write the exception to.
	*/
	void printStackTrace(PrintStream s);

	/**
	* Prints the exception to <code>PrintWriter</code>
	* and if nested exceptions are present their messages too.
	*
	* @param s the <code>PrintWriter</code> to write the exception to.
	*/
	void printStackTrace(PrintWriter s);

}// IBaseException
