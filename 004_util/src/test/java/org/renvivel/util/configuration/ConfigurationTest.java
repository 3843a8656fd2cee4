/*
 * Exercises Configuration through a subclass reading test-configuration.properties. It covers how
 * values from the command line, system properties, an application file and in-memory Properties
 * rank against each other, plus short-only options, rejection of unknown options, the help text
 * and the template file. The expected letters, defaults and help lines are tied to that resource,
 * so editing it means editing these tests.
 */
package org.renvivel.util.configuration;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest
{
   /** An application's configuration, as the library is meant to be used. */
   static class TestConfiguration extends Configuration
   {
      TestConfiguration()
      {
         super("test-configuration.properties");
      }
   }

   /**
    * JUnit gives each test its own temporary directory.
    */
   @TempDir
   Path tmp;

   @Test
   void valuesComeFromTheSourceOfHighestRank() throws Exception
   {
      TestConfiguration c = new TestConfiguration();
      assertTrue(c.parseCommandLine(new String[] {"-p", "9000", "-a", "hello", "-b", "in.fits"}));

      // Cleared right after loading, yet still found by getString later, so the value is kept at
      // load time; clearing it also keeps it away from other tests.
      System.setProperty("renvivel.test.host", "syshost");
      try
      {
         assertTrue(c.loadSystemProperties());
      }
      finally
      {
         System.clearProperty("renvivel.test.host");
      }
      File file = tmp.resolve("app.properties").toFile();
      // File keys carry the renvivel.test. prefix while getters use short names such as port; the
      // in-memory Properties below use the bare key mode.
      Files.writeString(file.toPath(), "renvivel.test.port=1234\nrenvivel.test.host=filehost\nrenvivel.test.dir=/data\n");
      assertTrue(c.loadApplicationProperties(file));
      Properties internal = new Properties();
      internal.setProperty("mode", "slow");
      assertTrue(c.loadProperties(internal));

      // The command line beats the file for port (9000 over 1234), and system properties beat the
      // file for host (syshost over filehost). dir and mode, each set in one source only, come
      // through unchanged.
      assertEquals(9000, c.getInteger("port"));
      assertEquals(ConfigurationOption.COMMAND_LINE, c.getActualValueSource("port"));
      assertEquals(80, c.getDefaultInteger("port"));
      assertEquals("syshost", c.getString("host"));
      assertEquals("/data", c.getString("dir"));
      assertEquals("slow", c.getString("mode"));
      assertEquals("hello", c.getString("alpha"));
      assertTrue(c.getBoolean("beta"));
      // -b takes no value, so in.fits is left over as a plain argument.
      assertArrayEquals(new String[] {"in.fits"}, c.getRemainingCommandLineArguments());
      assertTrue(c.checkConfiguration());
   }

   @Test
   void optionsWithOnlyAShortCharacterKeepTheirOwnValues()
   {
      // The parser's option order differs from one instance to the next, so a few are tried.
      for (int i = 0; i < 8; i++)
      {
         TestConfiguration a = new TestConfiguration();
         assertTrue(a.parseCommandLine(new String[] {"-a", "hello"}));
         assertEquals("hello", a.getString("alpha"));
         // The value given to -a must not also show up under beta, nor -b under alpha.
         assertFalse(a.valueAvailable("beta"));

         TestConfiguration b = new TestConfiguration();
         assertTrue(b.parseCommandLine(new String[] {"-b"}));
         assertTrue(b.getBoolean("beta"));
         assertFalse(b.valueAvailable("alpha"));
      }
   }

   @Test
   void unknownOptionFailsTheParse()
   {
      TestConfiguration c = new TestConfiguration();
      assertFalse(c.parseCommandLine(new String[] {"--nosuch"}));
      // A failed parse leaves the default port in place.
      assertEquals(80, c.getInteger("port"));
   }

   @Test
   void helpTextListsOptionsAndProperties()
   {
      TestConfiguration c = new TestConfiguration();
      PrintStream out = System.out;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      System.setOut(new PrintStream(buffer, true));
      try
      {
         c.printCommandLineHelpMessage();
      }
      finally
      {
         System.setOut(out);
      }
      String help = buffer.toString();

      assertTrue(help.contains("Usage: renvivel-test OPTIONS"), help);
      assertTrue(help.contains("Mandatory options:\n\n-a STRING\n"), help);
      assertTrue(help.contains("-p INTEGER\n--port INTEGER\n  Default value [80].\n    Port to listen on.\n"), help);
      assertTrue(help.contains("renvivel.test.host=STRING\n    Host to connect to.\n"), help);
      assertTrue(help.contains("End of help."), help);
      for (String line : help.split("\n"))
      {
         assertTrue(line.length() <= 80, line);
      }
   }

   @Test
   void templateHoldsOnlyComments() throws Exception
   {
      TestConfiguration c = new TestConfiguration();
      File template = tmp.resolve("template.properties").toFile();
      assertTrue(c.createTemplatePropertyFile(template));
      assertFalse(c.createTemplatePropertyFile(template));

      String text = Files.readString(template.toPath());
      assertTrue(text.contains("# MANDATORY PROPERTIES\n\n"), text);
      assertTrue(text.contains("# renvivel.test.dir=STRING\n"), text);
      Properties loaded = new Properties();
      try (FileInputStream in = new FileInputStream(template))
      {
         loaded.load(in);
      }
      // Every line is a comment, so loading the file yields no properties at all.
      assertEquals(new Properties(), loaded);
   }
}
