package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implementation of the NgasFileSafe access to Sybase databases
 * 
 */
public class NgasFileSafeDAOSyb implements NgasFileSafeDAO {
    /** Class logger */
    final static Logger logger = Logger.getLogger(NgasFileSafeDAOSyb.class);

    // Database connection parameters
    /** ASE database address */
    private String d_dbUrl = null;
    /** ASE database user name */
    private String d_dbUsername = null;
    /** ASE database user password */
    private String d_dbPassword = null;
    /** ASE database table name */
    private String d_dbTable = null;

    /** Sybase database connection */
    private Connection d_connection = null;

    /**
     * Creates a new NgasFileSafeDAOSyb reference
     * 
     * @param dbUrl        ASE database address
     * @param dbUsername   ASE database user name
     * @param dbPassword   ASE user password
     * @param dbTable      ASE database table name
     */
    public NgasFileSafeDAOSyb(String dbUrl, String dbUsername, String dbPassword, String dbTable) {
        // With these parameters and no connection, every query opens its own connection and closes
        // it once the rows are read.
        d_dbUrl = dbUrl;
        d_dbUsername = dbUsername;
        d_dbPassword = dbPassword;
        d_dbTable = dbTable;
    }
    
    /**
     * Creates a new NgasFileSafeDAOSyb reference with an existing connection
     * 
     * @param connection   An already established database connection
     * @param dbTable      ASE database table name
     */
    public NgasFileSafeDAOSyb(Connection connection, String dbTable) {
        // With a connection given, every query runs on it and this class never closes it, so the
        // caller decides how long it stays open.
        d_connection = connection;
    	d_dbTable = dbTable;
	}

	/**
     * @see NgasFileSafeDAO#delete(NgasFileSafe safe)
     */
    public void delete(NgasFileSafe safe) throws DAOException {
        throw new DAOException("Method not implemented yet");
    }    

    /**
     * @see NgasFileSafeDAO#findAll()
     */
    public List<NgasFileSafe> findAll() throws DAOException {
        throw new DAOException("Method not implemented yet");
    }
    
    /**
     * @see NgasFileSafeDAO#findByFileId(String fileId)
     */
    public List<NgasFileSafe> findByFileId(String fileId) throws DAOException {
        // Only version 1 is matched here; use findByFileIdIgnoreVersion to get entries of every
        // version.
        return findByFileIdAndVersion(fileId, 1);
    }

    /**
     * @see NgasFileSafeDAO#findByFileIdAndVersion(String fileId, Integer fileVersion)
     */
    public List<NgasFileSafe> findByFileIdAndVersion(String fileId, Integer fileVersion) throws DAOException {
		// Single quotes in fileId are doubled by quote, while the Integer version is appended
		// unquoted as a number.
		String sql = "select * from " + d_dbTable + " where file_id='" + quote(fileId) + "' and file_version=" + fileVersion;
        return executeQuery(sql);
    }
    
    /**
     * @see NgasFileSafeDAO#findByFileIdIgnoreVersion(String fileId)
     */
    public List<NgasFileSafe> findByFileIdIgnoreVersion(String fileId) throws DAOException {
        String sql = "select * from " + d_dbTable + " where file_id='" + quote(fileId) + "'";
        return executeQuery(sql);
    }
    
    /**
     * @see NgasFileSafeDAO#save(NgasFileSafe safe)
     */
    public void save(NgasFileSafe safe) throws DAOException {
        throw new DAOException("Method not implemented yet");
    }

    /**
     * @see NgasFileSafeDAO#saveIfNotFound(NgasFileSafe safe)
     */
    public boolean saveIfNotFound(NgasFileSafe safe) throws DAOException {
        throw new DAOException("Method not implemented yet");
    }
    
    /**
     * @see NgasFileSafeDAO#update(NgasFileSafe safe)
     */
    public void update(NgasFileSafe safe) throws DAOException {
        throw new DAOException("Method not implemented yet");
    }
    
    /**
     * Executes on the database the required query and returns the correspondent
     * structured NgasFileSafe list
     * 
     * @param query  Database query to execute
     * @return List of NgasFileSafe references
     */
    private List<NgasFileSafe> executeQuery(String query) throws DAOException {
    	Connection connection = null;
        try {
        	// A null d_connection means this call owns the connection it opens. The rows are
        	// copied into a list before closeConnection, because a result set cannot be read once
        	// its connection is closed.
        	if( d_connection == null ) {
	            connection = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
	            try {
	                ResultSet resultSet = SybaseConnectionService.executeStatement(connection, query);
	                return toNgasFileSafeList(resultSet);
	            } finally {
	                // also when the query fails, or the pool runs dry
	                SybaseConnectionService.closeConnection(connection);
	            }
        	} else {
				// The shared connection is left open so later calls can reuse it; the query's
				// statement is closed.
				ResultSet resultSet = SybaseConnectionService.executeStatement(d_connection, query);
				try {
					return toNgasFileSafeList(resultSet);
				} finally {
					SybaseConnectionService.closeResultSet(resultSet);
				}
        	}
        } catch ( ConnectionServiceException e ) {
			// Only the message of the connection failure is carried into the DAOException.
			throw new DAOException(e.getMessage());
		}
    }
    
    /**
     * Utility method to convert a ResultSet to an NgasFileSafe list
     * 
     * @param resultSet  A database query object
     * @return List of NgasFileSafe references
     */
    public static List<NgasFileSafe> toNgasFileSafeList(ResultSet resultSet) throws DAOException {
     	// An empty result set gives an empty list. The columns file_id, ingestion_date and
     	// file_version must be present, or the SQLException is rethrown as a DAOException. getInt
     	// yields 0 for a NULL file_version.
     	List<NgasFileSafe> safeList = new ArrayList<NgasFileSafe>();
    	try {
    		while( resultSet.next() ) {
    			NgasFileSafe safeEntry = new NgasFileSafe();
    			safeEntry.setFileId(resultSet.getString("file_id"));
    			safeEntry.setIngestionDate(resultSet.getDate("ingestion_date"));
    			safeEntry.setFileVersion(resultSet.getInt("file_version"));
    			safeList.add(safeEntry);
    		}
    	} catch (SQLException sqlException) {
     		throw new DAOException(sqlException.getMessage());
    	} catch ( NullPointerException e ) {
    		// A missing result set yields the entries collected so far
    	}
    	return safeList;
    }

    /**
     * Doubles single quotes so the value can be embedded in an SQL string literal
     * 
     * @param value  Value to embed
     * @return Escaped value, or null for a null value
     */
    private static String quote(String value) {
        // Example: it's becomes it''s, which the database reads back as it's. A null value stays
        // null.
        return value == null ? null : value.replace("'", "''");
    }

	
    /**
     * Testing functionalities.
     * 
     * 
     * @param args Command line parameters
     */
    public static void main(String[] args) {
        // Manual check: prints the entries for one file ID at version 2, then at version 1 through
        // findByFileId.
        NgasFileSafeDAO dao = 
        	new NgasFileSafeDAOSyb("db-dev.example:6789", "<db-user>", "<db-password>", "ngastst1..ngas_files_safe");
        try {
        	List<NgasFileSafe> entries = dao.findByFileIdAndVersion("prova", 2);
            for ( Iterator<NgasFileSafe> i = entries.iterator(); i.hasNext(); ) {
                NgasFileSafe entry = i.next();
                System.out.println(entry.toString());
            }
        	entries = dao.findByFileId("prova");
            for ( Iterator<NgasFileSafe> i = entries.iterator(); i.hasNext(); ) {
                NgasFileSafe entry = i.next();
                System.out.println(entry.toString());
            }
        } catch (DAOException e) {
            System.out.println(e.getMessage());
        }
    }
}
