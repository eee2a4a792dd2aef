package com.sap.vmc.logging;

import java.util.Locale;

/**
 * The common base of locations (traces) and categories (logs): the severity settings of a named
 * log controller and the localization of its messages.
 * <p>Severities: 0 all, 100 debug, 200 path, 300 info, 400 warning, 500 error, 600 fatal,
 * 700 the highest that can be set, 701 none.</p>
 */
public abstract class LogController {

    /**
     * The locale messages are localized in when no other is asked for.
     */
    public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

    /**
     * The name of the resource bundle or message class the message keys of this controller refer to.
     */
    protected String resourceBundleName;

    /**
     * Whether <code>resourceBundleName</code> names a resource bundle (true) or a message class.
     */
    protected boolean isResourceBundle;

    /**
     * @return the names of the root location ("") and of the root category ("/")
     */
    public static String[] getRootNames() {
        // A new array on each call, so a caller that changes it cannot change the shared names.
        return new String[] { Location.ROOT_NAME, Category.ROOT_NAME };
    }

    /**
     * @return whether the name is that of the root location or of the root category
     */
    public static boolean isRoot(String name) {
        // A null name gives false, since equals on either root name returns false for null.
        return Location.ROOT_NAME.equals(name) || Category.ROOT_NAME.equals(name);
    }

    /**
     * Message keys of this controller name keys of the given resource bundle.
     */
    public void setResourceBundleName(String name) {
        // Shares the field with setMessageClassName; whichever is called last decides how keys are
        // read.
        resourceBundleName = name;
        isResourceBundle = true;
    }

    /**
     * Message keys of this controller name message numbers of the given message class.
     */
    public void setMessageClassName(String name) {
        // Shares the field with setResourceBundleName; whichever is called last decides how keys
        // are read.
        resourceBundleName = name;
        isResourceBundle = false;
    }

    /**
     * Each be* shorthand asks beLogged with the level's number from the class comment, 100 for
     * debug up to 600 for fatal.
     */
    public boolean beDebug() {
        return beLogged(100);
    }

    public boolean bePath() {
        return beLogged(200);
    }

    public boolean beInfo() {
        return beLogged(300);
    }

    public boolean beWarning() {
        return beLogged(400);
    }

    public boolean beError() {
        return beLogged(500);
    }

    public boolean beFatal() {
        return beLogged(600);
    }

    /**
     * @return whether a message of the given severity is written
     */
    public abstract boolean beLogged(int severity);

    public abstract String getName();

    public abstract int getEffectiveSeverity();

    public abstract int getMinimumSeverity();

    public abstract int getMaximumSeverity();

    /** Resets the effective severity to the inherited one. */
    public abstract void setEffectiveSeverity();

    public abstract void setEffectiveSeverity(int severity);

    /** Resets the minimum severity to the inherited one. */
    public abstract void setMinimumSeverity();

    public abstract void setMinimumSeverity(int severity);

    /** Resets the maximum severity to the inherited one. */
    public abstract void setMaximumSeverity();

    public abstract void setMaximumSeverity(int severity);

    public abstract void release();

    /** Resets the settings of this controller. */
    public abstract void reset();

    /** Resets the settings of this controller and of all below it. */
    public abstract void resetAll();

    public abstract void flushAll();

    public abstract int getLoggedCount();

    public abstract void resetLoggedCount();
}
