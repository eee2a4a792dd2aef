package com.sap.vmc.internationalization.core;

import java.io.Serializable;

// ---------------------------------------------------------------------------

/**
   A resource ID and the default text for a default locale. <br><br>

   The number of an ID is from 000 to 999, and there is no difference between "1" and "001".
 */
public class Text implements Serializable
  {
   // -------------------------------------------------------------------------
   
   /**
      The resource ID that is specified by a class name and a sequential number.
    */
   public final ID id;

   /**
      The text for a default locale.
    */
   public final String defaultValue;

   // -------------------------------------------------------------------------

   /**
      The main constructor.

      @param id          The resource ID
      @param defaultValue  The text for the default locale
    */
   public Text(ID id, String defaultValue)
     {
      // Both parts are required, so a Text always has an ID and a default value, even if the value
      // is empty.
      if (id == null) throw new NullPointerException("id");
      if (defaultValue == null) throw new NullPointerException("defaultValue");

      this.id = id;
      this.defaultValue = defaultValue;
     }

   /**
      Creates a text whose ID is built from a class name and a number.
    */
   public Text(String className, ID.Number number, String defaultValue)
     {
      // The ID constructor checks className and number first, so a null className fails before
      // defaultValue is looked at.
      this(new ID(className, number), defaultValue);
     }

   /**
      Creates a text whose ID is built from a class name and a number.
    */
   public Text(String className, int number, String defaultValue)
     {
      this(new ID(className, number), defaultValue);
     }

   /**
      Creates a text whose ID is built from a class name and a number.
    */
   public Text(String className, String number, String defaultValue)
     {
      // The number is parsed as decimal, so "1" and "001" give the same ID; text that is not a
      // number throws NumberFormatException.
      this(new ID(className, number), defaultValue);
     }

   /**
      Debugging output.
    */
   @Override public String toString()
     {
      return id + "=" + defaultValue;
     }

   // -------------------------------------------------------------------------
   
   /**
      The type to identify a resource by a class name and a number.
    */
   public static class ID implements Serializable, Comparable
     {
      // ----------------------------------------------------------------------
   
      /**
         The class name of this text source. Together with the number it
         identifies the resource.
       */
      public final String className;
   
      /**
         The number within the className of this text source.
       */
      public final Number number;
   
      // ----------------------------------------------------------------------
   
      /**
         The constructor.
       */
      public ID(String className, Number number)
        {
         if (className == null) throw new NullPointerException("className");
         if (number == null) throw new NullPointerException("number");

         this.className = className;
         this.number = number;
        }
   
      /**
         The constructor.
       */
      public ID(String className, int number)
        {
         this(className, new Number(number));
        }
   
      /**
         The constructor.
       */
      public ID(String className, String number)
        {
         this(className, new Number(number));
        }
   
      /**
         For those who want to cache the text.
       */
      @Override public int hashCode()
        {
         // Equal IDs have equal class names and numbers, so they always get equal hashes. The
         // factor 1000 spreads class names apart, since number hashes lie in 0..999. The product
         // may overflow, but it still stays consistent with equals.
         return className.hashCode() * 1000 + number.hashCode();
        }
   
      /**
         For those who want to cache the text.
       */
      @Override public boolean equals(Object obj)
        {
         if (obj instanceof ID)
           {
            ID id = (ID) obj;
            // The cheap int comparison runs first, so mismatched numbers are rejected without
            // comparing strings.
            return (number.equals(id.number) && className.equals(id.className));
           }
         else
            return false;
        }
   
      /**
         Debugging output.
       */
      @Override public String toString()
        {
         // The number prints zero-padded, so ID("A", 1) shows as "A[001]".
         return className + "[" + number + "]";
        }
   
      /**
         @see java.lang.Comparable
       */
      public int compareTo(Object obj)
        {
         // Any object that is not an ID throws ClassCastException, and null throws
         // NullPointerException.
         ID id = (ID) obj;
         // IDs sort by class name first and by number within a class, which matches the field
         // order used by equals.
         int r = className.compareTo(id.className);

         if (r != 0)
            return r;
         else
            return number.compareTo(id.number);
        }

      // ----------------------------------------------------------------------

      /**
         The message number.
       */
      public static class Number implements Serializable, Comparable
        {
         /**
            The message number value. This value must be from 0 to 999.
          */
         public final int value;

         // ----------------------------------------------------------------------

         /**
            The constructor for a 3-digit number.

            @exception IllegalArgumentException The message value is not from 0 to 999
          */
         public Number(int value)
           {
            // The range 0..999 keeps every value at three digits, which toString and the ID hash
            // both rely on.
            if (value < 0 || value >= 1000)
                throw new IllegalArgumentException("value");

            this.value = value;
           }

         /**
            The constructor for a number given as a decimal string.

            @exception NumberFormatException The message value is not a number
            @exception IllegalArgumentException The message value is not from 0 to 999
          */
         public Number(String value)
           {
            // A sign, a leading "+" or leading zeros are accepted by parseInt, so "-0" and "007"
            // both give valid numbers.
            this(Integer.parseInt(value));
           }

         /**
            For those who want to cache the text.
          */
         @Override public int hashCode()
           {
            return value;
           }

         /**
            For those who want to cache the text.
          */
         @Override public boolean equals(Object obj)
           {
            if (obj instanceof Number)
              {
               Number number = (Number) obj;
               return (value == number.value);
              }
            else
               return false;
           }

         /**
            Debugging output.
          */
         @Override public String toString()
           {
            // The value is padded to three digits, so 7 gives "007", 42 gives "042" and 123 stays
            // "123".
            if (value < 10)
               return "00" + value;
            else if (value < 100)
               return "0" + value;
            else
               return Integer.toString(value);
           }

         /**
            @see java.lang.Comparable
          */
         public int compareTo(Object obj)
           {
            Number number = (Number) obj;
            // Subtraction cannot overflow here because both values lie in 0..999.
            return value - number.value;
           }
        }
     }

   // -------------------------------------------------------------------------
  }

// ---------------------------------------------------------------------------
