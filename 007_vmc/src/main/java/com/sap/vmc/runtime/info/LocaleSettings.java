package com.sap.vmc.runtime.info;

import java.text.NumberFormat;

/**
 * Formatting settings tied to the logged-on user, so they can differ between sessions.
 */
public interface LocaleSettings {
	
	/**
	 * returns the ABAP language key
	 */
	String getLanguage();
	
	/**
	 * returns the international ISO language code
	 */
	String getISOLanguage();
	
	/**
	 * returns JDK NumberFormat object set up for the users' formatting
	 * @return JDK number format
	 */
	NumberFormat getNumberFormat();
	
	/**
	 * returns JDK NumberFormat object set up for the users' scientific formatting
	 * @return JDK number format
	 */
	NumberFormat getScientificNumberFormat();
	
	/**
	 * returns JDK DateFormat object set up for the users' default date formatting<br>
	 * the format uses ABAP-like specification for the format, i.e.<br>
	 *  'dd.mm.yyyy' for DE locale.
	 * 
	 * @return JDK date format
	 */
	AbapDateFormat getDateFormat();
	
	/**
	 * returns JDK DateFormat object set up for the users' default time formatting
	 * the format uses ABAP-like specification for the format, i.e.<br>
	 *  'HH:mm:ss for ISO locale.
	 * 
	 * @return JDK date format
	 */
	AbapDateFormat getTimeFormat();

}
