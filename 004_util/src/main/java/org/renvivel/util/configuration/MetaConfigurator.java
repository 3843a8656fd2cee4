package org.renvivel.util.configuration;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Helper class used by the Configuration class to configure itself using the
 * information read from an application meta-configuration file.
 */
final class MetaConfigurator
{
	/** The logger for this class. */
	static final Logger logger = Logger.getLogger(MetaConfigurator.class);

	/** The name by which this class is known in log messages. */
	private static final String CLASS_LOG_NAME = "MetaConfigurator";

	/**
	 * The c'tor is private to prevent construction of this class - it is a
	 * stateless static utility only.
	 * 
	 */
	private MetaConfigurator()
	{
		logger.trace("MetaConfigurator::MetaConfigurator()");
	}

	/**
	 * Meta-configure the supplied configuration using the supplied application
	 * meta-configuration file.
	 * 
	 * @param configuration
	 *            The configuration to be meta-configured.
	 * @param metaConfigurationFilePath
	 *            The path of the file from which the meta-configuration
	 *            information should be read.
	 * @throws NullPointerException
	 *             If any parameter is {@code null}.
	 * @throws MetaConfigurationError
	 *             If there is a problem whilst attempting to meta-configure the
	 *             configuration using the provided meta-configuration
	 *             information.
	 */
	static void metaConfigure(Configuration configuration, String metaConfigurationFilePath) throws NullPointerException, MetaConfigurationError
	{
		logger.trace(CLASS_LOG_NAME + "::metaConfigure()");

		if (configuration == null || metaConfigurationFilePath == null)
		{
			String errorMessage = CLASS_LOG_NAME + "::metaConfigure() - configuration [" + configuration + "] and metaConfigurationFilePath ["
			        + metaConfigurationFilePath + "] must not be null.";
			logger.fatal(errorMessage);
			throw new NullPointerException(errorMessage);
		}

		// Check that the configuration has not already been meta-configured.
		if (configuration.constructionComplete())
		{
			String errorMessage = CLASS_LOG_NAME + "::metaConfigure() - this configuration has already been meta-configured.";
			logger.fatal(errorMessage);
			throw new MetaConfigurationError(errorMessage);
		}

		logger.debug(CLASS_LOG_NAME + "::metaConfigure() - commencing meta-configuration.");

		// Get access to the meta-configuration file.
		InputStream metaConfigurationFileStream = ClassLoader.getSystemResourceAsStream(metaConfigurationFilePath);
		if (metaConfigurationFileStream == null)
		{
			String errorMessage = CLASS_LOG_NAME + "::metaConfigure() - meta-configuration file [" + metaConfigurationFilePath
			        + "] could not be found on the JVM's classpath.";
			logger.fatal(errorMessage);
			throw new MetaConfigurationError(errorMessage);
		}
		logger.debug(CLASS_LOG_NAME + "::metaConfigure() - opened meta-configuration file [" + metaConfigurationFilePath + "].");

		// Load the meta-configuration properties from the file.
		Properties metaConfigurationProperties = new Properties();
		try (metaConfigurationFileStream)
		{
			metaConfigurationProperties.load(metaConfigurationFileStream);
		}
		catch (Exception e)
		{
			String errorMessage = CLASS_LOG_NAME + "::metaConfigure() - meta-configuration properties could not be loaded from file ["
			        + metaConfigurationFilePath + "].";
			logger.fatal(errorMessage);
			throw new MetaConfigurationError(errorMessage, e);
		}
		logger.debug(CLASS_LOG_NAME + "::metaConfigure() - loaded meta-configuration properties from file [" + metaConfigurationFilePath + "].");

		// Get hold of the mandatory meta-configuration (i.e. name, command,
		// version and help header and footer) properties from the
		// meta-configuration properties, and add them to the configuration.
		String mandatoryMetaConfigurationPropertyValue = null;
		for (String mandatoryMetaConfigurationPropertyName : mandatoryMetaConfigurationProperties)
		{
			// Only an absent key fails here. A key present with no value yields "" and is
			// accepted. Unlike option properties, these values are not trimmed.
			mandatoryMetaConfigurationPropertyValue = metaConfigurationProperties.getProperty(mandatoryMetaConfigurationPropertyName);
			if (mandatoryMetaConfigurationPropertyValue == null)
			{
				String errorMessage = CLASS_LOG_NAME + "::metaConfigure() - mandatory property [" + mandatoryMetaConfigurationPropertyName
				        + " is missing from meta-configuration file [" + metaConfigurationFilePath + "].";
				logger.fatal(errorMessage);
				// Mandatory options handled before the missing one remain added to the
				// configuration when this is thrown.
				throw new MetaConfigurationError(errorMessage);
			}
			// Create an option for the mandatory property so it can be
			// read at run-time (type 1, source 1, default value specified).
			ConfigurationOption mandatoryMetaConfigurationProperty = new ConfigurationOption(mandatoryMetaConfigurationPropertyName,
			        ConfigurationOption.STRING, ConfigurationOption.DEFAULT_VALUE, ConfigurationOption.DEFAULT_VALUE, "", '\0',
			        "", null, mandatoryMetaConfigurationPropertyValue, mandatoryMetaConfigurationPropertyValue, "");
			configuration.addOption(mandatoryMetaConfigurationProperty);
			logger.debug(CLASS_LOG_NAME + "::metaConfigure() - mandatory property [" + mandatoryMetaConfigurationPropertyName + "]["
			        + mandatoryMetaConfigurationPropertyValue + "] stored in configuration.");
		}
		logger.debug(CLASS_LOG_NAME + "::metaConfigure() - " + mandatoryMetaConfigurationProperties.size() + " mandatory meta-configuration propert"
		        + (mandatoryMetaConfigurationProperties.size() == 1 ? "y" : "ies") + " loaded.");

		String[] optionPropertyNames = findOptionPropertyNames(metaConfigurationProperties);

		// Configure all of the application options defined in the
		// meta-configuration file.
		String optionPropertyName = null;
		for (int i = 0; i < optionPropertyNames.length; ++i)
		{
			optionPropertyName = optionPropertyNames[i];
			ConfigurationOption option = metaConfigureOption(metaConfigurationProperties, optionPropertyName);
			configuration.addOption(option);
			logger.debug(CLASS_LOG_NAME + "::metaConfigure() - application option [" + optionPropertyName + "] stored in configuration as ["
			        + option.optionName + "].");
		}
		logger.debug(CLASS_LOG_NAME + "::metaConfigure() - meta-configured " + optionPropertyNames.length + " application option"
		        + (optionPropertyNames.length == 1 ? "." : "s."));
		logger.debug(CLASS_LOG_NAME + "::metaConfigure() - meta-configuration complete.");
	}

	/** The mandatory meta-configuration property names. */
	static final List<String> mandatoryMetaConfigurationProperties;

	/** The initialization block of the mandatory meta-configuration. */
	static
	{
		List<String> temp = new ArrayList<String>(5);
		temp.add("application.name");
		temp.add("application.command");
		temp.add("application.version");
		temp.add("application.help.header.text");
		temp.add("application.help.footer.text");
		// The list order is the order in which mandatory properties are checked and added, so the
		// first missing one in this order is the one reported.
		mandatoryMetaConfigurationProperties = Collections.unmodifiableList(temp);
	}

	/** The option meta-configuration property names. */
	private static final List<String> optionMetaConfigurationProperties;

	/** The initialization block of the option meta-configuration property names. */
	static
	{
		List<String> temp = new ArrayList<String>(7);
		temp.add("type");
		temp.add("sources");
		temp.add("command.line.name");
		temp.add("command.line.char");
		temp.add("property.name");
		temp.add("default.value");
		temp.add("help.text");
		optionMetaConfigurationProperties = Collections.unmodifiableList(temp);
	}

	/**
	 * Traverse the meta-configuration properties and locate the various
	 * application option property names.
	 * 
	 * @param metaConfigurationProperties
	 *            The meta-configuration properties to search for option
	 *            property names.
	 * @return An array of the application option property names read from the
	 *         meta-configuration properties - never {@code null}.
	 * @throws NullPointerException
	 *             If {@code metaConfigurationProperties} is {@code null}.
	 */
	private static String[] findOptionPropertyNames(Properties metaConfigurationProperties) throws NullPointerException
	{
		logger.trace(CLASS_LOG_NAME + "::findOptionPropertyNames()");

		if (metaConfigurationProperties == null)
		{
			String errorMessage = CLASS_LOG_NAME + "::findOptionPropertyNames() - metaConfigurationProperties must not be null.";
			logger.fatal(errorMessage);
			throw new NullPointerException(errorMessage);
		}

		// Scan through the list of meta-configuration properties looking for
		// references to each option property - we assume that since
		// optionMetaConfigurationProperties.get(0) is mandatory, all options
		// have at least this property.
		Enumeration<?> metaConfigurationPropertyNames = metaConfigurationProperties.propertyNames();
		// Built from the first entry of optionMetaConfigurationProperties, so "type" must stay
		// first in that list or option discovery changes. A bare "type" key has no leading dot and
		// is not matched.
		String targetSuffix = "." + optionMetaConfigurationProperties.get(0);
		Set<String> optionPropertyNamesAsSet = new TreeSet<String>();
		String metaConfigurationPropertyName = null;
		String optionPropertyName = null;
		while (metaConfigurationPropertyNames.hasMoreElements())
		{
			// Properties.load stores only String keys, so the cast holds for the properties loaded
			// by metaConfigure.
			metaConfigurationPropertyName = (String) metaConfigurationPropertyNames.nextElement();
			if (metaConfigurationPropertyName.endsWith(targetSuffix))
			{
				// Strips the ".type" suffix, so "server.port.type" gives "server.port". A key of
				// just ".type" gives an empty name, which metaConfigureOption rejects as blank.
				// The TreeSet removes repeats and sorts the names, so options reach the
				// configuration in alphabetical order.
				optionPropertyName = metaConfigurationPropertyName.substring(0, metaConfigurationPropertyName.length() - targetSuffix.length());
				optionPropertyNamesAsSet.add(optionPropertyName);
				logger.debug(CLASS_LOG_NAME + "::findOptionPropertyNames() - discovered option property name [" + optionPropertyName + "].");
			}
		}
		logger.debug(CLASS_LOG_NAME + "::findOptionPropertyNames() - " + optionPropertyNamesAsSet.size() + " option property name"
		        + (optionPropertyNamesAsSet.size() == 1 ? "" : "s") + " discovered.");
		// An empty set gives a zero-length array, so a file holding only the mandatory properties
		// defines no application options.
		return optionPropertyNamesAsSet.toArray(new String[optionPropertyNamesAsSet.size()]);
	}

	/**
	 * Meta-configure the specified application option using the provided
	 * meta-configuration information.
	 * 
	 * @param metaConfigurationProperties
	 *            The application meta-configuration properties.
	 * @param optionName
	 *            The name of the application option to meta-configure.
	 * @return A {@code ConfigurationOption} object encapsulating the
	 *         strongly-typed information parsed from the meta-configuration
	 *         properties - never {@code null}.
	 * @throws NullPointerException
	 *             If any parameter is {@code null}.
	 * @throws MetaConfigurationError
	 *             If there is a problem whilst attempting to meta-configure the
	 *             configuration using the provided meta-configuration
	 *             information.
	 */
	private static ConfigurationOption metaConfigureOption(Properties metaConfigurationProperties, String optionName) throws NullPointerException,
	        MetaConfigurationError
	{
		logger.trace(CLASS_LOG_NAME + "::metaConfigureOption()");

		if (metaConfigurationProperties == null || optionName == null)
		{
			String errorMessage = CLASS_LOG_NAME + "::metaConfigureOption() - metaConfigurationProperties [" + metaConfigurationProperties
			        + "] and optionName [" + optionName + "] must not be null.";
			logger.fatal(errorMessage);
			throw new NullPointerException(errorMessage);
		}

		if (optionName.equals(""))
		{
			String errorMessage = CLASS_LOG_NAME + "::metaConfigureOption() - the application option name must not be blank.";
			logger.fatal(errorMessage);
			throw new MetaConfigurationError(errorMessage);
		}
		// Rejects whitespace anywhere in the name, such as a tab or an escaped space in the key.
		if (optionName.matches(".*\\s.*"))
		{
			String errorMessage = CLASS_LOG_NAME + "::metaConfigureOption() - the application option name [" + optionName
			        + "] must not contain whitespace.";
			logger.fatal(errorMessage);
			throw new MetaConfigurationError(errorMessage);
		}

		// Build up a map containing the keys used to access the standard
		// application option meta-configuration properties.
		Map<String, String> optionPropertyKeys = new HashMap<String, String>();
		for (String optionPropertyKeySuffix : optionMetaConfigurationProperties)
		{
			optionPropertyKeys.put(optionPropertyKeySuffix, optionName + "." + optionPropertyKeySuffix);
		}

		// Retrieve the various bits of meta-configuration information using the
		// prepared map of property keys.
		String optionTypeProperty = metaConfigurationProperties.getProperty(optionPropertyKeys.get("type"), "").trim();
		// As with the type above, absent keys read as "" and every value is trimmed, so a key
		// holding only spaces counts as omitted.
		String optionSourcesProperty = metaConfigurationProperties.getProperty(optionPropertyKeys.get("sources"), "").trim();
		String commandLineNameProperty = metaConfigurationProperties.getProperty(optionPropertyKeys.get("command.line.name"), "").trim();
		String commandLineCharProperty = metaConfigurationProperties.getProperty(optionPropertyKeys.get("command.line.char"), "").trim();
		String propertyNameProperty = metaConfigurationProperties.getProperty(optionPropertyKeys.get("property.name"), "").trim();
		String defaultValueProperty = metaConfigurationProperties.getProperty(optionPropertyKeys.get("default.value"), "").trim();
		String helpTextProperty = metaConfigurationProperties.getProperty(optionPropertyKeys.get("help.text"), "").trim();

		// Declare a set of safe default values for the meta-configuration
		// information.
		int optionType = ConfigurationOption.STRING;
		// The sources start empty and are built up as a bit mask. actualValueSource stays NO_SOURCE and
		// defaultValue stays null unless DefaultValue is among the sources.
		int permissibleValueSources = 0;
		int actualValueSource = ConfigurationOption.NO_SOURCE;
		char commandLineCharValue = '\0';
		Object defaultValue = null;

		// Check the mandatory properties.

		// The option type property.
		if (optionTypeProperty.equals(""))
		{
			String errorMessage = CLASS_LOG_NAME + "::metaConfigureOption() - meta-configuration property [" + optionPropertyKeys.get("type")
			        + "] must specify a valid data type.";
			logger.fatal(errorMessage);
			throw new MetaConfigurationError(errorMessage);
		}

		// Determine the data type of the option (1 = STRING, 2 = BOOLEAN,
		// 3 = INTEGER).
		if (optionTypeProperty.equalsIgnoreCase("STRING"))
		{
			optionType = ConfigurationOption.STRING;
		}
		else if (optionTypeProperty.equalsIgnoreCase("BOOLEAN"))
		{
			optionType = ConfigurationOption.BOOLEAN;
		}
		else if (optionTypeProperty.equalsIgnoreCase("INTEGER"))
		{
			optionType = ConfigurationOption.INTEGER;
		}
		else
		{
			String errorMessage = CLASS_LOG_NAME + "::metaConfigureOption() - meta-configuration property [" + optionPropertyKeys.get("type")
			        + "] specified an unknown data type [" + optionTypeProperty + "].";
			logger.fatal(errorMessage);
			throw new MetaConfigurationError(errorMessage);
		}
		logger.debug(CLASS_LOG_NAME + "::metaConfigureOption() - application option [" + optionName + "] has data type ["
		        + optionTypeProperty.toUpperCase() + "].");

		// The option sources property.

		// Split the sources up into an array of tokens and combine them into
		// a bit mask.
		String[] optionSources = optionSourcesProperty.split(",");
		for (int i = 0; i < optionSources.length; ++i)
		{
			// Tokens are trimmed, so "CommandLine, SystemProperty" is accepted. A missing or blank
			// sources property splits into one empty token, which matches no name and is rejected
			// as an unknown source. "A,,B" is rejected the same way, while a single trailing comma
			// is dropped by split.
			optionSources[i] = optionSources[i].trim();
			if (optionSources[i].equalsIgnoreCase("DefaultValue"))
			{
				permissibleValueSources |= ConfigurationOption.DEFAULT_VALUE;
			}
			else if (optionSources[i].equalsIgnoreCase("ApplicationProperty"))
			{
				permissibleValueSources |= ConfigurationOption.APPLICATION_PROPERTY;
			}
			else if (optionSources[i].equalsIgnoreCase("SystemProperty"))
			{
				permissibleValueSources |= ConfigurationOption.SYSTEM_PROPERTY;
			}
			else if (optionSources[i].equalsIgnoreCase("CommandLine"))
			{
				permissibleValueSources |= ConfigurationOption.COMMAND_LINE;
			}
			else if (optionSources[i].equalsIgnoreCase("InternalConfiguration"))
			{
				permissibleValueSources |= ConfigurationOption.INTERNAL_CONFIGURATION;
			}
			else if (optionSources[i].equalsIgnoreCase("AllSources"))
			{
				// 0x1f is 1|2|4|8|0x10, every source at once. Combining it with other source names
				// changes nothing.
				permissibleValueSources |= ConfigurationOption.ALL_SOURCES;
			}
			else
			{
				String errorMessage = CLASS_LOG_NAME + "::metaConfigureOption() - meta-configuration property [" + optionPropertyKeys.get("sources")
				        + "] specified an unknown source [" + optionSources[i] + "] for the option's value.";
				logger.fatal(errorMessage);
				throw new MetaConfigurationError(errorMessage);
			}
		}

		// If the option value source property does not designate any valid
		// sources, it is regarded as an error.
		if (permissibleValueSources == 0)
		{
			String errorMessage = CLASS_LOG_NAME + "::metaConfigureOption() - meta-configuration property ["
			        + optionPropertyKeys.get("sources") + "] must specify at least one permissible source" + " for the option's value.";
			logger.fatal(errorMessage);
			throw new MetaConfigurationError(errorMessage);
		}
		logger.debug(CLASS_LOG_NAME + "::metaConfigureOption() - application option [" + optionName + "] can be set by ["
		        + ConfigurationOption.getValueSourceString(permissibleValueSources) + "].");

		if (ConfigurationOption.isValidValueSource(ConfigurationOption.COMMAND_LINE, permissibleValueSources))
		{
			// The command-line name and character properties.
			// This option CAN be read from the command-line.
			if (commandLineNameProperty.equals("") && commandLineCharProperty.equals(""))
			{
				// The command-line name and character properties were both
				// omitted.
				String errorMessage = CLASS_LOG_NAME + "::metaConfigureOption() - application option [" + optionName
				        + "] is a command line option." + " At least one of the meta-configuration properties ["
				        + optionPropertyKeys.get("command.line.name") + "] and [" + optionPropertyKeys.get("command.line.char")
				        + "] must be specified.";
				logger.fatal(errorMessage);
				throw new MetaConfigurationError(errorMessage);
			}
			// Measured after trimming, so " v " counts as one character while "vv" is rejected.
			if (commandLineCharProperty.length() > 1)
			{
				// The command-line character property value was invalid.
				String errorMessage = CLASS_LOG_NAME + "::metaConfigureOption() - meta-configuration property ["
				        + optionPropertyKeys.get("command.line.char") + "] may only specify a single character.";
				logger.fatal(errorMessage);
				throw new MetaConfigurationError(errorMessage);
			}
			if (commandLineCharProperty.length() == 1)
			{
				// With no char given the value stays '\0', meaning the option has only a long
				// name. The check above guarantees that at least one of the two names exists.
				commandLineCharValue = commandLineCharProperty.charAt(0);
			}
			logger.debug(CLASS_LOG_NAME + "::metaConfigureOption() - application option [" + optionName
			        + "] is a command line option with long name [" + commandLineNameProperty + "] and short name [" + commandLineCharValue + "].");
		}
		else
		{
			// This option CANNOT be set from the command-line.
			if (!commandLineNameProperty.equals("") || !commandLineCharProperty.equals(""))
			{
				logger.warn(CLASS_LOG_NAME + "::metaConfigureOption() - application option [" + optionName + "] is not a command line option."
				        + " The meta-configuration properties [" + optionPropertyKeys.get("command.line.name") + "] and ["
				        + optionPropertyKeys.get("command.line.char") + "] are redundant.");
			}
		}

		// The option property name property.
		if (ConfigurationOption.isValidValueSource(ConfigurationOption.APPLICATION_PROPERTY, permissibleValueSources)
		        || ConfigurationOption.isValidValueSource(ConfigurationOption.SYSTEM_PROPERTY, permissibleValueSources))
		{
			// This option CAN be read from system or application properties.
			if (propertyNameProperty.equals(""))
			{
				// Use the option name as the system and application property
				// name by default.
				propertyNameProperty = optionName;
			}
			// When property.name is omitted, the option name itself is used. For example, option
			// "server.port" is looked up as property "server.port".
			logger.debug(CLASS_LOG_NAME + "::metaConfigureOption() - application option [" + optionName
			        + "] is a system or application property with name [" + propertyNameProperty + "].");
		}
		else
		{
			// This option CANNOT be set from system or application properties.
			if (!propertyNameProperty.equals(""))
			{
				logger.warn(CLASS_LOG_NAME + "::metaConfigureOption() - application option [" + optionName + "] is not a system or application property."
				        + " The meta-configuration property [" + optionPropertyKeys.get("property.name") + "] is redundant.");
			}
		}

		// The option default value property.
		if (ConfigurationOption.isValidValueSource(ConfigurationOption.DEFAULT_VALUE, permissibleValueSources))
		{
			// This option HAS a default value.
			if (defaultValueProperty.equals("")
			        && (!(optionType == ConfigurationOption.STRING && metaConfigurationProperties.getProperty(optionPropertyKeys.get("default.value")) != null)))
			{
				// This property was omitted, but it has to be specified.
				String errorMessage = CLASS_LOG_NAME + "::metaConfigureOption() - application option [" + optionName + "] should have a default value."
				        + "The meta-configuration property [" + optionPropertyKeys.get("default.value") + "] must be used to specify one.";
				// Reached when DefaultValue is a source and the trimmed default is blank. A STRING
				// option escapes this only if its default.value key is present, so
				// "name.default.value=" gives an empty-string default, while BOOLEAN and INTEGER
				// options always need a non-blank value.
				logger.fatal(errorMessage);
				throw new MetaConfigurationError(errorMessage);
			}

			// Parse the default value from the meta-configuration property.
			switch (optionType)
			{
				case ConfigurationOption.STRING:
					defaultValue = defaultValueProperty;
					break;
				case ConfigurationOption.BOOLEAN:
					// Boolean.valueOf yields true only for "true" in any letter case. Any other
					// text, such as "yes", becomes false without an error.
					defaultValue = Boolean.valueOf(defaultValueProperty);
					break;
				case ConfigurationOption.INTEGER:
					try
					{
						// The value is already trimmed and non-blank here. Text outside the int
						// range, e.g. "3000000000", or text with a fraction fails to parse and is
						// reported as a meta-configuration error.
						defaultValue = Integer.valueOf(defaultValueProperty);
					}
					catch (NumberFormatException e)
					{
						String errorMessage = CLASS_LOG_NAME + "::metaConfigureOption() - the default value [" + defaultValueProperty
						        + "] specified by meta-configuration property [" + optionPropertyKeys.get("default.value")
						        + "] could not be parsed as an INTEGER value [" + e.getMessage() + "].";
						logger.fatal(errorMessage);
						throw new MetaConfigurationError(errorMessage);
					}
					break;
				// This default case should never be reached.
				default:
					String errorMessage = CLASS_LOG_NAME + "::metaConfigureOption() - invalid optionType ["
					        + ConfigurationOption.getTypeString(optionType) + "] encountered whilst processing meta-configuration" + " property ["
					        + optionPropertyKeys.get("default.value") + "].";
					logger.fatal(errorMessage);
					// optionType can only be 1, 2 or 3 by this point, because any other type was
					// rejected when the type property was parsed.
					throw new AssertionError(errorMessage);
			}
			actualValueSource = ConfigurationOption.DEFAULT_VALUE;
			logger.debug(CLASS_LOG_NAME + "::metaConfigureOption() - application option [" + optionName + "] has default value [" + defaultValueProperty
			        + "], parsed as [" + defaultValue + "].");
		}
		else
		{
			// This option does NOT have a default value.
			if (!defaultValueProperty.equals(""))
			{
				logger.warn(CLASS_LOG_NAME + "::metaConfigureOption() - application option [" + optionName + "] does not have a default value."
				        + " The meta-configuration property [" + optionPropertyKeys.get("default.value") + "] is redundant.");
			}
		}

		// Assemble the values read for the option into a ConfigurationOption
		// object.
		return new ConfigurationOption(optionName, optionType, permissibleValueSources, actualValueSource,
		        commandLineNameProperty, commandLineCharValue, propertyNameProperty, null, defaultValue, defaultValue, helpTextProperty);
	}
}
