package com.sap.vmc.internationalization.impl;

import com.sap.vmc.internationalization.MessageResource;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/** The subclass of ResourceBundle that can adapt MessageResource into ResourceBundle.
 *  The ResourceBundle allows access for property values, each of which is a text identified by a number between 000 and 999.
 */

public class MessageBundleWrapper
   extends
      ResourceBundle
{
   private MessageResource resource;
   /**
    * Stays null with the one-argument constructor; keys are then parsed directly as message
    * numbers.
    */
   private Map mapping = null;
   
    /**
     * Construct an instance of the subclass of ResourceBundle for the given MessageResource.
     * @param resource the instance of MessageResource that contains messages.
     */
   MessageBundleWrapper( MessageResource resource )
   {
      if ( resource == null )
      {
         throw new NullPointerException( "resource==null" );
      }
      this.resource = resource;
   }


    /**
     * Construct an instance of the subclass of ResourceBundle for the given MessageResource.
     * This constructor makes the correspondence between message keys and numbers.
     * @param resource the instance of MessageResource that contains messages.
     * @param mapping is the map of keys to numbers.
     */

   MessageBundleWrapper( MessageResource resource, Map mapping )
   {
      if ( resource == null )
      {
         throw new NullPointerException( "resource==null" );
      }
      if (mapping == null ) {
        throw new NullPointerException( "mapping==null" );
      }
      this.resource = resource;
      this.mapping  = mapping;
   }

   /**
    * Return a java.util.Enumeration (instance of the subclass of it) containing all the keys in this ResourceBundle.
    * If the message keys and numbers were not mapped, this method returns null.
    * @return java.util.Enumeration the enumeration of all keys in this ResourceBundle.
    */
   public Enumeration getKeys()
   {
    // Without a mapping this returns null, not an empty enumeration, so callers that enumerate
    // keys must check for null.
    if ( mapping != null ) 
      {
        return new Enumeration()
        {
              Iterator it = mapping.keySet().iterator();
              public boolean hasMoreElements()
              {
                 return it.hasNext();
              }

              public Object nextElement()
              {
                return it.next();
              }
        };
      } 
    else
      return null;
    }

   /**
    * Return the object (type of java.lang.String) for the given key, or null.
    * If the key is not mapped to a message number, the key string itself is parsed as the message number.
    * @return java.lang.Object the object for the given key.
    * @see java.util.ResourceBundle#handleGetObject(java.lang.String)
    */
   protected Object handleGetObject( String key )
   {
    String     szMsg;
    Object     uMsg;
    int        iNum;

    if ( mapping != null )
      uMsg = mapping.get(key);
    else
      uMsg = null;
    // A key with no mapping is read as a number, such as "042" giving 42; a non-numeric key throws
    // NumberFormatException.
    if (uMsg == null)
      iNum = Integer.parseInt( key );
    else
      iNum = Integer.parseInt((String) uMsg);
    // No int can be both above 999 and below 0, so this never throws; range checking is left to
    // resource.getMessage.
    if ( iNum > 999 && iNum < 0 ) {
      throw new IllegalArgumentException( "Invalid message number. The number must be greater than 0 and less than 1000." );
    }
    szMsg = resource.getMessage( iNum );
    if ( szMsg == null )
    {
      return null;
    }
    // The raw message is prepared for bundle formatting, not returned unchanged.
    return  TextParser.parseBundleTextAndPrepareParameters( szMsg );
  }
   /**
    * {@inheritDoc}
    * @return java.util.Locale the locale for this bundle.
    * @see java.util.ResourceBundle#getLocale()
    */
   public Locale getLocale()
   {
    return resource.getLocale();
   }

}
