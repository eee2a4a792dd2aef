package com.sap.vmc.core.monitor.rfc;

import com.sap.conn.jco.JCoTable;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;

/**
 * This class controns the usage of logging categories and locations used by the
 * administration servicese.
 */
public class LogManager {

  /**
   * the message class to be used
   */
  public static final String MSG_CLASS = "VMC_ADMIN";

  /**
   * Message for a missing JCo repository
   */
  public static final String MISSING_JCO_REPOSITORY = "JCo Repository is not available "
      + "in SharedClosureTableProvider.";

  /**
   * Message for an interrupted garbage collection
   */
  public static final String GARBAGE_COLLECTION_INTERRUPTED =
      "Forced Shared Garbage collection run was interrupted";

  /**
   * Message for a garbage collection started
   */
  public static final String GARBAGE_COLLECTION_STARTED =
    "Started Shared Garbage Collection...";

  /**
   * Message for a garbage collection success
   */
  public static final String GARBAGE_COLLECTION_COMPLETED =
    "Forced Shared Garbage collection completed";

  /**
   * Message for a failed test data generation
   */
  public static final String TEST_DATA_CREATION_FAILED =
    "Test data creation failed.";

  /**
   * Message for a failed Build Option reception
   */
  public static final String VMC_BUILD_OPTIONS_READ_FAILED =
    "The VMC Build Options could not be read.";

  /**
   * The info messageing indicator.
   * <p>
   * Should be used in a message table when an information message shall be
   * returned.
   * </p>
   */
  public static final String MSG_TYPE_INFO = "I";

  /**
   * The warning messageing indicator.
   * <p>
   * Should be used in a message table when an warning message shall be
   * returned.
   * </p>
   */
  public static final String MSG_TYPE_WARNING = "W";

  /**
   * The error messageing indicator.
   * <p>
   * Should be used in a message table when an error message shall be
   * returned.
   * </p>
   */
  public static final String MSG_TYPE_ERROR = "E";

  /**
   * The abend messageing indicator.
   * <p>
   * Should be used in a message table when an abend message shall be
   * returned.
   * </p>
   */
  public static final String MSG_TYPE_ABEND = "A";

  /**
   * The base location of all adminService related logging locations.
   */
  private static final Location BASE_LOCATION = Location.getLocation(
      LogManager.class.getPackage().getName());

  /**
   * The base category of all adminService related categories.
   */
  private static final LocalizableCategory BASE_CATEGORY =
    LocalizableCategory.getCategory("/System/Server", "VMC_Monitor");

  /**
   * Returns the base category of all adminService related categories.
   * @return LocalizableCategory A base category to be used as parent for
   *  similar categories
   */
  public static LocalizableCategory getCategory() {
      return BASE_CATEGORY;
  }

  /**
   * Returns a derived category from the base category for all adminService
   * related categories by adding the supplied name as derivation subcategory.
   * <p>If a null value is supplied the base category will be returned...</p>
   * @param aSubCategory the name of the subcategory to be used
   * @return LocalizableCategory A derived base category to be used as parent
   *  for similar categories
   */
  public static LocalizableCategory getCategory(String aSubCategory) {
    // A null name returns the shared base category rather than creating a child.
    if (aSubCategory == null) { return BASE_CATEGORY; }
    return LocalizableCategory.getCategory(BASE_CATEGORY, aSubCategory);
  }

  /**
   * Returns the base location of all adminService related logging locations.
   * @return Location A base location to be used as parent for similar
   *  locations
   */
  public static Location getLocation() {
      return BASE_LOCATION;
  }

  /**
   * Returns a derived location from the base location for all adminService
   * related logging locations by adding the supplied name as derived location.
   * <p>If a null value is supplied the base location will be returned...</p>
   * @param aSubLocation the name of the sublocation to be used
   * @return Location A derived base location to be used as parent for similar
   *  locations
   */
  public static Location getLocation(String aSubLocation) {
    if (aSubLocation == null) { return BASE_LOCATION; }
    return Location.getLocation(BASE_LOCATION, aSubLocation);
  }

  /**
   * Adds a numbered message with the given type to the supplied message table.
   * <p>The caller has to supply the right value following standardized values as
   * type like <code>"I"</code>, <code>"W"</code>, <code>"E"</code> and
   * <code>"A"</code>. The message idnetification is fixed to the default
   * message class defined inside the {@link LogManager}. The function will
   * return the whole message table.</p>
   * <p>The arguments are written to the fields following the message number.</p>
   * @param aMessages the message table to be extended
   * @param aType the type of the message,
   *  e.g. {@link LogManager#MSG_TYPE_ERROR}
   * @param aMsgNo the message number to be supplied for the message
   * @param anArgs the list of arguments to be supplied to the message, may be
   *  null
   * @return JCoTable The MESSAGES table with added content.
   */
  public static JCoTable appendMessage(JCoTable aMessages, String aType,
      int aMsgNo, String[] anArgs) {

    aMessages.appendRow();
    // The column positions are fixed: 0 is the message class, 1 the type and 2 the number.
    // Arguments go into columns 3 onward, so the table must have enough columns for every argument
    // passed.
    aMessages.setValue(0, LogManager.MSG_CLASS);
    aMessages.setValue(1, aType);
    aMessages.setValue(2, aMsgNo);

    String arg;
    // A null array counts as zero arguments, which leaves the argument columns unset.
    for (int i=0, j=3, argArrayLength = (anArgs == null ? 0 : anArgs.length);
        i < argArrayLength; i++, j++) {

      arg = anArgs[i];
      aMessages.setValue(j, arg);
    }

    return aMessages;
  }
}
