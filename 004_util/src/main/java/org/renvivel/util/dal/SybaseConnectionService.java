package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * Utility class handling the connections to a Sybase DataBase
 */
public class SybaseConnectionService
{
   //-------------------------------
   // Private attributes
   //-------------------------------

   /**
    * Default log service object for the class.
    */
   static final Logger logger = Logger.getLogger(SybaseConnectionService.class);   

   /**
    * Default date format for storing in the database
    */
   public static final SimpleDateFormat dateFormat = 
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

   /**
    *  Internal collection of connection pools, with the key being the lower-cased
    *  database url followed by the user name
    */
   private static Hashtable<String, BasicDataSource> dataSources = 
      new Hashtable<String, BasicDataSource>();

   //-------------------------------
   // Private methods
   //-------------------------------

   /**
    * Prevent class instantiation
    */
   private SybaseConnectionService(){}
   

   //-------------------------------
   // Public methods
   //-------------------------------

   /**
    * Returns a DB connection from a connection pool.
    * Connection pools are managed internally, with one connection pool per url/user address.
    * @param url - Database URL
    * @param username - Database username
    * @param password - Database password
    * @return - DB Connection
    * @throws IllegalArgumentException
    * @throws ConnectionServiceException
    */
   public static Connection getConnection(String url, String username, String password) 
   throws IllegalArgumentException, ConnectionServiceException 
   {
      // Test all arguments
      testStringArg(url, "The data base server URL cannot be null or empty.");
      // An empty password is rejected as well, so accounts without a password cannot be used here.
      testStringArg(username, 
         "The user name cannot be null or empty.");
      testStringArg(password, 
         "The password cannot be null or empty.");
      
      // The pool key is url and user joined with no separator: url "h:5000" and user "ops" give
      // "h:5000ops". A later call with another password gets a new pool, which logs in with it.
      BasicDataSource dataSource = null;

      // Key is the data base URL followed by the user name
      String key = url.concat(username);

      // Get the data source for the specified url and user.
      String message = null;

      // The check and the create must run under one lock. Hashtable only synchronizes single
      // calls, and without this lock two threads could each build a pool for the same key.
      synchronized (dataSources) 
      {
         // The helpers lower-case the key, so a url or user name that differs only in case shares
         // the same pool.
         if (connectionPoolExists(key) && password.equals(getConnectionPool(key).getPassword())) 
         {
             // Connection pool already exists, simple get it
             dataSource = getConnectionPool(key);

             message = "Using existing connection pool for data base server ["+url+"], user ["+username+"].";
         } 
         else 
         {
             // No connection pool initialized for this url and user, or one for another password:
             // close its idle connections and create a new one
             closeConnectionPool(key);
             dataSource = new BasicDataSource();

             // Populate the new data source
             dataSource.setDriverClassName("com.sybase.jdbc2.jdbc.SybDriver");
             // Callers pass only the host:port part. "dbhost:5000" becomes
             // "jdbc:sybase:Tds:dbhost:5000".
             dataSource.setUrl("jdbc:sybase:Tds:"+url);
             dataSource.setUsername(username);
             dataSource.setPassword(password);
            
             // Save the data source for later.
             addConnectionPool(key, dataSource);

             message = "New connection pool created for data base server ["+url+"], user ["+username+"].";
         }
      }
      logger.debug("SybaseConnectionService::getInstance - "+message);


      Connection connection = null;

      // Get connection
      try 
      {
         // The connection is taken outside the lock, so a slow borrow on one pool does not hold up
         // callers of other pools.
         connection = dataSource.getConnection();

         logger.debug("SybaseConnectionService::getInstance - "+
             "Connected to server ["+url+"], user ["+username+"].");
      } 
      catch (SQLException e) 
      {         
        // Only the SQLException message is kept in the new exception.
        throw new ConnectionServiceException("SybaseConnectionService::getInstance - "+
            "Cannot get connection to data base server ["+url+"], user ["+username+"]. "+
            "Reason: "+e.getMessage());
      }

      return connection;
    }

   /**
    * Execute a statement and returns a result set
    * The statement can be INSERT, UPDATE, DELETE, or raw SQL
    * @param con
    *   The connection to use
    * @param sql
    *   The sql code to execute
    * @return
    *    A ResultSet object
    * @throws IllegalArgumentException
    * @throws ConnectionServiceException
    */
   public static ResultSet executeStatement(Connection con, String sql) throws IllegalArgumentException, ConnectionServiceException 
   {
      // Test all arguments
      testArg(con, "The connection cannot be null.");
      // The argument checks run before the try block, so their IllegalArgumentException is not
      // wrapped into ConnectionServiceException.
      testStringArg(sql, "The sql statement cannot be null or empty.");
      
      ResultSet resultSet = null;
      Statement statement = null;

      try 
      {
         // The statement stays open because the returned ResultSet belongs to it, and closing a
         // statement closes its result set: see closeResultSet.
         statement = con.createStatement();
         // getResultSet returns null when the first result is an update count, so INSERT, UPDATE
         // and DELETE give null here.
         statement.execute(sql);
         
         // Get the results
         resultSet = statement.getResultSet();

         logger.debug("SybaseConnectionService::executeStatement - "+
            "SQL statement ["+sql+"] successfully executed.");         

      } 
      catch (SQLException e) 
      {
         // The message carries the full SQL text, including any values placed in it.
         String msg = "Error while executing SQL statement ["+sql+"]. "+
            "Reason: "+e.getMessage();
         logger.error("SybaseConnectionService::executeStatement - "+msg);
         throw new ConnectionServiceException(msg);
      } 
      catch (Exception e) 
      {
         // Any runtime failure from the driver is also turned into a ConnectionServiceException,
         // so callers handle a single checked type.
         String msg = "Unexpected error while executing SQL statement ["+sql+"]. "+
            "Reason: "+e.getMessage();
         logger.error("SybaseConnectionService::executeStatement - "+msg);
         throw new ConnectionServiceException(msg);
      }
      finally
      {
         // Without a result set to hand back, nothing needs the statement any more
         if (resultSet == null) closeStatement(statement);
      }
    
      return resultSet;
    }

   /**
    * Execute a statement and returns the number of updated rows
    * The statement can be INSERT, UPDATE, DELETE, or raw SQL
    * @param con
    *   The connection to use
    * @param sql
    *   The sql code to execute
    * @return
    *    The update count of the statement
    * @throws IllegalArgumentException
    * @throws ConnectionServiceException
    */
   public static int executeUpdateStatement(Connection con, String sql) throws IllegalArgumentException, ConnectionServiceException 
   {
      // Test all arguments
      testArg(con, "The connection cannot be null.");
      testStringArg(sql, "The sql statement cannot be null or empty.");
      
      
     // getUpdateCount returns -1 when the statement produced a result set, so a SELECT reports -1.
     int updateCount = 0;

      try (Statement statement = con.createStatement())
      {
         statement.execute(sql);
         
         // Get the result
         updateCount = statement.getUpdateCount();
         

         logger.debug("SybaseConnectionService::executeStatement - "+
            "SQL statement ["+sql+"] successfully executed "+updateCount+" rows updated ");         

      } 
      catch (SQLException e) 
      {
         String msg = "Error while executing SQL statement ["+sql+"]. "+
            "Reason: "+e.getMessage();
         logger.error("SybaseConnectionService::executeStatement - "+msg);
        updateCount = -1; 
        throw new ConnectionServiceException(msg);
      } 
      catch (Exception e) 
      {
         String msg = "Unexpected error while executing SQL statement ["+sql+"]. "+
            "Reason: "+e.getMessage();
         logger.error("SybaseConnectionService::executeStatement - "+msg);
        updateCount = -1; 
        throw new ConnectionServiceException(msg);
      }
    
      return updateCount;
    }


  
 /**
    * Execute a set of statements and returns a result set
    * The statement can be INSERT, UPDATE, DELETE, or raw SQL
    * @param con
    *   The connection to use
    * @param sqlCommands
    *   The sql statements to execute as a batch
    * @return
    *    null: a batch gives update counts, and no ResultSet
    * @throws IllegalArgumentException
    * @throws ConnectionServiceException
    */
   public static ResultSet executeBatchedStatement(Connection con, List<String> sqlCommands) throws IllegalArgumentException, ConnectionServiceException 
   {
      // Test all arguments
      testArg(con, "The connection cannot be null.");
      // One null or empty command rejects the whole batch before anything runs. An empty list
      // passes the check.
      testStringListArg(sqlCommands, "The sql statements cannot be null or empty.");
      
      ResultSet resultSet = null;

      try (Statement statement = con.createStatement())
      {
          for (String sql : sqlCommands){
            statement.addBatch(sql); 
          }
         statement.executeBatch();
         
         // Get the results
         resultSet = statement.getResultSet();
         

         // The list is logged through its toString, as "[sql1, sql2]".
         logger.debug("SybaseConnectionService::executeStatement - "+
            "SQL statement ["+sqlCommands+"] successfully executed.");         

      } 
      catch (SQLException e) 
      {
         String msg = "Error while executing SQL statement ["+sqlCommands+"]. "+
            "Reason: "+e.getMessage();
         logger.error("SybaseConnectionService::executeStatement - "+msg);
         throw new ConnectionServiceException(msg);
      } 
      catch (Exception e) 
      {
         String msg = "Unexpected error while executing SQL statement ["+sqlCommands+"]. "+
            "Reason: "+e.getMessage();
         logger.error("SybaseConnectionService::executeStatement - "+msg);
         throw new ConnectionServiceException(msg);
      }
    
      return resultSet;
    }

   /**
    * Close a result set of executeStatement and its statement, for a connection that stays open
    * @param resultSet - the result set to close
    */
   public static void closeResultSet(ResultSet resultSet) throws ConnectionServiceException {

      try {
         // A null result set is accepted and nothing is done.
         if(resultSet != null)
         {
            resultSet.getStatement().close();
         }
      } catch (Exception e) {
         String msg = "Cannot close the statement. Reason: "+e.getMessage();
         logger.error("SybaseConnectionService::closeResultSet() - "+msg);
         throw new ConnectionServiceException(msg);
      }
   }

   /**
    * Close a connection to the database
    * @param connection - the connection to close
    */
   public static void closeConnection(Connection connection) throws ConnectionServiceException {

      try {
         // A null connection is accepted and nothing is done.
         if(connection != null)
         {
            // For a connection taken from a DBCP pool, close hands it back to the pool rather than
            // closing the physical link.
            connection.close();
            logger.debug("SybaseConnectionService::closeConnection() - "+
               "Released connection to the database.");

         }
      } catch (Exception e) {
         String msg = "Cannot release connection to the database. "+
            "Reason: "+e.getMessage();
         logger.error("SybaseConnectionService::closeConnection() - "+msg);
         throw new ConnectionServiceException(msg);
      }
     
   }

   //-------------------------------
   // Connection pool handling
   //-------------------------------


   /**
    * Test whether we have a connection pool for the specified key.
    * @param key - The key for this connection pool (Db url and user name)
    * @return <code>true</code> if a connection pool exists for the specified key
    */
   private static boolean connectionPoolExists(String key) 
   {
      // All three pool helpers must lower-case the key the same way, or a pool that was stored
      // cannot be found again.
      return dataSources.containsKey(key.toLowerCase());
   }


   /**
    * Add a connection pool to the active connection pools
    * @param key - The key for this connection pool (Db url and user name)
    * @param ds - The data source holding the connection pool
    */
   private static void addConnectionPool(String key, BasicDataSource ds) 
   {
      dataSources.put(key.toLowerCase(), ds);
   }


   /**
    * Closes the idle connections of the connection pool for the specified key, if there is one.
    * Connections in use are closed when they are handed back.
    * @param key - The key for this connection pool (Db url and user name)
    */
   private static void closeConnectionPool(String key) 
   {
      try 
      {
         if (connectionPoolExists(key)) getConnectionPool(key).close();
      } 
      catch (SQLException e) 
      {
         logger.error("SybaseConnectionService::closeConnectionPool - "+
            "Cannot close the connection pool. Reason: "+e.getMessage());
      }
   }


   /**
    * Returns a connection pool for the specified key.
    * @param key - The key for this connection pool (Db url and user name)
    * @return connection pool (BasicDataSource) associated with this key
    */
   private static BasicDataSource getConnectionPool(String key) 
   {
      return dataSources.get(key.toLowerCase());
   }

   //--------------------------
   // Other private methods
   //--------------------------

   /**
    * Closes a statement, if there is one; a failure is only logged.
    * @param statement - the statement to close
    */
   private static void closeStatement(Statement statement)
   {
      try 
      {
         if (statement != null) statement.close();
      } 
      catch (SQLException e) 
      {
         logger.error("SybaseConnectionService::closeStatement - "+
            "Cannot close the statement. Reason: "+e.getMessage());
      }
   }

   /**
    * Tests a string argument.  The string must not be null and must not
    * be empty.
    *
    * @param arg The string argument to test.
    * @param msg The exception message.
    *
    * @exception IllegalArgumentException if the string argument
    *  is null or zero length.
    */
   private static void testStringArg(String arg, String msg)
   throws IllegalArgumentException 
   {
      // Only null and "" are rejected. A string of blanks passes.
      if (arg == null || arg.length() <= 0) 
      {
         logger.error("SybaseConnectionService::testStringArg - "+msg);
         throw new IllegalArgumentException(msg);
      }
   }


   /**
    * Tests a list of string arguments.  The list must not be null and none
    * of its elements may be null or empty.
    *
    * @param args The string arguments to test.
    * @param msg The exception message.
    *
    * @exception IllegalArgumentException if the list or one of its elements
    *  is null or zero length.
    */
   private static void testStringListArg(List<String> args, String msg)
   throws IllegalArgumentException 
   {
      // A null list is rejected. The per-element loop below then checks every command.
      if (args == null) 
      {
         logger.error("SybaseConnectionService::testStringArg - "+msg);
         throw new IllegalArgumentException(msg);
      }
      for (String arg : args){
         if (arg == null || arg.length() <= 0) 
         {
            logger.error("SybaseConnectionService::testStringArg - "+msg);
            throw new IllegalArgumentException(msg);
         }
      }
   }
   /**
    * Tests an argument.  The argument must not be null.
    * @param arg The argument to test.
    * @param msg The exception message.
    * @exception IllegalArgumentException if the argument is null.
    */
    
   private static void testArg(Object arg, String msg)
   throws IllegalArgumentException 
   {
            // Only null is checked; the object's state is not inspected.
            if (arg == null) 
           {
            logger.error("SybaseConnectionService::testArg - "+msg);
            throw new IllegalArgumentException(msg);
           }
    }
   
}
