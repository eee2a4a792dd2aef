/*
 * Expands ${USER} and ${CLIENT} placeholders in a string with the current user's name and client.
 * create parses the string once into literal parts and placeholders, and get evaluates the
 * placeholders again on every call.
 */
package com.sap.vmc.classload.impl;

import com.sap.vmc.krn.usrinfo.Usr;

import java.util.ArrayList;
import java.util.List;

public class VarString {

    /**
     * Literal text before each placeholder, plus an optional trailing part, so parts has as many
     * entries as vars or one more.
     */
    private final String[] parts;
    private final Var[] vars;
    private final int lengthHint;

    private VarString(List<String> parts, List<Var> vars, int origLength) {
        this.parts = parts.toArray(new String[parts.size()]);
        this.vars = vars.toArray(new Var[vars.size()]);
        // Buffer size estimate for get: an input of 9 characters gives 12.
        this.lengthHint = origLength * 4/3;
    }

    /**
     * Returns null when s has no "${". An unknown name such as ${HOST} makes Var.valueOf throw
     * IllegalArgumentException. "a${USER}b" gives parts {"a", "b"} and vars {USER}.
     */
    public static VarString create(String s) {
        int pos = s.indexOf("${");
        if (pos < 0) {
            return null;
        }
        List<String> parts = new ArrayList<String>();
        List<Var> vars = new ArrayList<Var>();
        int begin = 0;
        do {
            int end = s.indexOf('}', pos+2);
            if (end < 0) {
                throw new IllegalArgumentException("after ${ is } expected in " + s);
            }
            parts.add(s.substring(begin, pos));
            vars.add(Var.valueOf(s.substring(pos+2, end)));
            begin = end+1;
        } while ((pos = s.indexOf("${", begin)) >= 0);
        if (begin < s.length()) {
            parts.add(s.substring(begin));
        }

        return new VarString(parts, vars, s.length());
    }

    public String get() {
        StringBuffer sb = new StringBuffer(lengthHint);
        for (int i = 0; i < vars.length; i++) {
            sb.append(parts[i]);
            sb.append(vars[i].evaluate());
        }
        // The trailing literal exists only when text follows the last "}".
        if (parts.length > vars.length) {
            sb.append(parts[vars.length]);
        }
        return sb.toString();
    }

    /**
     * Each constant reads the current user info from Usr.getMyUsrInfo(null) and returns the
     * matching field, trimmed.
     */
    private enum Var {
        USER {
            public String evaluate() {
                return Usr.getMyUsrInfo(null).name.trim();
            }
        },
        CLIENT {
            public String evaluate() {
                return Usr.getMyUsrInfo(null).client.trim();
            }
        };

        public abstract String evaluate();
    }
}
