package com.sap.vmc.runtime.impl;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;
import com.sap.sql.connect.JTSDataSource;
import com.sap.vmc.krn.param.SapParam;
import com.sap.vmc.krn.usrinfo.Usr;
import com.sap.vmc.krn.usrinfo.UsrInfo;
import com.sap.vmc.runtime.RuntimeInformation;
import com.sap.vmc.runtime.info.AbapDateFormat;
import com.sap.vmc.runtime.info.ApplicationExecution;
import com.sap.vmc.runtime.info.ApplicationServerInstance;
import com.sap.vmc.runtime.info.ApplicationServerSystem;
import com.sap.vmc.runtime.info.DatabaseSystem;
import com.sap.vmc.runtime.info.LocaleSettings;
import com.sap.vmc.runtime.info.Logon;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * The runtime information of the work process: the system and instance from the kernel's profile
 * parameters (SAPSYSTEMNAME, SAPSYSTEM, SAPLOCALHOST, INSTANCE_NAME, vmc.krn.release), the database
 * from the Open SQL data source, and the user and application of the current thread: those of the
 * RFC call it serves (set by the RFC dispatcher), else the kernel's user of the work process.
 */
public class RuntimeInformationImpl extends RuntimeInformation {

	/** The RFC call the current thread serves, set by the RFC dispatcher. */
	private final ThreadLocal rfcCall = new ThreadLocal();

	/**
	 * One thread's RFC call: its logon attributes and the function being served.
	 */
	private static class RfcCall {
		final JCoAttributes attributes;
		final JCoFunction function;

		RfcCall(JCoAttributes attributes, JCoFunction function) {
			this.attributes = attributes;
			this.function = function;
		}
	}

	/**
	 * The current thread serves this RFC call until <code>clearRfcInformation</code>.
	 */
	public void setRfcInformation(JCoAttributes attributes, JCoFunction function, JCoRepository repository) {
		// Replaces any call set before on this thread; the value is bound to this instance's
		// ThreadLocal.
		rfcCall.set(new RfcCall(attributes, function));
	}

	public void clearRfcInformation() {
		// From here on this thread reports APPL_TYPE_UNKNOWN and falls back to the kernel's user
		// of the work process.
		rfcCall.remove();
	}

	public ApplicationExecution getExecutionInfo() {
		// Read once: the returned object keeps this call even if the thread later serves another
		// or clears it.
		final RfcCall call = (RfcCall) rfcCall.get();
		return new ApplicationExecution() {
			public int getApplicationType() {
				return call != null ? APPL_TYPE_RFC : APPL_TYPE_UNKNOWN;
			}

			public String getApplicationName() {
				return call != null ? call.function.getName() : null;
			}

			public int getExecutionType() {
				return EXEC_TYPE_FOREGROUND;
			}

			public Properties getCallerInformation() {
				Properties props = new Properties();
				// The attributes may be null; only non-null values go in.
				if (call != null && call.attributes != null) {
					setIfNotNull(props, "user", call.attributes.getUser());
					setIfNotNull(props, "client", call.attributes.getClient());
					setIfNotNull(props, "language", call.attributes.getLanguage());
				}
				return props;
			}
		};
	}

	public ApplicationServerInstance getServerInfo() {
		return new ApplicationServerInstance() {
			public String getHostname() {
				// Without the SAPLOCALHOST parameter, the host name resolved by the JVM is used.
				return param("SAPLOCALHOST", localHostName());
			}

			public String getInstanceNumber() {
				return param("SAPSYSTEM", "00");
			}

			public String getInstanceName() {
				// Without the INSTANCE_NAME parameter, instance number "00" gives "D00".
				return param("INSTANCE_NAME", "D" + getInstanceNumber());
			}

			public String getGatewayServiceName() {
				// Instance number "00" gives "sapgw00".
				return "sapgw" + getInstanceNumber();
			}

			public String getOperatingSystemName() {
				return System.getProperty("os.name");
			}

			public int getCodepageNumber() {
				// The value is trimmed before parsing; a non-numeric value throws
				// NumberFormatException.
				return Integer.parseInt(param("abap/codepage", "4110").trim());
			}

			public String getCharacterSetName() {
				// This and the encoding name both report the JVM's default charset.
				return Charset.defaultCharset().name();
			}

			public String getEncodingName() {
				return Charset.defaultCharset().name();
			}
		};
	}

	public ApplicationServerSystem getSystemInfo() {
		return new ApplicationServerSystem() {
			public String getSystemID() {
				return param("SAPSYSTEMNAME", "VMC");
			}

			public String getKernelRelease() {
				return param("vmc.krn.release", "700");
			}
		};
	}

	public DatabaseSystem getDatabaseInfo() {
		return new DatabaseSystem() {
			public String getHostname() {
				return localHostName();
			}

			public String getSystemType() {
				// Gives null when no connection can be had.
				return metaData(true);
			}

			public String getRelease() {
				return metaData(false);
			}

			public Properties getDatabaseConnectionProperties() {
				Properties props = new Properties();
				try {
					// Each call opens and closes its own connection; any SQLException leaves the
					// properties empty.
					Connection cn = JTSDataSource.getDataSource().getConnection();
					try {
						props.setProperty("url", cn.getMetaData().getURL());
						props.setProperty("user", cn.getMetaData().getUserName());
					} finally {
						cn.close();
					}
				} catch (SQLException e) {
					// no database: no properties
				}
				return props;
			}
		};
	}

	public Logon getUserInfo() {
		final RfcCall call = (RfcCall) rfcCall.get();
		// The kernel user is read at once, even when an RFC call is set and it will not be used.
		final UsrInfo usr = Usr.getMyUsrInfo(new UsrInfo());
		return new Logon() {
			public String getUsername() {
				return call != null ? call.attributes.getUser() : usr.name;
			}

			public String getClient() {
				return call != null ? call.attributes.getClient() : usr.client;
			}

			public LocaleSettings getLocaleSettings() {
				String language = call != null ? call.attributes.getLanguage() : null;
				// Language order: the RFC call's logon language, else the zcsa/system_language
				// parameter, else "E".
				return new LocaleSettingsImpl(language != null ? language : param("zcsa/system_language", "E"));
			}
		};
	}

	/**
	 * The formats of a logon language: a one-letter ABAP language key or an ISO language code.
	 */
	private static class LocaleSettingsImpl implements LocaleSettings {

		/**
		 * ABAP_KEYS and ISO_CODES are parallel: the key at index i maps to ISO_CODES[i], so "D"
		 * gives "de".
		 */
		private static final String ABAP_KEYS = "EDFSIJ1RPN";
		private static final String[] ISO_CODES = { "en", "de", "fr", "es", "it", "ja", "zh", "ru", "pt", "nl" };

		private final String language;
		private final Locale locale;

		LocaleSettingsImpl(String language) {
			this.language = language;
			// Must follow the assignment of language, since getISOLanguage reads it.
			this.locale = new Locale(getISOLanguage());
		}

		public String getLanguage() {
			return language;
		}

		public String getISOLanguage() {
			// Only one-letter keys are looked up, uppercased first so "d" works too; "DE" becomes
			// "de", and an unknown letter such as "X" becomes "x".
			int i = language.length() == 1 ? ABAP_KEYS.indexOf(language.toUpperCase()) : -1;
			return i >= 0 ? ISO_CODES[i] : language.toLowerCase();
		}

		public NumberFormat getNumberFormat() {
			return NumberFormat.getNumberInstance(locale);
		}

		public NumberFormat getScientificNumberFormat() {
			// 1500 gives "1.5E3", with the decimal separator of the locale.
			return new DecimalFormat("0.###E0", new DecimalFormatSymbols(locale));
		}

		public AbapDateFormat getDateFormat() {
			return format(DateFormat.getDateInstance(DateFormat.MEDIUM, locale));
		}

		public AbapDateFormat getTimeFormat() {
			return format(DateFormat.getTimeInstance(DateFormat.MEDIUM, locale));
		}

		private static AbapDateFormat format(DateFormat localeFormat) {
			// Takes over the pattern of the locale's medium style; the cast expects a
			// SimpleDateFormat.
			return new AbapDateFormat(((SimpleDateFormat) localeFormat).toPattern()) {
			};
		}
	}

	private static String param(String name, String defaultValue) {
		// A null value means the parameter is unset and the default applies.
		String value = SapParam.getValue(name);
		return value != null ? value : defaultValue;
	}

	private static String localHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// Keeps host lookups from failing when the local name cannot be resolved.
			return "localhost";
		}
	}

	private static String metaData(boolean product) {
		try {
			Connection cn = JTSDataSource.getDataSource().getConnection();
			try {
				DatabaseMetaData md = cn.getMetaData();
				return product ? md.getDatabaseProductName() : md.getDatabaseProductVersion();
			} finally {
				cn.close();
			}
		} catch (SQLException e) {
			// Product name and version are both null when the database cannot be reached.
			return null;
		}
	}

	private static void setIfNotNull(Properties props, String name, String value) {
		// Properties is a Hashtable, which throws NullPointerException on a null value.
		if (value != null) {
			props.setProperty(name, value);
		}
	}
}
