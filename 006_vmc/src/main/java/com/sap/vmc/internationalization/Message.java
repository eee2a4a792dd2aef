package com.sap.vmc.internationalization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Identifies a text by message class and number, with optional positional and named arguments.
 * Subclasses only change getType. After construction, args and strArgs are never null; a missing
 * argument set is replaced by an empty array or map.
 */
public class  Message {

  /*! \fn   static final public int DEFAULT_MESSAGE = 0.
   \brief  Type for the default message.
   */
  final static public int DEFAULT_MESSAGE = 0;

  /*! \fn   static final public int ERROR_MESSAGE = 1.
   \brief  Type for the error messages.
   */
  final static public int ERROR_MESSAGE = 1;

  /*! \fn   static final public int ABORT_MESSAGE = 2.
   \brief  Type for the abort messages.
   */
  final static public int ABORT_MESSAGE = 2;

  /*! \fn   static final public int EXCEPTION_MESSAGE = 3.
   \brief  Type for the exception messages.
   */
  final static public int EXCEPTION_MESSAGE = 3;

  /*! \fn   static final public int WARNING_MESSAGE = 4.
   \brief  Type for the warning messages.
   */
  final static public int WARNING_MESSAGE = 4;

  /*! \fn   static final public int INFO_MESSAGE = 5.
   \brief  Type for the info message.
   */
  final static public int INFO_MESSAGE = 5;

  /*! \fn   static final public int SUCCESS_MESSAGE = 6.
   \brief  Type for the success messages.
   */
  final static public int SUCCESS_MESSAGE = 6;
  
  /*! \fn   static private final String DEFAULT_MESSAGE_TEXT = "".
   \brief  Default text of any message object.
   */
  final static private String DEFAULT_MESSAGE_TEXT = "";

  /**
   * Variable for the default message text.
   * 
   * @param String
   *          defaultMsg
   */
  private String defaultMsg = DEFAULT_MESSAGE_TEXT;

  /**
   * Variable for the message class.
   * 
   * @param String
   *          msgClass
   */
  private String msgClass;

  /**
   * Variable for the message number.
   * 
   * @param int msgNr
   */
  private int msgNr;

  /**
   * Variable for the numbered arguments.
   * 
   * @param Object[]
   *          args
   */
  private Object[] args = null;

  /**
   * Variable for the named arguments.
   * 
   * @param Map
   *          strArgs
   */
  private Map strArgs = null;

  /**
   * Variable for indicating whether parameter set is used. If no parameters are
   * used, the localized text is fetched without arguments.
   * 
   * @param boolean
   *          no_parameters
   */
  private boolean no_parameters = false;

  /**
   * Constructor
   * 
   * @param defaultMsg
   *          The default message if no other message can be found.
   * 
   * @param msgClass
   *          The message class of this message.
   * 
   * @param msgNr
   *          The message number of this message.
   */
  public Message(String defaultMsg, String msgClass, int msgNr) {
    super();
    // msgClass is the only mandatory parameter; it selects the resource manager at lookup time.
    if (msgClass == null) {
      throw new NullPointerException("The parameter \"msgClass\" is null");
    }
    if (msgNr > 999 && msgNr < 0) {
      throw new IllegalArgumentException(
        "Invalid message number. The number must be greater than 0 and less than 1000.");
    }
    // A null default text keeps the empty-string default, so the fallback getters never return
    // null because of it.
    if (defaultMsg != null) {
      this.defaultMsg = defaultMsg;
    }
    // This overload never has arguments, so lookups always use the argument-free getMessage
    // variants.
    this.no_parameters = true;
    this.msgClass = msgClass;
    this.msgNr = msgNr;
    this.args = new Object[0];
    this.strArgs = new HashMap();
  }

  /**
   * Constructor
   * 
   * @param defaultMsg
   *          The default message if no other message can be found.
   * 
   * @param msgClass
   *          The message class of this message.
   * 
   * @param msgNr
   *          The message number of this message.
   * 
   * @param args
   *          Arguments of the message.
   */
  public Message(String defaultMsg, String msgClass, int msgNr, Object[] args) {
    super();
    if (msgClass == null) {
      throw new NullPointerException("The parameter \"msgClass\" is null");
    }
    if (msgNr > 999 && msgNr < 0) {
      throw new IllegalArgumentException(
        "Invalid message number. The number must be greater than 0 and less than 1000.");
    }
    if (defaultMsg != null) {
      this.defaultMsg = defaultMsg;
    }
    this.msgClass = msgClass;
    this.msgNr = msgNr;
    // Only null means "no parameters". An empty array still takes the formatting path with
    // arguments.
    if (args == null) {
      this.no_parameters = true;
      this.args = new Object[0];
    } else {
      // The caller's array is stored by reference. Later changes to it show up in formatted text
      // and in getNumberedArguments.
      this.args = args;
    }
    this.strArgs = new HashMap();
  }

  /**
   * Constructor
   * 
   * @param defaultMsg
   *          The default message if no other message can be found.
   * 
   * @param msgClass
   *          The message class of this message.
   * 
   * @param msgNr
   *          The message number of this message.
   * @param strArgs
   *          A key-value-map containing all named arguments of this message.
   */
  public Message(String defaultMsg, String msgClass, int msgNr, Map strArgs) {
    super();
    if (msgClass == null) {
      throw new NullPointerException("The parameter \"msgClass\" is null");
    }
    if (msgNr > 999 && msgNr < 0) {
      throw new IllegalArgumentException(
        "Invalid message number. The number must be greater than 0 and less than 1000.");
    }
    if (defaultMsg != null) {
      this.defaultMsg = defaultMsg;
    }
    this.msgClass = msgClass;
    this.msgNr = msgNr;
    // Only null means "no parameters". An empty map still takes the formatting path with
    // arguments.
    if (strArgs == null) {
      this.no_parameters = true;
      this.strArgs = new HashMap();
    } else {
      // The caller's map is stored by reference, not copied.
      this.strArgs = strArgs;
    }
    this.args = new Object[0];
  }

  /**
   * Constructor
   * 
   * @param defaultMsg
   *          The default message if no other message can be found.
   * 
   * @param msgClass
   *          The message class of this message.
   * 
   * @param msgNr
   *          The message number of this message.
   * @param args
   *          The arguments for the message.
   * 
   * @param strArgs
   *          A key-value-map containing all named arguments of this message.
   */
  public Message(String defaultMsg, String msgClass, int msgNr, Object[] args,
                 Map strArgs) {
    super();
    if (msgClass == null) {
      throw new NullPointerException("The parameter \"msgClass\" is null");
    }
    if (msgNr > 999 && msgNr < 0) {
      throw new IllegalArgumentException(
        "Invalid message number. The number must be greater than 0 and less than 999.");
    }
    if (defaultMsg != null) {
      this.defaultMsg = defaultMsg;
    }
    this.msgClass = msgClass;
    this.msgNr = msgNr;
    // Parameter mode is dropped only when both sets are null. If only one set is null, it becomes
    // empty and formatting still receives both sets.
    if (args == null && strArgs == null) {
      this.no_parameters = true;
      this.args = new Object[0];
      this.strArgs = new HashMap();
    } else {
      if (args == null) {
        this.strArgs = strArgs;
        this.args = new Object[0];
      } else {
        if (strArgs == null) {
          this.strArgs = new HashMap();
          this.args = args;
        } else {
          this.strArgs = strArgs;
          this.args = args;
        }
      }
    }
  }

  /**
   * Convenience Constructor. Creates a message with empty default message.
   * 
   * @param msgClass
   *          The message class of this message.
   * 
   * @param msgNr
   *          The message number of this message.
   */
  public Message(String msgClass, int msgNr) {

    // The cast picks the String-first three-argument overload, leaving the default text empty.
    this((String) null, msgClass, msgNr);
  }

  /**
   * Convenience Constructor. Creates a message with empty default message.
   * 
   * @param msgClass
   *          The message class of this message.
   * 
   * @param msgNr
   *          The message number of this message.
   * @param args
   *          The arguments of this message.
   */
  public Message(String msgClass, int msgNr, Object[] args) {

    // The cast resolves the overload to the default-text variant; a null default text leaves it
    // empty.
    this((String) null, msgClass, msgNr, args);
  }

  /**
   * Convenience Constructor. Creates a message with empty default message.
   * 
   * @param msgClass
   *          The message class of this message.
   * 
   * @param msgNr
   *          The message number of this message.
   * @param strArgs
   *          A key-value-map containing all named arguments of this message.
   */
  public Message(String msgClass, int msgNr, Map strArgs) {

    this((String) null, msgClass, msgNr, strArgs);
  }

  /**
   * Convenience Constructor. Creates a message with empty default message.
   * 
   * @param msgClass
   *          The message class of this message.
   * 
   * @param msgNr
   *          The message number of this message.
   * @param args
   *          The arguments for the message.
   * 
   * @param strArgs
   *          A key-value-map containing all named arguments of this message.
   */
  public Message(String msgClass, int msgNr, Object[] args, Map strArgs) {

    this((String) null, msgClass, msgNr, args, strArgs);
  }

  /******************************/
  /* Public message methods */
  /******************************/

  /**
   * Get the default message
   * 
   * @return The default message text.
   */
  final public String getDefaultMessage() {
    return this.defaultMsg;
  }

  /**
   * Return the message class of this object.
   * 
   * @return The message class.
   */
  public final String getMessageClass() {
    return this.msgClass;
  }

  /**
   * Return the message number of this object.
   * 
   * @return The message number.
   */
  final public int getMessageNr() {
    return this.msgNr;
  }

  /**
   * Return the array which contains all arguments of this message
   * 
   * @return The arguments.
   */
  final public Object[] getNumberedArguments() {
    // Returns the internal array itself; changes made by callers affect this message.
    return this.args;
  }

  /**
   * Return the map which contains all named arguments of this message
   * 
   * @return The named arguments.
   */
  final public Map getNamedArguments() {
    // Returns the internal map itself; changes made by callers affect this message.
    return this.strArgs;
  }

  /**
   * Return the localized short message.
   * 
   * @param locale
   *          The locale to localize the message
   * 
   * @return The localized message.
   * @throws com.sap.vmc.internationalization.ResourceException
   */
  final public String getLocalizedMessage(Locale locale) throws ResourceException {

    // This variant has no fallback. A ResourceException propagates, and a null lookup result is
    // returned as null rather than replaced by the default text.
    ResourceManagerFactory factory = ResourceManagerFactory.getInstance();

    // get resource manager for given message class
    MessageResourceManager manager = factory
      .getMessageResourceManager(this.msgClass);

    // get message resource for the locale and format message
    MessageResource resource = manager.getMessageResource(locale);

    // Without parameters the argument-free lookup is used, so placeholders in the resource text
    // are left unformatted.
    if (this.no_parameters) {
      return resource.getMessage(this.msgNr);
    } else {
      return resource.getMessage(this.msgNr, this.strArgs, this.args);
    }
  }

  /**
   * Return the localized short message.
   * 
   * @return The localized message as String
   */
  final public String getLocalizedMessage() {
    // This variant uses the resource manager's own locale and never throws ResourceException. It
    // falls back to the default text on failure or a null result.
    String msg;

    try {
      ResourceManagerFactory factory = ResourceManagerFactory.getInstance();

      // get resource manager for given message class
      MessageResourceManager manager = factory
        .getMessageResourceManager(this.msgClass);

      // get message resource and format message
      MessageResource resource = manager.getMessageResource();
      if (this.no_parameters) {
        msg = resource.getMessage(this.msgNr);
      } else {
        msg = resource.getMessage(this.msgNr, this.strArgs, this.args);
      }

      // A missing text yields the default message, which may be the empty string.
      if (msg == null) {
        msg = this.defaultMsg;
      }
    } catch (ResourceException exp) {
      msg = this.defaultMsg;
    }

    return msg;
  }

  /**
   * Return the localized long message
   * 
   * @param locale
   *          The locale in which language to localize the message.
   */
  final public String getLocalizedLongMessage(Locale locale) {
    // This variant never throws ResourceException; it falls back to the default text. Note the
    // reversed pairing: here the Locale variant falls back, while for the short text it is the
    // no-argument variant.
    String msg;

    try {
      ResourceManagerFactory factory = ResourceManagerFactory.getInstance();

      // get resource manager for given message class
      MessageResourceManager manager = factory
        .getMessageResourceManager(this.msgClass);

      // get message resource for the locale and format message
      MessageResource resource = manager.getMessageResource(locale);
      if (this.no_parameters) {
        msg = resource.getMessageLongText(this.msgNr);
      } else {
        msg = resource.getMessageLongText(this.msgNr, this.strArgs, this.args);
      }
      if (msg == null) {
        msg = this.defaultMsg;
      }
    } catch (ResourceException exp) {
      msg = this.defaultMsg;
    }

    return msg;

  }

  /**
   * Return the localized long message.
   */
  final public String getLocalizedLongMessage() throws ResourceException {

    // This variant has no fallback: ResourceException propagates and a null long text is returned
    // as is.
    ResourceManagerFactory factory = ResourceManagerFactory.getInstance();

    // get resource manager for given message class
    MessageResourceManager manager = factory
      .getMessageResourceManager(this.msgClass);

    // get message resource and format message
    MessageResource resource = manager.getMessageResource();
    String msg;
    if (this.no_parameters) {
      msg = resource.getMessageLongText(this.msgNr);
    } else {
      msg = resource.getMessageLongText(this.msgNr, this.strArgs, this.args);
    }
    return msg;

  }

  /**
   * Return the type of the message.
   * 
   * @return <code>int</code> The Message Type
   */
  public int getType() {
    // Subclasses override this to report their own type constant. Values 0 to 6 are defined above.
    return DEFAULT_MESSAGE;
  }
}
