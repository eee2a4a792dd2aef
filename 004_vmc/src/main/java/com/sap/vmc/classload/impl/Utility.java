/*
 * Static helpers for class-loading code: they normalize and split slash-separated paths, map
 * between resource names with a leading namespace segment and file names that use '!' in its
 * place, walk directory trees by path segments that can contain wildcards, and decode byte arrays
 * into certificates, manifests or binding values. The path and name helpers only work on strings,
 * and only the file helpers touch the file system. The name mappers depend on getDefaultNamespace,
 * which picks a namespace from a name's first character, and the directory walkers report results
 * through a caller's FileFilter.
 */
package com.sap.vmc.classload.impl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.jar.Manifest;

public class Utility {

    /**
     * Shared empty array, returned by nn(byte[]) for null input.
     */
    public static final byte[] NO_BYTES = new byte[0];

    /**
     * Separator that stands for the slash between namespace and name in file names, so "/NS/NAME"
     * is stored as "NS!NAME".
     */
    public static final char NAMESPACE_FS_SEP = '!';

    public static void ignore() {
    }

    public static boolean isFileSystemCaseSensitive() {
        // Treats a '/' separator as a sign that the file system is case sensitive.
        return File.separatorChar == '/';
    }

    /**
     * Cuts at the last '/': "a/b/c" gives "a/b", "/a" gives "", and a path with no slash is
     * returned unchanged.
     */
    public static String getParentOrThis(String path) {
        int pos = path.lastIndexOf("/");
        return pos < 0 ? path : path.substring(0, pos);
    }

    /**
     * Resolves ".." and "." segments within the string alone. "a/b/../c" becomes "a/c", "a/./b"
     * becomes "a/b", a trailing "a/b/.." becomes "a/" and a trailing "a/." becomes "a/", so a
     * trailing slash is kept; a lone "/" becomes "".
     */
    public static String canonizePath(String path) {
        int i = 0, lim = path.length(); 
        while ((i = path.indexOf("/../")) >= 0) {
            // Drops the segment before "/../" together with "/..": in "a/b/../c" i is 3, lim is 1,
            // and "a" joins "/c".
            if ((lim = path.lastIndexOf('/', i - 1)) >= 0) {
                path = path.substring(0, lim) + path.substring(i + 3);
            } else {
                path = path.substring(i + 3);
            }
        }
        while ((i = path.indexOf("/./")) >= 0) {
            path = path.substring(0, i) + path.substring(i + 2);
        }
        // A trailing ".." removes the segment before it but keeps the slash that ends the parent.
        while (path.endsWith("/..")) {
            i = path.indexOf("/..");
            if ((lim = path.lastIndexOf('/', i - 1)) >= 0) {
                path = path.substring(0, lim + 1);
            } else {
                path = path.substring(0, i);
            }
        }
        if (path.endsWith("/.")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.equals("/")) {
            return "";
        }
        return path;
    }


    // Trim slashes (forward slashes) at the end of the string.
    //
    public static String trimSlashes(String path) {
        // Walks back from the end while characters are slashes: "ab//" gives "ab", and a string
        // made only of slashes gives "".
        int pos = path.length();
        if (pos > 0) {
            if (path.charAt(--pos) != '/') {
                return path;
            }
            do {
                int slash = pos;
                if (pos <= 0) return "";
                if (path.charAt(--pos) != '/') {
                    return path.substring(0, slash);
                }
            } while (true);
        } else {
            return "";
        }
    }


    // returns null if no protocol
    public static String getProtocol(String spec) {
        // Accepts a scheme only if it starts with a letter and holds just letters, digits, '.',
        // '+' or '-' before the first ':'. "jar:file:x" gives "jar", while ":x" or "1a:x" give
        // null.
        int colon = spec.indexOf(':');
        if (colon <= 0) return null;

        char c = spec.charAt(0);
        if (!Character.isLetter(c)) return null;

        for (int i = 1; i < colon; i++) {
            c = spec.charAt(i);
            if (!Character.isLetterOrDigit(c) &&
                c != '.' && c != '+' && c != '-') return null;
        }
        return spec.substring(0, colon);
    }


    /**
     * Returns the index of the slash right after the last c that is followed by '/', not the index
     * of c. For "a!/b" with '!' this is 2; -1 when no c is followed by a slash.
     */
    public static int lastIndexOfCharSlash(String s, char c) {
        int len = s.length();
        int i = len;
        while ((i = s.lastIndexOf(c, i)) >= 0) {
            if (i + 1 != len && s.charAt(i + 1) == '/') {
                return i + 1;
            }
            i--;
        }
        return -1;
    }


    /**
     * Returns the position of the last slash before the first wildcard, 0 if none precedes it (the
     * same as a leading slash), and -1 if the path holds no wildcard.
     */
    public static int getSlashBeforeWildChar(String path) {
        int len = path.length();
        int slash = 0;
        for (int i = 0; i < len; i++) {
            char c = path.charAt(i);
            if (c == '/') {
                slash = i;
            } else if (SimpleRegex.isWildChar(c)) {
                return slash;
            }
        }
        return -1;
    }


    /**
     * Maps the first character of a name to a namespace: A to X, digits, '_', '~' and '-' give the
     * first default namespace, Y and Z give the second, '*' and '?' give a wildcard, and any other
     * character gives null.
     */
    public static String getDefaultNamespace(char c, boolean surroundWithSlashes) {
        if ((c >= 'A' && c <= 'X') || (c >= 'a' && c <= 'x') || 
            (c >= '0' && c <= '9') || c=='_' || c=='~' || c=='-') {
            return surroundWithSlashes ? "/0SAP/" : "0SAP";
        } else if (c=='Y' || c=='Z' || c=='y' || c=='z')   {
            return surroundWithSlashes ? "/0CUST/" : "0CUST";
        } else if (c=='*' || c=='?') {
            return surroundWithSlashes ? "/*/" : "*";
        } else {
            return null;
        }
    }


    public static boolean isDefaultNamespace(String namespace, boolean surroundedWithSlashes) {
        if (surroundedWithSlashes) {
            return (namespace.equals("/0SAP/") || namespace.equals("/0CUST/"));
        } else {
            return (namespace.equals("0SAP") || namespace.equals("0CUST"));
        }
    }


    /**
     * Names that start with '/' already carry a namespace; others get the default one for their
     * first character. An empty name throws.
     */
    public static String getQualifiedName(String name) {
        char c = name.charAt(0);
        return c == '/' ? name : getDefaultNamespace(c, true) + name;
    }


    public static String getUnqualifiedName(String name) {
        char c = name.charAt(0);
        if (c == '/') {
            // Finds the end of the leading "/NS/" segment; without a second slash p is 0, the
            // namespace is empty and the name comes back unchanged.
            int p = name.indexOf('/', 1) + 1;
            String nameSpace = name.substring(0, p);
            if (isDefaultNamespace(nameSpace, true)) {
                return name.substring(p);
            }
        }
        return name;
    }


    /**
     * Converts a file name back to a name in upper case: "abc!def" becomes "/ABC/DEF". Without '!'
     * the name may have at most 30 characters; with it the namespace needs 1 to 8 characters, only
     * one '!' is allowed and the rest may have at most 30 characters. Any other case gives null.
     */
    public static String getNameFromFileName(String name) {
        int len = name.length();
        if (len == 0) return null;
        name = name.toUpperCase();
        int bang = name.indexOf((char)NAMESPACE_FS_SEP);
        if (bang < 0) {
            if (len > 30) return null;  // too long name
            return name;
        }
        if (bang == 0 || bang > 8) return null; // invalid namespace length
        bang++;
        if (name.indexOf((char)NAMESPACE_FS_SEP, bang) >= 0) // two separators 
            return null;
        if (len - bang > 30) return null;  // too long name
        StringBuffer sb = new StringBuffer(len+1);
        // The prepended '/' moves every index up by one, so position bang (already incremented) is
        // where the '!' now sits: "/ABC!DEF" with bang 4 gives "/ABC/DEF".
        sb.append('/').append(name).setCharAt(bang, '/');
        return sb.toString();
    }


    /**
     * Reverses getNameFromFileName: "/NS/NAME" becomes "NS!NAME", and a name without a leading
     * slash gets its default namespace plus '!' in front.
     */
    public static String getFileNameFromName(String name) {
        char c = name.charAt(0);
        if (c != '/') { // 0CUST or 0SAP
            return getDefaultNamespace(c, false) + NAMESPACE_FS_SEP + name;
        } else { // with namespace starting with slash (/), e.g. /SAPMP/SERVICES
            return name.substring(1).replace('/', NAMESPACE_FS_SEP);
        }
    }


    /**
     * True only if every character is at most 0x7F.
     */
    public static boolean is7b(String s) {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (s.charAt(i) > 0x7F) return false;
        }
        return true;
    }


    /**
     * With a known size it reads exactly that many bytes, looping because read may return fewer,
     * and fails on early end of stream. With a negative size it reads to the end of the stream.
     */
    public static byte[] readStream(InputStream is, long size) throws IOException { 
        byte[] bytes;
        if (size >= 0) {
            if (size > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Stream size too big.");
            }
            int len = (int)size;
            bytes = new byte[len];
            while (len > 0) {
                int n = is.read(bytes, bytes.length-len, len);
                if (n == -1) {
                    throw new IOException("Unexpected end of file.");
                }
                len -= n;
            }
        } else {
            int pos = 0, len;
            bytes = new byte[4096];
            // The buffer doubles once it is full (4096, then 8192, and so on), and at the end it
            // is cut to the bytes actually read.
            while ((len=is.read(bytes, pos, bytes.length-pos)) != -1) {
                pos += len;
                if (pos >= bytes.length) {
                    byte[] save = bytes;
                    bytes = new byte[pos * 2];
                    System.arraycopy(save, 0, bytes, 0, pos);
                }
            }
            if (pos != bytes.length) {
                byte[] save = bytes;
                bytes = new byte[pos];
                System.arraycopy(save, 0, bytes, 0, pos);
            }
        }
        return bytes;
    }


    /**
     * Deletes everything below dir, depth first so subdirectories are empty before their delete,
     * but not dir itself. Errors from subdirectories do not stop the loop; the last one is thrown
     * at the end.
     */
    public static void clearDirectory(File dir) throws IOException {
        IOException lastExc = null;
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            try {
                if (file.isDirectory()) {
                    clearDirectory(file);
                }
                file.delete();
            } catch (IOException exc) {
                lastExc = exc;
            }
        }
        if (lastExc != null) {
            throw lastExc;
        }
    }


    /**
     * Backslashes count as slashes and empty segments are dropped, so "\\a//b\\" gives {"a", "b"}.
     */
    public static String[] tokenizePath(String path) {
        path = path.replace('\\', '/');
        StringTokenizer st = new StringTokenizer(path, "/");
        ArrayList list = new ArrayList(8);
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        return (String[])(String[])list.toArray(new String[list.size()]);
    }


    /**
     * Works on path strings only. With dir "d", file "d/x" gives "x", file "d" gives "", and
     * "dx/y" gives null because the prefix does not end at a separator. An empty dir returns the
     * whole file path.
     */
    public static String getRelativeName(File dir, File file) {
        String dirPath = dir.getPath();
        String filePath = file.getPath();
        if (!filePath.startsWith(dirPath)) return null;

        int dirLen = dirPath.length();
        int fileLen = filePath.length();
        if (dirLen > 0) {
            char c = dirPath.charAt(dirLen-1);
            if (c == File.separatorChar || c == '/') {
                return filePath.substring(dirLen);
            }
        }
      
        if (fileLen > dirLen) {
            char c = filePath.charAt(dirLen);
            if (c == File.separatorChar || c == '/') {
                return filePath.substring(dirLen+1);
            } else if (dirLen == 0) {
                return filePath;
            } else {
                return null; // separator is missing
            }
        } else {
            return ""; // should be only "dir"
        }
    }


    /**
     * The filter collects relative names into res as a side effect and always returns true. With
     * listSubdirs it recurses into directories through listFiles(this) and adds only
     * non-directories, so the array that listFiles returns is not needed.
     */
    public static FileFilter getRelativeNameStoringFilter(final File dir, final boolean listSubdirs, final Collection res) {
        return new FileFilter() {
            public boolean accept(File file) {
                String name = Utility.getRelativeName(dir, file);
                if (name != null) {
                    // add or recurse
                    if (file.isDirectory() && listSubdirs) {
                        // Note: we ignore matches
                        file.listFiles(this);
                    } else {
                        res.add(name);
                    }
                }
                // result is not used by the callers
                return true;
            }
        };
    }


    /**
     * Calls filter.accept on every path found by following subs one segment at a time from file;
     * with no segments, file itself is passed.
     */
    public static void list(File file, SimpleRegex[] subs, FileFilter filter) {
        if (subs == null || subs.length == 0) {
            filter.accept(file);
        } else {
            list(file, subs, 0, filter);
        }
    }

    private static void list(File file, SimpleRegex[] subs, int idx, FileFilter filter) {
        if (idx >= subs.length) {
            filter.accept(file);
        } else {
            SimpleRegex regex = subs[idx];
            // A literal segment is resolved directly and followed only if it exists; a wildcard
            // segment lists the directory and follows each matching child.
            if (!regex.isWild()) {
                File pathname = new File(file, regex.get());
                if (pathname.exists()) {
                    list(pathname, subs, idx+1, filter);
                }
            } else {
                String[] names = file.list();
                if (names != null) {
                    for (int i = 0; i < names.length; i++) {
                        String name = names[i];
                        if (regex.matches(name)) {
                            list(new File(file, name), subs, idx+1, filter);
                        }
                    }
                }
            }
        }
    }


    /**
     * Reads a Certificate array that was stored with Java serialization; null bytes give null.
     */
    public static Certificate[] getCertificates(byte[] bytes) 
        throws IOException, ClassNotFoundException {
        if (bytes == null) return null;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        return (Certificate[])(Certificate[])ois.readObject();
    }


    public static Manifest getManifest(byte[] bytes) throws IOException { 
        if (bytes == null) return null;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        return new Manifest(bais);
    }


    /**
     * The bytes hold a sequence of strings written with writeUTF. One string is returned as a
     * String, several as an ArrayList in stored order, and non-null bytes with no strings give
     * null.
     */
    public static Object getBindingValue(byte[] bytes) throws IOException {
        if (bytes == null) return null;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        String value = null;
        ArrayList list = null;
        while (dis.available() > 0) {
           String s = dis.readUTF();
           if (value == null) {
               value = s;
           } else {
               if (list == null) {
                   list = new ArrayList(8);
                   list.add(value);
               }
               list.add(s);
           }
        }
        if (list == null) {
            return value;
        } else {
            list.trimToSize();
            return list;
        }
    }


    public static String format(String message, Object arg1) {
        return MessageFormat.format(message, arg1);
    }

    public static String format(String message, Object arg1, Object arg2) {
        return MessageFormat.format(message, arg1, arg2);
    }

    public static String format(String message, Object arg1, Object arg2, Object arg3) {
        return MessageFormat.format(message, arg1, arg2, arg3);
    }

    public static byte[] nn(byte[] bytes) {
        return bytes == null ? NO_BYTES : bytes;
    }

    public static String nn(String s) {
        return s == null ? "" : s;
    }

    /**
     * Builds a new String from a buffer sized to s, so the result is a separate object from s.
     */
    public static String copy(String s) {
        return new StringBuffer(s.length()).append(s).toString();
    }

}
