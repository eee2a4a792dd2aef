package com.sap.vmc.internationalization.impl;

import com.sap.vmc.internationalization.ExtendedTextResource;
import com.sap.vmc.internationalization.ResourceException;
import com.sap.vmc.internationalization.TextResource;
import com.sap.vmc.internationalization.TextResourceManager;
import com.sap.vmc.internationalization.download.impl.LocalExtendedTextResource;
import com.sap.vmc.internationalization.download.impl.LocalTextResource;
import com.sap.vmc.logging.Location;

import java.util.Locale;

/**
 * Class implements handling resources in the context of
 * JTS J2EE Internationalization. 
 */
public class TextResourceManagerImpl implements TextResourceManager
{
    // represents the document class for the document 
    private String documentClass = "TX";
    
    /**
     * One logger shared by all instances.
     */
    private static Location loc = Location.getLocation(TextResourceManagerImpl.class);
    
    /**
     * Standard constructor for instatiation of object with 
     * specified document class.
     * 
     * @param documentClass String; document class
     */
    TextResourceManagerImpl(String documentClass)
    {
        if (documentClass == null)
        {
            throw new NullPointerException("The parameter \"documentClass\" is null.");
        }
        else
        {
            // Stored upper-cased, so both the remote and local resources always receive the class
            // in upper case.
            this.documentClass = documentClass.toUpperCase();        
        }
    }

    
    /**
     * Standard constructor; sets the document class to default value.
     */
    
    TextResourceManagerImpl()
    {
    }
    
    /**
     * Factory method for obtaining resource instance with default locale.<br>
     * If the flag <code>returnNull</code> is set to <code>true</code>,
     * then it is guaranteed that <code>null</code> is returned,
     * if text with a key specified in getText() method does not exist.
     *
     * @return text resource
     */ 
    public TextResource getTextResource()
        throws ResourceException
    {
        // The no-argument forms default returnNull to true, so missing texts come back as null.
        return getTextResource(true);
    }

    /**
     * Factory method for obtaining resource instance with default locale.
     * If the flag <code>returnNull</code> is set to <code>true</code>,
     * then it is guaranteed that <code>null</code> is returned,
     * if text with a key specified in getText() method does not exist.<br>
     * The default value of <code>returnNull</code> is true.
     *
     * @param returnNull true, if getText() should return null in case text with 
     *                   specified key does not exist
     * @return text resource according to the parameter returnNull: if returnNull = true
     *         then null is returned if text key not exists or in case of error,
     *         otherwise default text in the format of "???key???" is set.
     */ 
    public TextResource getTextResource(boolean returnNull)
        throws ResourceException
    {
    	// A new connection attempt is made on every call; the choice between remote and local
    	// source is not cached.
    	AbapConnector connector = AbapConnector.connect();
         if (connector != null)
         {
             // The remote-path trace is guarded by bePath(), but the local-fallback trace below is
             // not, so its message string is always built.
             if (loc.bePath())
             {
                 loc.pathT("The database of ABAP system is used for localization of DOKTL texts in '"+documentClass+"' document class.");
             }
             // A non-null connector means texts are read from the ABAP DOKTL table for this
             // document class.
             return new RemoteTextResource(connector, returnNull, documentClass);
         }
         else
         {
             loc.pathT("There is no connection to the ABAP system, all necessary resources " +
                                "used by JTS Internationalization will be loaded from resource files " +
                                "on the local machine.");
             // Without a connection, texts come from local resource files for the same document
             // class.
             return new LocalTextResource(returnNull, documentClass);
         }
    }

    /**
     * Factory method for obtaining resource instance for a specified locale.<br>
     * If the flag <code>returnNull</code> is set to <code>true</code>,
     * then it is guaranteed that <code>null</code> is returned,
     * if text with a key specified in getText() method does not exist.
     *
     * @param locale the locale for which the resource should be loaded
     * @return text resource according to the locale
     */ 
    public TextResource getTextResource(Locale locale)
        throws ResourceException
    {
        return getTextResource(locale, true);
    }

    /**
     * Factory method for obtaining resource instance for a specified locale.
     * If the flag <code>returnNull</code> is set to <code>true</code>,
     * then it is guaranteed that <code>null</code> is returned,
     * if text with a key specified in getText() method does not exist.<br>
     * The default value of <code>returnNull</code> is true.
     *
     * @param returnNull true, if getText() should return null in case text with 
     *                   specified key does not exist
     * @param locale the locale for which the resource should be loaded
     * @return text resource according to the locale and flag returnNull: if returnNull = true
     *         then null is returned if text not exists or in case of error,
     *         otherwise default key in the format of "???key???" is set.
     */ 
    public TextResource getTextResource(Locale locale, boolean returnNull)
        throws ResourceException
    {
         // The same remote-or-local choice as the default-locale form, with the locale passed
         // through to either resource.
         AbapConnector connector = AbapConnector.connect();
         if (connector != null)
         {
             if (loc.bePath())
             {
                 loc.pathT("The database of ABAP system is used for localization of DOKTL texts " +
                                           "in '"+documentClass+"' document class.");
             }
             return new RemoteTextResource(connector, returnNull, documentClass, locale);
         }
         else
         {
             loc.pathT("There is no connection to the ABAP system, all necessary resources " +
                                       "used by JTS Internationalization will be loaded from resource files " +
                                       "on the local machine.");
             return new LocalTextResource(returnNull, documentClass, locale);
         }
    }

    /**
     * Factory method for obtaining resource instance with default locale.<br>
     * If the flag <code>returnNull</code> is set to <code>true</code>,
     * then it is guaranteed that <code>null</code> is returned,
     * if text with a key specified in getText() method does not exist.
     *
     * @return text resource
     */ 
    public ExtendedTextResource getExtendedTextResource()
        throws ResourceException
    {
        return getExtendedTextResource(true);
    }

    /**
     * Factory method for obtaining resource instance with default locale.
     * If the flag <code>returnNull</code> is set to <code>true</code>,
     * then it is guaranteed that <code>null</code> is returned,
     * if text with a key specified in getText() method does not exist.<br>
     * The default value of <code>returnNull</code> is true.
     *
     * @param returnNull true, if getText() should return null in case text with 
     *                   specified key does not exist
     * @return text resource according to the parameter returnNull: if returnNull = true
     *         then null is returned if text key not exists or in case of error,
     *         otherwise default text in the format of "???key???" is set.
     */ 
    public ExtendedTextResource getExtendedTextResource(boolean returnNull)
        throws ResourceException
    {
         // Extended resources follow the same remote-or-local selection as plain text resources.
         AbapConnector connector = AbapConnector.connect();
         if (connector != null)
         {
             if (loc.bePath())
             {
                 loc.pathT("The database of ABAP system is used for localization of DOKTL texts in '"+documentClass+"' document class.");
             }
             return new RemoteExtendedTextResource(connector, returnNull, documentClass);
         }
         else
         {
             loc.pathT("There is no connection to the ABAP system, all necessary resources " +
                                "used by JTS Internationalization will be loaded from resource files " +
                                "on the local machine.");
             return new LocalExtendedTextResource(returnNull, documentClass);
         }
    }

    /**
     * Factory method for obtaining resource instance for a specified locale.<br>
     * If the flag <code>returnNull</code> is set to <code>true</code>,
     * then it is guaranteed that <code>null</code> is returned,
     * if text with a key specified in getText() method does not exist.
     *
     * @param locale the locale for which the resource should be loaded
     * @return text resource according to the locale
     */ 
    public ExtendedTextResource getExtendedTextResource(Locale locale)
        throws ResourceException
    {
        return getExtendedTextResource(locale, true);
    }

    /**
     * Factory method for obtaining resource instance for a specified locale.
     * If the flag <code>returnNull</code> is set to <code>true</code>,
     * then it is guaranteed that <code>null</code> is returned,
     * if text with a key specified in getText() method does not exist.<br>
     * The default value of <code>returnNull</code> is true.
     *
     * @param returnNull true, if getText() should return null in case text with 
     *                   specified key does not exist
     * @param locale the locale for which the resource should be loaded
     * @return text resource according to the locale and flag returnNull: if returnNull = true
     *         then null is returned if text not exists or in case of error,
     *         otherwise default key in the format of "???key???" is set.
     */ 
    public ExtendedTextResource getExtendedTextResource(Locale locale, boolean returnNull)
        throws ResourceException
    {
         // The same selection again, for extended resources with an explicit locale.
         AbapConnector connector = AbapConnector.connect();
         if (connector != null)
         {
             if (loc.bePath())
             {
                 loc.pathT("The database of ABAP system is used for localization of DOKTL texts in '"+documentClass+"' document class.");
             }
             return new RemoteExtendedTextResource(connector, returnNull, documentClass, locale);
         }
         else
         {
             loc.pathT("There is no connection to the ABAP system, all necessary resources " +
                                "used by JTS Internationalization will be loaded from resource files " +
                                "on the local machine.");
             return new LocalExtendedTextResource(returnNull, documentClass, locale);
         }
    }
}
