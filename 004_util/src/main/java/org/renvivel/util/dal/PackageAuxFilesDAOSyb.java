/*
 * Reads and writes rows of a three-column table (package ID, main file ID, auxiliary file name)
 * over one connection passed in at construction. Each SQL statement is built as text, with string
 * values run through quote so single quotes are doubled. Reads go through
 * SybaseConnectionService.executeStatement and close their statement and result set, but the
 * connection stays open for the caller to reuse. getFilesByPackageId groups rows by main file ID.
 * insertPackageAuxFilesIfNotFound calls findPackageAuxFile once per auxiliary name and hands only
 * the missing names to insertPackageAuxFiles, which sends all its inserts as one batch.
 */
package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implementation of the package auxiliary files access to Sybase databases
 * 
 */
public class PackageAuxFilesDAOSyb implements PackageAuxFilesDAO {
    /** Class logger */
    final static Logger logger = Logger.getLogger(PackageAuxFilesDAOSyb.class);
	private static final String classLogName = 
    		PackageAuxFilesDAOSyb.class.getSimpleName();

    /** Package auxiliary file relational table fields */
    public static final String PACKAGEID_KW = "pkg_id";
    /**
     * Column names used both to build the SQL text and to read values back from result sets.
     */
    public static final String FILEID_KW = "file_id";
    public static final String AUXFILE_KW = "aux_file";
    
    /** Sybase database connection */
    private Connection d_connection = null;
    
    /** Database table name */
    private String d_dbTable = null;

    /**
     * Creates a new PackageAuxFilesDAOSyb reference
     * 
     * @param connection
     *          An eventual already established database connection
     * @param dbTable
     *          Database table for filed storage 
     */
    public PackageAuxFilesDAOSyb(Connection connection, String dbTable) {
        // This class never closes the connection, so its owner must keep it open for as long as
        // the DAO is used.
        d_connection = connection;
        d_dbTable = dbTable;
    }

    /**
     * @see PackageAuxFilesDAO#getFilesByFileId(String fileId)
     */
    @Override
	public List<String> getFilesByFileId(String fileId)
			throws DAOException {
        String sql = 
            "SELECT * FROM " + d_dbTable + " WHERE " + FILEID_KW + "='" + quote(fileId)+"'";
		// Closing the statement closes its result set; the connection stays open.
		try (ResultSet resultSet = SybaseConnectionService.executeStatement(d_connection, sql);
				Statement queryStatement = resultSet.getStatement()) {
			List<String> elements = new ArrayList<String>();
	        // Each matching row adds its aux_file value, so duplicate rows give duplicate names
	        // and no match gives an empty list.
	        while (resultSet.next()) {
	        	elements.add(resultSet.getString(AUXFILE_KW));
	        }
	        return elements;
        } catch (SQLException sqlException) {
        	throw new DAOException(sqlException.getMessage());
		} catch (ConnectionServiceException e) {
			throw new DAOException(e.getMessage());
		} 
    }
    
    /**
     * @see PackageAuxFilesDAO#getFilesByPackageId(Integer packageId)
     */
    @Override
	public Map<String, List<String>> getFilesByPackageId(Integer packageId) throws DAOException {
        // The package ID is numeric, so it is concatenated without quotes.
        String sql = 
            "SELECT * FROM " + d_dbTable + " WHERE " + PACKAGEID_KW + "=" + packageId;
		try (ResultSet resultSet = SybaseConnectionService.executeStatement(d_connection, sql);
				Statement queryStatement = resultSet.getStatement()) {
			Map<String, List<String>> elements = new HashMap<String, List<String>>();
	        while (resultSet.next()) {
	        	String mainFileId = resultSet.getString(FILEID_KW);
	        	List<String> auxNames;
	        	// Rows are grouped by main file ID. For example, rows (7,"F1","a"), (7,"F1","b")
	        	// and (7,"F2","c") give {F1=[a,b], F2=[c]}. The order of names within a list
	        	// follows the order the rows arrive in.
	        	if( elements.containsKey(mainFileId)) {
	        		auxNames = elements.get(mainFileId);
	        	} else {
	        		auxNames = new ArrayList<String>();
	        	}
	        	auxNames.add(resultSet.getString(AUXFILE_KW));
	        	elements.put(mainFileId, auxNames);
	        }
	        return elements;
        } catch (SQLException sqlException) {
        	throw new DAOException(sqlException.getMessage());
		} catch ( ConnectionServiceException e ) {
			throw new DAOException(e.getMessage());
		}
    }
    
    /**
     * @see PackageAuxFilesDAO#insertPackageAuxFile(Integer packageId, String fileId, 
     *                                               String auxFile)
     */
    @Override
	public void insertPackageAuxFile(Integer packageId, String fileId, String auxFile)
			throws DAOException {
        // Builds a single-row insert. String values are quoted, and the numeric package ID is not.
        String sql = "INSERT INTO " + d_dbTable 
	        	+ " (" + PACKAGEID_KW + "," + FILEID_KW + "," + AUXFILE_KW + ") ";
	    sql += " VALUES (" + packageId + ",'" + quote(fileId) + "','" + quote(auxFile) + "')";

		try {
			SybaseConnectionService.executeStatement(d_connection, sql);
		} catch (ConnectionServiceException e) {
			throw new DAOException(e.getMessage());
		}
    }
    
    /**
     * @see PackageAuxFilesDAO#insertPackageAuxFiles(Integer packageId, 
     *                                                Map<String, List<String>> auxFiles)
     */
    @Override
	public void insertPackageAuxFiles(Integer packageId, Map<String, List<String>> auxFiles)
			throws DAOException {
        // One INSERT is built per auxiliary name across all keys. An empty map or empty lists
        // produce an empty batch.
        List<String> sqlList = new ArrayList<String>();
        for ( String fileId: auxFiles.keySet() ) {
        	for( String auxFile: auxFiles.get(fileId) ) {
		        String sql = "INSERT INTO " + d_dbTable 
		        	+ " (" + PACKAGEID_KW + "," + FILEID_KW + "," + AUXFILE_KW + ") ";
			    sql += " VALUES (" + packageId + ",'" + quote(fileId) + "','" + quote(auxFile) + "')";
		        sqlList.add(sql);
        	}
        }
		try {
			SybaseConnectionService.executeBatchedStatement(d_connection, sqlList);
		} catch (ConnectionServiceException e) {
			throw new DAOException(e.getMessage());
		}
    }
    
    /**
     * @see PackageAuxFilesDAO#insertPackageAuxFilesIfNotFound(Integer packageId, 
     *                                                Map<String, List<String>> auxFiles)
     */
	public void insertPackageAuxFilesIfNotFound(Integer packageId, Map<String, List<String>> auxFiles)
			throws DAOException {
    	// Each auxiliary name costs one SELECT before anything is inserted.
    	Map<String, List<String>> notFoundFileList = new HashMap<String, List<String>>();
        for ( String fileId: auxFiles.keySet() ) {
        	List<String> notFoundAuxList = new ArrayList<String>();
        	for( String auxFile: auxFiles.get(fileId) ) {
        		if( !findPackageAuxFile(packageId, fileId, auxFile) ) {
        			notFoundAuxList.add(auxFile);
        		}
        	}
        	// A file ID whose names all exist still gets an empty list here. That list adds no
        	// statements to the batch.
        	notFoundFileList.put(fileId, notFoundAuxList);
        }
        insertPackageAuxFiles(packageId, notFoundFileList);
	}
	
    /**
     * @see PackageAuxFilesDAO#findPackageAuxFile(Integer packageId, 
     * 										String fileId, 
     * 										String auxFile)
     */
    @Override
	public boolean findPackageAuxFile(Integer packageId, String fileId, String auxFile)
    		throws DAOException {
        
    	String sqlQuery = "SELECT * FROM " + d_dbTable + " WHERE " 
    						+ PACKAGEID_KW + " = " + packageId;
    	sqlQuery += " AND " + FILEID_KW + " = '" + quote(fileId) + "'";
    	sqlQuery += " AND " + AUXFILE_KW + " = '" + quote(auxFile) + "'";
    	try (ResultSet resultSet = SybaseConnectionService.executeStatement(d_connection, sqlQuery);
	        	Statement queryStatement = resultSet.getStatement()) {
	        // Returns true as soon as at least one matching row exists, and does not count the
	        // rows.
	        return resultSet.next();
    	} catch (SQLException sqlException) {
         	throw new DAOException(sqlException.getMessage());
        } catch ( ConnectionServiceException e ) {
			throw new DAOException(e.getMessage());
		}
    }

    /**
     * Doubles single quotes so the value can be embedded in an SQL string literal
     * 
     * @param value  Value to embed
     * @return Escaped value, or null for a null value
     */
    private static String quote(String value) {
        // For example, O'Brien becomes O''Brien, which the SQL literal reads back as O'Brien.
        return value == null ? null : value.replace("'", "''");
    }
}
