package org.renvivel.util.configuration;

import jargs.gnu.CmdLineParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.util.misc.WrappedString;

/**
*  Root package class to handle application configurations from command line.
*  This is an internal class of the configuration module, so it cannot
*  be accessed directly by applications.
*
**/
final class CommandLineHandler {

    /**
     * Reference to the log4j logger.
     */

    final static Logger logger = Logger.getLogger(CommandLineHandler.class);

    /**
     *  Name of class for error/debug logging.
     */

    private static final String classLogName = "CommandLineHandler";


    /**
    *  Default Constructor. The constructor is made private because the
    *  class just serves as a collection of static methods, and is never
    *  intended to be instantiated.
    **/

    private CommandLineHandler() {

        logger.trace(classLogName + "::CommandLineHandler()");

    }


    /**
    *  Parse command line arguments to a program and set corresponding
    *  configuration file properties.
    *  Only configuration options which allow the command line as
    *  valid value source will be affected by this call.
    *
    *  @param arguments            String array containing all command
    *                              line arguments given to main() method.
    *  @param configuration        Reference to the configuration object to
    *                              modify to reflect command line arguments.
    *
    *                              This <code>method</code> may throw an
    *                              <code>AssertionError</code>,
    *                              a <code>NullPointerException</code>.
    *
    *
    *  @return                     True if command line arguments can be parsed
    *                              successfully, otherwise false.
    *                              Throw NullPointerException if arguments is
    *                              null.
    **/

    static boolean parseCommandLine(String[] arguments,
                                    Configuration configuration)
                    throws NullPointerException
    {

        logger.trace(classLogName + "::parseCommandLine()");

        if (arguments == null
                || configuration == null) {

            String errorMessage = classLogName + "::parseCommandLine() - "
                                                + "arguments [" + arguments
                                                + "] and configuration ["
                                                + configuration + "] must not "
                                                + "be null.";

            logger.fatal(errorMessage);
            throw new NullPointerException(errorMessage);

        }



        // Create the Unix command line parser (jargs).

        logger.debug(classLogName + "::parseCommandLine() - preparing command line parser.");

        CmdLineParser parser = new CmdLineParser();

        // Maps each ConfigurationOption to its jargs option so the parsed value can be found again
        // after parsing. HashMap order is unspecified, so the options must not depend on the order
        // in which they are applied.
        HashMap typedOptions = new HashMap();

        ConfigurationOption currOption = null;
        // Value source 8 selects the options accepted on the command line.
        Iterator optionIterator = configuration.getSelectedOptionMap(ConfigurationOption.COMMAND_LINE).values().iterator();

        while (optionIterator.hasNext()) {

            currOption = (ConfigurationOption)optionIterator.next();

            // jargs 1.0 keeps parsed values under the long name, so options with only a short
            // character would share the key "" and get each other's values. Such an option is
            // registered under the long name "-" + its character, which no real long name takes.
            String longName = currOption.commandLineName.equals("") ? "-" + currOption.commandLineChar : currOption.commandLineName;

            // Types 1, 2 and 3 are registered as string, boolean and integer options. Any other
            // type is a definition error, so an AssertionError is thrown explicitly and does not
            // rely on assertions being enabled.
            switch(currOption.optionType) {

            case ConfigurationOption.STRING:

                // Command line options can have short character or long name
                // or both.

                typedOptions.put(currOption,
                                parser.addStringOption(currOption.commandLineChar, longName));

                break;

            case ConfigurationOption.BOOLEAN:

                typedOptions.put(currOption,
                                parser.addBooleanOption(currOption.commandLineChar, longName));

                break;

            case ConfigurationOption.INTEGER:

                typedOptions.put(currOption,
                                parser.addIntegerOption(currOption.commandLineChar, longName));

                break;

            default:

                String errorMessage = classLogName + "::parseCommandLine()"
                                                    + " - configuration option ["
                                                    + currOption.optionName
                                                    + "] type ["
                                                    + ConfigurationOption.getTypeString(currOption.optionType)
                                                    + "] not recognised.";

                logger.fatal(errorMessage);
                throw new AssertionError(errorMessage);

            }

            logger.debug(classLogName + "::parseCommandLine()"
                                        + " - added option ["
                                        + currOption.optionName
                                        + "] to the command line parser.");

        }


        // Parse the command line options.

        logger.debug(classLogName + "::parseCommandLine() - parsing command line options.");

        try {

            // Parsing runs before any option is set, so a failure here returns false and leaves
            // every option value and the remaining arguments as they were. With jargs this covers
            // unknown options and integer options given a non-numeric value.
            parser.parse(arguments);

        } catch (Exception e) {

            // The message also goes to standard output so the user sees it even when logging is
            // not configured.
            System.out.print("Error parsing command line: " + e.getMessage() +"\n");

            logger.error(classLogName + "::parseCommandLine() - error parsing command line: " + e.getMessage());

            return false;

        }


        Iterator typedOptionsIterator = typedOptions.entrySet().iterator();
        Object optionValue = null;
        Map.Entry typedOption = null;
        currOption = null;

        while (typedOptionsIterator.hasNext()) {

            typedOption = (Map.Entry)typedOptionsIterator.next();

            currOption = (ConfigurationOption)typedOption.getKey();


            // jargs returns null for an option that is absent from the command line. A boolean
            // option that is present yields Boolean.TRUE, so a boolean can be switched on here but
            // never off.
            optionValue = parser.getOptionValue((CmdLineParser.Option)typedOption.getValue());


            // An absent option keeps whatever value and value source it already had, including its
            // default.
            if (optionValue == null) {

                logger.debug(classLogName + "::parseCommandLine() - "
                                            + "the command line does not"
                                            + " provide a value for option ["
                                            + currOption.optionName
                                            + "].");

                continue;

            }

            // At this point there is a non-null value.


            if (ConfigurationOption.canOverrideValueSource(ConfigurationOption.COMMAND_LINE,
                                                            currOption.getActualValueSource())) {

                logger.debug(classLogName + "::parseCommandLine() - setting"
                                            + " option ["
                                            + currOption.optionName
                                            + "] from the command line.");

                // The value object is the one jargs built for the registered type: String for type
                // 1, Boolean for type 2, Integer for type 3.
                currOption.setActualValue(optionValue, ConfigurationOption.COMMAND_LINE, null);

            } else {

                logger.debug(classLogName + "::parseCommandLine() - ignoring option ["
                                            + currOption.optionName
                                            + "] which already has a higher priority ["
                                            + ConfigurationOption.getValueSourceString(currOption.getActualValueSource())
                                            + "] value than ["
                                            + ConfigurationOption.getValueSourceString(ConfigurationOption.COMMAND_LINE)
                                            + "].");

            }

        }


        // Preserve the remaining command line arguments left over by
        // the jargs parser.

        configuration.setRemainingCommandLineArguments(parser.getRemainingArgs());

        logger.debug(classLogName + "::parseCommandLine() - command line parsing"
                                    + " successfully completed.");

        return true;

    }


    /**
    *  Print help information about command line options to standard output.
    *
    *  @param configuration        Reference to the configuration object to
    *                              use for printing command line help text.
    *
    *                              This <code>method</code> may throw an
    *                              <code>AssertionError</code>,
    *                              a <code>NullPointerException</code>.
    **/

    static void printCommandLineHelpMessage(Configuration configuration)
                throws NullPointerException
    {

        logger.trace(classLogName + "::printCommandLineHelpMessage()");

        if (configuration == null) {

            logger.fatal(classLogName + "::printCommandLineHelpMessage() - configuration must not be null.");
            throw new NullPointerException(classLogName + "::printCommandLineHelpMessage() - configuration must not be null.");

        }

        logger.debug(classLogName + "::printCommandLineHelpMessage() -"
                                    + " printing command line help message"
                                    + " to standard output.");


        Iterator optionIterator = configuration.getSelectedOptionMap(ConfigurationOption.COMMAND_LINE).values().iterator();

        // The help entries are kept as complete text in TreeSets, so each section is sorted by
        // that text and two identical entries collapse into one. Because '-' sorts before letters
        // and digits, an option with only a long name ("--x") is listed before one with a short
        // character ("-a ...").
        TreeSet mandatoryOptions = new TreeSet();
        TreeSet additionalOptions = new TreeSet();

        ConfigurationOption currOption = null;
        String optionTypeName = null;
        String currOptionNames = null;

        while (optionIterator.hasNext()) {

            currOption = (ConfigurationOption)optionIterator.next();

            // Reset for every option so text never carries over from the previous one.
            currOptionNames = "";

            switch(currOption.optionType) {

            case ConfigurationOption.STRING:

                optionTypeName = ConfigurationOption.getTypeString(currOption.optionType);

                break;

            case ConfigurationOption.BOOLEAN:

                // Boolean options take no argument on the command line.

                optionTypeName = "";

                break;

            case ConfigurationOption.INTEGER:

                optionTypeName = ConfigurationOption.getTypeString(currOption.optionType);

                break;

            default:

                String errorMessage = classLogName + "::printCommandLineHelpMessage()"
                                                    + " - configuration option ["
                                                    + currOption.optionName
                                                    + "] type ["
                                                    + ConfigurationOption.getTypeString(currOption.optionType)
                                                    + "] not recognised.";

                logger.fatal(errorMessage);
                throw new AssertionError(errorMessage);

            }


            // A short character of (char)0 means the option has no short form.
            if (currOption.commandLineChar != (char)0) {

                // For a boolean the type name is empty, so a short character 'v' gives "-v " with
                // a trailing space.
                currOptionNames = currOptionNames
                                    + "-" + currOption.commandLineChar + " " + optionTypeName + "\n";

            }

            if (!"".equals(currOption.commandLineName)) {

                // Long names get the type name only when it is non-empty. For example, a boolean
                // named "verbose" gives "--verbose", while an integer gives "--name" followed by a
                // space and the type name.
                currOptionNames = currOptionNames
                                    + "--" + currOption.commandLineName + (optionTypeName.equals("") ? "" : " " + optionTypeName) + "\n";

            }


            // The option must have a short character or a long name.

            if (currOptionNames.equals("")) {

                // Help printing is the only place that rejects an option with neither a short
                // character nor a long name. parseCommandLine registers such an option without
                // this check.
                String errorMessage = classLogName + "::printCommandLineHelpMessage()"
                                                    + " - configuration option ["
                                                    + currOption.optionName
                                                    + "] is marked as accepting"
                                                    + " source"
                                                    + (ConfigurationOption.isSingleDefinedValueSource(currOption.validValueSources) ? " [" : "s [")
                                                    + ConfigurationOption.getValueSourceString(currOption.validValueSources)
                                                    + "] but does not have"
                                                    + " a short character or long name to use on"
                                                    + " the command line.";

                logger.fatal(errorMessage);
                throw new AssertionError(errorMessage);

            }


            // Print the default value if the option accepts one.

            if (currOption.optionType != ConfigurationOption.BOOLEAN
                && ConfigurationOption.isValidValueSource(ConfigurationOption.DEFAULT_VALUE, currOption.validValueSources)) {

                // Only non-boolean options whose valid sources include source 1 show a default.
                currOptionNames = currOptionNames
                                    + (new WrappedString("  ", "Default value [" + currOption.defaultValue + "].")) + "\n";

            }


            // Print the option help text if specified.

            if (! currOption.helpText.equals("")) {

                currOptionNames = currOptionNames
                                    + (new WrappedString("    ", currOption.helpText)) + "\n";

            }


            // Options accepted only from the command line are mandatory.

            if (currOption.validValueSources == ConfigurationOption.COMMAND_LINE) {

                // An option is listed as mandatory only when 8 is its sole valid source.
                // parseCommandLine does not check that such options are actually given.
                mandatoryOptions.add(currOptionNames);

            } else {

                additionalOptions.add(currOptionNames);

            }

        }


        // If both sets are empty, the usage line is printed without " OPTIONS" and no option
        // sections follow. The system property help and the footer are still printed.
        boolean hasMandatoryOptions = (! mandatoryOptions.isEmpty());
        boolean hasAdditionalOptions = (! additionalOptions.isEmpty());


        // Print the usage line and the header text.

        System.out.print("\nUsage: " + configuration.getString("application.command")
                + (hasMandatoryOptions || hasAdditionalOptions ? " OPTIONS" : "") + "\n\n");

        if (! configuration.getString("application.help.header.text").equals("")) {

            System.out.print((new WrappedString("", configuration.getString("application.help.header.text"))) + "\n\n");

        }


        Iterator optionHelpIterator;


        // Print mandatory options.

        if (hasMandatoryOptions) {

            System.out.print("Mandatory options:\n\n");

            optionHelpIterator = mandatoryOptions.iterator();

            while (optionHelpIterator.hasNext()) {

                System.out.print(optionHelpIterator.next() + "\n");
            }

        }


        // Print additional options;

        if (hasAdditionalOptions) {

            // The "Additional options" heading is printed only when it follows a mandatory
            // section. Otherwise the list stands without a heading.
            if (hasMandatoryOptions) {

                System.out.print("Additional options:\n\n");

            }

            optionHelpIterator = additionalOptions.iterator();

            while (optionHelpIterator.hasNext()) {

                System.out.print(optionHelpIterator.next() + "\n");
            }

        }


        // Print java system properties related to configuration options.

        PropertyHandler.printSystemPropertyHelpMessage(configuration);


        // Print the footer text;

        if (! configuration.getString("application.help.footer.text").equals("")) {

            System.out.print((new WrappedString("", configuration.getString("application.help.footer.text"))) + "\n\n");

        }

        logger.debug(classLogName + "::printCommandLineHelpMessage() -"
                                    + " successfully printed command line help message to standard output.");

    }

}
