package org.renvivel.util.dal;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * MdFileDAOSyb.java - DAO class for the Sybase mdfiles table
 * 
 */
public class MdFileDAOSyb implements MdFileDAO {

	static final Logger logger = Logger.getLogger(MdFileDAOSyb.class);

	// Sybase DB parameters
	private String d_dbUrl = null;
	private String d_dbUsername = null;
	private String d_dbPassword = null;
	private String d_dbTable = null;

	// DB connection
	private Connection d_connection = null;

	/**
	 * Constructor: store parameters needed for other operations with the DAO
	 * @param dbUrl
	 * @param username
	 * @param password
	 * @param dbTable
	 */
	public MdFileDAOSyb(String dbUrl, String username, String password,
			String dbTable) {
		d_dbUrl = dbUrl;
		d_dbUsername = username;
		d_dbPassword = password;
		d_dbTable = dbTable;
	}

	/**
	 * Constructor: store parameters needed for other operations with the DAO
	 * Use a Connection instead that the client opened
	 * @param connection
	 * @param dbTable
	 * @param dbSchema
	 */
	public MdFileDAOSyb(Connection connection, String dbTable, String dbSchema) {
		// URL and credentials stay null here, so executeQuery always uses this caller-opened
		// connection and never closes it.
		d_connection = connection;
		d_dbTable = dbTable;
	}

	/**
	 * Delete row with diskname and file_id
	 *
	 * @return the number of rows affected in the DB
	 */
	public int deleteByDiskNameAndFileId(String diskName, String fileId) throws DAOException {
		// Both values are quote-escaped before being placed in the SQL text. The returned count is
		// the number of rows the delete removed.
		return (executeQuery("delete from " + d_dbTable + 
							" where diskname='" + escape(diskName) +
							"' and file_id = '" + escape(fileId) + "'"));
	}

	/**
	 * Double single quotes so the value stays inside its SQL string literal
	 */
	private static String escape(String value) {
		// Example: O'Hara becomes O''Hara. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Send a query to the DB
	 * 
	 * @param query
	 *            the query in a String object
	 * @return number of rows affected in the DB
	 * @throws DAOException
	 */
	private int executeQuery(String query) throws DAOException {
		int affectedRows = 0;
		try {
			if (d_connection == null) {
				// Without a supplied connection, each call opens its own connection and closes it
				// after the update.
				Connection connection = SybaseConnectionService.getConnection(this.d_dbUrl, this.d_dbUsername, this.d_dbPassword);
				try {
					affectedRows = SybaseConnectionService.executeUpdateStatement(connection, query);
				} finally {
					// also when the update fails, or the pool runs dry
					SybaseConnectionService.closeConnection(connection);
				}
			}
			else {
				affectedRows = SybaseConnectionService.executeUpdateStatement(d_connection, query);
			}
		} catch (ConnectionServiceException e) {
			// Only the message is passed on to the DAOException.
			throw new DAOException(e.getMessage());
		}
		return affectedRows;
	}

	/**
	 * Testing only
	 */
	public static void main(String[] args) {
		MdFileDAO mdFileDAO = new MdFileDAOSyb("db.example:6789","frameingest","PASSWORD_PLACEHOLDER","tempdb..mdfiles");
		try {
			mdFileDAO.deleteByDiskNameAndFileId("diskname", "file_id");
		} catch (DAOException e) {
			System.out.println(e.getMessage());
		}
	}
}
