/*
 * Sends log messages, each identified by a message class name and an integer code, to a wrapped
 * Category. The static getCategory factories find a Category from the root, from another wrapper,
 * or from a name pair, and the private constructor rejects a null result. Every logging method
 * works in the same two steps: it first stores the message class on the wrapped category through
 * setMessageClassName, then passes the severity, location, boxed code, any arguments and the clear
 * text to the matching Category method. The remaining methods pass threshold checks, counters and
 * severity settings straight through to the same Category.
 */
package com.sap.vmc.logging;

import java.util.Map;

/**
 * Wraps a Category and logs messages that are identified by a message class
 * and a numeric message code.
 */
public class LocalizableCategory
{
   /**
    * The one Category that every call on this wrapper is passed to; it is final and never null
    * once construction succeeds, so no method here checks it again.
    */
   private final Category category;

   /**
    * Private, so instances come only from the getCategory factories; each factory resolves a
    * Category first and hands it here.
    */
   private LocalizableCategory(Category category)
   {
      // This check catches a null returned by a Category lookup; without it the failure would show
      // up later, on the first log call, as a NullPointerException with no message.
      if (category == null)
      {
         throw new NullPointerException("category");
      }

      this.category = category;
   }

   /**
    * Resolves the named sub-category under the root Category and wraps it; each call builds a new
    * wrapper, even for a name already requested.
    */
   public static LocalizableCategory getCategory(String name)
   {
      // A null name is rejected here, before the root is consulted, and the exception message is
      // "name".
      if (name != null)
      {
         // Whatever getSubCategory returns goes straight to the constructor, which throws with the
         // message "category" if it is null.
         Category subCat = Category.getRoot().getSubCategory(name);

         return new LocalizableCategory(subCat);
      }
      else
      {
         throw new NullPointerException("name");
      }
   }

   /**
    * Resolves a sub-category relative to an existing wrapper rather than the root, so wrappers can
    * be chained into a hierarchy.
    */
   public static LocalizableCategory getCategory(
      LocalizableCategory cat,
      String name)
   {
      // Both arguments are checked before either is used, because cat.category cannot be read from
      // a null cat.
      if (((cat == null) || (name == null)))
      {
         // When both are null the message names "cat" only; for example, passing (null, null)
         // gives "cat", and passing (someCat, null) gives "name".
         throw new NullPointerException((cat == null ? "cat" : "name"));
      }

      // The private field of the other instance can be read here because both objects are the same
      // class; the parent's wrapped Category is the base for the lookup.
      Category subCat = cat.category.getSubCategory(name);

      return new LocalizableCategory(subCat);
   }

   /**
    * Unlike the other two factories, this one does no null check of its own; a null result from
    * the lookup is caught only by the constructor.
    */
   public static LocalizableCategory getCategory(
      String name,
      String subCategoryName)
   {
      // Both strings go unchanged to the static Category.getCategory, so what either null string
      // does there depends on that method.
      Category subCat = Category.getCategory(name, subCategoryName);

      return new LocalizableCategory(subCat);
   }

   /**
    * A generic form that takes an explicit severity number; the fatal, error, warning and info
    * families below choose the level through the method name instead.
    */
   public void log(int severity, final Location loc, final String msgClass, final int msgCode)
   {
      // The message class is not an argument of the Category log call; it is stored on the
      // category first, so this step must come before the log call for the message to carry the
      // right class.
      category.setMessageClassName(msgClass);
      // The int code is boxed into an Integer, because the code is passed as an object.
      category.log(severity, loc, new Integer(msgCode));
   }

   public void log(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final Object[] args)
   {
      // This overload passes a caller-built argument array; the array goes on as given, without a
      // copy and without a null check.
      category.setMessageClassName(msgClass);
      category.log(severity, loc, new Integer(msgCode), args);
   }

   public void log(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object[] args)
   {
      category.setMessageClassName(msgClass);
      // In this Category call the argument array comes before the clear text, while the caller
      // gives them in the other order; the order must be kept when new overloads are added.
      category.log(severity, loc, new Integer(msgCode), args, msgClear);
   }

   public void log(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object[] args,
      final Map string_args)
   {
      // This overload adds a Map of named arguments as well as the positional array; the Map is a
      // raw type and is passed on untouched.
      category.setMessageClassName(msgClass);
      // The Map goes between the positional arguments and the clear text in this call.
      category.log(severity, loc, new Integer(msgCode), args, string_args, msgClear);
   }

   public void log(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear)
   {
      category.setMessageClassName(msgClass);
      // With no arguments, only the clear text goes along with the boxed code.
      category.log(severity, loc, new Integer(msgCode), msgClear);
   }

   public void log(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0)
   {
      category.setMessageClassName(msgClass);
      // A single object is wrapped in a one-element array; a null arg gives an array holding one
      // null, not a null array.
      category.log(severity, loc, new Integer(msgCode), new Object[] { arg0 }, msgClear);
   }

   public void log(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1)
   {
      category.setMessageClassName(msgClass);
      // Two objects become a two-element array in the order given, so position 0 is arg0 and
      // position 1 is arg1.
      category.log(
         severity,
         loc,
         new Integer(msgCode),
         new Object[] { arg0, arg1 },
         msgClear);
   }

   public void log(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2)
   {
      category.setMessageClassName(msgClass);
      // The one- to six-object overloads differ only in the size of the array they build here.
      category.log(
         severity,
         loc,
         new Integer(msgCode),
         new Object[] { arg0, arg1, arg2 },
         msgClear);
   }

   public void log(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3)
   {
      category.setMessageClassName(msgClass);
      // Four objects become a four-element array; the Category call is otherwise the same as in
      // the shorter overloads.
      category.log(
         severity,
         loc,
         new Integer(msgCode),
         new Object[] { arg0, arg1, arg2, arg3 },
         msgClear);
   }

   public void log(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3,
      final Object arg4)
   {
      category.setMessageClassName(msgClass);
      category.log(
         severity,
         loc,
         new Integer(msgCode),
         new Object[] { arg0, arg1, arg2, arg3, arg4 },
         msgClear);
   }

   public void log(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3,
      final Object arg4,
      final Object arg5)
   {
      category.setMessageClassName(msgClass);
      // Six objects is the largest fixed-arity form; for more values a caller uses the Object[]
      // overload.
      category.log(
         severity,
         loc,
         new Integer(msgCode),
         new Object[] { arg0, arg1, arg2, arg3, arg4, arg5 },
         msgClear);
   }

   /**
    * The long overloads exist so primitive values can be passed without boxing them at the call
    * site.
    */
   public void log(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final long arg0)
   {
      category.setMessageClassName(msgClass);
      // Each long is boxed as a Long before it goes into the array; for example, arg0 = 42 becomes
      // an array holding one Long with value 42.
      category.log(severity, loc, new Integer(msgCode), new Object[] { new Long(arg0) }, msgClear);
   }

   public void log(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final long arg0,
      final long arg1)
   {
      category.setMessageClassName(msgClass);
      category.log(
         severity,
         loc,
         new Integer(msgCode),
         new Object[] { new Long(arg0), new Long(arg1) },
         msgClear);
   }

   public void log(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final long arg0,
      final long arg1,
      final long arg2)
   {
      category.setMessageClassName(msgClass);
      // Three longs become three Long objects in order; a fourth would need the Object[] form.
      category.log(
         severity,
         loc,
         new Integer(msgCode),
         new Object[] { new Long(arg0), new Long(arg1), new Long(arg2) },
         msgClear);
   }

   /**
    * for throwables
    */
   public void logThrowable(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Throwable exc)
   {
      // Each logThrowable call also stores the message class first, so the throwable is logged
      // under the right class.
      category.setMessageClassName(msgClass);
      // For throwables the Category call takes the clear text before the exception, and there is
      // no argument array in this overload.
      category.logThrowable(severity, loc, new Integer(msgCode), msgClear, exc);
   }

   public void logThrowable(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object[] args,
      final Throwable exc)
   {
      category.setMessageClassName(msgClass);
      // Here the argument array comes before the clear text, then the throwable last, which
      // differs from the order of the caller's parameters.
      category.logThrowable(severity, loc, new Integer(msgCode), args, msgClear, exc);
   }

   public void logThrowable(
      int severity,
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg,
      final Throwable exc)
   {
      category.setMessageClassName(msgClass);
      // A single argument is wrapped in a one-element array before being passed with the
      // throwable.
      category.logThrowable(severity, loc, new Integer(msgCode), new Object[] {arg}, msgClear, exc);
   }

   /**
    * The fatal family fixes the level by method name, so no severity number is passed in most
    * overloads.
    */
   public void fatal(
      final Location loc,
      final String msgClass, 
      final int msgCode)
   {
      category.setMessageClassName(msgClass);
      // Passes only the location and boxed code; the text comes from whatever the category holds
      // for this class and code.
      category.fatal(loc, new Integer(msgCode));
   }

   public void fatal(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final Object[] args)
   {
      category.setMessageClassName(msgClass);
      category.fatal(loc, new Integer(msgCode), args);
   }

   public void fatal(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object[] args)
   {
      category.setMessageClassName(msgClass);
      category.fatal(loc, new Integer(msgCode), args, msgClear);
   }

   /**
    * The named-argument form of fatal does not go through a fatal method on Category; it calls the
    * generic log with a fixed severity number instead.
    */
   public void fatal(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object[] args,
      final Map string_args)
   {
      category.setMessageClassName(msgClass);
      // The literal 600 is the severity passed for this fatal variant; the error, warning and info
      // variants below pass 500, 400 and 300 in the same position, so these numbers must be kept
      // in step if levels change.
      category.log(600, loc, new Integer(msgCode), args, string_args, msgClear);
   }

   public void fatal(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg)
   {
      category.setMessageClassName(msgClass);
      // As in the log family, one object becomes a one-element array and the clear text follows
      // it.
      category.fatal(loc, new Integer(msgCode), new Object[] { arg }, msgClear);
   }

   public void fatal(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1)
   {
      category.setMessageClassName(msgClass);
      category.fatal(loc, new Integer(msgCode), new Object[] { arg0, arg1 }, msgClear);
   }

   public void fatal(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2)
   {
      category.setMessageClassName(msgClass);
      category.fatal(loc, new Integer(msgCode), new Object[] { arg0, arg1, arg2 }, msgClear);
   }

   public void fatal(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3)
   {
      category.setMessageClassName(msgClass);
      category.fatal(loc, new Integer(msgCode), new Object[] { arg0, arg1, arg2, arg3 }, msgClear);
   }

   public void fatal(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3,
      final Object arg4)
   {
      category.setMessageClassName(msgClass);
      category.fatal(
         loc,
         new Integer(msgCode),
         new Object[] { arg0, arg1, arg2, arg3, arg4 },
         msgClear);
   }

   public void fatal(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3,
      final Object arg4,
      final Object arg5)
   {
      category.setMessageClassName(msgClass);
      category.fatal(
         loc,
         new Integer(msgCode),
         new Object[] { arg0, arg1, arg2, arg3, arg4, arg5 },
         msgClear);
   }

   public void fatal(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final long arg0)
   {
      category.setMessageClassName(msgClass);
      // A single long is boxed as a Long inside a one-element array before the fatal call.
      category.fatal(loc, new Integer(msgCode), new Object[] { new Long(arg0) }, msgClear);
   }

   public void fatal(
      final Location loc, final String msgClass,
      final int msgCode,
      final String msgClear,
      final long arg0, 
      final long arg1)
   {
      category.setMessageClassName(msgClass);
      category.fatal(loc, new Integer(msgCode), new Object[] { new Long(arg0), new Long(arg1) }, msgClear);
   }

   public void fatal(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final long arg0,
      final long arg1,
      final long arg2)
   {
      category.setMessageClassName(msgClass);
      category.fatal(
         loc,
         new Integer(msgCode),
         new Object[] { new Long(arg0), new Long(arg1), new Long(arg2) },
         msgClear);
   }

   public void fatal(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear)
   {
      category.setMessageClassName(msgClass);
      // The plain form passes only the clear text, with no argument array.
      category.fatal(loc, new Integer(msgCode), msgClear);
   }

   /**
    * The error family matches the fatal family overload by overload; only the Category method
    * called differs.
    */
   public void error(
      final Location loc,
      final String msgClass,
      final int msgCode)
   {
      category.setMessageClassName(msgClass);
      category.error(loc, new Integer(msgCode));
   }

   public void error(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final Object[] args)
   {
      category.setMessageClassName(msgClass);
      // The caller's array is passed as it is, with no clear text.
      category.error(loc, new Integer(msgCode), args);
   }

   public void error(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object[] args)
   {
      category.setMessageClassName(msgClass);
      category.error(loc, new Integer(msgCode), args, msgClear);
   }

   public void error(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object[] args,
      final Map string_args)
   {
      category.setMessageClassName(msgClass);
      // The literal 500 is the severity passed for the named-argument error variant, because it
      // uses the generic log call.
      category.log(500, loc, new Integer(msgCode), args, string_args, msgClear);
   }

   public void error(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg)
   {
      category.setMessageClassName(msgClass);
      // One object becomes a one-element array ahead of the clear text, as in the other families.
      category.error(loc, new Integer(msgCode), new Object[] { arg }, msgClear);
   }
   
   public void error(
      final Location loc,
      final String msgClass,
      final int msgCode, 
      final String msgClear,
      final Object arg0,
      final Object arg1)
   {
      category.setMessageClassName(msgClass);
      category.error(loc, new Integer(msgCode), new Object[] { arg0, arg1 }, msgClear);
   }

   public void error(
      final Location loc,
      final String msgClass,
      final int msgCode, 
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2)
   {
      category.setMessageClassName(msgClass);
      category.error(loc, new Integer(msgCode), new Object[] { arg0, arg1, arg2 }, msgClear);
   }

   public void error(
      final Location loc, final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3)
   {
      category.setMessageClassName(msgClass);
      category.error(loc, new Integer(msgCode), new Object[] { arg0, arg1, arg2, arg3 }, msgClear);
   }

   public void error(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3,
      final Object arg4)
   {
      category.setMessageClassName(msgClass);
      category.error(
         loc,
         new Integer(msgCode),
         new Object[] { arg0, arg1, arg2, arg3, arg4 },
         msgClear);
   }

   public void error(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3,
      final Object arg4,
      final Object arg5)
   {
      category.setMessageClassName(msgClass);
      category.error(
         loc,
         new Integer(msgCode),
         new Object[] { arg0, arg1, arg2, arg3, arg4, arg5 },
         msgClear);
   }

   public void error(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final long arg0)
   {
      category.setMessageClassName(msgClass);
      // The long argument is boxed as a Long so the array holds only objects.
      category.error(loc, new Integer(msgCode), new Object[] { new Long(arg0) }, msgClear);
   }

   public void error(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final long arg0,
      final long arg1)
   {
      category.setMessageClassName(msgClass);
      category.error(loc, new Integer(msgCode), new Object[] { new Long(arg0), new Long(arg1) }, msgClear);
   }

   public void error(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final long arg0,
      final long arg1,
      final long arg2)
   {
      category.setMessageClassName(msgClass);
      category.error(
         loc,
         new Integer(msgCode),
         new Object[] { new Long(arg0), new Long(arg1), new Long(arg2) },
         msgClear);
   }

   public void error(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear)
   {
      category.setMessageClassName(msgClass);
      // Clear text only; no argument array is built.
      category.error(loc, new Integer(msgCode), msgClear);
   }

   /**
    * The warning family matches the error family, calling warning on the wrapped category.
    */
   public void warning(
      final Location loc,
      final String msgClass,
      final int msgCode)
   {
      category.setMessageClassName(msgClass);
      category.warning(loc, new Integer(msgCode));
   }

   public void warning(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final Object[] args)
   {
      category.setMessageClassName(msgClass);
      category.warning(loc, new Integer(msgCode), args);
   }

   public void warning(
      final Location loc,
      final String msgClass, 
      final int msgCode,
      final String msgClear,
      final Object[] args)
   {
      category.setMessageClassName(msgClass);
      category.warning(loc, new Integer(msgCode), args, msgClear);
   }

   public void warning(
      final Location loc,
      final String msgClass, 
      final int msgCode,
      final String msgClear,
      final Object[] args,
      final Map string_args)
   {
      category.setMessageClassName(msgClass);
      // The literal 400 is the severity passed for the named-argument warning variant, through the
      // generic log call.
      category.log(400, loc, new Integer(msgCode), args, string_args, msgClear);
   }

   public void warning(
      final Location loc,
      final String msgClass,
      final int msgCode, 
      final String msgClear,
      final Object arg)
   {
      category.setMessageClassName(msgClass);
      // A single object is wrapped in a one-element array; as elsewhere, null gives one null
      // element.
      category.warning(loc, new Integer(msgCode), new Object[] { arg }, msgClear);
   }

   public void warning(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1)
   {
      category.setMessageClassName(msgClass);
      category.warning(loc, new Integer(msgCode), new Object[] { arg0, arg1 }, msgClear);
   }

   public void warning(
      final Location loc,
      final String msgClass, 
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2)
   {
      category.setMessageClassName(msgClass);
      category.warning(loc, new Integer(msgCode), new Object[] { arg0, arg1, arg2 }, msgClear);
   }

   public void warning(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3)
   {
      category.setMessageClassName(msgClass);
      category.warning(loc, new Integer(msgCode), new Object[] { arg0, arg1, arg2, arg3 }, msgClear);
   }

   public void warning(
      final Location loc,
      final String msgClass,
      final int msgCode, 
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3,
      final Object arg4)
   {
      category.setMessageClassName(msgClass);
      category.warning(
         loc,
         new Integer(msgCode),
         new Object[] { arg0, arg1, arg2, arg3, arg4 },
         msgClear);
   }

   public void warning(
      final Location loc,
      final String msgClass, 
      final int msgCode, 
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3,
      final Object arg4,
      final Object arg5)
   {
      category.setMessageClassName(msgClass);
      category.warning(
         loc,
         new Integer(msgCode),
         new Object[] { arg0, arg1, arg2, arg3, arg4, arg5 },
         msgClear);
   }

   public void warning(
      final Location loc,
      final String msgClass,
      final int msgCode, 
      final String msgClear,
      final long arg0)
   {
      category.setMessageClassName(msgClass);
      // One long becomes one Long in the array passed to warning.
      category.warning(loc, new Integer(msgCode), new Object[] { new Long(arg0) }, msgClear);
   }

   public void warning(
      final Location loc,
      final String msgClass,
      final int msgCode, 
      final String msgClear,
      final long arg0,
      final long arg1)
   {
      category.setMessageClassName(msgClass);
      category.warning(loc, new Integer(msgCode), new Object[] { new Long(arg0), new Long(arg1) }, msgClear);
   }

   public void warning(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final long arg0,
      final long arg1, final long arg2)
   {
      category.setMessageClassName(msgClass);
      category.warning(
         loc,
         new Integer(msgCode),
         new Object[] { new Long(arg0), new Long(arg1), new Long(arg2) },
         msgClear);
   }

   public void warning(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear)
   {
      category.setMessageClassName(msgClass);
      // Clear text only, with the boxed code and location.
      category.warning(loc, new Integer(msgCode), msgClear);
   }

   /**
    * The info family matches the warning family, calling info on the wrapped category.
    */
   public void info(
      final Location loc,
      final String msgClass,
      final int msgCode)
   {
      category.setMessageClassName(msgClass);
      category.info(loc, new Integer(msgCode));
   }

   public void info(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final Object[] args)
   {
      category.setMessageClassName(msgClass);
      category.info(loc, new Integer(msgCode), args);
   }

   public void info(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object[] args)
   {
      category.setMessageClassName(msgClass);
      category.info(loc, new Integer(msgCode), args, msgClear);
   }

   public void info(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object[] args,
      final Map string_args)
   {
      category.setMessageClassName(msgClass);
      // The literal 300 is the severity passed for the named-argument info variant, through the
      // generic log call.
      category.log(300, loc, new Integer(msgCode), args, string_args, msgClear);
   }

   public void info(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg)
   {
      category.setMessageClassName(msgClass);
      // One object becomes a one-element array ahead of the clear text.
      category.info(loc, new Integer(msgCode), new Object[] { arg }, msgClear);
   }
   
   public void info(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1)
   {
      category.setMessageClassName(msgClass);
      category.info(loc, new Integer(msgCode), new Object[] { arg0, arg1 }, msgClear);
   }
   
   public void info(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2)
   {
      category.setMessageClassName(msgClass);
      category.info(loc, new Integer(msgCode), new Object[] { arg0, arg1, arg2 }, msgClear);
   }
   
   public void info(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3)
   {
      category.setMessageClassName(msgClass);
      category.info(loc, new Integer(msgCode), new Object[] { arg0, arg1, arg2, arg3 }, msgClear);
   }
   
   public void info(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3,
      final Object arg4)
   {
      category.setMessageClassName(msgClass);
      // Five objects become a five-element array in the order given.
      category.info(loc, new Integer(msgCode), new Object[] { arg0, arg1, arg2, arg3, arg4 }, msgClear);
   }
   
   public void info(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final Object arg0,
      final Object arg1,
      final Object arg2,
      final Object arg3,
      final Object arg4,
      final Object arg5)
   {
      category.setMessageClassName(msgClass);
      category.info(loc, new Integer(msgCode), new Object[] { arg0, arg1, arg2, arg3, arg4, arg5 }, msgClear);
   }
   
   public void info(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final long arg0)
   {
      category.setMessageClassName(msgClass);
      // A single long is boxed as a Long before the info call.
      category.info(loc, new Integer(msgCode), new Object[] { new Long(arg0) }, msgClear);
   }
   
   public void info(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final long arg0,
      final long arg1)
   {
      category.setMessageClassName(msgClass);
      category.info(loc, new Integer(msgCode), new Object[] { new Long(arg0), new Long(arg1) }, msgClear);
   }
   
   public void info(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear,
      final long arg0,
      final long arg1,
      final long arg2)
   {
      category.setMessageClassName(msgClass);
      // Three longs are boxed in order into a three-element array.
      category.info(loc, new Integer(msgCode), new Object[] { new Long(arg0), new Long(arg1), new Long(arg2) }, msgClear);
   }
   
   public void info(
      final Location loc,
      final String msgClass,
      final int msgCode,
      final String msgClear)
   {
      category.setMessageClassName(msgClass);
      // Clear text only, with no argument array.
      category.info(loc, new Integer(msgCode), msgClear);
   }

   /**
    * Asks the wrapped category whether a message of the given severity would be logged, so a
    * caller can skip building costly arguments.
    */
   public boolean beLogged(int severity)
   {
      return category.beLogged(severity);
   }

   /**
    * This and the other be* checks return the wrapped category's answer for one fixed level,
    * without changing any state here.
    */
   public boolean beDebug()
   {
      return category.beDebug();
   }

   public boolean beError()
   {
      return category.beError();
   }

   public boolean beFatal()
   {
      return category.beFatal();
   }

   public boolean beInfo()
   {
      return category.beInfo();
   }

   public boolean bePath()
   {
      return category.bePath();
   }

   public boolean beWarning()
   {
      return category.beWarning();
   }

   /**
    * Flushing, like every call below, acts on the shared wrapped Category, so it affects every
    * wrapper of the same category, not only this one.
    */
   public void flushAll()
   {
      category.flushAll();
   }

   /**
    * Reports the severity the wrapped category is working with; the setters further down change
    * it.
    */
   public int getEffectiveSeverity()
   {
      return category.getEffectiveSeverity();
   }

   /**
    * The count is kept by the wrapped category; resetLoggedCount below clears it.
    */
   public int getLoggedCount()
   {
      return category.getLoggedCount();
   }

   public int getMaximumSeverity()
   {
      return category.getMaximumSeverity();
   }

   public int getMinimumSeverity()
   {
      return category.getMinimumSeverity();
   }

   /**
    * Passed on unchanged; after a release this wrapper still holds the same Category reference.
    */
   public void release()
   {
      category.release();
   }

   /**
    * reset and resetAll are separate calls on the wrapped category; each is passed through without
    * extra steps.
    */
   public void reset()
   {
      category.reset();
   }

   public void resetAll()
   {
      category.resetAll();
   }

   public void resetLoggedCount()
   {
      category.resetLoggedCount();
   }

   /**
    * The no-argument setters call the matching no-argument Category method, while the int
    * overloads pass a specific severity number.
    */
   public void setEffectiveSeverity()
   {
      category.setEffectiveSeverity();
   }
   
   public void setEffectiveSeverity(int severity)
   {
      category.setEffectiveSeverity(severity);
   }

   /**
    * Paired with the int overload below; both only pass on to the wrapped category.
    */
   public void setMaximumSeverity()
   {
      category.setMaximumSeverity();
   }

   public void setMaximumSeverity(int severity)
   {
      category.setMaximumSeverity(severity);
   }

   /**
    * The minimum-severity setters follow the same no-argument and int pairing as the maximum ones.
    */
   public void setMinimumSeverity()
   {
      category.setMinimumSeverity();
   }

   public void setMinimumSeverity(int severity)
   {
      category.setMinimumSeverity(severity);
   }
   
   /**
    * Formats a message code in [0..999] as a three-digit, zero-padded string.
    */
   private Object keyObject(int msgKey) 
   { 
      // Codes outside three decimal digits are rejected, so the result is always exactly three
      // characters; for example, -1 and 1000 both throw.
      if ((msgKey < 0) || (msgKey > 999)) {
         throw new IllegalArgumentException("msgCode must be in [0..999]");
      }
	  
      // Single-digit codes get two leading zeros; for example, 7 becomes "007".
      if (msgKey < 10) {
         return "00" + msgKey;	  
      }
      else {
	      // Two-digit codes get one leading zero; for example, 42 becomes "042".
	      if (msgKey < 100) {
	         return "0" + msgKey;	  
	      }
      }
	  
      // Three-digit codes need no padding; joining with "" turns the int into a String, so 512
      // becomes "512".
      return "" + msgKey; 
   }
}
