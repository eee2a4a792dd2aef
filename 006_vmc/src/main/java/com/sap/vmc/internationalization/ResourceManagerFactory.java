package com.sap.vmc.internationalization;

import com.sap.vmc.service.core.ServiceManager;

import java.util.Locale;

/**
 * Process-wide registry for the one resource manager factory. A concrete subclass registers itself
 * through setInstance.
 */
public abstract class  ResourceManagerFactory {
    private static ResourceManagerFactory msInstance; 
    public static ResourceManagerFactory getInstance() {
      // The first call triggers loading of the internationalization library. The field is returned
      // without re-checking, so callers get null if nothing was registered.
      if (msInstance == null) {
        ServiceManager.loadLibrary("Internationalization");
      }
        return msInstance;
      }
  
    /**
     * Same as getInstance().
     */  
    public static ResourceManagerFactory createFactory () {
        // Kept as an alias, so both entry points share the same single instance.
        return getInstance();
    };

  /* ************************************************************************************ *
   * Start of the method definitions                                                      *
   * ************************************************************************************ */

  /*! \fn public abstract ResourceBundleManager getResourceBundleManager (String strResource).
   \brief Returns a ResourceBundleManager.
   \param strResource       Name of the resource for the ResourceBundle.
   \return ResourceBundleManager
   */
  public abstract ResourceBundleManager getResourceBundleManager(String strResource);

  /*! \fn public abstract ResourceBundleManager getResourceBundleManager (String strResource, boolean boSave).
   \brief Returns a ResourceBundleManager.
   \param strResource       Name of the resource for the ResourceBundle.
   \param boSave            Indicator, if the ResourceBundle is modifiable.
   \return ResourceBundleManager
   */
  public abstract ResourceBundleManager getResourceBundleManager(String strResource,
    boolean boSave);

  /*! \fn public abstract TextResourceManager getTextResourceManager ().
   \brief Returns a TextResourceManager.
   \param None
   \return TextResourceManager
   */
  public abstract TextResourceManager getTextResourceManager();

  /*! \fn public abstract TextResourceManager getTextResourceManager (String strResource).
   \brief Returns a TextResourceManager.
   \param String strResource
   \return TextResourceManager
   */
  public abstract TextResourceManager getTextResourceManager(String strResource);

  /*! \fn public abstract OtrTextResourceManager getOtrTextResourceManager (String strResource).
   \brief Returns an OtrTextResourceManager.
   \param String strResource
   \return OtrTextResourceManager
   */
  public abstract OtrTextResourceManager getOtrTextResourceManager(String strResource);

  /*! \fn public abstract MessageResourceManager getMessageResourceManager (String strResource).
   \brief Returns a MessageResourceManager.
   \param strResource       Name of the resource for Message.
   \return MessageResourceManager
   */
  public abstract MessageResourceManager getMessageResourceManager(String strResource);

  /*! \fn public abstract MessageResourceManager getMessageResourceManager (String strResource, boolean boSave).
   \brief Returns a MessageResourceManager.
   \param strResource       Name of the resource for Message Resource.
   \param boSave            Indicator, if the ResourceBundle is modifiable.
   \return MessageResourceManager
   */
  public abstract MessageResourceManager getMessageResourceManager(String strResource,
    boolean boSave);

  /*! \fn public abstract ClearTextFormatter getClearTextFormatter (Locale locale)
    \brief Returns a ClearTextFormatter for a given locale.
   
    \param locale          Locale object.
    */
  public abstract ClearTextFormatter getClearTextFormatter(Locale locale);

  /*! \fn    protected static void setInstance (ResourceManagerFactory instance)
   \brief  Registers the application <i>instance</i> of this class.
   \throw  IllegalStateException if an instance was already set.
   */
  protected static void setInstance(ResourceManagerFactory instance) {
    // Registration is one-shot; a second instance is rejected with IllegalStateException instead
    // of silently replacing the one already in use. There is no synchronization, so concurrent
    // first calls to getInstance and setInstance are not coordinated here.
    if (msInstance != null) {
      throw new IllegalStateException();
    }
    msInstance = instance;
  }
}
