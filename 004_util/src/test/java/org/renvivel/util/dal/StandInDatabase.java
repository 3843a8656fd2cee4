package org.renvivel.util.dal;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * The tests' database: this machine's PostgreSQL behind the Sybase driver's stand-in
 * (stubs/sybase-jdbc). Creates the role and database when they are missing (as the postgres
 * user, through runuser) and lays the tables of schema.sql anew.
 */
final class StandInDatabase
{
   static final String URL = "localhost:5432";
   static final String USER = "renvivel";
   static final String PASSWORD = "renvivel";

   private StandInDatabase() {}

   /** Drops and creates the tables of schema.sql, creating role and database first if need be */
   static void reset() throws Exception
   {
      try (Connection c = connect())
      {
         // connects
      }
      catch (SQLException e)
      {
         Process p = new ProcessBuilder("runuser", "-u", "postgres", "--", "psql", "-q",
            "-c", "create role " + USER + " login password '" + PASSWORD + "'",
            "-c", "create database " + USER + " owner " + USER).inheritIO().start();
         if (p.waitFor() != 0) throw new IllegalStateException("cannot create the test database", e);
      }
      try (InputStream in = StandInDatabase.class.getResourceAsStream("schema.sql"))
      {
         String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
         sql("drop schema if exists ngas, sara, observations, archive, tempdb, testdb cascade", schema);
      }
   }

   static Connection connect() throws SQLException
   {
      try
      {
         Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
      }
      catch (ClassNotFoundException e)
      {
         throw new SQLException(e);
      }
      return DriverManager.getConnection("jdbc:sybase:Tds:" + URL, USER, PASSWORD);
   }

   /** The connection, adding to made each statement created on it */
   static Connection tracking(Connection connection, List<Statement> made)
   {
      return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
         new Class<?>[] { Connection.class }, (proxy, method, args) -> {
            try
            {
               Object result = method.invoke(connection, args);
               if (result instanceof Statement) made.add((Statement) result);
               return result;
            }
            catch (InvocationTargetException e)
            {
               throw e.getCause();
            }
         });
   }

   /** Runs the statements, in the Sybase dialect the stand-in takes */
   static void sql(String... statements) throws SQLException
   {
      try (Connection c = connect(); Statement s = c.createStatement())
      {
         for (String statement : statements) s.execute(statement);
      }
   }

   /** The first column of the query's first row, as text; null when there is no row */
   static String value(String query) throws SQLException
   {
      try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query))
      {
         return rs.next() ? rs.getString(1) : null;
      }
   }
}
