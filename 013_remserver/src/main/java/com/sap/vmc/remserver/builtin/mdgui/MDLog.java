/*
 * Collects log lines in memory for the current request in one lazily created list held by a
 * singleton. The static l, r and e methods append to it, getLogAsString joins the entries with a
 * newline after each, and reset clears the list and drops the instance. The next call after reset
 * therefore starts an empty log.
 */
package com.sap.vmc.remserver.builtin.mdgui;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MDLog {
    
    private MDLog(){}
    
    private List<String> _listing =  new ArrayList<String>();
    
    private static MDLog _instance = null;
    
    public static MDLog getInstance() {
        if ( null == _instance ) {
            _instance = new MDLog();
        }
        return _instance;
    }
    
    public static String getLogAsString() {
        StringBuilder result = new StringBuilder();
        for (String entry : getLog()) {
            result.append(entry).append("\n");
        }
        return result.toString();
    }
    
    public static void reset(){
        getLog().clear();
        _instance = null;
    }
    
    
    /**
     * With withDate the entry is prefixed by the default-locale date-time format and three spaces;
     * without it the text is stored as is, and an empty string gives a blank line.
     */
    public static void l( String entry , boolean withDate){
        
        if ( withDate ) {
            String d = DateFormat.getDateTimeInstance().format(new Date()).toString();
            entry = d + "   " + entry;
        }
        getLog().add(entry);
        
    }
    
    public static void l(){
     l("", false);   
    }
    
    
    /**
     * The prefix is the runtime class name of obj, so a handler passing `this` gets its own class,
     * while a String or Class argument yields "java.lang.String" or "java.lang.Class".
     */
    public static void l( Object obj, String string) {
       l(readableObject(obj) + ": " + string,true);
   }

    private static String readableObject(Object obj) {
        return obj.getClass().getName();
    }
    
    public static void l( Object obj, String meth ,String string) {
       l(readableObject(obj) + "." + meth + ": " + string,true);
   }

    private static List<String> getLog() {
        return getInstance()._listing;
    }
    
    /* intended for program-readable data*/
    public static void r(String xmlOutput) {
        getLog().add(xmlOutput);
    }
    
    /**
     * Logged through the dated three-argument form, with "__ERROR__ " put before the message.
     */
    public static void e(Object obj, String string,String message) {
        l(obj, string, "__ERROR__ " + message);
    }

    
}
