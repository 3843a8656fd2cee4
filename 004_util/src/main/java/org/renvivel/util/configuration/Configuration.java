package org.renvivel.util.configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.misc.WrappedString;

/**
 * <p>
 * The Configuration type provides a standard system for retrieving
 * configuration data values from a small variety of sources. The sources
 * include command-line parameters, application-specific property files and
 * system property files. Each configuration option's value can originate from
 * any one of its configured sources.
 * </p>
 * 
 * <p>
 * Configuration is not constructed directly. An instance of a Configuration
 * subclass is configured by the {@link MetaConfigurator}.
 * </p>
 */
public class Configuration
{

	/** Logging facility. */
	static final Logger logger = Logger.getLogger(Configuration.class);

	/** The name of this class for logging purposes. */
	private static final String classLogName = "Configuration";

	/** A flag set true at the end of the constructor. */
	private boolean constructionComplete = false;

	/** The map of configuration options and their values. */
	private HashMap<String, ConfigurationOption> modifiableConfigurationMap = new HashMap<String, ConfigurationOption>();

	/** The map of configuration options and their values. */
	private final Map<String, ConfigurationOption> configurationMap = Collections
			.unmodifiableMap(modifiableConfigurationMap);

	/** Set true after the command line has been parsed. */
	private boolean commandLineParsed = false;

	/**
	 * The list of command line arguments without options or accompanying values.
	 */
	private ArrayList<String> modifiableRemainingCommandLineArgumentList = new ArrayList<String>();

	/**
	 * The list of command line arguments without options or accompanying values.
	 */
	private final List<String> remainingCommandLineArgumentList = Collections
			.unmodifiableList(modifiableRemainingCommandLineArgumentList);

	/**
	 * <p>
	 * Sole constructor.
	 * </p>
	 * 
	 * <p>
	 * The constructor uses the supplied meta-configuration information to configure configuration options.
	 * </p>
	 * 
	 * @param metaConfigurationFileName
	 *        File name of the file containing the meta-configuration properties.
	 * 
	 * @throws NullPointerException
	 *         if metaConfigurationFileName is null.
	 * 
	 * @throws MetaConfigurationError
	 *         if metaConfigurationFileName does not attempt to define any configuration options, or if it defines them in such a
	 *         way that that they are invalid.
	 */
	protected Configuration(String metaConfigurationFileName) throws NullPointerException, MetaConfigurationError
	{

		logger.trace(classLogName + "::Configuration()");

		// Use the properties from the meta-configuration file
		// to configure this run-specific Configuration instance.
		logger.debug(classLogName + "::Configuration() - commencing meta-configuration.");
		MetaConfigurator.metaConfigure(this, metaConfigurationFileName);

		// The configuration is now complete.
		// The modifiable map is no longer needed.
		modifiableConfigurationMap = null;

		// Recognise that the Configuration instances constructor
		// has completed
		// successfully.
		constructionComplete = true;

		logger.debug(classLogName + "::Configuration() - meta-configuration complete.");

	}

	/**
	 * <p>
	 * Adds option to this Configuration instance's map of valid ConfigurationOption instances, if doing so does not cause
	 * errors.
	 * </p>
	 * 
	 * <p>
	 * This method can only be called at construction time.
	 * </p>
	 * 
	 * @param option
	 *        An instance of ConfigurationOption describing a configuration option.
	 * 
	 * @throws IllegalStateException
	 *         if called once or more outside construction.
	 * 
	 * @throws MetaConfigurationError
	 *         if a configuration option with the specified option.optionName is already defined.
	 * 
	 * @throws NullPointerException
	 *         if option is null.
	 */
	final void addOption(ConfigurationOption option) throws IllegalStateException, MetaConfigurationError,
			NullPointerException
	{

		logger.trace(classLogName + "::addOption()");

		// Ensure an actual ConfigurationOption instance has been supplied.
		if (option == null)
		{

			String errorMessage = classLogName + "::addOption() - option must not be null.";
			logger.fatal(errorMessage);
			throw new NullPointerException(errorMessage);

		}

		// Ensure this method is only called during construction.
		if (constructionComplete)
		{

			String errorMessage = classLogName + "::addOption() - this method can only be called at construction time.";
			logger.fatal(errorMessage);
			throw new IllegalStateException(errorMessage);

		}

		// Ensure this ConfigurationOption instance has an option name
		// that is
		// not already defined.
		if (modifiableConfigurationMap.containsKey(option.optionName))
		{

			String errorMessage = classLogName + "::addOption() - option [" + option.optionName
					+ "] rejected as a duplicate.";
			logger.fatal(errorMessage);
			throw new MetaConfigurationError(errorMessage);

		}

		// All tests passed. Add this new configuration option to the
		// configuration map.
		modifiableConfigurationMap.put(option.optionName, option);

		return;

	}

	/**
	 * <p>
	 * Indicates whether the meta-configuration at construction has been completed successfully.
	 * </p>
	 * 
	 * @return True if <code>Configuration</code> is constructed and ready for use, otherwise false.
	 */
	final boolean constructionComplete()
	{

		logger.trace(classLogName + "::constructionComplete()");

		return constructionComplete;

	}

	/**
	 * <p>
	 * Creates and returns a map of the configuration options for the specified value sources.
	 * </p>
	 * 
	 * <p>
	 * Options none of whose valid value sources are specified by valueSources are ignored. All other options are added
	 * to the map.
	 * </p>
	 * 
	 * @param valueSources
	 *        The value sources from which to select configuration information.
	 * 
	 * @return The map of selected configuration options, which may be empty.
	 * 
	 * @throws IllegalArgumentException
	 *         if valueSources does not specify defined value sources.
	 */
	final Map<String, ConfigurationOption> getSelectedOptionMap(int valueSources) throws IllegalArgumentException
	{

		logger.trace(classLogName + "::getSelectedOptionMap()");

		// Require:
		// 1) valueSources specify only defined value sources.
		if (!ConfigurationOption.allValueSourcesDefined(valueSources))
		{

			String errorMessage = classLogName + "::getSelectedOptionMap() - valueSources ["
					+ ConfigurationOption.getValueSourceString(valueSources)
					+ "] must specify defined value sources.";
			logger.fatal(errorMessage);
			throw new IllegalArgumentException(errorMessage);

		}

		logger.debug(classLogName + "::getSelectedOptionMap() - selecting ["
				+ ConfigurationOption.getValueSourceString(valueSources) + "] options.");

		// Create the map of selected options.
		Map<String, ConfigurationOption> selectedOptionMap = new HashMap<String, ConfigurationOption>();

		// Iterate over the configuration options and add the appropriate ones
		// to the map.
		Iterator<ConfigurationOption> optionIterator = configurationMap.values().iterator();
		while (optionIterator.hasNext())
		{

			// Add only the options for which a value source has been
			// requested.
			ConfigurationOption currentOption = optionIterator.next();
			if ((currentOption.validValueSources & valueSources) == 0)
			{

				// The current option is ignored.
				logger.debug(classLogName + "::getSelectedOptionMap() - ignoring option ["
						+ currentOption.optionName + "].");

			}
			else
			{

				logger.debug(classLogName + "::getSelectedOptionMap() - selecting option ["
						+ currentOption.optionName + "].");
				selectedOptionMap.put(currentOption.optionName, currentOption);

			}
		}

		// Return the map of selected options, which may be empty.
		return selectedOptionMap;

	}

	/**
	 * <p>
	 * Assigns relevant application property values to configuration options handled by this <code>Configuration</code> instance.
	 * </p>
	 * 
	 * @param applicationPropertyFile
	 *        The property file from which to read relevant property values.
	 * 
	 * @return The outcome reported by the property handler.
	 */
	protected final synchronized boolean loadApplicationProperties(File applicationPropertyFile)
	{

		logger.trace(classLogName + "::loadApplicationProperties()");

		// Request that the property handler configures the specified
		// configuration
		// with the appropriate property values.
		return PropertyHandler.loadApplicationProperties(applicationPropertyFile, this);

	}

	/**
	 * <p>
	 * Assigns relevant system property values to configuration options handled by this <code>Configuration</code> instance.
	 * </p>
	 * 
	 * @return The outcome reported by the property handler.
	 */
	protected final synchronized boolean loadSystemProperties()
	{

		logger.trace(classLogName + "::loadSystemProperties()");

		// Request that the property handler configures the specified
		// configuration
		// with the appropriate property values.
		return PropertyHandler.loadSystemProperties(this);

	}

	/**
	 * <p>
	 * Assigns relevant property values from properties to configuration options handled by this <code>Configuration</code> instance.
	 * </p>
	 * 
	 * @param properties
	 *        The properties to load.
	 * 
	 * @return The outcome reported by the property handler.
	 */
	protected final synchronized boolean loadProperties(Properties properties)
	{

		logger.trace(classLogName + "::loadProperties()");

		// Request that the property handler configures the specified
		// configuration
		// with the appropriate property values.
		return PropertyHandler.loadProperties(properties, this);

	}

	/**
	 * <p>
	 * Indicates whether the remaining command line arguments have been recorded.
	 * </p>
	 * 
	 * @return True if the command line has been parsed, otherwise false.
	 */
	final boolean commandLineParsed()
	{

		logger.trace(classLogName + "::commandLineParsed()");

		return commandLineParsed;

	}

	/**
	 * <p>
	 * Returns an array of command line arguments that have not been interpreted as command line options or the values
	 * accompanying command line options.
	 * </p>
	 * 
	 * @return An array of command line arguments that have not been interpreted as command line options or the values
	 *         accompanying command line options.
	 */
	public final synchronized String[] getRemainingCommandLineArguments()
	{

		logger.trace(classLogName + "::getRemainingCommandLineArguments()");

		// Create and populate and return the array of remaining
		// command line arguments.
		String[] remainingCommandLineArgumentArray = new String[remainingCommandLineArgumentList.size()];
		return remainingCommandLineArgumentList.toArray(remainingCommandLineArgumentArray);

	}

	/**
	 * <p>
	 * Records the command line arguments that remain after parsing.
	 * </p>
	 * 
	 * <p>
	 * This method may only be called once on any Configuration instance.
	 * Implicitly, this method testifies to the completion of the command line
	 * parsing process.
	 * </p>
	 * 
	 * @param arguments
	 *        An array of command line arguments that have not been interpreted
	 *        as command line options or the values accompanying command line
	 *        options.
	 * 
	 * @throws NullPointerException
	 *         if arguments is null
	 * 
	 * @throws IllegalStateException
	 *         if this method is called more than once on this Configuration
	 *         instance.
	 */
	final synchronized void setRemainingCommandLineArguments(String[] arguments) throws IllegalStateException,
			NullPointerException
	{

		logger.trace(classLogName + "::setRemainingCommandLineArguments()");

		// Require:
		// 1) a null-pointer was not supplied.
		if (arguments == null)
		{

			String errorMessage = classLogName + "::setRemainingCommandLineArguments() - arguments must not be null.";
			logger.fatal(errorMessage);
			throw new NullPointerException(errorMessage);

		}

		// Require:
		// 1) this method has not been called before.
		if (commandLineParsed)
		{

			String errorMessage = classLogName
					+ "::setRemainingCommandLineArguments() - this method can only be called once per Configuration instance.";
			logger.fatal(errorMessage);
			throw new IllegalStateException(errorMessage);

		}

		// Record the remaining arguments.
		for (int remainingArgumentIndex = 0; remainingArgumentIndex < arguments.length; remainingArgumentIndex++)
		{

			modifiableRemainingCommandLineArgumentList.add(arguments[remainingArgumentIndex]);

		}

		// The modifiable list of remaining arguments is
		// set to null and no longer used.
		modifiableRemainingCommandLineArgumentList = null;

		// Recognise that the command line has been parsed.
		commandLineParsed = true;

		return;

	}

	/**
	 * <p>
	 * Sets the configuration elements defined in this <code>Configuration</code> instance to those defined on the command line.
	 * </p>
	 * 
	 * @param arguments
	 *        The arguments to parse.
	 * 
	 * @return The outcome reported by the command line handler.
	 * 
	 * @throws NullPointerException
	 *         if arguments is null.
	 * 
	 * @throws IllegalStateException
	 *         if the command line has already been parsed on this Configuration instance.
	 */
	protected final synchronized boolean parseCommandLine(String[] arguments) throws NullPointerException
	{

		logger.trace(classLogName + "::parseCommandLine()");

		// Require:
		// 1) the command line has not been parsed before.
		if (commandLineParsed)
		{

			String errorMessage = classLogName
					+ "::parseCommandLine() - this method can only be called once per Configuration instance.";
			logger.fatal(errorMessage);
			throw new IllegalStateException(errorMessage);

		}

		// Delegate parsing to the command line handler.
		return CommandLineHandler.parseCommandLine(arguments, this);

	}

	/**
	 * <p>
	 * Checks that all configuration values have been set and logs any configuration errors.
	 * </p>
	 * 
	 * @return True if all configuration options have been set, otherwise false.
	 */
	protected synchronized boolean checkConfiguration()
	{

		logger.trace(classLogName + "::checkConfiguration()");

		// Initialise the number of configuration errors.
		int configurationErrorCount = 0;

		// Check that each option has a value accompanied by an appropriate
		// valueSource.
		logger.debug(classLogName + "::checkConfiguration() - checking configuration options.");
		Iterator<ConfigurationOption> optionIterator = configurationMap.values().iterator();
		while (optionIterator.hasNext())
		{

			// Ensure that each option has a value and valueSource, or neither
			// (value source 0 means no value).
			ConfigurationOption currentOption = optionIterator.next();
			if (currentOption.getActualValue() == null
					^ currentOption.getActualValueSource() == ConfigurationOption.NO_SOURCE)
			{

				String errorMessage = classLogName + "::checkConfiguration() - value source ["
						+ ConfigurationOption.getValueSourceString(currentOption.getActualValueSource())
						+ "] and value [" + currentOption.getActualValue() + "] are mismatched for option ["
						+ currentOption.optionName + "].";
				logger.fatal(errorMessage);
				throw new AssertionError(errorMessage);

			}

			if (currentOption.getActualValue() == null)
			{

				logger.error(classLogName
						+ "::checkConfiguration() - option ["
						+ currentOption.optionName
						+ "] has not been properly"
						+ " set. It can be set from the following source"
						+ ((ConfigurationOption.isSingleDefinedValueSource(currentOption.validValueSources)) ? ": "
								: "s: ")
						+ ConfigurationOption.getValueSourceString(currentOption.validValueSources) + ".");
				configurationErrorCount++;

			}
			else
			{

				// All is well.
				logger.debug(classLogName + "::checkConfiguration() - option [" + currentOption.optionName
						+ "] has been set from a valid source ["
						+ ConfigurationOption.getValueSourceString(currentOption.getActualValueSource())
						+ "].");

			}
		}

		if (configurationErrorCount == 0)
		{

			logger.debug(classLogName + "::checkConfiguration() - all configuration options successfully checked.");

		}
		else
		{

			// Inform the user of the configuration errors.
			logger.error(classLogName + "::checkConfiguration() - " + configurationErrorCount
					+ " configuration option" + ((configurationErrorCount == 1) ? " has" : "s have")
					+ " not been properly set.");

		}

		// Return the outcome of the check.
		return configurationErrorCount == 0;

	}

	/**
	 * <p>
	 * Logs the current configuration state at the specified logging priority.
	 * </p>
	 * 
	 * @param logLevel
	 *        The priority at which to log the current configuration state.
	 * 
	 * @throws NullPointerException
	 *         if logLevel is <code>null</code>.
	 */
	protected synchronized void logConfiguration(Level logLevel) throws NullPointerException
	{

		logger.trace(classLogName + "::logConfiguration()");

		// Require:
		// 1) logLevel is not <code>null</code>
		if (logLevel == null)
		{

			String errorMessage = classLogName + "::logConfiguration() - logLevel must not be null.";
			logger.fatal(errorMessage);
			throw new NullPointerException(errorMessage);

		}

		// Write a generic introductory log entry at the log level
		// specified.
		logger.log(logLevel, classLogName + "::logConfiguration() - configuration options are set as follows:");

		// Set up the iterator over the option map after creating a local
		// copy of it.
		HashMap<String, ConfigurationOption> optionMap = new HashMap<String, ConfigurationOption>(configurationMap);

		// Remove the meta-configuration properties
		// from necessary consideration at this junction.
		Iterator<String> mandatoryMetaConfigurationNameIterator = MetaConfigurator.mandatoryMetaConfigurationProperties
				.iterator();
		while (mandatoryMetaConfigurationNameIterator.hasNext())
		{

			optionMap.remove(mandatoryMetaConfigurationNameIterator.next());

		}

		// Iterate over the remaining options and construct
		// a meaningful, increasingly sorted ,description of each one.
		// Use a TreeSet for holding the descriptors as it
		// sorts entries on insertion and allows the desired sort to be
		// achieved
		// simply.
		Iterator<ConfigurationOption> optionIterator = optionMap.values().iterator();
		TreeSet<String> configurationOptionTreeSet = new TreeSet<String>();
		String optionIDString = null;
		String optionValueString = null;
		while (optionIterator.hasNext())
		{

			// Construct descriptor for the current option.
			ConfigurationOption currentOption = optionIterator.next();
			optionIDString = currentOption.optionName + "] type ["
					+ ConfigurationOption.getTypeString(currentOption.optionType) + "] value ["
					+ currentOption.getActualValue() + "] source ["
					+ ConfigurationOption.getValueSourceString(currentOption.getActualValueSource()) + "]";
			switch (currentOption.getActualValueSource())
			{
				case ConfigurationOption.NO_SOURCE:

					optionValueString = optionIDString + "[not set yet].";
					break;

				case ConfigurationOption.DEFAULT_VALUE:

					optionValueString = optionIDString + ".";
					break;

				case ConfigurationOption.APPLICATION_PROPERTY:

					optionValueString = optionIDString + " property [" + currentOption.propertyName + "] file ["
							+ currentOption.getPropertyFile() + "].";
					break;

				case ConfigurationOption.SYSTEM_PROPERTY:

					optionValueString = optionIDString + " property [" + currentOption.propertyName + "].";
					break;

				case ConfigurationOption.COMMAND_LINE:

					optionValueString = optionIDString + " parameter [";
					boolean shortPrinted = false;
					if (currentOption.commandLineChar != '\u0000')
					{

						optionValueString += "-" + currentOption.commandLineChar;
						shortPrinted = true;

					}

					if (!"".equals(currentOption.commandLineName))
					{

						optionValueString += (shortPrinted ? " / " : "") + "--" + currentOption.commandLineName;

					}

					optionValueString += "].";
					break;

				case ConfigurationOption.INTERNAL_CONFIGURATION:

					optionValueString = optionIDString + ".";
					break;

				default:

					// Make an internal error report.
					String errorMessage = classLogName + "::logConfiguration() - configuration option ["
							+ currentOption.optionName + "] value source ["
							+ ConfigurationOption.getValueSourceString(currentOption.getActualValueSource())
							+ "] not recognised.";
					logger.fatal(errorMessage);
					throw new AssertionError(errorMessage);

			}

			// Add the current option description string to the tree set.
			configurationOptionTreeSet.add(optionValueString);

		}

		// Iterate over the current options and write
		// each one to the log file.
		Iterator<String> optionNameIterator = configurationOptionTreeSet.iterator();
		while (optionNameIterator.hasNext())
		{

			logger.log(logLevel, classLogName + "::logConfiguration() - option [" + optionNameIterator.next());

		}

		// Write a generic final log entry at the log level specified.
		logger.log(logLevel, classLogName + "::logConfiguration() - all configuration options logged.");

		return;

	}

	/**
	 * <p>
	 * Logs the current applications name and version number.
	 * </p>
	 * 
	 * @param logLevel
	 *        The log level at which to log the application name and version number.
	 */
	protected void logVersionMessage(Level logLevel)
	{

		logger.trace(classLogName + "::logVersionMessage()");

		logger.log(logLevel, classLogName + "::logVersionMessage() - " + getString("application.name")
				+ " version: " + getString("application.version"));

	}

	/**
	 * <p>
	 * Prints a version message to the standard output.
	 * </p>
	 */
	protected void printVersionMessage()
	{

		logger.trace(classLogName + "::printVersionMessage()");

		logger
				.debug(classLogName
						+ "::printVersionMessage() - printing version message to standard output.");

		System.out.print(new WrappedString("", getString("application.name") + " version: "
				+ getString("application.version"))
				+ "\n");

	}

	/**
	 * <p>
	 * Prints a command line help message.
	 * </p>
	 */
	protected void printCommandLineHelpMessage()
	{

		logger.trace(classLogName + "::printCommandLineHelpMessage()");

		// Request that the command line handler prints the help message.
		CommandLineHandler.printCommandLineHelpMessage(this);

	}

	/**
	 * <p>
	 * Prints a system property help message.
	 * </p>
	 */
	protected void printSystemPropertyHelpMessage()
	{

		logger.trace(classLogName + "::printSystemPropertyHelpMessage()");

		// Request that the property handler prints the help message.
		PropertyHandler.printSystemPropertyHelpMessage(this);

	}

	/**
	 * <p>
	 * Creates a template property file in accordance with the meta-configuration information for this <code>Configuration</code>
	 * instance.
	 * </p>
	 * 
	 * @param templateFile
	 *        the template property file to be created.
	 * 
	 * @return true if the template property file is created, otherwise false.
	 * 
	 * @throws NullPointerException
	 *         if templateFile is null.
	 */
	protected final boolean createTemplatePropertyFile(File templateFile) throws NullPointerException
	{

		logger.trace(classLogName + "::createTemplatePropertyFile()");

		return PropertyHandler.createTemplatePropertyFile(templateFile, this);

	}

	/**
	 * <p>
	 * Returns the <code>ConfigurationOption</code> instance whose optionName property matches optionName.
	 * </p>
	 * 
	 * @param optionName
	 *        The name property of the <code>ConfigurationOption</code> instance being requested.
	 * 
	 * @return The requested <code>ConfigurationOption</code>.
	 * 
	 * @throws IllegalArgumentException
	 *         if this <code>Configuration</code> instance has no <code>ConfigurationOption</code> whose optionName property
	 *         matches optionName.
	 * 
	 * @throws NullPointerException
	 *         if optionName is null.
	 */
	private final ConfigurationOption getConfigurationOption(String optionName) throws IllegalArgumentException,
			NullPointerException
	{

		logger.trace(classLogName + "::getConfigurationOption()");

		// Check that a ConfigurationOption identifier has been specified.
		if (optionName == null)
		{

			String errorMessage = classLogName + "::getConfigurationOption() - optionName must not be null.";
			logger.fatal(errorMessage);
			throw new NullPointerException(errorMessage);

		}

		logger.debug(classLogName + "::getConfigurationOption() - option [" + optionName + "] requested.");

		// Extract the required option from the configuration option map,
		// if it exists.
		ConfigurationOption requiredConfigurationOption = configurationMap.get(optionName);

		// Ensure that this configuration instance wraps the configuration
		// option
		// that has been requested.
		if (requiredConfigurationOption == null)
		{

			String errorMessage = classLogName + "::getConfigurationOption() - unknown configuration option ["
					+ optionName + "] requested.";
			logger.fatal(errorMessage);
			throw new IllegalArgumentException(errorMessage);

		}

		return requiredConfigurationOption;

	}

	/**
	 * <p>
	 * Returns the current actual value mapped to the option whose identifier matches optionName.
	 * </p>
	 * 
	 * @param optionName
	 *        The property identifier mapped onto the value being requested.
	 * 
	 * @param valueType
	 *        The type of the required value.
	 * 
	 * @return The value mapped to the option currently.
	 * 
	 * @throws IllegalArgumentException
	 *         if this <code>Configuration</code> instance has no <code>ConfigurationOption</code> whose identifier matches
	 *         optionName, or if this method is called when the option in question has no actual value, or if the value
	 *         is not of the specified type.
	 * 
	 * @throws NullPointerException
	 *         if either optionName or valueType is null.
	 */
	private final synchronized <T> T getConfiguredValue(String optionName, Class<T> valueType)
			throws IllegalArgumentException, NullPointerException
	{

		logger.trace(classLogName + "::getConfiguredValue()");

		logger.debug(classLogName + "::getConfiguredValue() - value requested for option [" + optionName + "].");

		// Check that a ConfigurationOption identifier has been specified.
		if (optionName == null || valueType == null)
		{

			String errorMessage = classLogName + "::getConfiguredValue() - optionName [" + optionName + "] and valueType ["
					+ valueType + "] must not be null.";
			logger.fatal(errorMessage);
			throw new NullPointerException(errorMessage);

		}

		ConfigurationOption configurationOption = getConfigurationOption(optionName);

		// Ensure that this configuration option has an actual value.
		if (configurationOption.getActualValueSource() == ConfigurationOption.NO_SOURCE)
		{

			String errorMessage = classLogName + "::getConfiguredValue() - configuration option [" + optionName
					+ "] does not have a value.";
			logger.fatal(errorMessage);
			throw new IllegalArgumentException(errorMessage);

		}

		Object currentActualValue = configurationOption.getActualValue();

		// Ensure that the mapped value is of the required type.
		if (!valueType.isInstance(currentActualValue))
		{

			String errorMessage = classLogName + "::getConfiguredValue() - configuration option [" + optionName
					+ "] is not mapped to a value of the specified type [mapped: "
					+ ((currentActualValue == null) ? null : currentActualValue.getClass().getName()) + "]" + "[specified: "
					+ valueType.getName() + "].";
			logger.fatal(errorMessage);
			throw new IllegalArgumentException(errorMessage);

		}

		// Return the value as an instance of the requested type.
		return valueType.cast(currentActualValue);

	}

	/**
	 * <p>
	 * Returns the current actual value mapped to the option whose identifier matches optionName as a String.
	 * </p>
	 * 
	 * @param optionName
	 *        The option identifier mapped onto the value being requested.
	 * 
	 * @return The current value mapped to the option whose identifier matches optionName.
	 * 
	 * @throws IllegalArgumentException
	 *         if this <code>Configuration</code> instance has no <code>ConfigurationOption</code> whose identifier matches
	 *         optionName, or if this method is called when the option in question has no actual value, or if the current value
	 *         mapped to the option whose identifier matches optionName is not a string.
	 * 
	 * @throws NullPointerException
	 *         if optionName is null.
	 */
	public final String getString(String optionName) throws IllegalArgumentException, NullPointerException
	{

		logger.trace(classLogName + "::getString()");

		logger.debug(classLogName + "::getString() - option [" + optionName + "] requested.");

		return getConfiguredValue(optionName, String.class);

	}

	/**
	 * <p>
	 * Returns the current actual value mapped to the option whose identifier matches optionName as a Boolean.
	 * </p>
	 * 
	 * @param optionName
	 *        The property identifier mapped onto the value being requested.
	 * 
	 * @return The current Boolean value mapped to the option whose identifier matches optionName.
	 * 
	 * @throws IllegalArgumentException
	 *         if this <code>Configuration</code> instance has no <code>ConfigurationOption</code> whose identifier matches
	 *         optionName, or if this method is called when the option in question has no actual value, or if the current value
	 *         mapped to the option whose identifier matches optionName is not a boolean.
	 * 
	 * @throws NullPointerException
	 *         if optionName is null.
	 */
	public final Boolean getBoolean(String optionName) throws IllegalArgumentException, NullPointerException
	{

		logger.trace(classLogName + "::getBoolean()");

		logger.debug(classLogName + "::getBoolean() - option [" + optionName + "] requested.");

		return getConfiguredValue(optionName, Boolean.class);

	}

	/**
	 * <p>
	 * Returns the current actual value mapped to the option whose identifier matches optionName as a Integer.
	 * </p>
	 * 
	 * @param optionName
	 *        The property identifier mapped onto the value being requested.
	 * 
	 * @return The Integer value mapped to the option whose identifier matches optionName.
	 * 
	 * @throws IllegalArgumentException
	 *         if this <code>Configuration</code> instance has no <code>ConfigurationOption</code> whose identifier matches
	 *         optionName, or if this method is called when the option in question has no actual value, or if the current value
	 *         mapped to the option whose identifier matches optionName is not a integer.
	 * 
	 * @throws NullPointerException
	 *         if optionName is null.
	 */
	public final Integer getInteger(String optionName) throws IllegalArgumentException, NullPointerException
	{

		logger.trace(classLogName + "::getInteger()");

		logger.debug(classLogName + "::getInteger() - option [" + optionName + "] requested.");

		return getConfiguredValue(optionName, Integer.class);

	}

	/**
	 * <p>
	 * Returns the default value mapped to the option whose identifier matches optionName.
	 * </p>
	 * 
	 * @param optionName
	 *        The property identifier mapped onto the value being requested.
	 * 
	 * @param valueType
	 *        The type of the required value.
	 * 
	 * @return The default value mapped to the option.
	 * 
	 * @throws IllegalArgumentException
	 *         if this <code>Configuration</code> instance has no <code>ConfigurationOption</code> whose identifier matches
	 *         optionName, or if this method is called when the option in question has no default value, or if the default value
	 *         mapped to the option is not of the specified type.
	 * 
	 * @throws NullPointerException
	 *         if either optionName or valueType is null.
	 */
	private final synchronized <T> T getDefaultValue(String optionName, Class<T> valueType)
			throws IllegalArgumentException, NullPointerException
	{

		logger.trace(classLogName + "::getDefaultValue()");

		logger.debug(classLogName + "::getDefaultValue() - default value requested for option [" + optionName + "].");

		// Check that a ConfigurationOption identifier and value type have
		// been specified.
		if (optionName == null || valueType == null)
		{

			String errorMessage = classLogName + "::getDefaultValue() - optionName [" + optionName + "] and valueType ["
					+ valueType + "] must not be null.";
			logger.fatal(errorMessage);
			throw new NullPointerException(errorMessage);

		}

		ConfigurationOption configurationOption = getConfigurationOption(optionName);

		// Ensure that this configuration option has a default value
		// (value source 1).
		if (!ConfigurationOption.isValidValueSource(ConfigurationOption.DEFAULT_VALUE, configurationOption.validValueSources))
		{

			String errorMessage = classLogName + "::getDefaultValue() - configuration option [" + optionName
					+ "] does not have a default value.";
			logger.fatal(errorMessage);
			throw new IllegalArgumentException(errorMessage);

		}

		Object currentDefaultValue = configurationOption.defaultValue;

		// Ensure that the mapped value is of the required type.
		if (!valueType.isInstance(currentDefaultValue))
		{

			String errorMessage = classLogName + "::getDefaultValue() - configuration option [" + optionName
					+ "] is not mapped to a value of the specified type [mapped: "
					+ ((currentDefaultValue == null) ? null : currentDefaultValue.getClass().getName()) + "]["
					+ "specified: " + valueType.getName() + "].";
			logger.fatal(errorMessage);
			throw new IllegalArgumentException(errorMessage);

		}

		// Return the default value as an instance of the requested type.
		return valueType.cast(currentDefaultValue);

	}

	/**
	 * <p>
	 * Returns the default stored value mapped to the option whose identifier matches optionName as a String.
	 * </p>
	 * 
	 * @param optionName
	 *        The option identifier mapped onto the value being requested.
	 * 
	 * @return The default value mapped to the option whose identifier matches optionName.
	 * 
	 * @throws IllegalArgumentException
	 *         if this <code>Configuration</code> instance has no <code>ConfigurationOption</code> whose identifier matches
	 *         optionName, or if the option has no default value, or if the default value mapped to the option in question is
	 *         not a String.
	 * 
	 * @throws NullPointerException
	 *         if optionName is null.
	 */
	public final String getDefaultString(String optionName) throws IllegalArgumentException, NullPointerException
	{

		logger.trace(classLogName + "::getDefaultString()");

		logger.debug(classLogName + "::getDefaultString() - option [" + optionName + "] requested.");

		return getDefaultValue(optionName, String.class);

	}

	/**
	 * <p>
	 * Returns the default stored value mapped to the option whose identifier matches optionName as a Boolean.
	 * </p>
	 * 
	 * @param optionName
	 *        The property identifier mapped onto the value being requested.
	 * 
	 * @return The default Boolean value mapped to the option whose identifier matches optionName.
	 * 
	 * @throws IllegalArgumentException
	 *         if this <code>Configuration</code> instance has no <code>ConfigurationOption</code> whose identifier matches
	 *         optionName, or if the option has no default value, or if the default value mapped to the option whose
	 *         identifier matches optionName is not a boolean.
	 * 
	 * @throws NullPointerException
	 *         if optionName is null.
	 */
	public final Boolean getDefaultBoolean(String optionName) throws IllegalArgumentException, NullPointerException
	{

		logger.trace(classLogName + "::getDefaultBoolean()");

		logger.debug(classLogName + "::getDefaultBoolean() - option [" + optionName + "] requested.");

		return getDefaultValue(optionName, Boolean.class);

	}

	/**
	 * <p>
	 * Returns the default stored value mapped to the option whose identifier matches optionName as a Integer.
	 * </p>
	 * 
	 * @param optionName
	 *        The property identifier mapped onto the value being requested.
	 * 
	 * @return The default Integer value mapped to the option whose identifier matches optionName.
	 * 
	 * @throws IllegalArgumentException
	 *         if this <code>Configuration</code> instance has no <code>ConfigurationOption</code> whose identifier matches
	 *         optionName, or if the option has no default value, or if the default value mapped to the option whose
	 *         identifier matches optionName is not a Integer.
	 * 
	 * @throws NullPointerException
	 *         if optionName is null.
	 */
	public final Integer getDefaultInteger(String optionName) throws IllegalArgumentException, NullPointerException
	{

		logger.trace(classLogName + "::getDefaultInteger()");

		logger.debug(classLogName + "::getDefaultInteger() - option [" + optionName + "] requested.");

		return getDefaultValue(optionName, Integer.class);

	}

	/**
	 * <p>
	 * Sets the value of the option identified by optionName as optionValue.
	 * </p>
	 * 
	 * @param optionName
	 *        The identifier of the option.
	 * 
	 * @param optionValue
	 *        The new value for the option.
	 * 
	 * @throws NullPointerException
	 *         if either optionName or optionValue is <code>null</code>.
	 * 
	 * @throws IllegalArgumentException
	 *         if no option is mapped to optionName.
	 */
	public final synchronized void setValue(String optionName, Object optionValue) throws IllegalArgumentException,
			NullPointerException
	{

		logger.trace(classLogName + "::setValue()");

		// Check that a ConfigurationOption identifier and value have
		// been specified.
		if (optionName == null || optionValue == null)
		{

			String errorMessage = classLogName + "::setValue() - optionName [" + optionName + "] and optionValue ["
					+ optionValue + "] must not be null.";
			logger.fatal(errorMessage);
			throw new NullPointerException(errorMessage);

		}

		ConfigurationOption configurationOption = getConfigurationOption(optionName);

		// Set the value using the internal configuration value source.
		configurationOption.setActualValue(optionValue, ConfigurationOption.INTERNAL_CONFIGURATION, null);

		return;

	}

	/**
	 * <p>
	 * Sets the value of the option identified by optionName to its default value.
	 * </p>
	 * 
	 * @param optionName
	 *        The identifier of the option.
	 * 
	 * @throws NullPointerException
	 *         if optionName is <code>null</code>.
	 * 
	 * @throws IllegalArgumentException
	 *         if no option is mapped to optionName or if no default value is defined for the option identified by optionName.
	 */
	public final synchronized void setValueToDefault(String optionName) throws IllegalArgumentException,
			NullPointerException
	{

		logger.trace(classLogName + "::setValueToDefault()");

		// Check that a ConfigurationOption identifier has been specified.
		if (optionName == null)
		{

			String errorMessage = classLogName + "::setValueToDefault() - optionName must not be null.";
			logger.fatal(errorMessage);
			throw new NullPointerException(errorMessage);

		}

		ConfigurationOption configurationOption = getConfigurationOption(optionName);

		// Ensure that this configuration option has a default value
		// (value source 1).
		if (!ConfigurationOption.isValidValueSource(ConfigurationOption.DEFAULT_VALUE, configurationOption.validValueSources))
		{

			String errorMessage = classLogName + "::setValueToDefault() - configuration option [" + optionName
					+ "] does not have a default value.";
			logger.fatal(errorMessage);
			throw new IllegalArgumentException(errorMessage);

		}

		// Set the default value using the internal configuration value source.
		configurationOption.setActualValue(configurationOption.defaultValue, ConfigurationOption.INTERNAL_CONFIGURATION, null);

		return;

	}

	/**
	 * <p>
	 * Returns the value sources that are valid for the <code>ConfigurationOption</code> instance identified by optionName.
	 * </p>
	 * 
	 * @param optionName
	 *        the identifier of the required <code>ConfigurationOption</code> instance.
	 * 
	 * @return The value sources that are valid for the <code>ConfigurationOption</code> instance.
	 * 
	 * @throws NullPointerException
	 *         if optionName is null.
	 * 
	 * @throws IllegalArgumentException
	 *         if this <code>Configuration</code> instance does not recognise the named option.
	 */
	public final synchronized int getValidValueSources(String optionName) throws NullPointerException,
			IllegalArgumentException
	{

		logger.trace(classLogName + "::getValidValueSources()");

		if (optionName == null)
		{

			String errorMessage = classLogName + "::getValidValueSources() - optionName must not be null.";
			logger.fatal(errorMessage);
			throw new NullPointerException(errorMessage);

		}

		return getConfigurationOption(optionName).validValueSources;

	}

	/**
	 * <p>
	 * Indicates whether proposedValueSource is one of the value sources for the <code>ConfigurationOption</code> instance
	 * identified by optionName.
	 * </p>
	 * 
	 * @param optionName
	 *        the identifier of the required <code>ConfigurationOption</code> instance.
	 * 
	 * @param proposedValueSource
	 *        the value source being checked for validity.
	 * 
	 * @return True if proposedValueSource is valid, otherwise false.
	 * 
	 * @throws NullPointerException
	 *         if optionName is null.
	 * 
	 * @throws IllegalArgumentException
	 *         if this <code>Configuration</code> instance does not recognise the named option.
	 */
	public final synchronized boolean isValidValueSource(String optionName, int proposedValueSource)
			throws NullPointerException, IllegalArgumentException
	{

		logger.trace(classLogName + "::isValidValueSource()");

		if (optionName == null)
		{

			String errorMessage = classLogName + "::isValidValueSource() - optionName must not be null.";
			logger.fatal(errorMessage);
			throw new NullPointerException(errorMessage);

		}

		return ConfigurationOption.isValidValueSource(proposedValueSource, getConfigurationOption(optionName)
				.validValueSources);
	}

	/**
	 * <p>
	 * Returns the currently actual value source for the <code>ConfigurationOption</code> instance identified by optionName.
	 * </p>
	 * 
	 * @param optionName
	 *        the identifier of the required <code>ConfigurationOption</code> instance.
	 * 
	 * @return The actual value source for the <code>ConfigurationOption</code> instance, or
	 *         0 if it has no value and source.
	 * 
	 * @throws NullPointerException
	 *         if optionName is null.
	 * 
	 * @throws IllegalArgumentException
	 *         if this <code>Configuration</code> instance does not recognise the named option.
	 */
	public final synchronized int getActualValueSource(String optionName) throws NullPointerException,
			IllegalArgumentException
	{

		logger.trace(classLogName + "::getActualValueSource()");

		if (optionName == null)
		{

			String errorMessage = classLogName + "::getActualValueSource() - optionName must not be null.";
			logger.fatal(errorMessage);
			throw new NullPointerException(errorMessage);

		}

		return getConfigurationOption(optionName).getActualValueSource();

	}

	/**
	 * <p>
	 * Indicates whether a value is available for the <code>ConfigurationOption</code> instance identified by optionName.
	 * </p>
	 * 
	 * @param optionName
	 *        the identifier of the required <code>ConfigurationOption</code> instance.
	 * 
	 * @return True if this <code>ConfigurationOption</code> instance currently has a value, otherwise false.
	 * 
	 * @throws NullPointerException
	 *         if optionName is null.
	 * 
	 * @throws IllegalArgumentException
	 *         if this <code>Configuration</code> instance does not recognise the named option.
	 */
	public final boolean valueAvailable(String optionName) throws NullPointerException, IllegalArgumentException
	{

		logger.trace(classLogName + "::valueAvailable()");

		return getActualValueSource(optionName) != ConfigurationOption.NO_SOURCE;

	}

}
