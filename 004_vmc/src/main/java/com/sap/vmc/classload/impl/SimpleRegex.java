package com.sap.vmc.classload.impl;

/**
 * A name pattern with the wild characters '*' (any sequence) and '?' (any one character).
 */
public class SimpleRegex {

    private final String mPattern;
    private final boolean mCaseSensitive;
    private final boolean mWild;

    public SimpleRegex(String pattern, boolean caseSensitive) {
        mPattern = pattern;
        mCaseSensitive = caseSensitive;
        mWild = isWild(pattern);
    }

    public static boolean isWildChar(char c) {
        return c == '*' || c == '?';
    }

    public static boolean isWild(String s) {
        return s.indexOf('*') >= 0 || s.indexOf('?') >= 0;
    }

    /** The pattern as given. */
    public String get() {
        return mPattern;
    }

    public boolean isWild() {
        return mWild;
    }

    /**
     * A pattern without '*' or '?' must equal the whole name. Otherwise, e.g. "a*c" against "abc":
     * 'a' matches, '*' marks position 1, 'c' fails on 'b', so the star takes 'b' and 'c' then
     * matches.
     */
    public boolean matches(String s) {
        if (!mWild) {
            return mCaseSensitive ? mPattern.equals(s) : mPattern.equalsIgnoreCase(s);
        }
        // On a mismatch the last '*' takes one more character, until the name is used up.
        int p = 0, i = 0, star = -1, mark = 0;
        int plen = mPattern.length(), len = s.length();
        while (i < len) {
            // 0 is only a filler once the pattern is used up; the p < plen tests keep it from
            // matching anything.
            char c = p < plen ? mPattern.charAt(p) : 0;
            if (p < plen && c == '*') {
                star = p++;
                mark = i;
            } else if (p < plen && (c == '?' || same(c, s.charAt(i)))) {
                ++p;
                ++i;
            } else if (star >= 0) {
                p = star + 1;
                i = ++mark;
            } else {
                return false;
            }
        }
        // Trailing stars match the empty rest, so "ab*" matches "ab"; an empty name matches only a
        // pattern of stars.
        while (p < plen && mPattern.charAt(p) == '*') {
            ++p;
        }
        return p == plen;
    }

    private boolean same(char a, char b) {
        return a == b || !mCaseSensitive
                && Character.toUpperCase(a) == Character.toUpperCase(b);
    }

    public String toString() {
        return mPattern;
    }
}
