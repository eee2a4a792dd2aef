package com.sap.vmc.classload.admin.impl;

import com.sap.vmc.classload.Binding;
import com.sap.vmc.classload.Component;
import com.sap.vmc.classload.admin.DBException;
import com.sap.vmc.classload.impl.SimpleRegex;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.Adler32;

/**
 * Helpers of the deployment database administration: names, resources and their bytes.
 */
public class Utility extends com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.Utility {

	/**
	 * Checks a component or module name, "NAME" or "/NAMESPACE/NAME", and returns it in its short
	 * form: a name in its default namespace ("/0SAP/NAME") without the namespace.
	 *
	 * @param allowWild whether '*' and '?' may stand in the name (masks of names to delete)
	 */
	public static String getValidName(String name, boolean allowWild) throws DBException {
		if (name == null || name.length() == 0)
			throw new DBException(format(Res.ADM_NAME_INVALID, name));
		if (!is7b(name))
			throw new DBException(format(Res.ADM_NAME_NO7B, name));
		if (!allowWild && SimpleRegex.isWild(name))
			throw new DBException(format(Res.ADM_NAME_WILD, name));
		String base = name;
		if (name.charAt(0) == '/') {
			// For "/0SAP/NAME" slash is 5, and the namespace with its slashes is 6 characters. A
			// slash below 2 rejects "//NAME" and a name with no second slash (-1).
			int slash = name.indexOf('/', 1);
			// the namespace with its two slashes has at most MAX_NAMESPACE_LENGTH characters
			if (slash < 2 || slash + 1 > Component.MAX_NAMESPACE_LENGTH)
				throw new DBException(format(Res.ADM_NAME_INVALID, name));
			base = name.substring(slash + 1);
		}
		// The base must be 1 to MAX_NAME_LENGTH characters with no further '/', and
		// getDefaultNamespace must give a value for its first character.
		if (base.length() == 0 || base.length() > Component.MAX_NAME_LENGTH || base.indexOf('/') >= 0
				|| getDefaultNamespace(base.charAt(0), false) == null)
			throw new DBException(format(Res.ADM_NAME_INVALID, name));
		String shortName = getUnqualifiedName(name);
		// The short form is kept only if qualifying it again gives the same name. A name in
		// another namespace stays qualified.
		return getQualifiedName(shortName).equals(getQualifiedName(name)) ? shortName : name;
	}

	/**
	 * Returns the resource name with '/' separators and without a leading '/'.
	 *
	 * @exception IllegalArgumentException if the name is empty or leaves its module ("..")
	 */
	public static String getValidResourceName(String name) {
		// Backslashes become '/' first, so "..\x" meets the ".." checks. All leading slashes go:
		// "//a" gives "a". Only a whole ".." segment is rejected: "a..b" passes.
		String s = name.replace('\\', '/');
		while (s.startsWith("/")) s = s.substring(1);
		if (s.length() == 0 || s.equals("..") || s.startsWith("../") || s.indexOf("/../") >= 0 || s.endsWith("/.."))
			throw new IllegalArgumentException(format(Res.ADM_RES_INVALID, name));
		return s;
	}

	/** Checks the names (masks allowed) of modules to delete. */
	public static Set validateDeletion(Set names) throws DBException {
		// Keeps the given order and holds once names that come out in the same form.
		Set valid = new LinkedHashSet();
		for (Iterator it = names.iterator(); it.hasNext();) {
			// The first invalid name throws, and no set is returned.
			valid.add(getValidName((String)it.next(), true));
		}
		return valid;
	}

	/** The Adler-32 checksum of the bytes (of none for <code>null</code>). */
	public static long adler32(byte[] bytes) {
		Adler32 adler = new Adler32();
		adler.update(nn(bytes));
		return adler.getValue();
	}

	/**
	 * The bindings resource of a module: one line "name=value" per value, which
	 * {@link com.sap.vmc.classload.impl.MultiProps#read} reads back.
	 */
	public static byte[] getBindingsBytes(Map bindings) throws IOException {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = bindings.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			String name = Binding.toString(entry.getKey().toString());
			// A null value is written as an empty one, "name=".
			Object value = entry.getValue() == null ? "" : entry.getValue();
			// String[] is also an Object[], so it must be tested first to stay one list line. Any
			// other value must be an Object[] of several values, one line each.
			Object[] values = value instanceof String || value instanceof String[] ? new Object[] { value } : (Object[])value;
			for (int i = 0; i < values.length; i++) {
				sb.append(name).append('=').append(Binding.toString(values[i])).append('\n');
			}
		}
		// UTF-8, as MultiProps.read decodes it.
		return sb.toString().getBytes("UTF-8");
	}

	/** A binding value as stored in its row: each string of it written with writeUTF. */
	public static void storeBindingValue(Object value, DataOutputStream dos) throws IOException {
		// Nested arrays are written depth-first and nulls write nothing. No count is stored.
		// writeUTF fails on a string over 65535 encoded bytes.
		if (value instanceof Object[]) {
			Object[] values = (Object[])value;
			for (int i = 0; i < values.length; i++) {
				storeBindingValue(values[i], dos);
			}
		} else if (value != null) {
			dos.writeUTF(value.toString());
		}
	}

	/** The serialized certificates, or <code>null</code> for none. */
	public static byte[] getCertificatesBytes(Certificate[] certs) throws IOException {
		// Null and an empty array both give null.
		if (certs == null || certs.length == 0) return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(certs);
		// Closing flushes the object stream into baos before its bytes are taken.
		oos.close();
		return baos.toByteArray();
	}

	/** The date and time of now, "yyyyMMddHHmmss". */
	public static String getCurrentDateAsString() {
		// Local time to the second. A new format is made per call, since SimpleDateFormat is not
		// thread-safe.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** The bytes of the jar entry the stream stands at. */
	public static byte[] getEntryBytes(JarInputStream jis, JarEntry entry) throws IOException {
		// The size is -1 when the entry's header does not give it, and it is passed on as is.
		return readStream(jis, entry.getSize());
	}

	public static byte[] getFileBytes(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			return readStream(is, file.length());
		} finally {
			// The file is closed even when reading fails.
			is.close();
		}
	}

	public static byte[] getManifestBytes(Manifest manifest) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		manifest.write(baos);
		return baos.toByteArray();
	}

	/**
	 * The files below the directory that match the names, which may be masks ("lib/*.jar"), as
	 * names relative to it.
	 */
	public static String[] listEx(File dir, String[] names) {
		Set found = new LinkedHashSet();
		for (int i = 0; i < names.length; i++) {
			// One set for all masks, so a file that several names match is listed once, in the
			// order first found.
			list(dir, toRegexs(names[i]), getRelativeNameStoringFilter(dir, true, found));
		}
		return (String[])found.toArray(new String[found.size()]);
	}

	/**
	 * All files below the directory whose names relative to it the filter accepts (judged by the
	 * name alone, with a <code>null</code> directory); <code>null</code> if the directory cannot
	 * be listed.
	 */
	public static String[] listRecursively(File dir, FilenameFilter filter) {
		ArrayList names = new ArrayList();
		// The filter collects the relative names into names. listFiles returning null is what
		// tells an unlistable directory.
		if (dir.listFiles(getRelativeNameStoringFilter(dir, true, names)) == null) return null;
		ArrayList accepted = new ArrayList(names.size());
		for (int i = 0; i < names.size(); i++) {
			// Separators become '/', so the filter sees the same form on every system.
			String name = ((String)names.get(i)).replace(File.separatorChar, '/');
			// A null filter accepts every name.
			if (filter == null || filter.accept(null, name)) accepted.add(name);
		}
		return (String[])accepted.toArray(new String[accepted.size()]);
	}

	/** Each name split at '/' into a pattern per path level; <code>null</code> for none. */
	public static SimpleRegex[][] tokenizeToRegexs(String[] names) {
		if (names == null) return null;
		SimpleRegex[][] regexs = new SimpleRegex[names.length][];
		for (int i = 0; i < names.length; i++) {
			regexs[i] = toRegexs(names[i]);
		}
		return regexs;
	}

	/** Whether one of the patterns matches the resource name level by level. */
	public static boolean matchesRegexs(SimpleRegex[][] regexs, String name) {
		if (regexs == null) return false;
		String[] parts = tokenizePath(name);
		next:
		for (int i = 0; i < regexs.length; i++) {
			// A pattern only matches names with as many levels, so "*.jar" does not match
			// "lib/a.jar".
			if (regexs[i].length != parts.length) continue;
			for (int k = 0; k < parts.length; k++) {
				// The first level that fails moves on to the next pattern.
				if (!regexs[i][k].matches(parts[k])) continue next;
			}
			return true;
		}
		return false;
	}

	private static SimpleRegex[] toRegexs(String name) {
		String[] parts = tokenizePath(name);
		SimpleRegex[] regexs = new SimpleRegex[parts.length];
		for (int k = 0; k < parts.length; k++) {
			regexs[k] = new SimpleRegex(parts[k], isFileSystemCaseSensitive());
		}
		return regexs;
	}
}
