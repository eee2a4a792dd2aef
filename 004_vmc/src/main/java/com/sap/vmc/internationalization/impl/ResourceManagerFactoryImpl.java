package com.sap.vmc.internationalization.impl;

import com.sap.vmc.internationalization.ClearTextFormatter;
import com.sap.vmc.internationalization.MessageResourceManager;
import com.sap.vmc.internationalization.OtrTextResourceManager;
import com.sap.vmc.internationalization.ResourceBundleManager;
import com.sap.vmc.internationalization.ResourceManagerFactory;
import com.sap.vmc.internationalization.TextResourceManager;

import java.util.Locale;

/**
 * Factory impl for localization support in VMC.<br>
 * @see com.sap.vmc.internationalization.ResourceBundleManager
 * @see com.sap.vmc.internationalization.TextResourceManager
 * @see com.sap.vmc.internationalization.MessageResourceManager
 * @see com.sap.vmc.internationalization.ClearTextFormatter
 */
public class ResourceManagerFactoryImpl extends ResourceManagerFactory
{
	
	/**
	 * Registers this implementation as the factory instance once, when the class is initialized,
	 * so loading this class is what makes it the active factory.
	 */
	static
	{
		setInstance(new ResourceManagerFactoryImpl());
	}
	
    /**
     * Constructs a ResourceManagerFactory instance that allows
     * access to all necessary resource bundles existing in the system on the local machine.
     */

    public ResourceManagerFactoryImpl()
    {
        // Holds no state, so every manager returned by the getters below is a new, independent
        // object.
        super();
    }

    /**
     * Represents a manager that can be used to load properties from both
     * local machine Java bundles or remote ABAP bundles
     *
     * @param  name  - name of resource bundle
     * @return ResourceBundleManager for the resource bundle specified
     */
    public ResourceBundleManager getResourceBundleManager(final String name)
            
    {
        // Rejects null here so the failure names the factory parameter instead of surfacing later
        // inside the manager.
        if (name == null)
        {
            throw new NullPointerException("The parameter \"name\" is null");
        }
        // The one-argument form always loads through the current thread's context class loader.
        return new ResourceBundleManagerImpl(name,true);
    }

    /**
     * Represents a manager that can be used to load properties from both
     * local machine Java bundles or remote ABAP bundles
     *
     * @param  name  - name of resource bundle
     * @param useContextClassLoader - if true, current thread's context classloader is used for loading resources,
     *                                otherwise loader of this class class is used
     * @return ResourceBundleManager for the resource bundle specified
     */
    public ResourceBundleManager getResourceBundleManager(final String name, 
                                                 boolean useContextClassLoader)
            
    {
        if (name == null)
        {
            throw new NullPointerException("The parameter \"name\" is null");
        }
        return new ResourceBundleManagerImpl(name, useContextClassLoader);
    }

    /**
     * Represents a manager that can be used to load text from both
     * local machine resource files or remote ABAP database (table DOKTL)
     *
     * @return TextResourceManager for the text resource
     */
    public TextResourceManager getTextResourceManager()
    
    {
        // A text manager without a document class uses the "TX" class, the same value the
        // manager's own default holds.
        return new TextResourceManagerImpl("TX");
    }

    /**
     * Represents a manager that can be used to load text form  remote ABAP database
     * (the specified document class in the table DOKTL)
     *
     * @param docClass specifies document class in the table DOKTL
     * @return TextResourceManager for the text resource
     */
    public TextResourceManager getTextResourceManager(final String docClass)
    
    {
        // Rejects null before the manager upper-cases the value, so the message names this
        // method's parameter.
        if (docClass == null)
        {
            throw new NullPointerException("The parameter \"docClass\" is null");        
        }
        // The manager stores the class in upper case, so "tx" and "TX" select the same document
        // class.
        return new TextResourceManagerImpl(docClass);
    }
    
    /**
     * Represents a extended manager that can be used  to load text from both
     * local machine translation files or remote ABAP database and allows the additionally maintenance
     * of the translation files 
     *
     * @param packageName the package name the translations files for the application are located in
     * on the file system
     * @return OtrTextResourceManager for the text resources
     */
    public OtrTextResourceManager getOtrTextResourceManager(final String packageName)
    
    {
        // Every factory method with a string parameter fails fast on null with a message naming
        // that parameter.
        if (packageName == null)
        {
            throw new NullPointerException("The parameter \"packageName\" is null");
        }
        return new OtrTextResourceManagerImpl(packageName);
    }
    
    /**
     * Represents a manager that can be used to load messages from both
     * local machine Java bundles or remote ABAP bundles.
     *
     * @param  messageClass  - name of message class
     * @return MessageResourceManager for the message class specified
     */
    public MessageResourceManager getMessageResourceManager(final String messageClass)
            
    {
    	if (messageClass == null)
        {
    		throw new NullPointerException("The parameter \"messageClass\" is null");
        }
    	// As with resource bundles, the one-argument form defaults to the context class loader.
    	return new MessageResourceManagerImpl(messageClass, true);
    }
 
    /**
     * Represents a manager that can be used to load messages from both
     * local machine Java bundles or remote ABAP bundles.
     *
     * @param  messageClass  - name of message class
     * @param useContextClassLoader if true, current thread's context classloader is used for loading messages,
     *                                otherwise loader of this class class is used
     * @return MessageResourceManager for the message class specified
     */
    public MessageResourceManager getMessageResourceManager(final String messageClass,
                                                            boolean useContextClassLoader)      
    {    	
        if (messageClass == null)
        {
            throw new NullPointerException("The parameter \"messageClass\" is null");        
        }
        return new MessageResourceManagerImpl(messageClass, useContextClassLoader);
    }
    
    /**
     * Represents a formatter that can be used to generate substituted
     * client texts based on the source text representing
     * text with substitution patterns and the parameters.
     *
     * @param locale - locale for which the text should be
     *		       formatted
     * @return ClearTextFormatter for the specified locale
     */
    @Override
    public ClearTextFormatter getClearTextFormatter(final Locale locale)
    {
        // No null check here, unlike the other getters; what a null locale does is left to the
        // formatter.
        return new ClearTextFormatterImpl(locale);
    }
}
