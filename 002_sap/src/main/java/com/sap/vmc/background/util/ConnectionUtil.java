package com.sap.vmc.background.util;

import com.sap.vmc.background.JobFactory;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * This class provides common functionality to read connection data into
 * a Properties object.
 * 
 */
public class ConnectionUtil
{
    /**
     * Logs under JobFactory's location, not this class's, so trace output appears with JobFactory
     * entries.
     */
    private static final Location loc =
        Location.getLocation(JobFactory.class);

    /** The category for the background processing logging. */
    private static final Category cat = 
        Category.getCategory("/System/Server", "BackgroundProcessing");

    /** The one and only configuration file name. */
    private static final String PROPERTY_FILENAME = "repository.properties";

    /**
     * Returns the connection data for an R3 connection from the configuration
     * file.
     * @return the connection data.
     */
    public static Properties getDefaultConnectionProps()
    {
        final String subloc = "getDefaultConnectionProps()";
        boolean debug = loc.beDebug();
        boolean path = loc.bePath();
        if (path)
            loc.entering(subloc);

        // An empty Properties object is returned if the file is missing or unreadable, so callers
        // never receive null and should check the contents.
        Properties defaultProps = new Properties();

        if (debug)
            loc.debugT(subloc,
                "Reading connections properties from file <{0}>",
                Args.set(PROPERTY_FILENAME));

        try
        {
            // The relative name is resolved against the process working directory, so the file is
            // found only when the program is started from the directory holding it.
            FileInputStream stream =
                new FileInputStream(PROPERTY_FILENAME);
            defaultProps.load(stream);
            // close is skipped when load throws, so the stream stays open on a read error.
            stream.close();

            if (debug)
                loc.debugT(subloc,
                    "Read connection properties <{0}>",
                    Args.set(defaultProps));
        }
        catch (FileNotFoundException ex)
        {
            // Missing file is logged, not rethrown; execution continues to return the empty
            // properties.
            cat.logThrowable(
                400,
                loc,
                (Object) "vmc_bp_0006",
                Args.set(PROPERTY_FILENAME),
                "The file \"{0}\" cannot be found",
                ex);
        }
        catch (IOException ex)
        {
            // Any other read failure is logged the same way, and whatever was loaded before the
            // failure is still returned.
            cat.logThrowable(
                400,
                loc,
                (Object) "vmc_bp_0007",
                Args.set(PROPERTY_FILENAME),
                "The file \"{0}\" cannot be read",
                ex);
        }

        if (path)
            loc.exiting(subloc, defaultProps);

        return defaultProps;
    }

    /**
     * Checks the properties in the parameter <code>props</code> for consistency.
     * @param props a non-null Properties object that should contain the client specific properties.
     * @return <code>null</code> if all properties are present.
     *         Otherwise the name of a property that is missing.
     */

     public static String checkClientConnectionProps(Properties props)
    {
        if (loc.bePath())
            loc.entering("checkClientConnectionProps(Properties)", Args.set(props));

        String retValue = null;

        // Throws for null input instead of reporting a missing property name.
        if (props==null)
            throw new NullPointerException("The parameter \"props\" is null");

        // Only the first missing client property in this order is recorded: client, user,
        // password, language.
        if (props.getProperty("jco.client.client")==null)
            retValue = "jco.client.client";
        else if (props.getProperty("jco.client.user")==null)
            retValue = "jco.client.user";
        else if (props.getProperty("jco.client.password")==null)
            retValue = "jco.client.password";
        else if (props.getProperty("jco.client.language")==null)
            retValue = "jco.client.language";

        // This check runs unconditionally and overwrites any earlier result, so a missing sysnr or
        // ahost is reported in preference to a missing client, user, password or language.
        if (props.getProperty("jco.client.sysnr")==null)
            retValue = "jco.client.sysnr";
        else if (props.getProperty("jco.client.ahost")==null)
            retValue = "jco.client.ahost";

        if (loc.bePath())
            loc.exiting("checkClientConnectionProps(Properties)", retValue);

        return retValue;
    }

    /**
     * Checks the properties in the parameter <code>props</code> for consistency,
     * including the server destination.
     * @param props a non-null Properties object that should contain the connection properties.
     * @return <code>null</code> if all properties are present.
     *         Otherwise the name of a property that is missing.
     */

     public static String checkConnectionProps(Properties props)
    {
        if (loc.bePath())
            loc.entering("checkConnectionProps(Properties)", Args.set(props));

        String retValue = checkClientConnectionProps(props);

        // The server destination is checked only when all client properties are present, so it is
        // reported last.
        if (retValue==null && props.getProperty("jco.server.destination")==null)
            retValue = "jco.server.destination";

        if (loc.bePath())
            loc.exiting("checkConnectionProps(Properties)", retValue);

        return retValue;
   }
}
