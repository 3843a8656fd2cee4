package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * NgasFileDAO over a Sybase table named at construction. Statements are built as SQL text, with
 * string values quoted through escape.
 */
public class NgasFileDAOSyb implements NgasFileDAO {

	/** Logger **/
	private static final Logger logger = Logger.getLogger(NgasFileDAOSyb.class);
	
	// Syb server used to query
	private final String dbUrl;
	private final String dbUsername;
	private final String dbPassword;
	private final String dbTable;
	private final Connection dbConnection;
	
	
	/**
	 *  Constructor with a URL as parameter for the DB server
	 */
	public NgasFileDAOSyb(String dbUrl, String dbUsername, String dbPassword, String dbTable) {
		this.dbUrl = dbUrl;
		this.dbUsername = dbUsername;
		this.dbPassword = dbPassword;
		this.dbTable = dbTable;
		// Without a connection, every operation opens its own through SybaseConnectionService.
		this.dbConnection = null;	
	}
	
	/**
	 *  Constructor with a connection as parameter (used for transactions)
	 */
	public NgasFileDAOSyb(Connection connection, String dbTable) {
		// These are never read, because getConnection and the execute helpers use the given
		// connection whenever it is set.
		this.dbUrl = "";
		this.dbUsername = "";
		this.dbPassword = "";
		this.dbConnection = connection;
		this.dbTable = dbTable;
	}

	public int delete(NgasFile ngasFile) throws DAOException {
		throw new DAOException("Not yet implemented.");
	}

	public int deleteByDiskId(String diskId) throws DAOException {
		// Every row of the disk is removed. The return value is the affected row count.
		String deleteSQL = "delete from " + dbTable + " where disk_id='" + escape(diskId) + "'";
		try {
			return executeUpdateStatement(deleteSQL);
		} catch (Exception e) {
			throw new DAOException(e.getMessage());
		}
	}

	public int deleteByDiskIdAndFileId(String diskId, String fileId) throws DAOException {
		String deleteSQL = "delete from " + dbTable + " where disk_id='" + escape(diskId) + "' and file_id='" + escape(fileId) + "'";
		try {
			return executeUpdateStatement(deleteSQL);
		} catch (Exception e) {
			throw new DAOException(e.getMessage());
		}
	}

	public List<NgasFile> findByFileId(String fileId) throws DAOException {
		return find(fileId, null, null);
	}

	public List<NgasFile> find(String fileId, String diskId, Integer fileVersion) throws DAOException {
		String findStatement = this.getFindSQLStatement(fileId, diskId, fileVersion);
		ResultSet rs = null;
		Connection connection = null;
		try {
			connection = this.getConnection();
			rs = SybaseConnectionService.executeStatement(connection, findStatement);
			return toNgasFileList(rs);
		} catch (Exception e) {
			throw new DAOException(e.getMessage());
		} finally {
			try {
				// A connection given to the constructor belongs to the caller and stays open
				if (dbConnection == null) SybaseConnectionService.closeConnection(connection);
				else SybaseConnectionService.closeResultSet(rs);
			} catch (ConnectionServiceException csEx) {
				logger.error("NgasFileDAOSyb::find() - Cannot close connection.");
			}
		}
	}

	public List<NgasFile> findAll() throws DAOException {
		throw new DAOException("Not yet implemented.");
	}

	public void save(NgasFile ngasFile) throws DAOException {
		String saveSQL = getSaveSQLStatement(ngasFile);
		try {
			this.executeStatement(saveSQL);
		} catch (Exception e) {
			throw new DAOException(e.getMessage());
		}
		
	}

	public int update(NgasFile ngasFile) throws DAOException {
		throw new DAOException("Not yet implemented.");
	}

	public boolean saveIfNotFound(NgasFile ngasFile) throws DAOException {
		Connection connection = null;
		ResultSet saveResult = null;
		boolean found = false;
		boolean done = false;
		try {
			connection = this.getConnection();
			// The lookup and the insert run in one transaction and are committed together. A
			// connection given to the constructor is in the caller's transaction, which the caller
			// commits.
			if (dbConnection == null) connection.setAutoCommit(false);
			saveResult = SybaseConnectionService.executeStatement(connection, this
					.getFindSQLStatement(ngasFile.getFileId(), ngasFile.getDiskId(),
							ngasFile.getFileVersion()));
			int rsCount = 0;
			while (saveResult.next()) {
				rsCount++;
			}
			SybaseConnectionService.closeResultSet(saveResult);
			// true means a matching row already exists and nothing is inserted.
			found = rsCount > 0;
			if (!found)
				saveResult = SybaseConnectionService.executeStatement(connection,
						getSaveSQLStatement(ngasFile));
			done = true;
		} catch (IllegalArgumentException iaEx) {
			throw new DAOException(iaEx.getMessage());
		} catch (ConnectionServiceException csEx) {
			throw new DAOException(csEx.getMessage());
		} catch (SQLException sqlEx) {
			throw new DAOException(sqlEx.getMessage());
		} finally {
			// A failed lookup or insert rolls back and hands back the DAO's own connection
			if (!done && dbConnection == null && connection != null) {
				try {
					connection.rollback();
					connection.setAutoCommit(true);
					connection.close();
				} catch (SQLException e) {
					logger.error("NgasFileDAOSyb::saveIfNotFound() - Cannot close connection.");
				}
			}
		}
		if (dbConnection != null)
			return found;
		try {
			// Commit
			connection.commit();
		} catch (SQLException sqlEx) {
			throw new DAOException(
					"It was not possible to complete the transaction. Reason: "
							+ sqlEx.getMessage());
		} finally {
			try {
				// Auto-commit is restored before closing.
				connection.setAutoCommit(true);
				// Close the connection
				connection.close();				
			} catch (SQLException e) {
				logger.error("NgasFileDAOSyb::saveIfNotFound() - Cannot close connection.");
			}
		}
		return found;
	}

	/**
	 * Creates a List of {@link NgasFile}'s given a result set
	 * @param rs the ResultSet
	 * @return List<NgasFile> the created list containing all the result of the query
	 * @throws DAOException if the result set cannot be read
	 */
	public static List<NgasFile> toNgasFileList(ResultSet rs) throws DAOException {
		List<NgasFile> ngasFiles = new ArrayList<NgasFile>();
		try {
			// Create the list starting from the result set
			while (rs.next()) {
				NgasFile file = new NgasFile();
				file.setDiskId(rs.getString("disk_id"));
				file.setFileName(rs.getString("file_name"));
				file.setFileId(rs.getString("file_id"));
				file.setFormat(rs.getString("format"));
				file.setFileSize(rs.getLong("file_size"));
				file.setUncompressedFileSize(rs.getLong("uncompressed_file_size"));
				file.setCompression(rs.getString("compression"));
				file.setIngestionDate(rs.getDate("ingestion_date"));
				file.setIgnore(rs.getInt("ignore"));
				file.setChecksum(rs.getString("checksum"));
				file.setChecksumPlugin(rs.getString("checksum_plugin"));
				file.setFileVersion(rs.getInt("file_version"));
				file.setFileStatus(rs.getString("file_status"));
				file.setCreationDate(rs.getDate("creation_date"));
				ngasFiles.add(file);
			}

		} catch (SQLException sqlEx) {
			throw new DAOException("Error while parsing result set. Reason: " + sqlEx.getMessage());
		}
		return ngasFiles;
	}
	// Utility Methods

	/**
	 * Doubles single quotes so the value can be used inside a SQL string literal
	 */
	private static String escape(String value) {
		// Only quotes are doubled, e.g. a'b becomes a''b. null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Column list of the insert statement, skipping unset optional fields
	 */
	private String fieldNamesToString(NgasFile ngasFile) {
		// Each optional column must be added under the same null test, and in the same order, as
		// in valuesToString, or values land in the wrong columns.
		return "disk_id,file_name,file_id,format,file_size,"
				+ "uncompressed_file_size" + (ngasFile.getCompression() == null ? "" : ",compression")
				+ ",ingestion_date" + (ngasFile.getIgnore() == null ? "" : ",ignore")
				+ (ngasFile.getChecksum() == null ? "" : ",checksum") + (ngasFile.getChecksumPlugin() == null ? "" : ",checksum_plugin")
				+ (ngasFile.getFileVersion() == null ? "" : ",file_version") + (ngasFile.getFileStatus() == null ? "" : ",file_status")
				+ (ngasFile.getCreationDate() == null ? "" : ",creation_date");
	}

	/**
	 * Value list of the insert statement, matching {@link #fieldNamesToString(NgasFile)}
	 */
	private String valuesToString(NgasFile ngasFile) {
		// Text and dates are quoted, numbers are not. With compression unset and ignore 0, the
		// values end in ...,12,'<date>',0, against columns ending in
		// ...,uncompressed_file_size,ingestion_date,ignore.
		return "'" + escape(ngasFile.getDiskId()) + "'," 
		+ "'" + escape(ngasFile.getFileName()) + "',"
		+ "'" + escape(ngasFile.getFileId()) + "'," 
		+ "'" + escape(ngasFile.getFormat()) + "',"
		+ ngasFile.getFileSize() + "," 
		+ ngasFile.getUncompressedFileSize()
		+ (ngasFile.getCompression() == null ? "" : ",'" + escape(ngasFile.getCompression()) + "'")
		+ "," + "'" + SybaseConnectionService.dateFormat.format(ngasFile.getIngestionDate()) + "'"
		+ (ngasFile.getIgnore() == null ? "" : "," + ngasFile.getIgnore())
		+ (ngasFile.getChecksum() == null ? "" : ",'" + escape(ngasFile.getChecksum()) + "'") 
		+ (ngasFile.getChecksumPlugin() == null ? "" : ",'" + escape(ngasFile.getChecksumPlugin()) + "'")
		+ (ngasFile.getFileVersion() == null ? "" : "," + ngasFile.getFileVersion()) 
		+ (ngasFile.getFileStatus() == null ? "" : ",'" + escape(ngasFile.getFileStatus()) + "'")
		+ (ngasFile.getCreationDate() == null ? "" : ",'" + SybaseConnectionService.dateFormat.format(ngasFile.getCreationDate()) + "'");
	}

	/**
	 * Builds the insert statement for the given file
	 */
	private String getSaveSQLStatement(NgasFile ngasFile) {
		return "insert into " + dbTable + "(" + fieldNamesToString(ngasFile) + ") values ("
				+ valuesToString(ngasFile) + ")";
	}

	/**
	 * Builds the select statement; disk ID and file version are optional filters
	 * @param fileId
	 * @param diskId
	 * @param fileVersion
	 * @return the select statement
	 * @throws DAOException if the file ID is null
	 */
	private String getFindSQLStatement(String fileId, String diskId, Integer fileVersion) throws DAOException {
		// file_id is the one required filter. For example, fileId a'b with version 2 gives: select
		// * from T where file_id='a''b' and file_version=2.
		if (fileId == null)
			throw new DAOException("File ID cannot be null.");
		return "select * from "
				+ dbTable
				+ " where "
				+ "file_id='" + escape(fileId) + "'"
				+ (diskId == null? "" : " and disk_id='" + escape(diskId) + "'")
				+ (fileVersion == null? "" : " and file_version=" + fileVersion);
	}
	
	/**
	 * Returns the connection passed in the constructor, or a new one
	 * if none was given.
	 * 
	 * @return The sybase connection.
	 * @throws ConnectionServiceException 
	 * @throws IllegalArgumentException 
	 */
	private Connection getConnection() 
			throws IllegalArgumentException, ConnectionServiceException {
		if (dbConnection == null)
			return SybaseConnectionService.getConnection(dbUrl, dbUsername, dbPassword);
		else
			return dbConnection;
	}
	
	/**
	 * Execute a non query statement.
	 */
	private void executeStatement (String sqlStatement) 
			throws IllegalArgumentException, ConnectionServiceException {
		
		if (dbConnection == null) {
			Connection connection = SybaseConnectionService.getConnection(dbUrl, dbUsername, dbPassword);
			try {
				SybaseConnectionService.executeStatement(connection, sqlStatement);
			} finally {
				// also when the statement fails
				SybaseConnectionService.closeConnection(connection);
			}
		}
		else {
			SybaseConnectionService.executeStatement(dbConnection, sqlStatement);
		}
	}
	
	/**
	 * Execute an update (non query) statement.
	 * @throws ConnectionServiceException
	 * @throws IllegalArgumentException
	 */
	private int executeUpdateStatement (String sqlStatement) 
			throws IllegalArgumentException, ConnectionServiceException {
		int result = 0;
		if (dbConnection == null) {
			Connection connection = SybaseConnectionService.getConnection(dbUrl, dbUsername, dbPassword);
			try {
				result = SybaseConnectionService.executeUpdateStatement(connection, sqlStatement);
			} finally {
				// also when the statement fails
				SybaseConnectionService.closeConnection(connection);
			}
		}
		else {
			result = SybaseConnectionService.executeUpdateStatement(dbConnection, sqlStatement);
		}
		return result;
	}

	/**
	 * Sum the size of all files in the argument
	 * @param files the file IDs
	 * @return the total size of the files
	 * @throws DAOException
	 */
	public Long getSize(List<String> files) throws DAOException{
		Long totalSize = 0L;
		
		// query 100 files at a time
		int batchSize = 100;
		// Batches of 100 IDs keep the in list bounded: 250 IDs give the ranges 0-100, 100-200 and
		// 200-250. An empty list runs no query and returns 0.
		for (int i=0;i*batchSize<files.size();i++){
			int from = i * batchSize;
			int to = Math.min((i+1) * batchSize, files.size());
			totalSize += this.getSize(files, from, to);
		}
		
		return totalSize;
	}

	private Long getSize(List<String> files, int from, int to) throws DAOException {
		Long totalSize = 0L;
		Connection connection = null;
		ResultSet rs = null;
		try{
			connection = this.getConnection();
			// distinct collapses rows with the same ID and size, so a file stored on several disks
			// counts once per batch. An ID repeated in two batches counts in each.
			String getSizeStatement =  "select distinct file_id,file_size from " + dbTable + " where file_id in (";
			for (int i=from;i<to;i++){
				String file = escape(files.get(i));
				getSizeStatement+= "'"+file+"',";
			}
			// Drops the comma after the last ID. The range is never empty, since the caller only
			// passes from < to.
			getSizeStatement = getSizeStatement.substring(0, getSizeStatement.length()-1);
			getSizeStatement += ")";
			rs = SybaseConnectionService.executeStatement(connection, getSizeStatement);

			while (rs.next()) {
				totalSize+=rs.getLong("file_size");
			}

		}catch (IllegalArgumentException iaEx) {
			throw new DAOException(iaEx.getMessage());
		} catch (ConnectionServiceException csEx) {
			throw new DAOException(csEx.getMessage());
		} catch (SQLException sqlEx) {
			throw new DAOException(sqlEx.getMessage());
		} 
		finally {
			try {
				// Close the connection, unless the caller gave it (none when the connection failed)
				if (dbConnection == null && connection != null) connection.close();
				else SybaseConnectionService.closeResultSet(rs);
			} catch (SQLException | ConnectionServiceException e) {
				logger.error("NgasFileDAOSyb::getSize() - Cannot close connection.");
			}
		}
		return totalSize;
	}
}
