/*
 * Formats and parses dates by forwarding every call to one SimpleDateFormat built from a pattern
 * string. The pattern fixes the layout, while the setters change the delegate's calendar, time
 * zone, leniency and number format in place. Two static helpers parse compact date strings
 * (yyyyMMdd) and time strings (HHmmss) through two formats shared by the whole class.
 */
package com.sap.vmc.runtime.info;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * DateFormat that delegates all work to a SimpleDateFormat built from the given pattern.
 */
public class AbapDateFormat extends DateFormat {
    
    /**
     * Shared static SimpleDateFormat instances keep mutable parse state, so the static parse
     * helpers lock the instance they use while parsing.
     */
    private static final SimpleDateFormat ABAP_INTERNAL_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat ABAP_INTERNAL_TIME_FORMAT = new SimpleDateFormat("HHmmss");
    
    /**
     * Kept alongside the delegate so that clone and toString can use the pattern without asking
     * the delegate for it.
     */
    private String dateFormat;    
    private SimpleDateFormat dateFormatDelegate;
       
    protected AbapDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
        this.dateFormatDelegate = new SimpleDateFormat(dateFormat);
    }
    
    
    @Override
	public Object clone() {
    	// Builds a fresh delegate from the pattern, so settings changed through the setters, such
    	// as time zone or leniency, are not carried into the copy.
    	return new AbapDateFormat(dateFormat);
    }

    
    public boolean equals(Object obj) {
    	// Comparing exact classes means an instance of a subclass is never equal to a plain
    	// AbapDateFormat with the same pattern.
    	if((obj == null) || (getClass() != obj.getClass())) {
    		return false;
    	}
    	AbapDateFormat other = (AbapDateFormat) obj;
    	return dateFormat.equals(other.dateFormat) &&
    			dateFormatDelegate.equals(other.dateFormatDelegate);
    }
    
    
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
    	return dateFormatDelegate.format(date, toAppendTo, fieldPosition);
    }

    
    public Date parse(String source, ParsePosition pos) {
    	return dateFormatDelegate.parse(source, pos);
    }

    
    public String toString() {
    	return getClass().getName() + "[dateFormat=<" + dateFormat + ">]";
    }
    
    
    public int hashCode() {
    	// Uses only the delegate, which keeps equal objects with equal hashes because equals also
    	// requires equal delegates.
    	return dateFormatDelegate.hashCode();
    }


    
    
    public Calendar getCalendar() {
    	return dateFormatDelegate.getCalendar();
    }

    
    public NumberFormat getNumberFormat() {
    	return dateFormatDelegate.getNumberFormat();
    }

    
    public TimeZone getTimeZone() {
    	return dateFormatDelegate.getTimeZone();
    }

    
    public boolean isLenient() {
    	return dateFormatDelegate.isLenient();
    }

    
    public Date parse(String source) throws ParseException {
    	return dateFormatDelegate.parse(source);
    }

    
    public Object parseObject(String source) throws ParseException {
    	return dateFormatDelegate.parseObject(source);
    }

    
    public Object parseObject(String source, ParsePosition pos) {
    	return dateFormatDelegate.parseObject(source, pos);
    }

    
    public void setCalendar(Calendar calendar) {
    	dateFormatDelegate.setCalendar(calendar);
    }

    
    public void setLenient(boolean lenient) {
    	dateFormatDelegate.setLenient(lenient);
    }

    
    public void setNumberFormat(NumberFormat numberFormat) {
    	dateFormatDelegate.setNumberFormat(numberFormat);
    }

    
    public void setTimeZone(TimeZone timeZone) {
    	dateFormatDelegate.setTimeZone(timeZone);
    }


	public static Date parseAbapInternalDate(String dateString) throws ParseException {
		synchronized (ABAP_INTERNAL_DATE_FORMAT) {
			// Parsing stops at the first character that does not fit the pattern and throws
			// ParseException only when nothing at the start matches.
			return ABAP_INTERNAL_DATE_FORMAT.parse(dateString);
		}
	}
	
	public static Date parseAbapInternalTime(String timeString) throws ParseException {
		synchronized (ABAP_INTERNAL_TIME_FORMAT) {
			// For example, "083015" yields a Date at 08:30:15 on the base day of the format's
			// calendar, in its default time zone.
			return ABAP_INTERNAL_TIME_FORMAT.parse(timeString);
		}
	}
    
}
