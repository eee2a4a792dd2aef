package com.sap.vmc.classload.impl;

import com.sap.vmc.classload.Binding;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads binding properties: lines <code>name=value</code> in UTF-8, where a value is a string or a
 * list <code>[a,b]</code> (a String[]), and a string with one of the characters
 * <code>,=[]{}\"</code> is quoted with <code>\</code> before <code>"</code> and <code>\</code> (the
 * form {@link Binding#toString(Object)} writes). A name given on several lines gets all its values
 * ({@link Binding.Value#compose}). Lines starting with '#' or '!' are comments.
 */
public class MultiProps {

    private final String mText;
    private int mPos;

    private MultiProps(String text) {
        mText = text;
    }

    /**
     * @return name (String) to value (String, String[] or Object[] of several), <code>null</code>
     *         for <code>null</code> bytes
     */
    public static Map read(byte[] bytes) throws IOException {
        if (bytes == null) return null;
        Map map = new HashMap();
        // Every line ending is accepted. Unlike java.util.Properties, a trailing '\' does not
        // continue a line.
        String[] lines = new String(bytes, "UTF-8").split("\r\n|\r|\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            // Trimmed first, so indented comment lines are skipped too.
            if (line.length() == 0 || line.charAt(0) == '#' || line.charAt(0) == '!') continue;
            MultiProps parser = new MultiProps(line);
            String name = parser.token("=");
            // A line without '=' fails the whole read instead of being skipped.
            if (!parser.skip('=')) {
                throw new IOException("'=' expected in binding line: " + line);
            }
            Object value;
            if (parser.skip('[')) {
                ArrayList list = new ArrayList();
                // "[]" gives an empty String[].
                if (!parser.skip(']')) {
                    do {
                        list.add(parser.token(",]"));
                    } while (parser.skip(','));
                    if (!parser.skip(']')) {
                        throw new IOException("']' expected in binding line: " + line);
                    }
                }
                // Text after ']' is ignored.
                value = list.toArray(new String[list.size()]);
            } else {
                // The rest of the line, so "a=b=c" gives "b=c". After a closing quote the rest is
                // ignored.
                value = parser.token("");
            }
            // A repeated name merges with its earlier value instead of replacing it.
            map.put(name, Binding.Value.compose(map.get(name), value));
        }
        return map;
    }

    /**
     * Only spaces are skipped, not tabs.
     */
    private boolean skip(char c) {
        while (mPos < mText.length() && mText.charAt(mPos) == ' ') mPos++;
        if (mPos < mText.length() && mText.charAt(mPos) == c) {
            mPos++;
            return true;
        }
        return false;
    }

    /** A quoted string, or the text up to one of the end characters, trimmed. */
    private String token(String ends) throws IOException {
        while (mPos < mText.length() && mText.charAt(mPos) == ' ') mPos++;
        StringBuffer sb = new StringBuffer();
        if (mPos < mText.length() && mText.charAt(mPos) == '\"') {
            for (mPos++; ; mPos++) {
                if (mPos >= mText.length()) throw new IOException("Unterminated quote: " + mText);
                char c = mText.charAt(mPos);
                if (c == '\"') break;
                // A backslash takes the next character as it is: "\n" gives 'n', not a newline.
                if (c == '\\' && mPos + 1 < mText.length()) c = mText.charAt(++mPos);
                sb.append(c);
            }
            mPos++;
            return sb.toString();
        }
        while (mPos < mText.length() && ends.indexOf(mText.charAt(mPos)) < 0) {
            sb.append(mText.charAt(mPos++));
        }
        // Only unquoted tokens are trimmed. Inner spaces stay.
        return sb.toString().trim();
    }
}
