/*
 * Handles the vmcfs URL scheme. parseURL normalises absolute and relative specs into a file part
 * of the form path|/name[/name][!resource] plus an optional ref. hashCode hashes only what
 * parseURL sets, and openConnection parses the finished URL into a URLSpec and hands it to a
 * ConnectionImpl. parseAbsoluteSpec checks that shape using skipSlashName, one name at a time, and
 * parseContextSpec rewrites a relative spec against the context URL's resource part. Malformed
 * input fails with IllegalArgumentException.
 */
package com.sap.vmc.classload.impl.protocol.vmcfs;

import com.sap.vmc.classload.impl.Utility;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    protected URLConnection openConnection(final URL url) throws IOException {
        URLSpec spec = URLSpec.parse(url);
        return new ConnectionImpl(spec);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseURL(final URL url, final String spec, final int start, final int limit) {
        // limit stops before a '#' when there is one, so searching from limit finds the fragment
        // marker and everything after it becomes the ref. refOnly is true when the spec is nothing
        // but "#ref".
        int refPos = spec.indexOf('#', limit);
        String ref = (refPos < 0) ? null : spec.substring(refPos + 1);
        boolean refOnly = (refPos == start);
        // A spec counts as absolute only if it begins with the scheme, compared
        // case-insensitively; anything else is resolved against the context URL.
        boolean absoluteSpec = (spec.length() >= 6) && spec.substring(0, 6).equalsIgnoreCase("vmcfs:");
        String file;
        if (absoluteSpec) {
            file = parseAbsoluteSpec(spec.substring(start, limit));
        } else {
            if (!refOnly) {
                file = parseContextSpec(url, spec.substring(start, limit));
            } else {
                file = url.getFile();
            }
        }
        // Host, authority, user info and query are always cleared and the port is -1, so a URL is
        // identified by its file and ref alone, which is what hashCode hashes.
        setURL(url, "vmcfs", "", -1, null, null, file, null, ref);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int hashCode(final URL u) {
        // Sums the hashes of protocol, file and ref; host and port are left out because parseURL
        // never sets them.
        int h = 0;
        String protocol = u.getProtocol();
        if (protocol != null) h += protocol.hashCode();
        String file = u.getFile();
        if (file != null) h+= file.hashCode();
        String ref = u.getRef();
        if (ref != null) h+= ref.hashCode();
        return h;
    }

    /**
     * @param theSpec the spec
     * @return file part
     */
    private static String parseAbsoluteSpec(final String theSpec) {
        // Platform separators become '/', and a leading '/' is forced so that every later '/' the
        // loop finds has a preceding character to inspect.
        String spec = theSpec.replace(File.separatorChar, '/');
        if (!spec.startsWith("/")) spec = "/" + spec;
        for (int slash = 0;;) {
            // Visits each '/' after the first; the character before it decides whether this is
            // "|/", a forbidden early "!/", or an ordinary path slash.
            slash = spec.indexOf('/', slash + 1);
            if (slash < 0) {
                // "|/" sequence was not found, return only the URL path
                String path = Utility.trimSlashes(Utility.canonizePath(spec));
                // With no "|/" at all, the whole spec is the path, canonised and trimmed through
                // Utility; it must not end up empty.
                if (path.length() == 0) throw new IllegalArgumentException(
                        Utility.format("The path part of the URL is empty. URL: {0}.", theSpec));
                return path;
            }
            char c = spec.charAt(slash - 1);
            if (c == '!') {
                // the "!/" sequence can't precede "|/" in the VMCFS URL
                throw new IllegalArgumentException(
                        Utility.format("The \"!/\" sequence can't precede the \"|/\" sequence. URL: {0}.", theSpec));
            }
            if (c == '|') {
                // path part before the "|/" sequence
                String path = Utility.trimSlashes(Utility.canonizePath(spec.substring(0, slash - 1)));
                if (path.length() == 0) throw new IllegalArgumentException(
                        Utility.format("The path part of the URL is empty. URL: {0}.", theSpec));
                // check the name
                int pos = skipSlashName(spec, slash);
                if (pos == 0) {
                    return path;
                }
                if (pos < 0) {
                    return path + "|" + spec.substring(slash);
                }
                // The first name ended at a '/', so a second name is read. For "p|/c/m!/r", the
                // first call stops at the '/' after c and the second at the '!' after m; a third
                // name is refused.
                if (spec.charAt(pos) != '!') {
                    // skip one more name
                    int compEnd = pos;
                    pos = skipSlashName(spec, compEnd);
                    if (pos == 0) {
                        return path + "|" + spec.substring(slash, compEnd);
                    }
                    if (pos < 0) {
                        return path + "|" + spec.substring(slash);
                    }
                    if (spec.charAt(pos) != '!') {
                        throw new IllegalArgumentException(
                                Utility.format("Missing \"!/\" sequence in the URL. URL: {0}.", theSpec));
                    }
                }
                // The resource starts at the '/' after '!' and is canonised; an empty result drops
                // the '!' part entirely.
                String resource = Utility.canonizePath(spec.substring(pos + 1));
                if (resource.length() == 0) {
                    return path + "|" + spec.substring(slash, pos);
                }
                return path + "|" + spec.substring(slash, pos) + "!" + resource;
            }
        }
    }

    /**
     * @param url the context URL
     * @param theSpec the spec
     * @return file part
     */
    private static String parseContextSpec(final URL url, final String theSpec) {
        String spec = theSpec.replace(File.separatorChar, '/');
        String ctxFile = url.getFile();

        int slash = 0;
        for (;;) {
            slash = ctxFile.indexOf('/', slash + 1);
            if (slash < 0) {
                // "|/" sequence was not found in the context
                throw new IllegalArgumentException(Utility.format("Missing \"|/\" sequence in the URL. URL: {0}.", ctxFile));
            }
            if (ctxFile.charAt(slash - 1) == '|') {
                break;
            }
        }
        for (;;) {
            slash = ctxFile.indexOf('/', slash + 1);
            // Leaves slash on the '/' of "!/", or at -1 when the context has no resource part.
            if (slash < 0 || ctxFile.charAt(slash - 1) == '!') {
                // stop at the "!/" sequence or at the end of the context
                break;
            }
        }
        // A spec starting with '/' replaces the context's resource outright; any other spec is
        // resolved against the directory of that resource.
        if (!spec.startsWith("/")) {
            String afterSlash;
            if (slash < 0) {
                // context has no resource part
                spec = "/" + spec;
            } else {
                // take the resource name part of the context
                afterSlash = ctxFile.substring(slash);
                // For context "p|/c/m.jar!/a/b.txt" and spec "d.txt", afterSlash "/a/b.txt" is cut
                // to "/a/", giving "/a/d.txt". That is canonised and finally joined as
                // "p|/c/m.jar" + "!" + result.
                if (!afterSlash.endsWith("/")) {
                    // remove the resource name
                    int lastSlash = afterSlash.lastIndexOf('/');
                    afterSlash = afterSlash.substring(0, lastSlash + 1);
                }
                // make it a part of the spec
                spec = afterSlash + spec;
            }
        }
        spec = Utility.canonizePath(spec);

        // remove the resource name from the context
        if (slash > 0) {
            ctxFile = ctxFile.substring(0, slash - 1);
        }
        // combine two parts
        if (spec.length() == 0) {
            return ctxFile;
        }
        return ctxFile + "!" + spec;
    }

    /**
     * @param spec the spec
     * @param slash slash
     * @return new position
     */
    private static int skipSlashName(final String spec, final int slash) {
        int specLen = spec.length();
        int nextSlash = spec.indexOf('/', slash + 1);
        if (nextSlash < 0) {
            // len counts the characters after slash; 0 means the spec ends in that '/', which is
            // reported by returning 0.
            int len = specLen - (slash + 1);
            if (len <= 0)
                return 0;
            char c = spec.charAt(specLen - 1);
            if (c == '|')
                throw new IllegalArgumentException(
                        Utility.format("Unexpected '|' character at the end of name. URL: {0}.", spec));
            if (c == '!')
                throw new IllegalArgumentException(
                        Utility.format("Unexpected '!' character at the end of name. URL: {0}.", spec));
            return -1;
        }
        int endPos = nextSlash - 1;
        char c = spec.charAt(endPos);
        if (c == '|') {
            throw new IllegalArgumentException(
                    Utility.format("The \"|/\" sequence can't follow the \"!/\" sequence. URL: {0}.", spec));
        }
        // For a name ending in "!/", endPos stays on the '!' so callers can test for it; otherwise
        // endPos is the next '/'.
        if (c != '!') {
            endPos = nextSlash;
        }
        int len = endPos - (slash + 1);
        // Rejects empty names, as in "//" or "/!/".
        if (len <= 0) {
            throw new IllegalArgumentException(Utility.format("The name length is out of bounds. URL: {0}.", spec));
        }
        return endPos;
    }
}
