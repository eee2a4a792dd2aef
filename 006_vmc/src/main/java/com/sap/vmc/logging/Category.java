/*
 * Declares an abstract logging category that sits in a tree named by paths such as
 * "/System/Database". Static lookups start from a shared root held in rootCategory:
 * getRootInstance loads the "Logging" library while that field is null and then returns what it
 * holds, and setRootInstance fills it. Named lookups go from the root through getSubCategory.
 * correctName and isValidName normalise and check path strings. fatal, error, warning and info
 * each declare the same twelve parameter shapes, and log repeats them after an int severity and
 * adds one protected form.
 */
package com.sap.vmc.logging;

import com.sap.vmc.service.core.ServiceManager;

import java.util.Map;

// ---------------------------------------------------------------------------

/**
   A logging category, addressed by a path of names separated by '/'.
 */
public abstract class Category
  extends LogController
  {
   // -------------------------------------------------------------------------
   
   /**
      The separator of sub categories.
    */
   public static final char SEPARATOR = '/';

   /**
      The name of top category.
    */
   public static final String ROOT_NAME = "" + SEPARATOR;

   /*
      Predefined category names.
    */
   public static final String APPLICATIONS  = ROOT_NAME + "Applications"; 
   /**
    * Each predefined name is built on ROOT_NAME, so PERFORMANCE is "/Performance" and SYSTEM is
    * "/System".
    */
   public static final String PERFORMANCE   = ROOT_NAME + "Performance";
   public static final String SYSTEM        = ROOT_NAME + "System";
   /**
    * The System children append a separator and a name to SYSTEM, which gives "/System/Database",
    * a path that correctName leaves unchanged.
    */
   public static final String SYS_DATABASE  = SYSTEM + SEPARATOR + "Database";
   public static final String SYS_NETWORK   = SYSTEM + SEPARATOR + "Network";
   public static final String SYS_SECURITY  = SYSTEM + SEPARATOR + "Security";
   public static final String SYS_SERVER    = SYSTEM + SEPARATOR + "Server";

   // -------------------------------------------------------------------------

   /**
      Returns the root category.
    */
   public static Category getRoot()
     {
      // The first call may load the Logging library through getRootInstance.
      return getRootInstance();
     }

   /**
      Returns the sub category of the root with the given name.
    */
   
   public static Category getCategory(String name)
     {
      // The name goes to getSubCategory as given, without passing through correctName.
      if (name != null)
         return getRootInstance().getSubCategory(name);
      else
         throw new NullPointerException("name");
     }

   /**
      Returns the sub category of the given category with the given name.
    */
   public static Category getCategory(Category cat, String name)
     {
      // The NullPointerException names the first null argument, and cat is tested before name.
      if ((cat != null) && (name != null))
         return cat.getSubCategory(name);
      else
         throw new NullPointerException((cat == null) ? "cat" : "name");
     }

   /**
      Returns the named sub category of the category with the given name.
    */
   public static Category getCategory(String catName, String subCategoryName)
     {
      // A null catName throws from the inner call with "name". If the inner lookup returns null,
      // the outer call throws with "cat".
      return getCategory(getCategory(catName), subCategoryName);
     }

   /**
      Returns the parent category.
    */
   public abstract Category getParent();

   // ---------------------------------------------------------------------------

   /**
      A name is valid if correctName leaves it unchanged.
    */
   public static boolean isValidName(String name)
     {
      // A name is valid only when it is already in corrected form. "/a/b" is valid, while "/a//b",
      // "/a/", " /a" and "a" are not, because correctName changes them or returns null.
      return ((name != null) && name.equals(correctName(name)));
     }
   
   /**
      Trims the name, requires a leading separator, collapses repeated
      separators and drops a trailing one. Returns null for an invalid name.
    */
   public static String correctName(String name)
     {
      if (name == null)
         return null;

      // Trimming happens first, so surrounding spaces never count as part of the path.
      name = name.trim();

      // A name must start at the root, so both "a/b" and "" give null.
      if (!name.startsWith(ROOT_NAME))
         return null;

      // With no doubled separator and no trailing one, the trimmed name is returned as is, for
      // example "/a/b". The root "/" ends with a separator, so it goes through the loop and still
      // comes back as "/".
      if ((name.indexOf(ROOT_NAME + SEPARATOR) < 0) && !name.endsWith(ROOT_NAME))
         return name;

      // The rebuilt name is never longer than the input, so the input length is enough initial
      // capacity.
      StringBuffer sb = new StringBuffer(name.length());

      // The flag is true while the last appended character is not a separator. Starting at true
      // keeps the leading one.
      boolean separatorAllowed = true;

      for (int i = 0, n = name.length(); i < n; i++)
        {
         char c = name.charAt(i);
         if (c == SEPARATOR)
           {
            // A separator right after another is dropped, so "///" collapses to one.
            if (separatorAllowed)
              {
               sb.append(c);
               separatorAllowed = false;
              }
           }
         else
           {
            sb.append(c);
            separatorAllowed = true;
           }
        }

      // The trailing separator is removed only when something precedes it. "/a//b/" becomes
      // "/a/b/" in the loop and then "/a/b", while "/" or "//" stays "/", so the root name
      // survives.
      if (!separatorAllowed && (sb.length() > 1))
         sb.deleteCharAt(sb.length() - 1);
      return sb.toString();
     }
   
   /**
    * These log overloads put an int severity in front of the same parameter shapes that the level
    * methods declare.
    */
   public abstract void log(int severity, Location loc ,Object message);

   public abstract void log(int severity, Location loc, Object message, Object[] parameters);

   public abstract void log(int severity, Location loc, Object message, Args substitutionTokens);

   public abstract void log(int severity, Location loc, Object message, Object[] parameters, String textName);

   /**
    * This is the only protected log form and the only one that takes a Map together with
    * positional parameters and a text name. It is visible only to subclasses and to the
    * com.sap.vmc.logging package.
    */
   protected abstract void log(int severity, Location loc, Object message, Object[] parameters, Map substitutionTokens, String textName);

   public abstract void log(int severity, Location loc, Object message, Args args, String textName);

   /**
    * A call with two String values, such as log(s, loc, "a", "b"), matches both this form and the
    * messageName form below, and Java picks neither. Casting one argument to Object selects the
    * intended form.
    */
   public abstract void log(int severity, Location loc, Object message, String textName);

   /**
    * From here on, a message name comes before the message, and each of these six forms matches
    * one of the six forms above without it.
    */
   public abstract void log(int severity, Location loc, String messageName, Object message);

   public abstract void log(int severity, Location loc, String messageName, Object message, Object[] substitutionTokens);

   public abstract void log(int severity, Location loc, String messageName, Object message, Args substitutionTokens);

   public abstract void log(int severity, Location loc, String messageName, Object message, Object[] substitutionTokens, String textName);

   public abstract void log(int severity, Location loc, String messageName, Object message, Args substitutionTokens, String textName);

   public abstract void log(int severity, Location loc, String messageName, Object message, String textName);

   /**
    * There are six logThrowable forms, and all end with a text name and the Throwable. Three of
    * them add a message name before the message.
    */
   public abstract void logThrowable(int severity, Location loc, Object message, String textName, Throwable t);

   public abstract void logThrowable(int severity, Location loc, Object message, Object[] parameters, String textName, Throwable t);

   public abstract void logThrowable(int severity, Location loc, Object message, Args substitutionTokens, String textName, Throwable t);

   public abstract void logThrowable(int severity, Location loc, String messageName, Object message, String textName, Throwable t);

   public abstract void logThrowable(int severity, Location loc, String messageName, Object message, Object[] parameters, String textName, Throwable t);

   public abstract void logThrowable(int severity, Location loc, String messageName, Object message, Args substitutionTokens, String textName, Throwable t);

   /**
    * The twelve shapes are: the message alone; the message with an Object[] or an Args; either of
    * those plus a text name; the message with a text name alone; then the same six with a message
    * name in front.
    */
   public abstract void fatal(Location loc, Object message);
      
   public abstract void fatal(Location loc, Object message, Object[] parameters);

   public abstract void fatal(Location loc, Object message, Args substitutionTokens);

   public abstract void fatal(Location loc, Object message, Object[] parameters, String textName);
      
   public abstract void fatal(Location loc, Object message, Args substitutionTokens, String textName);
      
   /**
    * As with log, passing two String values matches both this form and fatal(loc, messageName,
    * message), so one of them must be cast to Object.
    */
   public abstract void fatal(Location loc, Object message, String textName);
      
   public abstract void fatal(Location loc, String messageName, Object message);
      
   public abstract void fatal(Location loc, String messageName, Object message,
                       Object[] parameters);

   public abstract void fatal(Location loc, String messageName, Object message,
                       Args substitutionTokens);

   public abstract void fatal(Location loc, String messageName, Object message,
      Object[] parameters, String textName);

   public abstract void fatal(Location loc, String messageName, Object message,
      Args substitutionTokens, String textName);

   public abstract void fatal(Location loc, String messageName, Object message,
      String textName);

   /**
    * error repeats the twelve fatal shapes in the same order.
    */
   public abstract void error(Location loc, Object message);
      
   public abstract void error(Location loc, Object message, Object[] parameters);

   public abstract void error(Location loc, Object message, Args substitutionTokens);

   public abstract void error(Location loc, Object message, Object[] parameters, String textName);

   public abstract void error(Location loc, Object message, Args substitutionTokens, String textName);

   public abstract void error(Location loc, Object message, String textName);

   public abstract void error(Location loc, String messageName, Object message);
      
   public abstract void error(Location loc, String messageName, Object message,
                       Object[] parameters);

   public abstract void error(Location loc, String messageName, Object message,
                       Args substitutionTokens);

   public abstract void error(Location loc, String messageName, Object message,
      Object[] parameters, String textName);

   public abstract void error(Location loc, String messageName, Object message,
      Args substitutionTokens, String textName);

   public abstract void error(Location loc, String messageName, Object message,
      String textName);

   /**
    * warning repeats the twelve fatal shapes in the same order.
    */
   public abstract void warning(Location loc, Object message);

   public abstract void warning(Location loc, Object message, Object[] parameters);

   public abstract void warning(Location loc, Object message, Args substitutionTokens);
   
   public abstract void warning(Location loc, Object message, Object[] parameters, String textName);

   public abstract void warning(Location loc, Object message, Args substitutionTokens, String textName);

   public abstract void warning(Location loc, Object message, String textName);

   public abstract void warning (Location loc, String messageName, Object message);

   public abstract void warning(Location loc, String messageName, Object message,
                         Object[] parameters);

   public abstract void warning(Location loc, String messageName, Object message,
                         Args substitutionTokens);

   public abstract void warning(Location loc, String messageName, Object message,
      Object[] parameters, String textName);

   public abstract void warning(Location loc, String messageName, Object message,
      Args substitutionTokens, String textName);

   public abstract void warning(Location loc, String messageName, Object message,
      String textName);

   /**
    * info repeats the twelve fatal shapes. None of the level methods takes a Throwable; that case
    * is covered by logThrowable.
    */
   public abstract void info(Location loc, Object message);

   public abstract void info(Location loc, Object message, Object[] parameters);

   public abstract void info(Location loc, Object message, Args substitutionTokens);

   public abstract void info(Location loc, Object message, Object[] parameters, String textName);

   public abstract void info(Location loc, Object message, Args substitutionTokens, String textName);

   public abstract void info(Location loc, Object message, String textName);

   public abstract void info(Location loc, String messageName, Object message);

   public abstract void info(Location loc, String messageName, Object message,
      Object[] parameters);
      
   public abstract void info(Location loc, String messageName, Object message,
      Args substitutionTokens);
      
   public abstract void info(Location loc, String messageName, Object message,
      Object[] parameters, String textName);

   public abstract void info(Location loc, String messageName, Object message,
      Args substitutionTokens, String textName);

   public abstract void info(Location loc, String messageName, Object message,
      String textName);

   // ---------------------------------------------------------------------------
   
   /**
      Returns the sub category with the given name.
    */
   protected abstract Category getSubCategory(String name);

   // ---------------------------------------------------------------------------
   
   /**
      Sets the root category instance.
    */
   public static void setRootInstance(Category inst)
     {
      // The root is replaced without any check. Passing null clears it, so the next lookup calls
      // ServiceManager.loadLibrary("Logging") again.
      rootCategory = inst;
     }

   //---------------------------------------------------------------------------

   private static Category getRootInstance()
     {
      // The library is loaded only while no root is set, and the field is read again afterwards,
      // so the result is null if loading did not set a root.
      if(rootCategory == null)
        {
         ServiceManager.loadLibrary("Logging");
        }
      return rootCategory;
     }

   // ---------------------------------------------------------------------------
   
   protected static Category rootCategory;

   // ---------------------------------------------------------------------------
 }

// ---------------------------------------------------------------------------
