package com.sap.vmc.cache.impl.util;

/**
 * Formatting helpers that print arrays in braces with comma separators.
 */
public class Utility {

   /**
    * Returns a String with the content of one int array in the format:<br>
    * { 11, 12, 13, 14 }
    * @param intArray an int array that should be converted to a String
    * @return String holding the content of the passed int array
    * @throws NullPointerException parameter "intArray" must not be null
    */
   public static String toString(int[] intArray) {
      if ( intArray == null )
         throw new NullPointerException("The parameter \"intArray\" is null");
      // An empty array prints as "{ }" and is handled apart, since the loop below always appends
      // the last element.
      if ( intArray.length == 0 )
         return "{ }";

      StringBuffer retValue = new StringBuffer("{ ");
      // All but the last element get a trailing ", "; the last is closed with " }", so {11, 12}
      // gives "{ 11, 12 }".
      for ( int i = 0; i < intArray.length - 1; ++ i )
         retValue.append( intArray[i] + ", " );
      retValue.append( intArray[intArray.length - 1] + " }" );
      return retValue.toString();
   }

   /**
    * Returns a String with the content of one long array in the format:<br>
    * { 11, 12, 13, 14 }
    * @param longArray a long array that should be converted to a String
    * @return String holding the content of the passed long array
    * @throws NullPointerException parameter "longArray" must not be null
    */
   public static String toString(long[] longArray) {
      if ( longArray == null )
         throw new NullPointerException("The parameter \"longArray\" is null");
      // An empty array prints as "{ }", as in the int version.
      if ( longArray.length == 0 )
         return "{ }";

      StringBuffer retValue = new StringBuffer("{ ");
      for ( int i = 0; i < longArray.length - 1; ++ i )
         retValue.append( longArray[i] + ", " );
      retValue.append( longArray[longArray.length - 1] + " }" );
      return retValue.toString();
   }

}
