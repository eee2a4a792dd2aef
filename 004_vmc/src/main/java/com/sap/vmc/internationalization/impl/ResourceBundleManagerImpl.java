package com.sap.vmc.internationalization.impl;

import com.sap.vmc.classload.impl.RelevantClassLoaderAccessor;
import com.sap.vmc.internationalization.ResourceBundleManager;
import com.sap.vmc.internationalization.ResourceException;
import com.sap.vmc.internationalization.TextResource;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The ResourceBundleManagerImpl class creates TextResource instances backed by a ResourceBundle.
 */
public class ResourceBundleManagerImpl implements ResourceBundleManager
{

	private final String resourceBundleName;
	private final boolean useContextClassLoader;
	
	/**
	 * Name and class loader choice are fixed for the life of this manager; the name is not checked
	 * for null.
	 */
	public ResourceBundleManagerImpl( String name, boolean useContextClassLoader )
	{
		this.resourceBundleName = name;
		this.useContextClassLoader = useContextClassLoader;
	}
	
/** Retrieve a texts for message resources from a ResourceBundle.
 *  The ResourceBundle that is used returns Null, if it can't find a text for a given key and locale.
 *  @param locale for which TextResource should be created.
 *  @return the TextResource cantaining messages from a ResourceBundle.
 */
    public TextResource getTextResource( Locale locale ) throws ResourceException{

	  // Defaults to returning null for missing texts.
	  return getTextResource(locale, true);
    }


/** Retrieve a texts for message resources from a ResourceBundle.
 *  The ResourceBundle that is used returns either NULL or put into the text
 *  in the form like ??? &lt;key&gt; ???, if it can't find a text for a given key and locale.
 *  @param locale for which TextResource should be created.
 *  @param returnNull whether NULL is returned for a missing text.
 *  @return the TextResource cantaining messages from a ResourceBundle.
 */
    public TextResource getTextResource(Locale locale, boolean returnNull)  throws ResourceException {
	
      TextResource  retValue=null;
	  	try
	    {
			  // The bundle is looked up on each call through the chosen class loader;
			  // ResourceBundle may serve a cached instance.
			  retValue =  new TextBundleResourceImpl( ResourceBundle.getBundle( resourceBundleName, locale, RelevantClassLoaderAccessor.get(useContextClassLoader) ), returnNull, locale );

	    }
	    catch ( MissingResourceException ex )
	    {
			  // A missing bundle is rethrown as ResourceException with the original exception as
			  // its cause.
			  throw new ResourceException( "Resource not found", ex );
      }
		return retValue;
	 }
}
