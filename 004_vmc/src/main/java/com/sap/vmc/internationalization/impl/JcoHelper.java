package com.sap.vmc.internationalization.impl;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.internationalization.download.DownloadException;
import com.sap.vmc.logging.Location;
import com.sap.vmc.runtime.RuntimeInformation;
import com.sap.vmc.util.collection.SoftDataHashMap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

/**
 * This class implements by help of JCO some methods of the communication with
 * the ABAP system. It offers with its static methods
 * <code>connect2DW()</code> and <code>connect2DWJ()</code> an initialization
 * of the connection to the ABAP system and the creation of a new JCO helper
 * instance and the method <code>setOfflineMode()</code> for setting up or
 * canceling offline mode, without any communication to the AS/ABAP system.
 * Be aware of the client depending behaviour of the ABAP functions and
 * therefore of all the methods of this class, which work only in the client
 * of the used JCO destination.
 */

public class JcoHelper extends AbapConnector {

	/* static fields */
	private static final int RFC_FUNCTIONTEMPLATE_NOT_FOUND = 2943;

	/* static fields for caching */
	private static final SoftDataHashMap cache_lang = new SoftDataHashMap();

	private static final SoftDataHashMap cache_msg = new SoftDataHashMap(40);

	private static final SoftDataHashMap cache_msg_l = new SoftDataHashMap(40);

	private static final SoftDataHashMap cache_otr = new SoftDataHashMap(40);

	private static final SoftDataHashMap cache_otr_l = new SoftDataHashMap(40);

	private static final SoftDataHashMap cache_txt = new SoftDataHashMap(40);

	private static final SoftDataHashMap cache_txt_html = new SoftDataHashMap(
			40);

	private static final SoftDataHashMap cache_txt_ext = new SoftDataHashMap(
			40);

	private static final SoftDataHashMap cache_txt_elem = new SoftDataHashMap(
			40);

	/* static fields for ISO2SAP and SAP2ISO conversion */
	private static final String ISO_TO_SAP = "SVMCRT_INT_ISOTOSAP";

	private static final String ISO_TO_SAP_PARAM1 = "ISO";

	private static final String DEFAULT_SAP_LANG = "E";

	private static final String SAP_TO_ISO = "SVMCRT_INT_SAPTOISO";

	private static final String SAP_TO_ISO_PARAM1 = "SAP";

	private static final String DEFAULT_ISO_LANG = "en";

	/* static fields for OTR-reading */
	private static final String OTR_GET_LONG = "SVMCRT_INT_GETOTR_LONGTEXT";

	private static final String OTR_GET_SHORT = "SVMCRT_INT_GETOTR_SHORTTEXT";

	private static final String OTR_PARAM1 = "PACKAGE";

	private static final String OTR_PARAM2 = "ALIAS";

	private static final String OTR_PARAM3 = "LANGUAGE";

	/* static fields for the message reading */
	private static final String MSG_GET_LONG = "SVMCRT_INT_GETMSG_LONGTEXT";

	private static final String MSG_GET_SHORT = "SVMCRT_INT_GETMSG_SHORTTEXT";

	private static final String MSG_PARAM1 = "MSG_CLASS";

	private static final String MSG_PARAM2 = "MSG_NR";

	private static final String MSG_PARAM3 = "LANGUAGE";

	/* static fields for the file reading */
	private static final String TXT_GET_HTML = "SVMCRT_INT_GETTXT_HTMLTEXT";

	private static final String TXT_GET_TEXT = "SVMCRT_INT_GETTXT_TEXT";

	private static final String TXT_PARAM1 = "DOC_CLASS";

	private static final String TXT_PARAM2 = "NAME";

	private static final String TXT_PARAM3 = "LANGUAGE";

	private static final String TXT_GET_TEXT_TABLE = "LINES";

	private static final String TXT_GET_TEXT_TABLE_COL1 = "TDFORMAT";

	private static final String TXT_GET_TEXT_TABLE_COL2 = "TDLINE";

	/* static fields for the message download */
	private static final String MSG_DOWNLOAD = "SVMCRT_INT_MSG_DOWNLOAD";

	private static final String MSG_DOWNLOAD_PARAM1 = "MSG_CLASS";

	private static final String MSG_DOWNLOAD_PARAM2 = "LANGUAGE";

	private static final String MSG_DOWNLOAD_PARAM3 = "RESULTTYPE";

	private static final String MSG_DOWNLOAD_TABLE1 = "MESSAGES";

	private static final String MSG_DOWNLOAD_TABLE1_COL1 = "MSGNR";

	private static final String MSG_DOWNLOAD_TABLE1_COL2 = "TEXT";

	private static final String MSG_DOWNLOAD_TABLE2 = "MESSAGES_LONG";

	private static final String MSG_DOWNLOAD_TABLE2_COL1 = "OBJECT";

	private static final String MSG_DOWNLOAD_TABLE2_COL2 = "DOKFORMAT";

	private static final String MSG_DOWNLOAD_TABLE2_COL3 = "DOKTEXT";

	/* static fields for the file download */
	private static final String TXT_DOWNLOAD = "SVMCRT_INT_TXT_DOWNLOAD";

	private static final String TXT_DOWNLOAD_PARAM1 = "DOC_CLASS";

	private static final String TXT_DOWNLOAD_PARAM2 = "LANGUAGE";

	private static final String TXT_DOWNLOAD_PARAM3 = "PREFIX";

	private static final String TXT_DOWNLOAD_TABLE1 = "TEXTS";

	private static final String TXT_DOWNLOAD_TABLE1_COL1 = "OBJECT";

	private static final String TXT_DOWNLOAD_TABLE1_COL2 = "DOKFORMAT";

	private static final String TXT_DOWNLOAD_TABLE1_COL3 = "DOKTEXT";

	private static final String TXT_DOWNLOAD_TABLE1_COL4 = "LINE";

	private static final String TXT_NAMES = "SVMCRT_INT_GETTXT_NAMES";

	private static final String TXT_NAMES_PARAM1 = "DOC_CLASS";

	private static final String TXT_NAMES_PARAM2 = "LANGUAGE";

	private static final String TXT_NAMES_PARAM3 = "PREFIX";

	private static final String TXT_NAMES_TABLE1 = "TEXTS";

	private static final String TXT_NAMES_TABLE1_COL1 = "OBJECT";

	/* static fields for the OTR download */
	private static final String OTR_NAMES = "SVMCRT_INT_GETOTR_NAMES";

	private static final String OTR_NAMES_PARAM1 = "PAKET";

	private static final String OTR_NAMES_PARAM2 = "TEXTTYPE";

	private static final String OTR_NAMES_TABLE1 = "NAMES";

	private static final String OTR_NAMES_TABLE1_COL1 = "PAKET";

	private static final String OTR_NAMES_TABLE1_COL2 = "ALIAS_NAME";

	/* static fields for text element download */
	private static final String TEXTELEMENTS = "SVMCRT_INT_GET_TEXTELEMENTS";

	private static final String TEXTELEMENTS_PARAM1 = "OBJECTNAME";

	private static final String TEXTELEMENTS_PARAM2 = "LANGUAGE";

	private static final String TEXTELEMENTS_TABLE = "TPOOLTAB";

	private static final String TEXTELEMENTS_TABLE_COL1 = "KEY";

	private static final String TEXTELEMENTS_TABLE_COL2 = "ENTRY";

	/* static field for the DWJ2JCO switch */
	private static boolean dwj2jco_active = false;

	/* class fields */
	private JCoDestination destination;

	private Locale locale;

	private static Location loc = Location.getLocation(JcoHelper.class);

	/* constructors */
	private JcoHelper() {
	}

	/**
	 * Gets the instance of the JCO helper and establishes the in-process
	 * connection to the ABAP system via the destination <code>SPACE</code>.
	 * 
	 * @return the instance of the JCO helper with database localization,
	 *         if the connection is established, else <code>null</code>
	 */
	public static AbapConnector connect2DW() {
		try {
			// The VM type check runs before any instance is created, so a disallowed VM never
			// creates the instance here.
			if (!isVMValidForJco()) {
				return null;
			}
			// There is one shared instance for both connection kinds. Each connect call overwrites
			// its destination and locale, so the most recent call decides which destination is
			// used.
			if (instance == null) {
				instance = new JcoHelper();
			}
			/* for test */
			loc
					.pathT("Initialize JCO in-process connection for JTS Internationalization.");

			/* get a destination */
			((JcoHelper) instance).destination = JCoDestinationManager
					.getDestination("SPACE");

			/* compute using language */
			RuntimeInformation runtime = RuntimeInformation.getInstance();
			// The user's language is converted to ISO through the system itself. If the lookup
			// fails for an ABAP reason, the locale falls back to "en".
			String iso_lang = instance.SapLangToIso(runtime.getUserInfo()
					.getLocaleSettings().getLanguage());
			((JcoHelper) instance).locale = new Locale(iso_lang);

			/* mark the connection as available */
			status = 0;
			/* for test */
			loc
					.pathT("JCO in-process connection for JTS Internationalization is available.");
			return instance;
		} catch (JCoException exp) {
			evaluateJCOException(exp);
		} catch (Throwable exp) {
			// Any other failure, including errors, leaves the status unavailable and makes this
			// method return null instead of throwing.
			status = 2;
			if (exp.getMessage() != null) {
				loc.warningT(exp.getMessage());
			} else {
				loc
						.warningT("Any problems occurs while trying to establish the connection to the ABAP system.");
			}
		}
		return null;
	}

	/**
	 * Gets the instance of the JCO helper and establishes the out-process
	 * connection to the ABAP system via the destination
	 * <code>VMC_REPOSITORY</code>. This is only done if the DWJ2JCO switch is
	 * set.
	 * 
	 * @return the instance of the JCO helper, if the connection is
	 *         established, else <code>null</code>
	 */
	public static AbapConnector connect2DWJ() {
		/* check if JCO is allowed in this VM */
		if (!isVMValidForJco()) {
			return null;
		}
		/* check if JCO connection for VM dwj is allowed */
		if (!dwj2jco_active) {
			return null;
		}
		try {
			/* create instance of JCO connector */
			if (instance == null) {
				instance = new JcoHelper();
			}
			/* for test */
			loc
					.pathT("Initialize JCO out-process connection for JTS Internationalization.");

			/* get a destination */
			((JcoHelper) instance).destination = JCoDestinationManager
					.getDestination("VMC_REPOSITORY");

			/* compute using language */
			RuntimeInformation runtime = RuntimeInformation.getInstance();
			String iso_lang = instance.SapLangToIso(runtime.getUserInfo()
					.getLocaleSettings().getLanguage());
			((JcoHelper) instance).locale = new Locale(iso_lang);

			/* mark the connection as available */
			status = 0;
			/* for test */
			loc
					.pathT("JCO out-process connection for JTS Internationalization is available.");
			return instance;
		} catch (JCoException exp) {
			evaluateJCOException(exp);
		} catch (Throwable exp) {
			status = 2;
			if (exp.getMessage() != null) {
				loc.warningT(exp.getMessage());
			} else {
				loc
						.warningT("Any problems occurs while trying to establish the connection to the ABAP system.");
			}
		}
		return null;
	}

	/**
	 * Checks if the using of JCO is allowed for the type of this virtual
	 * machine.
	 * 
	 * @return <code>true</code>, if is allowed, else <code>false</code>
	 */
	private static boolean isVMValidForJco() {
		/* JCO is not allowed in VMs of type 2 and 4 */
		switch (VmInfo.getStateInfo().getType()) {
		case 2:
		case 4:
			return false;
		default:
			return true;
		}
	}

	/* methods concerning the database localization */
	/*
	 * Converts a language in ISO format into the SAP format.
	 */
	@Override
	public final String IsoLangToSap(final String langISO) {
		String result_text;
		/* try to get the return value direct from the cache */
		if ((result_text = (String) cache_lang.get(langISO)) != null) {
			return result_text;
		}
		try {
			JCoFunction fct = destination.getRepository().getFunction(ISO_TO_SAP);
			// A missing function module returns null here, not the default language.
			if (fct == null) { return null; }
			JCoParameterList fct_import = fct.getImportParameterList();
			// The ISO code is sent in upper case, while the cache key keeps the caller's spelling.
			fct_import.setValue(ISO_TO_SAP_PARAM1, langISO.toUpperCase());
			fct.execute(destination);
			result_text = fct.getExportParameterList().getString(0);
			// An empty answer falls back to "E" and is not cached, so the next call asks the
			// system again.
			if (result_text.equals("")) {
				result_text = DEFAULT_SAP_LANG;
			} else {
				cache_lang.put(langISO, result_text);
			}
			return result_text;
		} catch (AbapException exp) {
			/* language is not found */
			return DEFAULT_SAP_LANG;
		} catch (JCoException exp) {
			evaluateJCOException(exp);
			return DEFAULT_SAP_LANG;
		}
	}

	/*
	 * Converts a language in SAP format into the ISO format.
	 */
	@Override
	public final String SapLangToIso(final String langSAP) {
		String result_text;
		/* try to get the return value direct from the cache */
		if ((result_text = (String) cache_lang.get(langSAP)) != null) {
			return result_text;
		}
		try {
			JCoFunction fct = destination.getRepository().getFunction(SAP_TO_ISO);
			if (fct == null) { return null; }
			JCoParameterList fct_import = fct.getImportParameterList();
			fct_import.setValue(SAP_TO_ISO_PARAM1, langSAP.toUpperCase());
			fct.execute(destination);
			result_text = fct.getExportParameterList().getString(0);
			// An empty answer falls back to "en" and is not cached, so it is fetched again next
			// time.
			if (result_text.equals("")) {
				result_text = DEFAULT_ISO_LANG;
			} else {
				cache_lang.put(langSAP, result_text);
			}
			return result_text;
		} catch (AbapException exp) {
			/* language is not found */
			return DEFAULT_ISO_LANG;
		} catch (JCoException exp) {
			evaluateJCOException(exp);
			return DEFAULT_ISO_LANG;
		}
	}

	/*
	 * Gets the OTR long text specified by its alias, its package and the
	 * language.
	 */
	@Override
	public final String getOtrLongText(final String packageName,
			final String alias, final String lang) {
		String result_text;
		// The cache key is the plain concatenation of package, alias and language.
		String key = packageName + alias + lang;
		/* try to get the return value direct from the cache */
		if ((result_text = (String) cache_otr_l.get(key)) != null) {
			return result_text;
		}
		try {
			JCoParameterList output = executeFunction(OTR_GET_LONG,
					OTR_PARAM1, packageName, OTR_PARAM2, alias, OTR_PARAM3,
					lang, false);
			result_text = output.getString(0);
			// An empty text counts as not found. It returns null and is not cached, so each later
			// call repeats the remote lookup.
			if (result_text.equals("")) {
				result_text = null;
			} else {
				cache_otr_l.put(key, result_text);
			}
			return result_text;
		} catch (AbapException exp) {
			/* ALIAS or package is not found */
			return null;
		} catch (JCoException exp) {
			evaluateJCOException(exp);
			return null;
		}
	}

	/*
	 * Gets the OTR short text specified by its alias, its package and the
	 * language.
	 */
	@Override
	public final String getOtrShortText(final String packageName,
			final String alias, final String lang) {
		String result_text;
		String key = packageName + alias + lang;
		/* try to get the text direct from cache */
		if ((result_text = (String) cache_otr.get(key)) != null) {
			return result_text;
		}
		try {
			JCoParameterList output = executeFunction(OTR_GET_SHORT,
					OTR_PARAM1, packageName, OTR_PARAM2, alias, OTR_PARAM3,
					lang, false);
			result_text = output.getString(0);
			// An empty short text returns null and is not cached.
			if (result_text.equals("")) {
				result_text = null;
			} else {
				cache_otr.put(key, result_text);
			}
			return result_text;
		} catch (AbapException exp) {
			/* ALIAS or package is not found */
			return null;
		} catch (JCoException exp) {
			evaluateJCOException(exp);
			return null;
		}
	}

	/**
	 * Gets a message text from the message class appropriate to the given
	 * message number and language.
	 * 
	 * @param messgeClass
	 *            a message class in which one searches the particular message
	 * @param number
	 *            a message number, which is a key for the message itself and
	 *            should be three-digit
	 * @param lang
	 *            a language for the requested message
	 * @return the message text, if it is available, else <code>null</code>
	 */
	@Override
	public final String getMessageText(final String messgeClass,
			final int number, final String lang) {
		String result_text;
		// The padded number is used both in the cache key and in the call, so callers pass a plain
		// int.
		String strNumber = getMessageNumber(number);
		String key = messgeClass + strNumber + lang;
		/* try to get the text direct from the cache */
		if ((result_text = (String) cache_msg.get(key)) != null) {
			return result_text;
		}
		try {
			JCoParameterList output = executeFunction(MSG_GET_SHORT, MSG_PARAM1,
					messgeClass, MSG_PARAM2, strNumber, MSG_PARAM3, lang, false);
			result_text = output.getString(0);
			// An empty message text returns null and is left out of the cache.
			if (result_text.equals("")) {
				result_text = null;
			} else {
				cache_msg.put(key, result_text);
			}
			return result_text;
		} catch (AbapException exp) {
			/* message class or number is not found */
			return null;
		} catch (JCoException exp) {
			evaluateJCOException(exp);
			return null;
		}
	}

	/**
	 * Gets a message long text from the message class appropriate to the given
	 * message number and language.
	 * 
	 * @param messgeClass
	 *            a message class in which one searches the particular message
	 * @param number
	 *            a message number, which is a key for the message itself and
	 *            should be three-digit
	 * @param lang
	 *            a language for the requested message
	 * @return the message long text, if it is available, else
	 *         <code>null</code>
	 */
	@Override
	public final String getMessageLongText(final String messgeClass,
			final int number, final String lang) {
		String result_text;
		String strNumber = getMessageNumber(number);
		String key = messgeClass + strNumber + lang;
		/* try to get the text direct from the cache */
		if ((result_text = (String) cache_msg_l.get(key)) != null) {
			return result_text;
		}
		try {
			JCoParameterList output = executeFunction(MSG_GET_LONG, MSG_PARAM1,
					messgeClass, MSG_PARAM2, strNumber, MSG_PARAM3, lang, false);
			result_text = output.getString(0);
			// An empty long text returns null and is left out of the cache.
			if (result_text.equals("")) {
				result_text = null;
			} else {
				cache_msg_l.put(key, result_text);
			}
			return result_text;
		} catch (AbapException exp) {
			/* message class or number is not found */
			return null;
		} catch (JCoException exp) {
			evaluateJCOException(exp);
			return null;
		}
	}

	/*
	 * Get the whole text from the file appropriate to the given document class,
	 * name and language.
	 */
	@Override
	public final String getDoktlText(final String docClass, final String name,
			final String lang) {
		String result_text;
		String key = docClass + name + lang;
		if ((result_text = (String) cache_txt.get(key)) != null) {
			return result_text;
		}
		try {
			JCoParameterList output = executeFunction(TXT_GET_TEXT, TXT_PARAM1,
					docClass, TXT_PARAM2, name, TXT_PARAM3, lang, false);
			result_text = output.getString(0);
			// An empty document text returns null and is not cached.
			if (result_text.equals("")) {
				result_text = null;
			} else {
				cache_txt.put(key, result_text);
			}
			return result_text;
		} catch (AbapException exp) {
			/* file path or name is not found */
			return null;
		} catch (JCoException exp) {
			evaluateJCOException(exp);
			return null;
		}
	}

	/**
	 * Gets the HTML text of a file from the ABAP/SAP Sapscript specified by
	 * its document class, its name and the language.
	 * 
	 * @param docClass
	 *            a document class in which one searches the particular text
	 * @param name
	 *            a name of the queried text
	 * @param lang
	 *            a language for the requested text
	 * @return the HTML text for whole file, if it is available, else null
	 */
	@Override
	public final String getDoktlHtmlText(final String docClass,
			final String name, final String lang) {
		String result_text;
		String key = docClass + name + lang;
		if ((result_text = (String) cache_txt_html.get(key)) != null) {
			return result_text;
		}
		try {
			JCoParameterList output = executeFunction(TXT_GET_HTML, TXT_PARAM1,
					docClass, TXT_PARAM2, name, TXT_PARAM3, lang, false);
			result_text = output.getString(0);
			// An empty HTML text returns null and is not cached.
			if (result_text.equals("")) {
				result_text = null;
			} else {
				cache_txt_html.put(key, result_text);
			}
			return result_text;
		} catch (AbapException exp) {
			/* file path or name is not found */
			return null;
		} catch (JCoException exp) {
			evaluateJCOException(exp);
			return null;
		}
	}

	/*
	 * Gets the text lines of a file from the ABAP/SAP Sapscript specified by
	 * its file name and class and the language. The contents of this file are
	 * read line after line here.
	 */
	@Override
	public final ArrayList getDoktlTextLines(final String docClass,
			final String name, final String lang) {
		JCoTable result_tab;
		String key = docClass + name + lang;
		try {
			/* try to get the text direct from the cache */
			if ((result_tab = (JCoTable) cache_txt_ext.get(key)) == null) {
				JCoParameterList output = executeFunction(TXT_GET_TEXT,
						TXT_PARAM1, docClass, TXT_PARAM2, name, TXT_PARAM3,
						lang, true);
				result_tab = output.getTable(TXT_GET_TEXT_TABLE);
				// An empty table returns null and is not cached, so missing documents are queried
				// again each time.
				if (result_tab.getNumRows() == 0) {
					return null;
				} else {
					cache_txt_ext.put(key, result_tab);
				}
			}
			ArrayList result = new ArrayList();
			for (int i = 0; i < result_tab.getNumRows(); i++) {
				result_tab.setRow(i);
				// Line numbers are 1-based, so the first row of the table becomes line 1.
				result.add(new SAPScriptLineImpl(result_tab
						.getString(TXT_GET_TEXT_TABLE_COL1), result_tab
						.getString(TXT_GET_TEXT_TABLE_COL2), (i + 1)));
			}
			return result;
		} catch (AbapException exp) {
			/* name or class of the file is not found on the server */
			return null;
		} catch (JCoException exp) {
			evaluateJCOException(exp);
			return null;
		}
	}

	/**
	 * Gets all text elements of the executable in ABAP (program or class)
	 * specified by the class/program name and the given language.
	 * 
	 * @param className
	 *            a name of the ABAP class or program
	 * @param lang
	 *            a language for the requested text elements
	 * @return a hash map of the text element keys and the values, or
	 *         <code>null</code> if none are found
	 */
	@Override
	public HashMap getAllNumberedTexts(String className, String lang) {
		JCoTable textelementTable = null;
		String cacheKey = className + lang;

		// The cache holds the raw table, and a new map is built from it on every call.
		if ((textelementTable = (JCoTable) cache_txt_elem.get(cacheKey)) == null) {
			/* call the ABAP function for text elements */
			JCoParameterList paramList = null;
			try {
				// The object name and the language are both sent in upper case. The cache key
				// keeps the caller's case.
				paramList = executeFunction(TEXTELEMENTS,
						TEXTELEMENTS_PARAM1, className.toUpperCase(),
						TEXTELEMENTS_PARAM2, lang.toUpperCase(), false);
			} catch (JCoException e) {
				loc.catching("Error executing function "+TEXTELEMENTS+": ", e);
				return null;
			}

			if (paramList == null) {
				loc.infoT("No return parameters for ABAP class/program "
						+ className);
				return null;
			}

			/* get the answer table */
			textelementTable = paramList.getTable(TEXTELEMENTS_TABLE);

			if (textelementTable == null) {
				loc
						.infoT("No textelement table returned for ABAP class/program "
								+ className);
				return null;
			}
			// A table with zero rows is still cached, and the row check below then returns null
			// for it on each call.
			cache_txt_elem.put(cacheKey, textelementTable);
		}
		/* create hashmap */
		int numRows = textelementTable.getNumRows();
		// An empty result is reported as null, never as an empty map.
		if (numRows == 0) {
			loc.infoT("No textelements found for ABAP class/program "
					+ className);
			return null;
		}
		// The map is sized to the row count. Duplicate keys keep the value of the later row.
		HashMap result = new HashMap(numRows);
		for (int i = 0; i < numRows; i++) {
			textelementTable.setRow(i);
			String key = textelementTable.getString(TEXTELEMENTS_TABLE_COL1);
			String entry = textelementTable.getString(TEXTELEMENTS_TABLE_COL2);
			result.put(key, entry);
		}
		return result;
	}

	/*
	 * Downloads all messages of a requested message class and language
	 * offline into a properties file. The properties file contains one
	 * property for each message, the message keys are the keys and the messages
	 * itself are the texts to the keys. The type "S" selects the short texts,
	 * the type "L" the long texts.
	 */
	@Override
	public final void downloadAllMessages(final File output,
			final String messageClass, final Locale locale, final String type)
			throws DownloadException {
		try {
			// The output file is opened before the remote call, so it is created or truncated even
			// when the download then fails.
			FileOutputStream out = new FileOutputStream(output);
			String language = IsoLangToSap(locale.getLanguage());
			JCoParameterList tab = executeFunction(MSG_DOWNLOAD, MSG_DOWNLOAD_PARAM1,
					messageClass.toUpperCase(), MSG_DOWNLOAD_PARAM2, language,
					MSG_DOWNLOAD_PARAM3, type, true);

			Properties props = new Properties();

			// The type must be exactly "S" or "L", matched case-sensitively. Any other value
			// throws before anything is stored.
			if (type.equals("S")) {
				// In short mode each row holds a whole message, so a repeated number keeps the
				// later text.
				JCoTable codes = tab.getTable(MSG_DOWNLOAD_TABLE1);
				for (int i = 0; i < codes.getNumRows(); i++) {
					codes.setRow(i);
					props.setProperty(codes
							.getString(MSG_DOWNLOAD_TABLE1_COL1),
							codes.getString(MSG_DOWNLOAD_TABLE1_COL2));
				}
			} else if (type.equals("L")) {
				JCoTable codes = tab.getTable(MSG_DOWNLOAD_TABLE2);
				for (int i = 0; i < codes.getNumRows(); i++) {
					codes.setRow(i);

					String msgNr = codes
							.getString(MSG_DOWNLOAD_TABLE2_COL1);
					// Message numbers are the last three characters of the object name, so
					// "ABC123" gives the key "123". A name shorter than three characters throws
					// here, and that exception becomes a DownloadException.
					msgNr = msgNr.substring(msgNr.length() - 3);
					String textPart = props.getProperty(msgNr);

					if (textPart != null) {
						// Long text arrives as several rows per message, joined in row order. A
						// row with an empty format column is appended after a space, and any other
						// row is appended directly.
						if (codes.getString(MSG_DOWNLOAD_TABLE2_COL2)
								.equals("")) {
							props.setProperty(msgNr, textPart + ' '
									+ codes.getString(MSG_DOWNLOAD_TABLE2_COL3));
						} else {
							props.setProperty(msgNr, textPart
									+ codes.getString(MSG_DOWNLOAD_TABLE2_COL3));
						}
					} else {
						props.setProperty(msgNr, codes
								.getString(MSG_DOWNLOAD_TABLE2_COL3));
					}
				}
			} else {
				throw new DownloadException("undefined result type (" + type
						+ ") of the input parameter.");
			}
			props.store(out, " Messages of the " + messageClass
					+ " message class.");
		} catch (Exception exp) {
			throw new DownloadException(exp.getMessage(), exp);
		}
	}

	/*
	 * Downloads selected messages of a requested message class and language
	 * offline into a properties file. The properties file contains
	 * one property for each message, the message numbers are the keys and the
	 * messages itself are the texts to the keys. The type "S" selects the
	 * short texts, the type "L" the long texts.
	 */
	@Override
	public final void downloadSelectedMessages(final File output,
			final String messageClass, final int[] numbers,
			final Locale locale, final String type) throws DownloadException {
		try {
			FileOutputStream out = new FileOutputStream(output);
			// The language is converted to the SAP format because the per-message lookups expect
			// it.
			String language = IsoLangToSap(locale.getLanguage());
			Properties props = new Properties();
			String text;
			String key;

			if (type.equals("S")) {
				for (int i = 0; i < numbers.length; i++) {
					// Each number is fetched through the cached single-message lookup, so a class
					// with many numbers makes one remote call per uncached entry.
					text = getMessageText(messageClass, numbers[i], language);
					// Numbers without text are left out of the file, with no placeholder.
					if (text != null) {
						// The key is the plain number without padding, so message 7 is stored
						// under "7". The lookup itself uses the padded "007".
						key = String.valueOf(numbers[i]);
						props.setProperty(key, text);
					}
				}
			} else if (type.equals("L")) {
				for (int i = 0; i < numbers.length; i++) {
					text = getMessageLongText(messageClass, numbers[i],
							language);
					if (text != null) {
						key = String.valueOf(numbers[i]);
						props.setProperty(key, text);
					}
				}
			} else {
				throw new DownloadException("undefined result type (" + type
						+ ") of the input parameter.");
			}
			props.store(out, " Messages of the " + messageClass
					+ " message class.");
		} catch (Exception exp) {
			throw new DownloadException(exp.getMessage(), exp);
		}
	}

	/**
	 * Downloads all texts from the file table.
	 * 
	 * @param output
	 *            a output properties file
	 * @param docClass
	 *            the document class
	 * @param prefix
	 *            a download prefix for filtering the download, maybe empty
	 *            string
	 * @param locale
	 *            the locale of the requested language
	 * @throws DownloadException
	 *             if any problems occur while downloading
	 */
	@Override
	public final void downloadDoktlTexts(final File output,
			final String docClass, final String prefix, final Locale locale)
			throws DownloadException {
		try {
			FileOutputStream out = new FileOutputStream(output);
			String language = IsoLangToSap(locale.getLanguage());
			JCoParameterList tab = executeFunction(TXT_DOWNLOAD, TXT_DOWNLOAD_PARAM1,
					docClass, TXT_DOWNLOAD_PARAM2, language, TXT_DOWNLOAD_PARAM3,
					prefix.toUpperCase(), true);

			Properties props = new Properties();

			// Rows with the same object name form one text, merged in row order. An empty format
			// column adds a separating space.
			JCoTable codes = tab.getTable(TXT_DOWNLOAD_TABLE1);
			for (int i = 0; i < codes.getNumRows(); i++) {
				codes.setRow(i);
				String key = codes.getString(TXT_DOWNLOAD_TABLE1_COL1);
				String text = props.getProperty(key);
				if (text != null) {
					if (codes.getString(TXT_DOWNLOAD_TABLE1_COL2).equals("")) {
						props.setProperty(key, text + ' '
								+ codes.getString(TXT_DOWNLOAD_TABLE1_COL3));
					} else {
						props.setProperty(key, text
								+ codes.getString(TXT_DOWNLOAD_TABLE1_COL3));
					}
				} else {
					props.setProperty(key, codes
							.getString(TXT_DOWNLOAD_TABLE1_COL3));
				}
			}
			props.store(out, " Texts of the  " + docClass + " document class.");
		} catch (Exception exp) {
			throw new DownloadException(exp.getMessage(), exp);
		}
	}

	/**
	 * Downloads all texts from the file table line by line, keyed by the
	 * name, the format and the line number.
	 * 
	 * @param output
	 *            a output properties file
	 * @param docClass
	 *            the document class
	 * @param prefix
	 *            a download prefix for filtering the download, maybe empty
	 *            string
	 * @param locale
	 *            the locale of the requested language
	 * @throws DownloadException
	 *             if any problems occur while downloading
	 */
	@Override
	public final void downloadDoktlTextsExtended(final File output,
			final String docClass, final String prefix, final Locale locale)
			throws DownloadException {
		try {
			FileOutputStream out = new FileOutputStream(output);
			String language = IsoLangToSap(locale.getLanguage());
			JCoParameterList tab = executeFunction(TXT_DOWNLOAD, TXT_DOWNLOAD_PARAM1,
					docClass, TXT_DOWNLOAD_PARAM2, language, TXT_DOWNLOAD_PARAM3,
					prefix.toUpperCase(), true);

			Properties props = new Properties();

			JCoTable codes = tab.getTable(TXT_DOWNLOAD_TABLE1);
			for (int i = 0; i < codes.getNumRows(); i++) {
				codes.setRow(i);
				// The key joins name, format and line, so name "DOC1", format "X" and line "3"
				// give "DOC1[X]3". Every row gets its own key, so nothing is merged here.
				String key = codes.getString(TXT_DOWNLOAD_TABLE1_COL1) + '['
						+ codes.getString(TXT_DOWNLOAD_TABLE1_COL2) + ']'
						+ codes.getString(TXT_DOWNLOAD_TABLE1_COL4);
				props.setProperty(key, codes.getString(TXT_DOWNLOAD_TABLE1_COL3));
			}
			props.store(out, " Texts of the  " + docClass + " document class.");
		} catch (Exception exp) {
			throw new DownloadException(exp.getMessage(), exp);
		}
	}

	/**
	 * Downloads the HTML texts of all files of the document class.
	 * 
	 * @param output
	 *            a output properties file
	 * @param docClass
	 *            the document class
	 * @param prefix
	 *            a download prefix for filtering the download, maybe empty
	 *            string
	 * @param locale
	 *            the locale of the requested language
	 * @throws DownloadException
	 *             if any problems occur while downloading
	 */
	@Override
	public final void downloadDoktlTextsHtml(final File output,
			final String docClass, final String prefix, final Locale locale)
			throws DownloadException {
		try {
			FileOutputStream out = new FileOutputStream(output);
			String language = IsoLangToSap(locale.getLanguage());
			// get all file names
			JCoParameterList tab = executeFunction(TXT_NAMES, TXT_NAMES_PARAM1, docClass,
					TXT_NAMES_PARAM2, language, TXT_NAMES_PARAM3,
					prefix.toUpperCase(), true);

			Properties props = new Properties();

			JCoTable codes = tab.getTable(TXT_NAMES_TABLE1);
			for (int i = 0; i < codes.getNumRows(); i++) {
				codes.setRow(i);
				String name = codes.getString(TXT_NAMES_TABLE1_COL1);

				// next download html and write into file
				String html = getDoktlHtmlText(docClass, name, language);

				// Names whose HTML text is empty or missing are skipped.
				if (html != null) {
					props.setProperty(name, html);
				}
			}
			props.store(out, " Texts of the  " + docClass + " document class.");
		} catch (Exception exp) {
			throw new DownloadException(exp.getMessage(), exp);
		}
	}

	/**
	 * Downloads selected texts from the file table as plain text, as text
	 * lines and as HTML text.
	 * 
	 * @param output
	 *            a output properties file for the plain texts
	 * @param output_ext
	 *            a output properties file for the text lines
	 * @param output_html
	 *            a output properties file for the HTML texts
	 * @param names
	 *            the names of the requested texts
	 * @param docClass
	 *            the document class
	 * @param locale
	 *            the locale of the requested language
	 * @throws DownloadException
	 *             if any problems occur while downloading
	 */
	@Override
	public final void downloadSelectedDoktlTexts(final File output,
			final File output_ext, final File output_html,
			final String[] names, final String docClass, final Locale locale)
			throws DownloadException {
		try {
			FileOutputStream out = new FileOutputStream(output);
			// All three files are opened first, so all of them are created even if a later step
			// fails.
			FileOutputStream out_ext = new FileOutputStream(output_ext);
			FileOutputStream out_html = new FileOutputStream(output_html);
			Properties props = new Properties();
			Properties props_ext = new Properties();
			Properties props_html = new Properties();
			String language = IsoLangToSap(locale.getLanguage());
			String value;
			for (int i = 0; i < names.length; i++) {
				/* start downloading of text */
				value = getDoktlText(docClass, names[i], language);
				if (value != null) {
					props.setProperty(names[i], value);
				}
				/* start downloading of html text */
				value = getDoktlHtmlText(docClass, names[i], language);
				if (value != null) {
					props_html.setProperty(names[i], value);
				}
				/* start downloading of extended */
				ArrayList lines = getDoktlTextLines(docClass, names[i], language);
				// A name without lines adds nothing to the extended file.
				if (lines != null) {
					for (int j = 0; j < lines.size(); j++) {
						SAPScriptLineImpl line = (SAPScriptLineImpl) lines
								.get(j);
						// The key has the same shape as the extended download, name[format]line,
						// with line numbers starting at 1.
						String key = names[i] + '[' + line.markup + ']'
								+ line.line;
						props_ext.setProperty(key, line.text);
					}
				}
			}
			// The three files are stored only after all names are processed.
			props.store(out, " Texts of the  " + docClass + " document class.");
			props_ext
					.store(out_ext, " Texts of the  " + docClass + " document class.");
			props_html.store(out_html, " Texts of the  " + docClass + " document class.");
		} catch (Exception exp) {
			throw new DownloadException(exp.getMessage(), exp);
		}
	}

	/**
	 * Gets and downloads all OTR names in the particular package and their
	 * SHORT and LONG texts, which are downloaded into different properties
	 * files.
	 * 
	 * @param output
	 *            a output file for short OTR texts
	 * @param output_long
	 *            a output file for long OTR texts
	 * @param pack
	 *            a package name
	 * @param locale
	 *            the locale of the requested language
	 * @throws DownloadException
	 *             if any problems occur while downloading
	 */
	@Override
	public final void downloadOtrTexts(final File output,
			final File output_long, final String pack, final Locale locale)
			throws DownloadException {
		try {
			FileOutputStream out = new FileOutputStream(output);
			FileOutputStream out_long = new FileOutputStream(output_long);
			Properties props = new Properties();
			Properties props_long = new Properties();
			String language = IsoLangToSap(locale.getLanguage());
			// The names are fetched twice, first with type "S" and then with "L". The short-text
			// file is stored before the second call, so a failure in the long pass still leaves
			// the short file written.
			JCoParameterList tab = executeFunction(OTR_NAMES, OTR_NAMES_PARAM1,
					pack.toUpperCase(), OTR_NAMES_PARAM2, "S", true);
			JCoTable codes = tab.getTable(OTR_NAMES_TABLE1);
			for (int i = 0; i < codes.getNumRows(); i++) {
				codes.setRow(i);
				String packageName = codes.getString(OTR_NAMES_TABLE1_COL1);
				String alias = codes.getString(OTR_NAMES_TABLE1_COL2);
				// The alias column starts with the package name and one more character, which are
				// cut off here. With package "ABC" and alias column "ABC_TEXT1", the property key
				// becomes "TEXT1".
				alias = alias.substring(packageName.length() + 1);
				String value = getOtrShortText(packageName, alias, language);
				if (value != null) {
					props.setProperty(alias, value);
				}
			}
			props.store(out, " OTR texts of the  " + pack + " package.");
			// load long texts afterwards
			tab = executeFunction(OTR_NAMES, OTR_NAMES_PARAM1,
					pack.toUpperCase(), OTR_NAMES_PARAM2, "L", true);
			// The table from the short pass is replaced here. Only the long-text names are used
			// below.
			codes = tab.getTable(OTR_NAMES_TABLE1);
			for (int i = 0; i < codes.getNumRows(); i++) {
				codes.setRow(i);
				String packageName = codes.getString(OTR_NAMES_TABLE1_COL1);
				String alias = codes.getString(OTR_NAMES_TABLE1_COL2);
				alias = alias.substring(packageName.length() + 1);
				String value = getOtrLongText(packageName, alias, language);
				if (value != null) {
					props_long.setProperty(alias, value);
				}
			}
			props_long.store(out_long, " OTR long texts of the  " + pack
					+ " package.");
		} catch (Exception exp) {
			throw new DownloadException(exp.getMessage(), exp);
		}
	}

	/* Getters and Setters for the fields */
	/*
	 * Returns the using language determined during establishing of the
	 * connection.
	 */
	@Override
	public final Locale getUsingLocale() {
		// This is null until one of the connect methods has finished the language conversion.
		return locale;
	}

	/**
	 * Switches offline mode for JTS connection on or off, by which all ABAP
	 * operations are omitted.
	 * 
	 * @param value
	 *            <code>true</code>, if you set on, else <code>false</code>
	 */
	public static void setOfflineMode(final boolean value) {
		if (value == true) {
			loc
					.infoT("Offline switch, which is depreciated for common use, is set on! This feature is only used in JUnit tests of JTS Internationalization and any other usage of it shouldn't make any sense.");
			// Status 1 is offline mode, in which the abstract class skips the ABAP operations.
			status = 1;
		} else {
			loc
					.infoT("Offline switch is set off, so that ordinary behaviour of JTS Internationalization is available");
			// Switching offline mode off does not reconnect. It only marks the connection
			// unavailable until a connect call succeeds.
			status = 2;
		}
	}

	/**
	 * Sets the switch for activating the out-process JCO communication with the
	 * ABAP system.
	 * 
	 * @param value
	 *            <code>true</code> to activate, else <code>false</code>
	 */
	public static void setDWJ2JCOActive(final boolean value) {
		if (value) {
			loc
					.infoT("Set DWJ2JCO switch for out-process JCO communication and database localization in DWJ.");
		} else {
			loc
					.infoT("Reset DWJ2JCO switch, so only local resource files localization is used in DWJ.");
		}
		// Changing the switch resets the status to unavailable, so a connect call is needed before
		// remote texts are used again.
		dwj2jco_active = value;
		// it initializes the status in the abstract class (with unavailable
		// communication)
		status = 2;
	}

	/**
	 * Executes the given RFC-able function on the ABAP system with three import
	 * parameters. The result value is returned either as export or as table
	 * parameter depending on its type.
	 * 
	 * @param name
	 *            a function, which is to be called
	 * @param param1
	 *            a parameter for searching in ABAP table, which depends on the
	 *            function
	 * @param arg1
	 *            an argument related to param1
	 * @param param2
	 *            a parameter for searching in ABAP table, which depends on the
	 *            function
	 * @param arg2
	 *            an argument related to param2
	 * @param param3
	 *            Generally the language in ISO or SAP format, for which the
	 *            answer is requested.
	 * @param arg3
	 *            an argument for param3
	 * @param table
	 *            <code>true</code> if the expected answer is a table, else
	 *            <code>false</code>
	 * @return the table parameter list or the export parameter list of the
	 *         ABAP function
	 * @throws JCoException
	 *             if the function is not available in the ABAP system or the
	 *             call fails
	 */
	private JCoParameterList executeFunction(String name, String param1,
			String arg1, String param2, String arg2, String param3, String arg3,
			boolean table) throws JCoException {
		try {
			JCoFunction fct = destination.getRepository().getFunction(name);
			// A missing function module is turned into a JCoException, so callers handle it like a
			// failed call and the connection is marked unavailable.
			if (fct == null) { throw new JCoException(RFC_FUNCTIONTEMPLATE_NOT_FOUND,
					"RFC_FUNCTIONTEMPLATE_NOT_FOUND", "the function module"
							+ name + "is not available."); }

			/* initialize the function call */
			JCoParameterList fct_import = fct.getImportParameterList();
			fct_import.setValue(param1, arg1);
			fct_import.setValue(param2, arg2);
			fct_import.setValue(param3, arg3);

			// Execute the Remote Function Call
			fct.execute(destination);

			// With table set, the table parameter list is returned, and otherwise the export list.
			// The caller must pick the one its function fills.
			return table ? fct.getTableParameterList() : fct
					.getExportParameterList();
		} catch (AbapException exp) {
			/*
			 * don't log any exceptions, they should be catched at the upper
			 * level
			 */
			throw exp;
		}
	}

	/**
	 * Executes the given RFC-able function on the ABAP system with two import
	 * parameters. The result value is returned either as export or as table
	 * parameter depending on its type.
	 * 
	 * @param name
	 *            a function, which is to be called
	 * @param param1
	 *            a parameter for searching in ABAP table, which depends on the
	 *            function
	 * @param arg1
	 *            an argument related to param1
	 * @param param2
	 *            a parameter for searching in ABAP table, which depends on the
	 *            function
	 * @param arg2
	 *            an argument related to param2
	 * @param table
	 *            <code>true</code> if the expected answer is a table, else
	 *            <code>false</code>
	 * @return the table parameter list or the export parameter list of the
	 *         ABAP function
	 * @throws JCoException
	 *             if the function is not available in the ABAP system or the
	 *             call fails
	 */
	private JCoParameterList executeFunction(String name, String param1,
			String arg1, String param2, String arg2, boolean table)
			throws JCoException {
		try {
			// STEP 1: Read the RFC meta data
			JCoFunction fct = destination.getRepository().getFunction(name);

			// STEP 2: Check that the function is available
			if (fct == null) { throw new JCoException(RFC_FUNCTIONTEMPLATE_NOT_FOUND,
					"RFC_FUNCTIONTEMPLATE_NOT_FOUND", "the function module"
							+ name + "is not available."); }

			/* initialize the function call */
			JCoParameterList fct_import = fct.getImportParameterList();
			fct_import.setValue(param1, arg1);
			fct_import.setValue(param2, arg2);

			// Execute the Remote Function Call
			fct.execute(destination);

			// The table flag decides which parameter list is returned, as in the three-parameter
			// variant.
			return table ? fct.getTableParameterList() : fct
					.getExportParameterList();
		} catch (AbapException exp) {
			/*
			 * don't log any exceptions, they should be catched at the upper
			 * level
			 */
			throw exp;
		}
	}

	/**
	 * Logs connection exceptions thrown from JCO and marks the connection as
	 * not available.
	 * 
	 * @param exp
	 *            the Java exception thrown from JCO
	 */
	private static void evaluateJCOException(JCoException exp) {
		// The status is marked unavailable before logging for every JCo failure, not only
		// communication errors.
		status = 2;
		// Only group 102 gets the fixed network message. Other groups log their own message when
		// they have one.
		switch (exp.getGroup()) {
		// communication errors
		case 102:
			loc
					.errorT("Exception caused by network problems, connection breakdowns, gateway problems, inavailability of the remote SAP system, etc.");
			break;
		default:
			if (exp.getMessage() != null) {
				loc.warningT(exp.getMessage());
			}
			break;
		}
	}

	/**
	 * Transforms a message number into the string, which can be used in the
	 * remote function call of the ABAP system. Numbers below 100 are padded
	 * with leading zeros to 3 digits.
	 * 
	 * @param number
	 *            an integer number of the potential message
	 * @return a string value of the passed number with at least 3 digits
	 */
	private String getMessageNumber(final int number) {
		// Pads to three digits for the remote call: 7 gives "007", 42 gives "042", and 123 and
		// above stay as they are.
		if (number < 10) {
			return "00" + String.valueOf(number);
		} else if (number < 100) {
			return '0' + String.valueOf(number);
		} else {
			return String.valueOf(number);
		}
	}
}
