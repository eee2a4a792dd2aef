package com.sap.vmc.misc;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Maps a file: URL to the path of the local file it names.
 */
public class FileURLMapper {

    private final URL mUrl;

    public FileURLMapper(URL url) {
        mUrl = url;
    }

    /**
     * Returns the decoded local path, or <code>null</code> when the URL names a file on another
     * host.
     */
    public String getPath() {
        String host = mUrl.getHost();
        if (host != null && host.length() > 0 && !host.equalsIgnoreCase("localhost")) {
            return null;
        }
        // E.g. "file:/a%20b+c" gives "/a b+c" on a system with '/' as separator.
        try {
            // '+' stands for itself in a path, not for a blank
            return new File(URLDecoder.decode(mUrl.getFile().replace("+", "%2B"), "UTF-8")).getPath();
        } catch (UnsupportedEncodingException exc) {
            // Not expected: every Java platform supports UTF-8.
            return null;
        }
    }
}
