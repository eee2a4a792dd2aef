/*
 * Handles "vmcdb" URLs for java.net.URL. When a URL is built, parseURL either normalizes an
 * absolute spec through parseAbsoluteSpec or resolves a relative spec against the context path
 * through parseContextSpec. Normalizing upper-cases the namespace and names, checks their lengths,
 * fills in default namespaces and splits off the query. The path and query are then stored with an
 * empty host and port -1. Later, openConnection parses the stored URL into a URLSpec for a
 * JDBC-backed connection, and hashCode uses protocol, file and ref only.
 */
package com.sap.vmc.classload.impl.protocol.vmcdb;

import com.sap.vmc.classload.exception.UnsupportedProtocolException;
import com.sap.vmc.classload.impl.Utility;
import com.sap.vmc.classload.impl.protocol.vmcdb.jdbc.ConnectionImpl;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

	public static final int RESOURCE_NAME_POSTFIX_LENGTH = 250;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected URLConnection openConnection(final URL url) throws IOException {
		URLSpec spec = URLSpec.parse(url);
		// No nested protocol means JDBC, as in Factory; any other one is rejected.
		if (spec.mNestedProtocol == null || spec.mNestedProtocol.equals("jdbc")) {
			return new ConnectionImpl(spec);
		}
		throw new UnsupportedProtocolException(Utility.format(
				"The protocol {0} is not supported.", "vmcdb:" + spec.mNestedProtocol));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void parseURL(final URL url, final String spec, final int start, final int limit) {
		// Only a spec that itself begins with "vmcdb:", in any case, is absolute; anything else is
		// resolved against the context URL.
		boolean absoluteSpec =
				spec.length() >= 6 && spec.substring(0, 6).equalsIgnoreCase("vmcdb:");
		String path, query;
		if (absoluteSpec) {
			// The result is a plain String when there is no query, or {path, query} when there is
			// one.
			Object v = parseAbsoluteSpec(spec.substring(start, limit));
			if (v instanceof String) {
				path = (String) v;
				query = null;
			} else {
				String[] pq = (String[]) v;
				path = pq[0];
				query = pq[1];
			}
		} else {
			int p = spec.indexOf('?', start);
			if (p < 0 || p >= limit) {
				path = parseContextSpec(url, spec.substring(start, limit));
				query = null;
			} else {
				path = parseContextSpec(url, spec.substring(start, p));
				if (p + 1 == limit) {
					query = null;	// - avoid an empty query string.
				} else {
					query = spec.substring(p + 1, limit);
				}
			}
		}
		// Every vmcdb URL gets an empty host and port -1. The ref is the fragment the URL already
		// holds, since limit stops before '#'.
		setURL(url, "vmcdb", "", -1, null, null, path, query, url.getRef());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int hashCode(final URL u) {
		// Never looks at the host, unlike the default handler, which may resolve it; a null part
		// adds nothing.
		int h = 0;
		String protocol = u.getProtocol();
		if (protocol != null) h += protocol.hashCode();
		String file = u.getFile();
		if (file != null) h += file.hashCode();
		String ref = u.getRef();
		if (ref != null) h += ref.hashCode();
		return h;
	}

	/**
	 * Example: "/ns/mod!/a/b.txt?v=1" becomes "|/NS/MOD", then '!' and the canonized "/a/b.txt",
	 * with query "v=1". A namespace must be 1 to 8 chars and each name at most 30. A missing
	 * namespace is filled in by Utility.getDefaultNamespace from the next char. An empty spec
	 * yields "", and malformed parts throw IllegalArgumentException quoting the spec.
	 */
	private static Object parseAbsoluteSpec(final String spec) {
		if (spec.length() == 0) {
			return "";
		}
		StringBuffer buf = new StringBuffer(spec);
		String namespace = null;
		/* Look for the nested protocol separator. */
		int p = Utility.lastIndexOfCharSlash(spec, '|');
		// Where '|' is present or the spec starts with '/', p marks the '/' after '|'. The
		// default-namespace branch leaves p at the name instead, which skips the namespace block
		// below.
		if (p < 0) {
			/* Nested protocol is not specified. */
			char c = spec.charAt(0);
			if (c == '/') {
				/* Prefix nested protocol. */
				buf.insert(0, '|');
				p = 1;
			} else {
				/*
				 * If the first character is not /, assume that the URL is missing "|" and
				 * is prefixed by the name of the nested protocol.
				 */
				String nestedProtocol = Utility.getProtocol(spec);
				if (nestedProtocol != null) {
					/* Return as is. */
					return buf.toString();
				}
				/* Prefix with nested protocol and default namespace. */
				namespace = Utility.getDefaultNamespace(c, true);
				if (namespace == null) {
					throw new IllegalArgumentException(Utility.format(
							"The name is invalid. Cannot find default namespace. URL: {0}.", spec));
				}
				buf.insert(0, '|');
				buf.insert(1, namespace);
				p = 1 + namespace.length();
			}
		} else if (p > 1) {
			// Text before a '|' that is not at the start must be a protocol that
			// Utility.getProtocol accepts.
			String nestedProtocol = Utility.getProtocol(spec);
			if (nestedProtocol == null) {
				throw new IllegalArgumentException(Utility.format(
						"The nested protocol name is invalid. URL: {0}.", spec));
			}
		}
		if (namespace == null) {
			// Steps past the slash after '|'. A spec of just "/" becomes "|/", ends here and
			// yields an empty string.
			++p;
			if (buf.length() == p) {
				buf.setLength(p - 2);
				return buf.toString();
			}
			if (buf.charAt(p) == '/') {
				buf.deleteCharAt(p);
			}
			int nextSlash = indexOf(buf, '/', p);
			// A slash not preceded by '!' closes an explicit namespace; otherwise a default
			// namespace and '/' are inserted before the name.
			if (nextSlash >= 0 && buf.charAt(nextSlash - 1) != '!') {
				int len = nextSlash - p;
				if (len <= 0 || len > 8) {
					throw new IllegalArgumentException(Utility.format(
							"The namespace length is out of bounds. URL: {0}.", spec));
				}
				toUpperCase(buf, p, nextSlash);
				p = nextSlash + 1;
			} else {
				namespace = Utility.getDefaultNamespace(buf.charAt(p), false);
				if (namespace == null) {
					throw new IllegalArgumentException(Utility.format(
							"The name is invalid. Cannot find default namespace. URL: {0}.", spec));
				}
				buf.insert(p, namespace);
				p += namespace.length();
				buf.insert(p++, '/');
			}
		}

		/* Namespace is validated and set to uppercase letters. */
		if (buf.length() == p) {
			throw new IllegalArgumentException(Utility.format(
					"Missing component name in the URL. URL: {0}.", spec));
		}

		// indexOf returns -1 when the name runs to the end, which toUpperCase reads as the buffer
		// end.
		int nextSlash = indexOf(buf, '/', p);
		toUpperCase(buf, p, nextSlash);

		if (nextSlash < 0) {
			/* nextSlash < 0 means that the spec is in the form */
			/* namespace/moduleName[!...] or moduleName[!...]. */
			String query = null;
			// The first '!' is dropped only when it is the last char. Otherwise a '?' splits off
			// the query, and an empty query is left null.
			int bang = indexOf(buf, '!', p);
			if (bang == buf.length() - 1) {
				buf.setLength(bang);
			} else {
				int qmark = indexOf(buf, '?', p);
				if (qmark >= 0) {
					if (qmark + 1 < buf.length()) {
						query = buf.substring(qmark + 1);
					}
					buf.setLength(qmark);
				}
			}
			if (buf.length() - p > 30) {
				throw new IllegalArgumentException(Utility.format(
						"The name length is out of bounds. URL: {0}.", spec));
			}
			if (query == null) {
				return buf.toString();
			}
			return new String[]{buf.toString(), query};
		}

		int end = nextSlash;
		// A name written as "NAME!/" makes the rest a resource path at once: end excludes the '!',
		// and the second namespace and version are not parsed.
		boolean hasBang = buf.charAt(nextSlash - 1) == '!';
		if (hasBang) {
			--end;
		}
		if (end - p > 30) {
			throw new IllegalArgumentException(Utility.format(
					"The name length is out of bounds. URL: {0}.", spec));
		} 
		p = nextSlash + 1;
		/* nextSlash >= 0 means that the spec is in the form */
		/* namespace/moduleName/[namespace/][versionNumber/]resPath[...] */
		/* or moduleName/[namespace/][versionNumber/]resPath[...] */
		if (buf.length() == p) {
			// A trailing "NAME/" or "NAME!/" returns the text up to the name.
			buf.setLength(end);
			return buf.toString();
		}
		
		if (!hasBang) {
			/* [namespace/][versionNumber/] is possibly specified. */
			nextSlash = indexOf(buf, '/', p);
			// Same namespace rule as for the first segment, keyed on the next segment's first
			// char.
			if (nextSlash >= 0 && buf.charAt(nextSlash - 1) != '!') {
				int len = nextSlash - p;
				if (len <= 0 || len > 8) {
					throw new IllegalArgumentException(Utility.format(
							"The namespace length is out of bounds. URL: {0}.", spec));
				}
				toUpperCase(buf, p, nextSlash);
				p = nextSlash + 1;
			} else {
				namespace = Utility.getDefaultNamespace(buf.charAt(p), false);
				if (namespace == null) {
					throw new IllegalArgumentException(Utility.format(
							"The name is invalid. Cannot find default namespace. URL: {0}.", spec));
				}
				buf.insert(p, namespace);
				p += namespace.length();
				buf.insert(p++, '/');
			}
			
			/* Namespace is validated and set to uppercase letters. */
			if (buf.length() == p) {
				// With no name after the second namespace, '*' is appended as the name.
				return buf.append("*").toString();
			}
			nextSlash = indexOf(buf, '/', p);
			toUpperCase(buf, p, nextSlash);
			// A final segment with no slash is a name, with the same '!', '?' and 30-char handling
			// as the first name.
			if (nextSlash < 0) {
				/* nextSlash < 0 means that the spec is in the form */
				/* [namespace/]versionNumber */
				String query = null;
				int bang = indexOf(buf, '!', p);
				if (bang == buf.length() - 1) {
					buf.setLength(bang);
				} else {
					int qmark = indexOf(buf, '?', p);
					if (qmark >= 0) {
						if (qmark + 1 < buf.length()) {
							query = buf.substring(qmark + 1);
						}
						buf.setLength(qmark);
					}
				}
				if (buf.length() - p > 30) {
					throw new IllegalArgumentException(Utility.format(
							"The name length is out of bounds. URL: {0}.", spec));
				}
				if (query == null) {
					return buf.toString();
				}
				return new String[]{buf.toString(), query};
			}
			end = nextSlash;
			hasBang = buf.charAt(nextSlash - 1) == '!';
			if (hasBang) {
				--end;
			}
			if (end - p > 30) {
				throw new IllegalArgumentException(Utility.format(
						"The name length is out of bounds. URL: {0}.", spec));
			} 
			p = nextSlash + 1;
			if (buf.length() == p) {
				buf.setLength(end);
				return buf.toString();
			}
		}

		// nextSlash now opens the resource path, so the text passed to Utility.canonizePath keeps
		// its leading '/'. The query starts at the first '?' after it.
		String query = null;
		/* nextSlash >= 0 means that the spec is in the form */
		/* namespace/moduleName/[namespace/][versionNumber/]resPath or */
		/* moduleName/[namespace/][versionNumber/]resPath. */
		p = indexOf(buf, '?', nextSlash);
		String path;
		if (p < 0) {
			path = Utility.canonizePath(buf.substring(nextSlash));
		} else {
			path = Utility.canonizePath(buf.substring(nextSlash, p));
			if (p + 1 < buf.length()) {
				query = buf.substring(p + 1);
			}
		}

		// Cuts back to the last name, dropping any '!', and appends '!' plus the path only if
		// canonizing left something.
		buf.setLength(end);
		if (path.length() != 0) {
			buf.append('!');
			buf.append(path);
		}
		if (query == null) {
			return buf.toString();
		}
		return new String[]{buf.toString(), query};
	}

	/**
	 * Resolves a relative spec against the context path. With no '!' marker in the context, the
	 * spec goes after a new '!' from the resource root. Otherwise it replaces the context's
	 * resource path, or just its last segment when that path does not end with '/'. If canonizing
	 * leaves nothing, the context path is returned, cut before its '!' when it has one.
	 */
	private static String parseContextSpec(final URL url, String spec) {
		String ctxPath = url.getPath();
		int bangSlash = Utility.lastIndexOfCharSlash(ctxPath, '!');
		if (!spec.startsWith("/")) {
			if (bangSlash < 0) {
				spec = '/' + spec;
			} else {
				String afterBangSlash = ctxPath.substring(bangSlash);
				if (!afterBangSlash.endsWith("/")) {
					/* Resource URL. */
					int lastSlash = afterBangSlash.lastIndexOf('/');
					afterBangSlash = afterBangSlash.substring(0, lastSlash + 1);
				}
				spec = afterBangSlash + spec;
			}
		}
		spec = Utility.canonizePath(spec);
		if (spec.length() == 0) {
			/* Context URL not ending with '/', but not including a path after '!'. */
			if (bangSlash < 0) {
				return ctxPath;
			}
			return ctxPath.substring(0, bangSlash - 1);
		}
		
		if (bangSlash < 0) {
			return ctxPath + '!' + spec;
		}
		return ctxPath.substring(0, bangSlash) + spec;
	}

	/**
	 * Linear search from p; returns -1 when c is absent or p is past the end.
	 */
	private static int indexOf(final StringBuffer buf, final char c, final int p) {
		int l = buf.length();
		for (int i = p; i < l; ++i) {
			if (buf.charAt(i) == c) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An end of -1, or one past the buffer, means the buffer end.
	 */
	private static void toUpperCase(final StringBuffer buf, int start, int end) {
		int l = buf.length();
		if (end < 0 || end > l) {
			end = l;
		}
		for (int i = start; i < end; ++i) {
			buf.setCharAt(i, Character.toUpperCase(buf.charAt(i)));
		}
	}
}
