package com.sap.vmc.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This class is responsible for parsing a command line. It can parse a command
 * line with valid options or any line. To be found properly, every option must
 * begin with a '-' char followed by it's name: '-optionname<space>value'
 * 
 */
public class CommandLineParser {

    /**
     * The valid options
     */
    protected ArrayList<Option> options = new ArrayList<Option>();
    /**
     * The name-value pairs that have been extracted
     */
    protected Map shortNames = new HashMap();
    /**
     * The name-value pairs that have been extracted
     */
    protected Map longNames = new HashMap();
    /**
     * The properties that have been extracted
     */
    protected Map properties = new HashMap();
    /**
     * The rest parameters
     */
    protected List remainingArguments = new ArrayList();
    /**
     * The (unparsed) command line arguments
     */
    protected String[] args;
    /**
     * flag indicating whether unknown options should be ignored
     */
    protected boolean ignoreUnknownOptions;
    /**
     * value set on successfully parsed switches
     */
    protected static final String FLAG_VALUE = "true";
    /**
     * flag indicating if all parameters are translated toLowerCase
     * 
     */
    protected boolean allToLower = false;

    public static abstract class CommandLineException extends Exception {

        public CommandLineException(String message) {
            super(message);
        }

        public CommandLineException() {

        }
    }

    public static class MissingOptionValueException extends
            CommandLineException {

        public MissingOptionValueException(String message) {
            super(message);
        }

        public MissingOptionValueException() {

        }
    }

    public static class MissingOptionException extends CommandLineException {

        public MissingOptionException(String message) {
            super(message);
        }

        public MissingOptionException() {
            super();
        }
    }

    public static class IllegalOptionFormatException extends
            CommandLineException {

        public IllegalOptionFormatException(String message) {
            super(message);
        }

        public IllegalOptionFormatException() {
            super();
        }
    }

    public static class UnknownOptionException extends CommandLineException {

        public UnknownOptionException(String message) {
            super(message);
        }

        public UnknownOptionException() {
            super();
        }
    }

    public static abstract class Option {

        private String shortName;

        private String longName;

        private boolean mandatory;

        private boolean switchOnly;

        private boolean equalsOnly;

        private boolean propertyOption;

        public Option(String shortName, String longName, boolean mandatory,
                boolean switchOnly, boolean equalsOnly, boolean propertyOption) {
            // At least one name is required; the missing one copies the other, so both getters
            // never return null.
            if (shortName == null && longName == null) {
                throw new NullPointerException("shortname, longname==null");
            }
            // use the non-null name as default
            if (shortName == null) {
                shortName = longName;
            } else if (longName == null) {
                longName = shortName;
            }
            this.shortName = shortName;
            this.longName = longName;
            this.mandatory = mandatory;
            this.switchOnly = switchOnly;
            this.equalsOnly = equalsOnly;
            this.propertyOption = propertyOption;
        }

        public String getLongName() {
            return longName;
        }

        public String getShortName() {
            return shortName;
        }

        public boolean isMandatory() {
            return mandatory;
        }

        public boolean isSwitchOnly() {
            return switchOnly;
        }

        public boolean isEqualsOnly() {
            return equalsOnly;
        }

        public boolean isPropertiesOption() {
            return propertyOption;
        }
    }

    /* a mandatory option with a value */
    public static class MandatoryOption extends Option {

        public MandatoryOption(String shortName, String longName) {
            super(shortName, longName, true, false, false, false);
        }
    }

    // just shorthands
    public static class MandatoryEqualsOption extends Option {

        public MandatoryEqualsOption(String longName) {
            super(null, longName, true, false, true, false);
        }
    }

    public static class OptionalEqualsOption extends Option {

        public OptionalEqualsOption(String longName) {
            super(null, longName, false, false, true, false);
        }
    }

    public static class OptionalOption extends Option {

        public OptionalOption(String shortName, String longName) {
            super(shortName, longName, false, false, false, false);
        }
    }

    /*
     * a mandatory switch option, without a value
     */
    public static class MandatorySwitch extends Option {

        public MandatorySwitch(String shortName, String longName) {
            super(shortName, longName, true, true, false, false);
        }
    }

    /* an optional switch option, without a value */
    public static class OptionalSwitch extends Option {

        public OptionalSwitch(String shortName, String longName) {
            super(shortName, longName, false, true, false, false);
        }
    }

    /*
     * an optional option accepting multiple assignment of values of the form
     * -c<name>=<value>
     */
    public static class PropertyOption extends Option {

        public PropertyOption(String shortName) {
            super(shortName, null, false, true, false, true);
        }
    }

    /**
     * Leaves args null, so toString on an instance built this way throws NullPointerException.
     */
    protected CommandLineParser() {
    };

    /**
     * creates a parser checking possible arguments against given options
     * 
     * @param args
     * @param options
     * @param ignoreUnknownOptions
     *            if true, will not throw an exception on unknown options; else
     *            an UnknownOptionException is thrown
     */
    public CommandLineParser(String[] args, Option[] options,
            boolean ignoreUnknownOptions) throws UnknownOptionException,
            MissingOptionException, MissingOptionValueException,
            IllegalOptionFormatException {
        this(args, options, ignoreUnknownOptions, false);
    }

    /**
     * creates a parser checking possible arguments against given options
     * 
     * @param args
     * @param options
     * @param ignoreUnknownOptions
     *            if true, will not throw an exception on unknown options; else
     *            an UnknownOptionException is thrown
     * @param allToLower
     *            if true, all parameters are converted toLowerCase()
     */
    public CommandLineParser(String[] args, Option[] options,
            boolean ignoreUnknownOptions, boolean allToLower)
            throws UnknownOptionException, MissingOptionException,
            MissingOptionValueException, IllegalOptionFormatException {
        this.allToLower = allToLower;
        if (args == null)
            throw new NullPointerException("arg==null");
        else if (options == null)
            throw new NullPointerException("options==null");

        this.args = args;
        for (Option o : options) {
            addValidOption(o);
        }

        this.ignoreUnknownOptions = ignoreUnknownOptions;

        // Parsing happens eagerly in the constructor, so every getter reflects the complete
        // argument list and parse errors surface from construction.
        this.parseChecked();
    }

    public void addValidOption(Option o) {
        options.add(o);
    }

    /**
     * creates a parser just parsing unknown parameters.
     * 
     * @param args
     */
    public CommandLineParser(String[] args) {
        this(args, false);
    }

    /**
     * creates a parser just parsing unknown parameters.
     * 
     * @param args
     * @param allToLower
     *            if true, all parameters are converted toLowerCase()
     */
    public CommandLineParser(String[] args, boolean allToLower) {
        this.allToLower = allToLower;
        if (args == null)
            throw new NullPointerException("arg==null");
        this.args = args;
        // parseUnchecked declares checked exceptions, but with checked=false no lookup runs, so
        // neither is thrown.
        try {
            this.parseUnchecked();
        } catch (CommandLineException ex) {
            // never should be thrown
        }
    }

    /**
     * checks if the given option was set within the command line
     * 
     * @param option
     *            the name of the option that must not be null
     * @return true if the option was given, false otherwise
     */
    public boolean isOptionSet(String option) {
        // The name is not lowercased here, unlike getValue, so with allToLower a mixed-case query
        // can return false for an option that is set.
        return shortNames.containsKey(option) || longNames.containsKey(option);
    }

    public boolean isOptionSet(Option option) {
        // Lookup goes by long name only; this works because the constructor fills in a missing
        // long name from the short name.
        return isOptionSet(option.getLongName());
    }

    /**
     * returns the value of a given option If option is unset, will return null.
     * 
     * @param option
     *            name of the option
     * @return the value of the option, or null if unset.
     */
    public String getValue(String option) {
        if (allToLower)
            option = option.toLowerCase();
        String value = (String) shortNames.get(option);
        if (value == null)
            value = (String) longNames.get(option);
        return value;
    }

    /**
     * returns the value of a given option or the passed default value, if this
     * option is unset
     * 
     * @param option
     *            name of the option
     * @param defaultValue
     *            value to return if option is unset
     * @return the value of the option, or specified default value if unset.
     */
    public String getValue(String option, String defaultValue) {
        String value = getValue(option);
        return (value != null) ? value : defaultValue;
    }

    public String getValue(Option option) {
        return getValue(option.getLongName());
    }

    public String getValue(Option option, String defaultValue) {
        return getValue(option.getLongName(), defaultValue);
    }

    public String[] getValues(String optionPrefix) {
        if (allToLower)
            optionPrefix = optionPrefix.toLowerCase();
        List result = new ArrayList();
        Set keys = longNames.keySet();
        // return all parameters of the form xxx_nn(_mm(_rr))
        for (int i = 0; i < 100; i++) {
            String suffix = "_" + ((i < 10) ? "0" : "") + i;
            String key = optionPrefix + suffix;
            if (!keys.contains(key))
                break;
            result.add(longNames.get(key));
        }
        // Returns null rather than an empty array when no indexed values exist.
        if (result.size() == 0) {
            return null;
        } else {
            return (String[]) result.toArray(new String[result.size()]);
        }
    }

    /**
     * Remove an option from the command line
     * 
     * @param option
     *            name of the option
     */
    public void removeValue(String option) {
        if (allToLower)
            option = option.toLowerCase();
        shortNames.remove(option);
        longNames.remove(option);
    }

    public void removeValues(String optionPrefix) {
        if (allToLower)
            optionPrefix = optionPrefix.toLowerCase();
        for (int i = 0; i < 100; i++) {
            String suffix = "_" + ((i < 10) ? "0" : "") + i;
            String key = optionPrefix + suffix;
            // Removal stops at the first missing index, mirroring getValues.
            if (longNames.remove(key) == null)
                break;
        }
    }

    public String[] getShortNames() {
        Set names = shortNames.keySet();
        return (String[]) names.toArray(new String[names.size()]);
    }

    public String[] getLongNames() {
        Set names = longNames.keySet();
        return (String[]) names.toArray(new String[names.size()]);
    }

    public String[] getRemainingArguments() {
        return (String[]) remainingArguments.toArray(new String[remainingArguments
                .size()]);
    }

    public Properties getProperties(String option) {
        if (allToLower)
            option = option.toLowerCase();
        return (Properties) properties.get(option);
    }

    public Properties getProperties(Option option) {
        // Properties are keyed by the one-letter short name taken from the argument.
        return getProperties(option.getShortName());
    }

    public boolean isPropertiesSet(String option) {
        if (allToLower)
            option = option.toLowerCase();
        return properties.containsKey(option);
    }

    /**
     * do check and parse the specified arguments<br>
     * unknown options will cause Exception<br>
     * mandatory options that are missing will cause Exception
     */
    protected void parseChecked() throws UnknownOptionException,
            MissingOptionException, MissingOptionValueException,
            IllegalOptionFormatException {
        final boolean CHECKED = true;
        String arg;
        // Checked mode: every option name must match a registered Option unless unknown options
        // are ignored, and each matched value is stored under both its short and its long name.
        for (int i = 0; i < this.args.length; ++i) {
            arg = this.args[i];
            String paramName = null;
            // The non-short-circuit & is harmless here because both operands are side-effect free;
            // "--" alone (length 2) falls through to the short branch and becomes short option
            // "-".
            if (arg.startsWith("--") & arg.length() > 2) {
                // get option and value
                paramName = this.handleLongOption(arg.substring(2), CHECKED);
            } else if (arg.startsWith("-") && arg.length() > 1) {
                // get option and value
                paramName = this.handleShortOption(arg.substring(1), CHECKED);
            } else {
                // has no parameter character: bail
                paramName = null;
                // with result parameter, to be retrieved with
                // getRemainingArguments()
                this.remainingArguments.add(arg);
            }

            if (paramName != null) {
                // Looked up again here because handleLongOption and handleShortOption return the
                // bare name without recording it; a null result can only occur when
                // ignoreUnknownOptions is true.
                final Option descr = findDescriptionChecked(paramName);
                if (descr == null)
                    continue; // allow ignore of unknown options (if ignoreUnknownOptions == true)
                
                /*
                 * end of args -> switch
                 */
                if (descr.isSwitchOnly() || i >= this.args.length - 1) {
                    this.shortNames.put(descr.getShortName(), FLAG_VALUE);
                    this.longNames.put(descr.getLongName(), FLAG_VALUE);
                } else {
                    // skip next arg as value of switch
                    final String nextArg = this.args[i + 1];
                    // Any following token starting with '-' counts as another option, so negative
                    // numbers such as "-5" cannot be passed as separate values.
                    if (!nextArg.startsWith("-")) {
                        // use following param as value for this parameter
                        this.shortNames.put(descr.getShortName(), nextArg);
                        this.longNames.put(descr.getLongName(), nextArg);
                        i++;
                    } else {
                        throw new MissingOptionValueException(paramName);
                    }
                }
            }
        }

        // check mandatory arguments
        for (Option o : options) {
            if (o.isMandatory()) {
                final String shortName = o.getShortName();
                final String longName = o.getLongName();
                // Uses the names as registered, unlike lookups which may be lowercased, so with
                // allToLower a mandatory option with an upper-case name is never found present.
                if (!this.shortNames.containsKey(shortName)
                        && !this.longNames.containsKey(longName))
                    throw new MissingOptionException(shortName);
            }
        }
    }

    /**
     * parse a -<name>=<value>-option
     * 
     * @return the paramater name if it was not handled, null if the option was
     *         handled
     */
    private String handleShortOption(String paramName, boolean checked)
            throws IllegalOptionFormatException, UnknownOptionException {
        // handle "-param=prop-name=value"
        final int pos = paramName.indexOf('=');
        // pos < length is always true after indexOf, so any '=' routes here; "-Dkey=val" gives
        // param "D", name "key", value "val".
        if (pos >= 0 && pos < paramName.length()) {
            // The property option is always the single character after '-'; a name longer than one
            // character cannot be a PropertyOption key.
            String param = paramName.substring(0, 1);
            String name = paramName.substring(1, pos);
            String value = paramName.substring(pos + 1);

            if (allToLower) {
                name = name.toLowerCase();
                param = param.toLowerCase();
            }
            if (checked) {
                final Option descr = findDescriptionChecked(param);
                // Returning null marks the argument as consumed, so an ignored unknown "-x=y" is
                // dropped rather than kept as a remaining argument.
                if (descr == null)
                    return null; // allow ignore of unknown options (if allowed)
                if (!descr.isPropertiesOption())
                    throw new IllegalOptionFormatException(paramName);
            }
            // Repeated "-Dname=value" arguments accumulate into one Properties per option letter;
            // a repeated name keeps the last value.
            Properties props = (Properties) this.properties.get(param);
            if (props == null) {
                props = new Properties();
                this.properties.put(param, props);
            }
            props.setProperty(name, value);
            return null; // successfully handled.
        }
        return paramName; // no properties option found
    }

    /**
     * parse a --<name>=<value>-option
     * 
     * @return the paramater name if it was not handled, null if the option was
     *         handled
     */
    private String handleLongOption(String paramName, boolean checked)
            throws UnknownOptionException, IllegalOptionFormatException {
        final int pos = paramName.indexOf('=');

        // "--name=value" is handled completely here; an empty value ("--name=") is stored as the
        // empty string.
        if (pos >= 0 && pos < paramName.length()) {
            // equalsOnly: handle "--param=value" or just "--param"
            String name = paramName.substring(0, pos);
            String value = paramName.substring(pos + 1);
            if (allToLower) {
                name = name.toLowerCase();
            }
            String longName = name;
            String shortName = name;
            if (checked) {
                final Option descr = findDescriptionChecked(name);
                if (descr == null)
                    return null; // allow ignore of unknown options (if allowed)
                if (!descr.isEqualsOnly())
                    throw new IllegalOptionFormatException(paramName);
                // Checked mode stores under the registered names, so the canonical names rather
                // than the typed spelling become the map keys.
                shortName = descr.getShortName();
                longName = descr.getLongName();
            }

            this.shortNames.put(shortName, value);
            this.longNames.put(longName, value);
            return null; // already handled
        } else {
            // option without value
            if (checked) { // additional check, if in checked mode!
                final Option descr = findDescriptionChecked(paramName);
                if (descr == null)
                    return null; // allow ignore of unknown options (if allowed)
                // Equals-only options must carry "=value"; "--name" without it is rejected here
                // instead of consuming the next argument.
                if (descr.isEqualsOnly())
                    throw new IllegalOptionFormatException(paramName);

            }
            // The returned name is resolved by the caller as a switch or as a name followed by a
            // value.
            return paramName; // ok - continue parsing (as switch?)
        }
    }

    /**
     * do parse the specified arguments<br>
     * does not check for validity of options so that <br>
     * unknown options will be ignored
     */
    protected void parseUnchecked() throws UnknownOptionException,
            IllegalOptionFormatException {
        final boolean UNCHECKED = false;
        String arg;
        for (int i = 0; i < this.args.length; ++i) {
            arg = this.args[i];
            String paramName = null;
            if (arg.startsWith("--") & arg.length() > 2) {
                // get option and value
                paramName = this.handleLongOption(arg.substring(2), UNCHECKED);
            } else if (arg.startsWith("-") && arg.length() > 1) {
                // get option and value
                paramName = this.handleShortOption(arg.substring(1), UNCHECKED);
            } else {
                // has no parameter character: bail
                paramName = null;
                // with result parameter, to be retrieved with
                // getRemainingArguments()
                this.remainingArguments.add(arg);
            }

            // Unlike checked mode, a following '-' token never raises an error; the current option
            // simply becomes a "true" switch.
            if (paramName != null) {
                if (allToLower)
                    paramName = paramName.toLowerCase();
                /*
                 * end of args -> switch
                 */
                if (i < this.args.length - 1) {
                    // skip next arg as value of switch
                    final String nextArg = this.args[i + 1];
                    /*
                     * DO NOT BAIL on next argument was switch here. Allow for
                     * -param=value -param2=value2
                     */
                    if (!nextArg.startsWith("-")) {
                        // use following param as value for this parameter
                        this.shortNames.put(paramName, nextArg);
                        this.longNames.put(paramName, nextArg);
                        ++i;
                    } else {
                        // assume switch.
                        this.shortNames.put(paramName, FLAG_VALUE);
                        this.longNames.put(paramName, FLAG_VALUE);
                    }
                } else {
                    // assume switch (without argument) as this is the last
                    // arg
                    this.shortNames.put(paramName, FLAG_VALUE);
                    this.longNames.put(paramName, FLAG_VALUE);
                }
            }// else: paramname was handled.
        }
    }

    /**
     * given a name (without prefix '-' or "--"), find the corresponding Option
     */
    private Option findDescription(String paramName) {
        if (allToLower)
            paramName = paramName.toLowerCase();
        final Iterator<Option> it = this.options.iterator();
        Option o;
        String shortName;
        String longName;
        while (it.hasNext()) {
            o = (Option) it.next();
            shortName = o.getShortName();
            longName = o.getLongName();
            // Only exact, case-sensitive matches count; the input may have been lowercased but the
            // registered names are not, so allToLower needs lowercase option names.
            if (paramName.equals(shortName) || paramName.equals(longName))
                return o;
        }
        return null;
    }

    /**
     * given a name (without prefix '-' or "--"),<br>
     * find corresponding Option-description in the valid options, and throw
     * error on unknown option.
     * 
     * @return the option description
     * @throws UnknownOptionException
     *             if no description was found for such an option-name and
     *             unknown options are not ignored.
     */
    private Option findDescriptionChecked(String paramName)
            throws UnknownOptionException {
        if (allToLower)
            paramName = paramName.toLowerCase();
        final Option descr = findDescription(paramName);
        // With ignoreUnknownOptions a null result means "skip this argument", and every caller
        // must tolerate it.
        if (descr == null && !this.ignoreUnknownOptions)
            throw new UnknownOptionException(paramName);
        return descr;
    }

    /**
     * Creates string representing the command line in a textual form.<br>
     * this may help for debugging/logging.
     * 
     * @return CommandLine arguments, as a String in toString() syntax
     */
    public String toString() {
        final StringBuffer result = new StringBuffer();
        result.append("CommandLineParser [args=<");
        for (int i = 0; i < this.args.length; i++) {
            result.append('"');
            result.append(this.args[i]);
            result.append('"');
            if (i < this.args.length - 1)
                result.append(", ");
        }
        result.append(">]");

        return result.toString();
    }

}
