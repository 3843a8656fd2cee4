package org.renvivel.util.configuration;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Holds the definition and the current value of a single configuration
 * option: its name, type, allowed value sources, command line and property
 * names, default value, actual value and help text.
 */

final public class ConfigurationOption
{
  // class logger
  static final Logger logger = Logger.getLogger(ConfigurationOption.class);
  private static final String classLogName =
      ConfigurationOption.class.getSimpleName();

  // main characteristics of an option
  final String optionName;

  // allowable configuration option types
  public static final int NO_TYPE = 0;
  public static final int STRING = 1;
  /**
   * Type codes are single values compared only by equality, never combined as bit masks, so
   * BOOLEAN is 2 and INTEGER is 3 as a type of its own.
   */
  public static final int BOOLEAN = 2;
  public static final int INTEGER = 3;
  final int optionType;

  // predefined value sources, in increasing order of priority
  public static final int NO_SOURCE = 0;
  /**
   * Sources are bit flags (1, 2, 4, 8, 16) so a set of sources fits in one int. Their numeric
   * order is also their priority, which canOverrideValueSource relies on, so reordering or
   * renumbering changes which source wins.
   */
  public static final int DEFAULT_VALUE = 1;
  public static final int APPLICATION_PROPERTY = DEFAULT_VALUE << 1;
  public static final int SYSTEM_PROPERTY = APPLICATION_PROPERTY << 1;
  public static final int COMMAND_LINE = SYSTEM_PROPERTY << 1;
  public static final int INTERNAL_CONFIGURATION = COMMAND_LINE << 1;
  /**
   * One bit above the highest source, minus one, sets every defined bit: (16 << 1) - 1 = 31.
   */
  public static final int ALL_SOURCES = (INTERNAL_CONFIGURATION << 1) - 1;
  final int validValueSources;

  // actual value source used to set the value
  private int actualValueSource = NO_SOURCE;

  // command line specific characeristics
  final String commandLineName;
  /**
   * The value '\0' means the option has no single-character form; a COMMAND_LINE option then needs
   * a non-empty commandLineName.
   */
  final char commandLineChar;

  // application property specific characeristics
  final String propertyName;

  // if set by an application property file, this is the file
  // the value was read from
  private File propertyFile = null;

  // the default value of the option
  final Object defaultValue;

  // the value of the option
  private Object actualValue = null;

  // the option usage help text
  final String helpText;

  // constructor
  ConfigurationOption(String optionName,
                         int optionType,
                         int validValueSources,
                         int actualValueSource,
                         String commandLineName,
                         char commandLineChar,
                         String propertyName,
                         File propertyFile,
                         Object defaultValue,
                         Object optionValue,
                         String helpText)
    throws IllegalArgumentException, NullPointerException
  {
    // Only the names and help text must be non-null here; defaultValue, optionValue and
    // propertyFile may be null, subject to the source rules below.
    logger.trace(classLogName + "::ConfigurationOption()");

    // check for null values
    if ((optionName == null) ||
        (commandLineName == null) ||
        (propertyName == null) ||
        (helpText == null))
    {
      String errorMessage = classLogName + "::ConfigurationOption()" +
          " - optionName [" + optionName +
          "], commandLineName [" + commandLineName + "]" +
          ", propertyName [" + propertyName + "]" +
          ", actualValue [" + optionValue + "]" +
          " and helpText [" + helpText + "]" +
          " must not be null.";
      logger.fatal(errorMessage);
      throw new NullPointerException(errorMessage);
    }

    // check optionName
    if (optionName.equals("")) {
      logger.fatal(classLogName + "::ConfigurationOption()" +
                   " - optionName must not be empty.");
      throw new IllegalArgumentException(classLogName +
                                         "::ConfigurationOption()" +
                                         " - optionName must not be empty.");
    }

    // check optionType
    if ((optionType == NO_TYPE) || (!isDefinedOptionType(optionType))) {
      String errorMessage = classLogName + "::ConfigurationOption()" +
          " - optionType [" + this.getTypeString(optionType) + "] is invalid.";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    // check validValueSources
    if ((validValueSources == NO_SOURCE) ||
        (!allValueSourcesDefined(validValueSources))) {
      String errorMessage = classLogName + "::ConfigurationOption()" +
          " - validValueSources [" +
          ConfigurationOption.getValueSourceString(validValueSources) +
          "] is invalid.";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    // A COMMAND_LINE option needs at least one of a long name or a short character.
    if ((this.isValidValueSource(COMMAND_LINE, validValueSources)) &&
        (commandLineName.equals("")) &&
        (commandLineChar == '\0')) {
      String errorMessage = classLogName + "::ConfigurationOption()" +
          " - validValueSources [" +
          ConfigurationOption.getValueSourceString(validValueSources) +
          "] includes " + getValueSourceString(COMMAND_LINE) +
          ", but neither commandLineName [" + commandLineName + "]" +
          " nor commandLineChar [" + commandLineChar + "] is valid.";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    // Both property sources look the value up by propertyName, so either one requires it to be
    // non-empty.
    if ((this.isValidValueSource(APPLICATION_PROPERTY, validValueSources) ||
         this.isValidValueSource(SYSTEM_PROPERTY, validValueSources)) &&
        (propertyName.equals(""))) {
      String errorMessage = classLogName + "::ConfigurationOption()" +
          " - validValueSources [" +
          ConfigurationOption.getValueSourceString(validValueSources) +
          "] includes " + getValueSourceString(APPLICATION_PROPERTY) +
          " or " + getValueSourceString(SYSTEM_PROPERTY) +
          ", but propertyName [" + propertyName + "]" +
          " is empty.";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    if ((this.isValidValueSource(DEFAULT_VALUE, validValueSources)) &&
        (defaultValue == null)) {
      String errorMessage = classLogName + "::ConfigurationOption()" +
          " - validValueSources [" +
          ConfigurationOption.getValueSourceString(validValueSources) +
          "] includes " + getValueSourceString(DEFAULT_VALUE) +
          ", but defaultValue [" + defaultValue + "] is null.";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    // if the value comes from the default, it must equal the defaultValue
    if ((actualValueSource == DEFAULT_VALUE) &&
        (defaultValue != null) &&
        (!defaultValue.equals(optionValue))) {
      String errorMessage = classLogName + "::ConfigurationOption()" +
          " - actualValueSource is " + this.getValueSourceString(DEFAULT_VALUE) +
          ", but actualValue [" + optionValue + "]" +
          " and defaultValue [" + defaultValue + "] are not equal.";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    // store the validated option characteristics
    this.optionName = optionName;
    // Every field that setActualValue reads (optionName, optionType, validValueSources) must be
    // assigned before it is called. Otherwise it sees 0 or null, and every source would be
    // rejected as not valid.
    this.optionType = optionType;
    this.validValueSources = validValueSources;
    this.commandLineName = commandLineName;
    this.commandLineChar = commandLineChar;
    this.propertyName = propertyName;
    this.defaultValue = defaultValue;
    this.helpText = helpText;

    // now set the option's actual value
    this.setActualValue(optionValue, actualValueSource, propertyFile);

  } // end ConfigurationOption constructor


  // get the actual value type
  int getActualValueSource()
  {
    logger.trace(classLogName + "::getActualValueSource()");
    return actualValueSource;
  }

  // get the actual value
  Object getActualValue()
  {
    logger.trace(classLogName + "::getActualValue()");
    return actualValue;
  }

  // get the property file
  File getPropertyFile()
  {
    logger.trace(classLogName + "::getPropertyFile()");
    return this.propertyFile;
  }

  /**
   * Replaces the value only if sourceID is one defined source, allowed for this option, and of at
   * least the priority of the current source. The value must be null exactly when the source is
   * NO_SOURCE and must match optionType. A propertyFile must be given exactly when the source is
   * APPLICATION_PROPERTY.
   */
  void setActualValue(Object optionValue,
                         final int sourceID,
                         final File propertyFile)
    throws IllegalArgumentException
  {
    logger.trace(classLogName + "::setActualValue()");

    // only allow one sourceID at a time
    if (!ConfigurationOption.isSingleDefinedValueSource(sourceID)) {
      String errorMessage = classLogName + "::setActualValue()" +
          " - valueSource [" +
          getValueSourceString(sourceID) +
          "] must specify a single, defined source.";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    // NO_SOURCE always passes here, whatever validValueSources holds.
    if (!this.isValidValueSource(sourceID, validValueSources)) {
      String errorMessage = classLogName + "::setActualValue()" +
          " - the specified valueSource [" +
          this.getValueSourceString(sourceID) +
          "] is not a valid value source [" +
          getValueSourceString(this.validValueSources) +
          "]" +
          " for option [" + optionName + "].";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    // check that we can replace the existing value
    if (!this.canOverrideValueSource(sourceID, this.actualValueSource)) {
      String errorMessage = classLogName + "::setActualValue() -" +
          " option [" + this.optionName + "] has already" +
          " been set with a value from a higher priority source [" +
          this.getValueSourceString(actualValueSource) +
          "] than the specified valueSource [" +
          this.getValueSourceString(sourceID) +
          "].";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    // if the sourceID is NO_SOURCE, make sure that the optionValue is null
    // if the sourceID is not NO_SOURCE, make sure that the optionValue is non-null
    if (!((NO_SOURCE == sourceID) ^ (null != optionValue))) {
      String errorMessage = classLogName + "::setActualValue()" +
          " - valueSource [" +
          this.getValueSourceString(sourceID) +
          "] requires optionValue to be" + ((NO_SOURCE == sourceID) ? "null." : "non-null.");
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    // if the sourceID is APPLICATION_PROPERTY, make sure that the propertyFile is non-null
    // if the sourceID is not APPLICATION_PROPERTY, make sure that the propertyFile is null
    if (!((null == propertyFile) ^ (APPLICATION_PROPERTY == sourceID))) {
      String errorMessage = classLogName + "::setActualValue()" +
          " - valueSource [" +
          this.getValueSourceString(sourceID) +
          "] requires propertyFile to be" + ((APPLICATION_PROPERTY == sourceID) ? "non-null." : "null.");
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    // if a source has actually been specified, check that the type of
    // the specified value is valid and consistent
    if (NO_SOURCE != sourceID) {
      boolean validOptionType = false;
      switch (optionType) {
        case STRING:
          // instanceof checks the exact wrapper class, so for example a Long is rejected for an
          // INTEGER option.
          validOptionType = optionValue instanceof String;
          break;
        case BOOLEAN:
          validOptionType = optionValue instanceof Boolean;
          break;
        case INTEGER:
          validOptionType = optionValue instanceof Integer;
          break;
        case NO_TYPE:
        default:
          // unreachable: the constructor rejects NO_TYPE and undefined option types
          String errorMessage = classLogName + "::setActualValue()" +
              " - invalid optionType [" +
              getTypeString(optionType) +
              "] encountered whilst processing configuration option [" + optionName + "].";
          logger.fatal(errorMessage);
          throw new AssertionError(errorMessage);
      }

      // check that the new value type is valid and consistent for this option
      if (!validOptionType) {
        // optionValue cannot be null here, because the source is not NO_SOURCE and the null check
        // above has passed.
        String errorMessage = classLogName + "::setActualValue()" +
            " - optionValue [" +
            optionValue.getClass().getName() + "][" +
            getTypeString(optionValue) + "]" +
            " does not match the value data type" +
            " [" + getTypeString(optionType) + "]" +
            " of option [" + optionName + "].";
        logger.fatal(errorMessage);
        throw new IllegalArgumentException(errorMessage);
      }
    }

    // have done all the checks, so set the optionValue
    this.actualValue = optionValue;
    this.actualValueSource = sourceID;
    this.propertyFile = propertyFile;

    // add a debug message to show the option has been set
    logger.debug(classLogName + "::setActualValue() -" +
                 " set value [" + optionValue + "][" + getValueSourceString(sourceID) + "]" +
                 ((sourceID == APPLICATION_PROPERTY) ? "[property file: " + propertyFile + "]" : "") +
                 " for option [" + optionName + "].");

  } // end setActualValue


  // check to make sure the option has a valid type value
  public static boolean isDefinedOptionType(final int type)
  {
    logger.trace(classLogName + "::isDefinedOptionType()");
    // NO_TYPE counts as defined here; callers that need a real type must exclude it themselves.
    return ((type == ConfigurationOption.NO_TYPE) ||
            (type == ConfigurationOption.STRING) ||
            (type == ConfigurationOption.BOOLEAN) ||
            (type == ConfigurationOption.INTEGER));
  } // end isDefinedOptionType


  // convenience method to return a string representation of an optionType
  public static String getTypeString(final int type)
  {
    logger.trace(classLogName + "::getTypeString(int)");
    String typeString = null;

    switch (type) {
      case ConfigurationOption.NO_TYPE:
        typeString = "NO_TYPE";
        break;
      case ConfigurationOption.STRING:
        typeString = "STRING";
        break;
      case ConfigurationOption.BOOLEAN:
        typeString = "BOOLEAN";
        break;
      case ConfigurationOption.INTEGER:
        typeString = "INTEGER";
        break;
      default:
        typeString = "UNKNOWN(" + type + ")";
        break;
    }

    return typeString;

  } // end getTypeString(int)


  // convenience method to return a string representation of a type into a string
  public static String getTypeString(final Object object)
  {
    logger.trace(classLogName + "::getTypeString(Object)");
    // A null object reports as NO_TYPE, matching the null value that goes with NO_SOURCE.
    final Class optionTypeClass = object == null ? null : object.getClass();
    String typeString = null;

    if (optionTypeClass == null) {
      typeString = "NO_TYPE";
    } else if (optionTypeClass.equals(java.lang.String.class)) {
      typeString = "STRING";
    } else if (optionTypeClass.equals(java.lang.Boolean.class)) {
      typeString = "BOOLEAN";
    } else if (optionTypeClass.equals(java.lang.Integer.class)) {
      typeString = "INTEGER";
    } else {
      typeString = "UNKNOWN(" + optionTypeClass.getName() + ")";
    }

    return typeString;

  } // end getTypeString(Object)


  // check to make sure that a constant represents one single valid value source
  public static boolean isSingleDefinedValueSource(final int sourceID)
  {
    logger.trace(classLogName + "::isSingleDefinedValueSource()");
    // Only the exact constants pass, so combined masks such as 3
    // (DEFAULT_VALUE|APPLICATION_PROPERTY) are rejected.
    return ((sourceID == ConfigurationOption.NO_SOURCE) ||
            (sourceID == ConfigurationOption.DEFAULT_VALUE) ||
            (sourceID == ConfigurationOption.APPLICATION_PROPERTY) ||
            (sourceID == ConfigurationOption.SYSTEM_PROPERTY) ||
            (sourceID == ConfigurationOption.COMMAND_LINE) ||
            (sourceID == ConfigurationOption.INTERNAL_CONFIGURATION));
  } // end isSingleDefinedValueSource


  // check to make sure that a constants represents only valid value sources
  public static boolean allValueSourcesDefined(final int allSources)
  {
    logger.trace(classLogName + "::allValueSourcesDefined()");
    // True only if no bit outside 31 is set; for example 32 gives false, and 0 gives true.
    return (allSources & ~ConfigurationOption.ALL_SOURCES) == 0;
  } // end allValueSourcesDefined


  // convenience method to return a string representation of value sources
  public static String getValueSourceString(final int sourceID)
  {
    logger.trace(classLogName + "::getValueSourceString()");
    String sourceIDString = "";

    // check for NO_SOURCE
    if (sourceID == ConfigurationOption.NO_SOURCE) {
      sourceIDString = "NO_SOURCE";

    } else {
      // Tracks whether a name has already been written, so that "|" goes only between names.
      boolean hasSourcePrepend = false;
      // check for DEFAULT_VALUE
      if ((sourceID & ConfigurationOption.DEFAULT_VALUE) == ConfigurationOption.DEFAULT_VALUE) {
        sourceIDString = "DEFAULT_VALUE";
        hasSourcePrepend = true;
      }
      // check for APPLICATION_PROPERTY
      if ((sourceID & ConfigurationOption.APPLICATION_PROPERTY) ==
          ConfigurationOption.APPLICATION_PROPERTY) {
        sourceIDString = sourceIDString +
            (hasSourcePrepend ? "|" : "") +
            "APPLICATION_PROPERTY";
        hasSourcePrepend = true;
      }
      // check for SYSTEM_PROPERTY
      if ((sourceID & ConfigurationOption.SYSTEM_PROPERTY) ==
          ConfigurationOption.SYSTEM_PROPERTY) {
        sourceIDString = sourceIDString +
            (hasSourcePrepend ? "|" : "") +
            "SYSTEM_PROPERTY";
        hasSourcePrepend = true;
      }
      // check for COMMAND_LINE
      if ((sourceID & ConfigurationOption.COMMAND_LINE) ==
          ConfigurationOption.COMMAND_LINE) {
        sourceIDString = sourceIDString +
            (hasSourcePrepend ? "|" : "") +
            "COMMAND_LINE";
        hasSourcePrepend = true;
      }
      // check for INTERNAL_CONFIGURATION
      if ((sourceID & ConfigurationOption.INTERNAL_CONFIGURATION) ==
          ConfigurationOption.INTERNAL_CONFIGURATION) {
        sourceIDString = sourceIDString +
            (hasSourcePrepend ? "|" : "") +
            "INTERNAL_CONFIGURATION";
        hasSourcePrepend = true;
      }
      // make sure we have only values from defined sources
      if (!allValueSourcesDefined(sourceID)) {
        // Reports only the bits outside ALL_SOURCES. For example 33 gives
        // "DEFAULT_VALUE|UNKNOWN(32)", and -1 gives all five names followed by "|UNKNOWN(-32)".
        sourceIDString = sourceIDString +
            (hasSourcePrepend ? "|" : "") +
            "UNKNOWN(" + (sourceID & ~ConfigurationOption.ALL_SOURCES) + ")";
      } else {
        // see if all sources have been specified
        if (sourceID == ALL_SOURCES) {
          // Here 31 yields all five names joined by "|" and then " -> ALL_SOURCES".
          sourceIDString = sourceIDString +
              " -> " + "ALL_SOURCES";
        }
      }
    }

    return sourceIDString;

  } // end getValueSourceString


  // validate if a valueSource is a valid source for an option
  public static boolean isValidValueSource(final int valueSource,
                                           final int validValueSources)
  {
    logger.trace(classLogName + "::isValidValueSource()");
    // check if any undefined sources have been specified
    if (!allValueSourcesDefined(valueSource | validValueSources)) {
      String errorMessage = classLogName + "::isValidValueSource()" +
          " - valueSource [" + getValueSourceString(valueSource) +
          "] and validValueSources [" +
          getValueSourceString(validValueSources) +
          "] must specify defined value sources.";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }
    // make sure no additional sources are specified
    if (!isSingleDefinedValueSource(valueSource)) {
      String errorMessage = classLogName + "::isValidValueSource()" +
          " - valueSource [" + getValueSourceString(valueSource) +
          "] may only specify one source.";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }
    // NO_SOURCE is always valid, because an option may always be left unset.
    return ((valueSource == ConfigurationOption.NO_SOURCE) ||
            ((valueSource & validValueSources) != 0));
  } // end isValidValueSource


  // can an old value source value can be overriden (replaced) by a new value source value?
  public static boolean canOverrideValueSource(final int newValueSource,
                                               final int oldValueSource)
  {
    logger.trace(classLogName + "::canOverrideValueSource()");
    // check if any undefined sources have been specified
    if (!allValueSourcesDefined(newValueSource | oldValueSource)) {
      String errorMessage = classLogName + "::canOverrideValueSource()" +
          " - newValueSource [" +
          getValueSourceString(newValueSource) + "] and oldValueSource [" +
          getValueSourceString(oldValueSource) +
          "] must specify defined value sources.";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }
    // make sure no additional sources are specified
    if ((isSingleDefinedValueSource(newValueSource)) &&
        (isSingleDefinedValueSource(oldValueSource))) {
      // The higher bit wins, and an equal source may replace its own value. For example
      // COMMAND_LINE (8) may replace SYSTEM_PROPERTY (4) but not the other way round. Every source
      // may replace NO_SOURCE (0), while NO_SOURCE may replace only NO_SOURCE.
      return newValueSource >= oldValueSource;
    } else {
      String errorMessage = classLogName + "::canOverrideValueSource()" +
          " - newValueSource [" + getValueSourceString(newValueSource) +
          "] and oldValueSource [" +
          getValueSourceString(oldValueSource) +
          "] may only specify one source each.";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }
  } // end canOverrideValueSource

} // end class ConfigurationOption
