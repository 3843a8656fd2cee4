package org.renvivel.util.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.misc.WrappedString;

///////////////////////////////////////////////////////////////////////////////
/**
 * A static, autonomous, non-instantiable class that contains the logic of 
 * {@link org.renvivel.util.configuration.Configuration}'s system and property file
 * abilities.
 */
///////////////////////////////////////////////////////////////////////////////
final class PropertyHandler 
  {
  ///////////////////////
  // Attribute Summary //
  ///////////////////////
    /** The <code>Logger</code> for logging events */
    static final Logger logger = Logger.getLogger(PropertyHandler.class);
    
    /** The local log name */
    private static final String classLogName = "PropertyHandler";
  
  
  /////////////////////////
  // Private Constructor //
  /////////////////////////
    /**
     * This is private in order to prevent instantiation.
     */
    private PropertyHandler()
      {
      logger.trace(classLogName + "::PropertyHandler()");
      } // End of PropertyHandler()


  ////////////////
  // Properties //
  ////////////////
    //
    // Property File Support
    //
    /**
     * Loads the given application properties
     *
     * @param propertyFile The properties file to load
     * @param configuration The configuration to load
     * @return true if all of the relevant property values were successfully 
     * loaded into <code>configuration</code>, otherwise false
     */
    static boolean loadApplicationProperties(File           propertyFile,
                                             Configuration  configuration)
                                      throws NullPointerException
      {
      logger.trace(classLogName + "::loadApplicationProperties()");
      
      // Null arguments are programming errors, so they throw rather than return false like a
      // missing or unreadable file.
      if((propertyFile == null) || (configuration == null))
        {
        String message = classLogName + "::loadApplicationProperties() - " +
                         "propertyFile [" + propertyFile + "] and " +
                         "configuration [" + configuration + "] " +
                         "must not be null.";
        logger.fatal(message);
        throw new NullPointerException(message);
        }
      
      //
      // Open the property file
      //
      FileInputStream fis;
      // An unopenable file returns false instead of throwing, and the configuration is left
      // unchanged.
      try { fis = new FileInputStream(propertyFile); }
      catch(Exception e)
        {
        logger.error(classLogName + "::loadApplicationProperties() - " +
                     "unable to open property file [" + propertyFile + "].");
        return false;
        }

      //
      // Create the property set and load it
      //
      Properties propertySet = new Properties();
      // A file that cannot be parsed returns false before any option is touched, so the
      // configuration keeps its earlier values.
      try (fis) { propertySet.load(fis); }
      catch(Exception e)        
        {
        logger.error(classLogName + "::loadApplicationProperties() - " +
                     "unable to load properties from file " +
                     "[" + propertyFile + "].");
        return false;
        }

      //
      // Load the property set
      //
      return
        loadProperties(propertySet,
                       ConfigurationOption.APPLICATION_PROPERTY,
                       propertyFile,
                       configuration);
      } // End of loadApplicationProperties()        


    /**
     * Loads the system properties.
     * <p>
     * This behaves in the same manner as a call with the arguments: <br>
     * <code>(System.getProperties(), ConfigurationOption.SYSTEM_PROPERTY)</code>
     *
     * @param configuration The configuration to load
     * @return true if all of the relevant property values were successfully 
     * loaded into <code>configuration</code>
     */
    static boolean loadSystemProperties(Configuration configuration)
                                 throws NullPointerException
      {
      logger.trace(classLogName + "::loadSystemProperties()");
      
      if(configuration == null)
        {
        String message = classLogName + "::loadSystemProperties() - " +
                         "configuration must not be null.";
        logger.fatal(message);
        throw new NullPointerException(message);
        }

      // System properties have no source file, so null is passed as the property source.
      return
        loadProperties(System.getProperties(),
                       ConfigurationOption.SYSTEM_PROPERTY,
                       null,
                       configuration);
      } // End of loadSystemProperties() 


    /**
     * Loads a set of properties.
     * <p>
     * This behaves in the same manner as a call with the arguments: <br>
     * <code>(propertySet, ConfigurationOption.INTERNAL_CONFIGURATION)</code>
     *
     * @param properties The properties to load
     * @param configuration The configuration to load
     * @return true if all of the relevant property values were successfully 
     * loaded into <code>configuration</code>
     */
    static boolean loadProperties(Properties     properties,
                                  Configuration  configuration)
                           throws NullPointerException
      {
      logger.trace(classLogName + "::loadProperties(Properties, Configuration)");
      
      if((properties == null) || (configuration == null))
        {
        String message = classLogName + "::loadProperties(Properties, Configuration) - " +
                         "properties [" + properties + "] and " +
                         "configuration [" + configuration + "] " + 
                         "must not be null.";
        logger.fatal(message);
        throw new NullPointerException(message);
        }

      // Properties passed in directly are recorded as internal configuration values and have no source
      // file.
      return
        loadProperties(properties,
                       ConfigurationOption.INTERNAL_CONFIGURATION,
                       null,
                       configuration);
      } // End of loadProperties(Properties)


    /**
     * Loads a set of properties.
     * <p>
     * Options that already have a higher priority value are skipped, and 
     * options for which the properties provide no value are left unchanged.
     * <p>
     * A lower priority property value in the configuration is overwritten
     * by a higher priority property.
     *
     * @param properties The properties to load
     * @param valueSource The value source of these property values.  This 
     * must be a single defined value source from 
     * one of the following: <br>
     * {@link org.renvivel.util.configuration.ConfigurationOption#APPLICATION_PROPERTY} <br>
     * {@link org.renvivel.util.configuration.ConfigurationOption#SYSTEM_PROPERTY} <br>
     * {@link org.renvivel.util.configuration.ConfigurationOption#INTERNAL_CONFIGURATION} <br>
     * @param propertySource If valueSource is APPLICATION_PROPERTY, this is
     * the source properties file from which the property values are being loaded.  
     * Otherwise it is null.
     * @param configuration The configuration to load
     * @return true if all of the relevant property values were successfully 
     * loaded into <code>configuration</code>, otherwise false
     */
    private static boolean loadProperties(Properties     properties,
                                          int            valueSource,
                                          File           propertySource,
                                          Configuration  configuration)
                                   throws IllegalArgumentException,
                                          NullPointerException
      {
      logger.trace(classLogName + "::loadProperties(Properties, int, File, Configuration)");
      
      if((properties == null) || (configuration == null))
        {
        String message = classLogName + "::loadProperties(Properties, int, File, Configuration) - " +
                         "properties [" + properties + "] and " +
                         "configuration [" + configuration + "] " + 
                         "must not be null.";
        logger.fatal(message);
        throw new NullPointerException(message);
        }
      
      // The source must share a bit with the three property sources and must also be a single
      // defined source, so a combined mask such as SYSTEM_PROPERTY | APPLICATION_PROPERTY is
      // rejected even though it passes the first test.
      if(((valueSource & 
           (ConfigurationOption.SYSTEM_PROPERTY | 
            ConfigurationOption.APPLICATION_PROPERTY |
            ConfigurationOption.INTERNAL_CONFIGURATION)) == 0) ||
         (!ConfigurationOption.isSingleDefinedValueSource(valueSource)))
        {
        String message = classLogName + "::loadProperties(Properties, int, File, Configuration) - " +
                         "valueSource " +
                         "[" + ConfigurationOption.getValueSourceString(valueSource) + "] " +
                         "must be one of: " +
                         ConfigurationOption.getValueSourceString(ConfigurationOption.SYSTEM_PROPERTY |
                                                                  ConfigurationOption.APPLICATION_PROPERTY |
                                                                  ConfigurationOption.INTERNAL_CONFIGURATION) +
                         ".";
        logger.fatal(message);
        throw new IllegalArgumentException(message);
        }


      logger.debug(classLogName + "::loadProperties(Properties, int, File, Configuration) - " +
                   "loading properties.");
      String optionString = null;
      Object optionValue = null;
      
    //
    // For each relevant option...
    //
      for(ConfigurationOption option : configuration.getSelectedOptionMap(valueSource).values())
        {
        
        //
        // ...skip the option if it already has a higher priority value...
        //
        if(!ConfigurationOption.canOverrideValueSource(valueSource, 
                                                      option.getActualValueSource()))
          {
          // An option whose current value came from a source that this one may not override keeps
          // that value, so the order in which sources are loaded does not decide which value wins.
          logger.debug(classLogName + "::loadProperties(Properties, int, File, Configuration) - " +
                       "ignoring option [" + option.optionName + "] " +
                        "which already has a higher priority " +
                        "[" + ConfigurationOption.getValueSourceString(option.getActualValueSource()) + "] " +
                        "value than " +
                        "[" + ConfigurationOption.getValueSourceString(valueSource) + "].");
          continue;
          } // if the option already has a value


        //
        // ...otherwise, get the property value for the option...
        //
        optionString = properties.getProperty(option.propertyName);
        // A property that is absent leaves the option unchanged and is not counted as a failure,
        // so true is still returned when the properties supply none of the options.
        if(optionString == null)
          {
          logger.debug(classLogName + "::loadProperties(Properties, int, File, Configuration) - " +
                       "these properties do not provide a value for " +
                       "option [" + option.optionName + "].");
          continue;
          }

        //
        // ...trim off leading/trailing whitespace...
        //
        optionString = optionString.trim();


        //
        // ...parse the string according to the option's type...
        //
        switch(option.optionType)
          {
          case ConfigurationOption.STRING:
            // The trimmed text is stored as it is, so a property set to whitespace alone gives a
            // string option an empty value rather than leaving it unset.
            optionValue = optionString;
            break;

          case ConfigurationOption.INTEGER:
            // Integer.valueOf accepts only a plain decimal integer after trimming, so " 42 " gives
            // 42, but "4.2", "0x10" or an empty value fails. A failure returns false at once, and
            // options set earlier in this loop keep their new values while later options are not
            // visited, so the configuration may be left partly loaded.
            try { optionValue = Integer.valueOf(optionString); }
            catch(NumberFormatException nfE)
              {     
              logger.error(classLogName + "::loadProperties(Properties, int, File, Configuration) - " +
                           "the value [" + optionString + "] " +
                           "specified by property " +
                           "[" + option.propertyName + "] " +
                           "from source " +
                           "[" + ConfigurationOption.getValueSourceString(valueSource) + "] " +                             
                           "could not be parsed [" + nfE.getMessage() + "] " +
                           "as a value of type " +
                           "[" + ConfigurationOption.getTypeString(option.optionType) + "] " +
                           "for option [" + option.optionName + "].");
              return false;
              }
            break;

          case ConfigurationOption.BOOLEAN:
            // Boolean.valueOf never fails: only "true" in any letter case gives true, and every
            // other text, including "yes", "1" or an empty value, silently gives false.
            optionValue = Boolean.valueOf(optionString);
            break;

          default:
            {
            String message = classLogName + "::loadProperties(Properties, int, File, Configuration) - " +
                             "configuration option " +
                             "[" + option.optionName + "] " +
                             "type " +
                             "[" + ConfigurationOption.getTypeString(option.optionType) + "] " +
                             "not recognised.";
            logger.fatal(message);
            // Only string, integer and boolean types are handled, so a new option type must be
            // added to this switch and to the two matching switches below, or loading it throws.
            throw new AssertionError(message);
            }
          } // switch(option.optionType)        


        //
        // ...and set the value
        //
        logger.debug(classLogName + "::loadProperties(Properties, int, File, Configuration) - " +
                     "setting option [" + option.optionName + "] " +
                     "from property [" + option.propertyName + "].");
        // The file is recorded with the value only for application properties; system and internal
        // configuration properties pass null here.
        option.setActualValue(optionValue, valueSource, propertySource);
        } // for each relevant option
        
      logger.debug(classLogName + "::loadProperties(Properties, int, File, Configuration) - " +
                   "all relevant properties successfully loaded.");
      return true;
      } // End of loadProperties()


    /**
     * Prints a description of the system properties that can be used to
     * configure the application to standard output.
     * 
     * @param configuration The configuration to print the system property 
     * help message for
     */
    static void printSystemPropertyHelpMessage(Configuration configuration)
                                        throws NullPointerException
      {
      logger.trace(classLogName + "::printSystemPropertyHelpMessage()");
      
      if(configuration == null)
        {
        String message = classLogName + "::printSystemPropertyHelpMessage() - " +
                         "configuration must not be null.";
        logger.fatal(message);
        throw new NullPointerException(message);
        }
      
      logger.debug(classLogName + "::printSystemPropertyHelpMessage() - " +
                   "printing system property help message to standard output.");
      ConfigurationOption option = null;
      Iterator<ConfigurationOption> iterator = 
                configuration.getSelectedOptionMap(ConfigurationOption.SYSTEM_PROPERTY).values().iterator();
      String optionString = null;
      // A TreeSet sorts each block by its whole text, which begins with the property name, so the
      // output is in property name order, and two options with identical text print once.
      TreeSet<String> mandatoryOptionStrings = new TreeSet<String>(); 
      TreeSet<String> additionalOptionStrings = new TreeSet<String>();
      WrappedString lineString;

      while(iterator.hasNext())
        {
        option = iterator.next();
        
        //
        // Create the property and type string
        //
        optionString = "" + option.propertyName + "=";
        switch(option.optionType)
          {
          case ConfigurationOption.STRING:
          case ConfigurationOption.INTEGER:
            // String and integer options show their type name as the placeholder value; boolean
            // options show the two accepted words instead.
            optionString += (ConfigurationOption.getTypeString(option.optionType) + "\n");
            break;

          case ConfigurationOption.BOOLEAN:
            optionString += "true|false\n";
            break;

          default:
            {
            String message = classLogName + "::printSystemPropertyHelpMessage() - " +
                             "configuration option " +
                             "[" + option.optionName + "] " +
                             "type " +
                             "[" + ConfigurationOption.getTypeString(option.optionType) + "] " +
                             "not recognised.";
            logger.fatal(message);
            throw new AssertionError(message);
            }          
          } // switch(option.optionType)


        //
        // Add the default value string if value source 1 is valid for the option
        //
        if(ConfigurationOption.isValidValueSource(ConfigurationOption.DEFAULT_VALUE, 
                                                  option.validValueSources))
          {
          // The default value is indented less than the help text below it, so the two stay apart
          // in the printed block.
          lineString = new WrappedString("  ", 
                                         "Default value [" + 
                                            option.defaultValue + 
                                            "].");
          optionString += (lineString + "\n");
          }

        //
        // Add the help text, where available
        //
        if(!option.helpText.equals(""))
          {
          lineString = new WrappedString("    ", 
                                         option.helpText);
          optionString += (lineString + "\n");
          }
        
     
        //
        // Add the line string to the appropriate TreeSet to ensure that 
        // mandatory properties always appear at the head of the property help 
        // text
        //
        if(option.validValueSources == ConfigurationOption.SYSTEM_PROPERTY)
          {
          // Only an option whose sole valid source is the system is listed as mandatory; one that
          // may also come from another source is listed as additional.
          mandatoryOptionStrings.add(optionString);
          }
        else
          {
          additionalOptionStrings.add(optionString);
          } // if the option is a mandatory property
        } // while(iterator.hasNext())


      //
      // Output the property help text
      //
      boolean mandatoryOptionsFlag = !mandatoryOptionStrings.isEmpty();
      boolean additionalOptionsFlag = !additionalOptionStrings.isEmpty();
      Iterator<String> it;
      System.out.print("SYSTEM PROPERTIES");

      // The heading is always printed, and when no option can come from the system it ends with a
      // note instead of being followed by sections.
      if((!mandatoryOptionsFlag) && 
         (!additionalOptionsFlag))
        {
        System.out.print(": this application has no system properties.");
        }
      System.out.print("\n\n");
        

      //
      // Write the mandatory options first
      //
      if(mandatoryOptionsFlag)
        {
        System.out.print("Mandatory properties:\n\n");

        it = mandatoryOptionStrings.iterator();
        while(it.hasNext())
          {
          // Each block already ends with a newline, so this adds a blank line between entries.
          System.out.print(it.next() + "\n");
          } // for each mandatory property

        } // if there's mandatory property help information

      //
      // Write the additional options after, with a section header if the
      // mandatory section was included
      //
      if(additionalOptionsFlag)
        {
        // As in the template file, this heading only appears when a mandatory section was printed
        // before it.
        if(mandatoryOptionsFlag)
          {
          System.out.print("Additional properties:\n\n");
          } // if there was also mandatory property information
        

        it = additionalOptionStrings.iterator();
        while(it.hasNext())
          {
          System.out.print(it.next() + "\n");
          } // for each additional property
        
        } // if there's additional property help information

        
      logger.debug(classLogName + "::printSystemPropertyHelpMessage() - " +
                   "successfully printed system property help message to standard output.");
      } // End of printSystemPropertyHelpMessage()


    /**
     * Generates a template property file containing commented-out property
     * value assignments for the given configuration options.
     * 
     * @param outputFile The file to write the template configuration property 
     * assignments to
     * @param configuration The configuration to print the template property
     * assignments for
     * @return true if a template property file was successfully generated,
     * otherwise false
     */
    static boolean createTemplatePropertyFile(File           outputFile,
                                              Configuration  configuration)
                                       throws NullPointerException
      {
      logger.trace(classLogName + "::createTemplatePropertyFile()");
      
      if((outputFile == null) || (configuration == null))
        {
        String message = classLogName + "::createTemplatePropertyFile() - " +
                         "outputFile [" + outputFile + "] and " +
                         "configuration [" + configuration + "] " +
                         "must not be null.";
        logger.fatal(message);
        throw new NullPointerException(message);
        }
      
      // An existing file is never overwritten; the call fails and leaves that file as it was.
      if(FileSystemOperations.exists(outputFile))
        {
        logger.error(classLogName + "::createTemplatePropertyFile() - " +
                     "file [" + outputFile + "] already exists.");        
        return false;
        }

      logger.debug(classLogName + "::createTemplatePropertyFile() - " +
                   "generating template property file [" + outputFile + "].");
      ConfigurationOption option = null;
      Iterator<ConfigurationOption> iterator  = 
                configuration.getSelectedOptionMap(ConfigurationOption.APPLICATION_PROPERTY).values().iterator();
      String nonCommentedLine  = null;
      // Keyed by property name, so the file is sorted by property name, and a second option with
      // the same property name replaces the first.
      TreeMap<String,String> mandatoryPropertyLines = new TreeMap<String,String>();
      TreeMap<String,String> additionalPropertyLines = new TreeMap<String,String>();

      while(iterator.hasNext())
        {
        option = iterator.next();
        
        // Reset for each option so that text from one option never carries over into the next.
        nonCommentedLine  = "";

        //
        // Filter out options that cannot come from a property file
        //
        if(!ConfigurationOption.isValidValueSource(ConfigurationOption.APPLICATION_PROPERTY,
                                                   option.validValueSources))
          {
          logger.debug(classLogName + "::createTemplatePropertyFile() - " +
                       "ignoring non-property file option [" + option.optionName + "].");
          continue;
          } // if ignoring non-property file options


        //
        // Add the help text, where available
        //
        if(!option.helpText.equals(""))
          {
          // The help text comes before the default value and the assignment line, each followed by
          // a blank line.
          nonCommentedLine += (option.helpText + "\n\n");
          }
        

        //
        // Add the default value string if value source 1 is valid for the option
        //
        if(ConfigurationOption.isValidValueSource(ConfigurationOption.DEFAULT_VALUE, 
                                                  option.validValueSources))
          {
          nonCommentedLine += 
            ("Default value [" + option.defaultValue + "].\n\n");
          }


        //
        // Create the property assignment string
        //
        nonCommentedLine += (option.propertyName + "=");

        //
        // Add the type string
        //
        switch(option.optionType)
          {
          case ConfigurationOption.STRING:
          case ConfigurationOption.INTEGER:
            // The template uses the same placeholders as the system property help, without the
            // trailing newline, because the block is wrapped as a whole.
            nonCommentedLine += ConfigurationOption.getTypeString(option.optionType);
            break;

          case ConfigurationOption.BOOLEAN:
            nonCommentedLine += "true|false";
            break;

          default:
            {
            String message = classLogName + "::createTemplatePropertyFile() - " +
                             "configuration option " +
                             "[" + option.optionName + "] " +
                             "type " +
                             "[" + ConfigurationOption.getTypeString(option.optionType) + "] " +
                             "not recognised.";
            logger.fatal(message);
            throw new AssertionError(message);
            }          
          } // switch(option.optionType)


        //
        // Add the commented-out lines to the appropriate TreeMap to ensure
        // that mandatory properties always appear at the head of the property
        // file
        //
        if(option.validValueSources == ConfigurationOption.APPLICATION_PROPERTY)
          {
          // Every wrapped line starts with "# ", which Properties.load treats as a comment, so
          // loading the generated template assigns no values.
          mandatoryPropertyLines.put(option.propertyName,
                                     (new WrappedString("# ", nonCommentedLine) + "\n\n"));          
          }
        else
          {
          additionalPropertyLines.put(option.propertyName,
                                      (new WrappedString("# ", nonCommentedLine) + "\n\n"));          
          } // if the option is a mandatory property
        } // while(iterator.hasNext())


      //
      // Create the contents of the template property file
      //
      boolean mandatoryOptionsFlag = !mandatoryPropertyLines.isEmpty();
      boolean additionalOptionsFlag = !additionalPropertyLines.isEmpty();
      String output = "TEMPLATE CONFIGURATION FILE\n\n";
      // These configuration keys must resolve to strings; their values name the application and
      // its version in the header.
      output += (configuration.getString("application.name") + " " +
                 "version: " +
                 configuration.getString("application.version") +
                 "\n\n");
      output += "This file was generated with all properties commented out.";
      String lineString = null;


      //
      // Add the application help header text if it isn't empty
      //
      if(!configuration.getString("application.help.header.text").equals(""))
        {
        output += ("\n\n" + configuration.getString("application.help.header.text"));
        } // if the help header isn't empty


      //
      // Add the application help footer text if it isn't empty
      //
      if(!configuration.getString("application.help.footer.text").equals(""))
        {
        output += ("\n\n" + configuration.getString("application.help.footer.text"));
        } // if the help footer isn't empty


      //
      // Wrap the output
      //
      output = (new WrappedString("# ", output)).toString() + "\n\n";

      
      //
      // Write the mandatory options first
      //
      if(mandatoryOptionsFlag)
        {
        lineString = new WrappedString("# ", "MANDATORY PROPERTIES").toString() + "\n\n";
        output += lineString;

        //
        // Add each mandatory property's help and assignment string
        //
        for(String m : mandatoryPropertyLines.values())
          {
          // Each entry already ends with a blank line, so entries are joined directly.
          output += m;
          }

        } // if there's mandatory options to output

        
      //
      // Add the additional options...
      //
      if(additionalOptionsFlag)
        {
        //
        // ...with a header if we included any mandatory options
        //
        if(mandatoryOptionsFlag)
          {
          // The additional heading is only needed to set these apart from a mandatory section;
          // when no mandatory block precedes them, they follow the header with no heading.
          lineString = new WrappedString("# ", "ADDITIONAL PROPERTIES").toString() + "\n\n";
          output += lineString;
          } // if there was mandatory property information included

        //
        // Add each additional property's help and assignment string
        //
        for(String m : additionalPropertyLines.values())
          {
          output += m;
          } // for each additional property

        } // if there's additional options to output

      
      //
      // Write the contents to the template file
      //
      if(!FileSystemOperations.writeStringToFile(output,
                                                 false,
                                                 outputFile))
        {
        logger.error(classLogName + "::createTemplatePropertyFile() - " +
                     "unable to write template property file " + 
                     "[" + outputFile + "].");
        return false;
        }

      logger.debug(classLogName + "::createTemplatePropertyFile() - " +
                     "successfully generated template property file " + 
                     "[" + outputFile + "].");        
      return true;
      } // End of createTemplatePropertyFile()        

  } // End of PropertyHandler class
