package com.sybase.jdbc2.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the Sybase JDBC driver and the Sybase server behind it, which cannot be
 * had here. It registers itself under the Sybase driver's class name, accepts URLs of the form
 * jdbc:sybase:Tds:host:port[/database] and hands each connection on to PostgreSQL at
 * jdbc:postgresql://host:port/[database] (no database: the one named after the user), passing
 * user and password through. A Sybase database "db" is the PostgreSQL schema "db", so a table
 * "db..table" is "db.table".
 *
 * The SQL of the callers stays as it is. Of the Sybase-only forms they use, these are rewritten
 * in the text: "db..table", the bare date part of dateadd/datediff (ss, dd, yy become quoted
 * text), "set textsize N" (kept as the setting sybase.textsize) and "select * from t having
 * c=max(c)" (HAVING without GROUP BY). The others are served by PostgreSQL itself: "x = NULL"
 * means "x IS NULL" (transform_null_equals=on), getdate(), getUTCdate(), dateadd, datediff and
 * "+" between strings come from sybase-setup.sql, run once per database and user, as does the
 * "{call ...}" escape, which the PostgreSQL driver turns into a function call. Sybase's date
 * literals ('Jan 01 2020 10:00:00.000', '01 Jan 1970', '1-1-1980') PostgreSQL reads as they are.
 */
public class SybDriver implements Driver
{
   private static final String URL_PREFIX = "jdbc:sybase:Tds:";

   /** Methods whose first String argument is SQL text */
   private static final Set<String> SQL_METHODS = Set.of("prepareStatement", "prepareCall",
      "execute", "executeQuery", "addBatch");

   private static final Pattern DB_TABLE = Pattern.compile("\\b([A-Za-z_]\\w*)\\.\\.([A-Za-z_]\\w*)");
   private static final Pattern DATE_PART = Pattern.compile("(?i)\\b(dateadd|datediff)\\s*\\(\\s*([A-Za-z]+)\\s*,");
   private static final Pattern TEXTSIZE = Pattern.compile("(?i)^\\s*set\\s+textsize\\s+(\\d+)\\s*$");
   private static final Pattern HAVING_MAX = Pattern.compile(
      "(?i)^\\s*select\\s+\\*\\s+from\\s+(\\S+)\\s+having\\s+(\\w+)\\s*=\\s*max\\s*\\(\\s*(\\w+)\\s*\\)\\s*$");

   /** PostgreSQL URL and user of each database the setup script has run on */
   private static final Set<String> preparedDatabases = ConcurrentHashMap.newKeySet();

   static
   {
      try
      {
         DriverManager.registerDriver(new SybDriver());
      }
      catch (SQLException e)
      {
         throw new ExceptionInInitializerError(e);
      }
   }

   @Override
   public boolean acceptsURL(String url)
   {
      return url != null && url.startsWith(URL_PREFIX);
   }

   @Override
   public Connection connect(String url, Properties info) throws SQLException
   {
      if (!acceptsURL(url)) return null;
      String hostPortDb = url.substring(URL_PREFIX.length());
      String pgUrl = "jdbc:postgresql://" + hostPortDb + (hostPortDb.contains("/") ? "" : "/");

      Properties pgInfo = new Properties();
      pgInfo.putAll(info);
      pgInfo.setProperty("options", "-c transform_null_equals=on");
      Connection connection = new org.postgresql.Driver().connect(pgUrl, pgInfo);
      if (preparedDatabases.add(pgUrl + " " + info.getProperty("user")))
      {
         setUp(connection);
      }
      return (Connection) wrap(connection, Connection.class);
   }

   /** Creates the Sybase functions and the string "+" operator (sybase-setup.sql) */
   private static void setUp(Connection connection) throws SQLException
   {
      try (InputStream in = SybDriver.class.getResourceAsStream("sybase-setup.sql");
           Statement statement = connection.createStatement())
      {
         statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
      catch (IOException e)
      {
         throw new SQLException("Cannot read sybase-setup.sql: " + e.getMessage(), e);
      }
   }

   /** Rewrites the Sybase-only forms of the SQL text that PostgreSQL cannot serve as they are */
   static String translate(String sql)
   {
      Matcher m = TEXTSIZE.matcher(sql);
      if (m.matches()) return "set sybase.textsize = " + m.group(1);
      m = HAVING_MAX.matcher(sql);
      if (m.matches())
      {
         sql = "select * from " + m.group(1) + " where " + m.group(2) + " = (select max(" + m.group(3)
            + ") from " + m.group(1) + ")";
      }
      // only outside the '...' literals ('' inside one gives an empty part between two)
      String[] parts = sql.split("'", -1);
      StringBuilder out = new StringBuilder();
      for (int i = 0; i < parts.length; i++)
      {
         if (i > 0) out.append('\'');
         String part = parts[i];
         if (i % 2 == 0)
         {
            part = DB_TABLE.matcher(part).replaceAll("$1.$2");
            part = DATE_PART.matcher(part).replaceAll("$1('$2',");
         }
         out.append(part);
      }
      return out.toString();
   }

   /** A proxy of the given interface that translates SQL text and wraps the statements it returns */
   private static Object wrap(Object target, Class<?> type)
   {
      return Proxy.newProxyInstance(SybDriver.class.getClassLoader(), new Class<?>[] { type },
         (proxy, method, args) -> {
            if (args != null && args.length > 0 && args[0] instanceof String
                && SQL_METHODS.contains(method.getName()))
            {
               args[0] = translate((String) args[0]);
            }
            try
            {
               Object result = method.invoke(target, args);
               return result instanceof Statement ? wrap(result, method.getReturnType()) : result;
            }
            catch (InvocationTargetException e)
            {
               throw e.getCause();
            }
         });
   }

   @Override
   public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
   {
      return new DriverPropertyInfo[0];
   }

   @Override
   public int getMajorVersion()
   {
      return 1;
   }

   @Override
   public int getMinorVersion()
   {
      return 0;
   }

   @Override
   public boolean jdbcCompliant()
   {
      return false;
   }

   @Override
   public Logger getParentLogger() throws SQLFeatureNotSupportedException
   {
      throw new SQLFeatureNotSupportedException();
   }
}
