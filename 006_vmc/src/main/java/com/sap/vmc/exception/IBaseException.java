/*
 * Declares the contract for exceptions that carry a message class, a message number, numbered and
 * named arguments, and a nested cause. Message getters come in plain and localized forms, and the
 * printing methods match Throwable's printStackTrace overloads.
 */
package com.sap.vmc.exception;

import com.sap.vmc.internationalization.ExceptionMessage;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;

public interface IBaseException {
   Throwable getNestedException();
   /**
    * Fields in an interface are implicitly public static final, so this locale is one shared
    * constant rather than per-instance state.
    */
   Locale defaultLocale = Locale.ENGLISH;
   String STACKTRACE_SEPARATOR = "------ caused by ------";
   String NO_MESSAGE = "no message";
   String getMessage();
   String getNestedMessage();
   String getLocalizedMessage();
   String getLocalizedMessage(Locale locale);
   String getNestedLocalizedMessage();
   String getNestedLocalizedMessage(Locale locale);
   String getMessageClass();
   int getMessageNr();
   Object[] getNumberedArguments();
   Map getNamedArguments();
   ExceptionMessage getMessageObject();
   void printStackTrace();
   void printStackTrace(PrintStream printstream);
   void printStackTrace(PrintWriter printwriter);
}
