package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A Data Object Access Layer for Package Files. Implementation for Sybase
 *
 */
public class PackageFilesDAOSyb implements PackageFilesDAO {

	//Logging mechanism
	static final Logger logger = Logger.getLogger(PackageFilesDAOSyb.class);
	
	private static final String classLogName = "PackageFilesDAOSyb";
	
	/**
	 * Column names of the table. The same constants name the columns in the SQL text and in the
	 * ResultSet lookups, so a renamed column needs changing only here.
	 */
	public static final String PACKAGEID_KW = "pkg_id";
	public static final String INGESTIONDATE_KW = "ingestion_date";
	public static final String ACQUISITIONDATE_KW = "acquisition_date";
	public static final String FILENAME_KW = "file_name";
	public static final String FILEID_KW = "file_id";
	public static final String FILEPATH_KW = "file_path";
	public static final String FILETYPE_KW = "file_type";

	private Connection d_connection = null;

	/**
	 * Spliced unquoted into every statement, so it must be a bare table name.
	 */
	private String d_dbTable = null;

	/**
	 * Constructor
	 * 
	 * @param connection
	 * @param dbTable
	 * @throws DAOException
	 */
	public PackageFilesDAOSyb(Connection connection, String dbTable) throws DAOException {

		d_connection = connection;

		d_dbTable = dbTable;

	}// method

	/**
	 * Doubles single quotes so the value can be embedded in a quoted SQL literal.
	 */
	private static String escape(String value) {

		return value == null ? null : value.replace("'", "''");

	}// method

	/**
	 * Delete one or more files.
	 * 
	 * @param files
	 * @throws DAOException
	 */
	public void delete(List<PackageFile> files) throws DAOException {

		// One DELETE per file, all sent together as a single batch. A file matches on package id
		// plus exact path and exact name.
		List<String> queries = new ArrayList<String>();
		
		for (PackageFile file : files) {

			StringBuilder query = new StringBuilder();
			
			query.append("DELETE FROM ");
			query.append(d_dbTable);
			query.append(" WHERE ");
			query.append(PACKAGEID_KW);
			query.append("=");
			query.append(file.getPackageId());
			query.append(" AND ");
			query.append(FILEPATH_KW);
			query.append("='");
			query.append(escape(file.getFilePath()));
			query.append("' AND ");
			query.append(FILENAME_KW);
			query.append("='");
			query.append(escape(file.getFileName()));
			query.append("'");
			
			queries.add(query.toString());

		}// for each file

		try {
			
			SybaseConnectionService.executeBatchedStatement(d_connection, queries);

		} catch (ConnectionServiceException e) {

			// Only the message is carried over; the original exception is not chained as the
			// cause.
			throw new DAOException(e.getMessage());

		}//try-catch

	}//method

	/**
	 * Find a list of file corresponding to a package and a time window.
	 * 
	 * @param packageId
	 * @param startTime
	 * @param stopTime
	 * @return
	 * @throws DAOException
	 */
	public List<PackageFile> find(Integer packageId, Timestamp startTime, Timestamp stopTime) throws DAOException {
		
		// Both timestamps must be non-null. BETWEEN makes the window inclusive at both ends.
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT * FROM ");
        query.append(d_dbTable);
        query.append(" WHERE ");
        query.append(PACKAGEID_KW);
        query.append(" = ");
        query.append(packageId);
        query.append(" AND ");
        query.append(ACQUISITIONDATE_KW);
        query.append(" BETWEEN dateadd(ss, ");
        // Milliseconds become whole seconds after the epoch, truncated toward zero. For example
        // 1500 ms gives 1 and -1500 ms gives -1, so the sub-second part of each bound is dropped.
        query.append((long) (0.001 * startTime.getTime()));
        query.append(", ");
        // Adding seconds to a fixed '01 Jan 1970' gives a UTC clock time, and acquisition_date is
        // compared against it with no zone shift.
        query.append("'01 Jan 1970') ");
        query.append(" AND dateadd(ss, ");
        query.append((long) (0.001 * stopTime.getTime()));
        query.append(", ");
        query.append("'01 Jan 1970') ");
        
		// Closing the statement closes its result set; the connection stays open.
		try (ResultSet result = SybaseConnectionService.executeStatement(d_connection, query.toString());
				Statement queryStatement = result.getStatement()) {

			List<PackageFile> files = new ArrayList<PackageFile>();

			while (result.next()) {

				PackageFile row = new PackageFile();

				row.setPackageId(result.getInt(PACKAGEID_KW));

				row.setIngestionDate(result.getTimestamp(INGESTIONDATE_KW));

				row.setAcquisitionDate(result.getTimestamp(ACQUISITIONDATE_KW));

				row.setFileName(result.getString(FILENAME_KW));

				row.setFileId(result.getString(FILEID_KW));

				row.setFilePath(result.getString(FILEPATH_KW));

				row.setFileType(PackageFile.Type.get(result.getString(FILETYPE_KW)));

				files.add(row);

			}// while

			return files;

		} catch (SQLException e) {

			throw new DAOException(e.getMessage());

		} catch (ConnectionServiceException e) {
			
			throw new DAOException(e.getMessage());
			
		}//try-catch

	}// method

	/**
	 * Find file by path and name. This method calls the private internalFind(List<PackageFile> files, int start, int end)
	 * 
	 * @param files
	 * @throws DAOException
	 */
	public List<PackageFile> find(List<PackageFile> files) throws DAOException {

		List<PackageFile> allfiles = new ArrayList<PackageFile>();
		
		/*
		 * Perform multiple queries of 100 rows at the time
		 */
		for (int i = 0; i <= (files.size() / 100); i++) {

			int currentStart = 100 * i;
			
			int currentStop = Math.min(100 * (i+1), files.size());

			// Skips empty ranges, including the one for an empty input list, which returns an
			// empty list without any query. internalFind must never receive start equal to end.
			if (currentStart != currentStop) {

				List<PackageFile> subFiles = internalFind(files, currentStart, currentStop);

				allfiles.addAll(subFiles);

			}//if

		}//for each block of 100 files

		return allfiles;

	}//method

	/**
	 * Internal find method called. See find(List<PackageFile> files) 
	 * 
	 * @param files
	 * @param start
	 * @param end
	 * @throws DAOException
	 */
	private List<PackageFile> internalFind(List<PackageFile> files, int start, int end) throws DAOException {

		// Requires start < end. With an empty range the query stays "SELECT * FROM t WHERE ", and
		// the four-character trim below would leave "SELECT * FROM t WH".
		StringBuilder statement = new StringBuilder();

		String query = "SELECT * FROM " + d_dbTable + " WHERE ";

		//Build the full query to be executed as a single SQL statement
		for (int i = start; i < end; i++) {

			PackageFile file = files.get(i);

			statement = new StringBuilder();

			statement.append(query);
			statement.append(" ( ");
			statement.append(PACKAGEID_KW);
			statement.append(" =  ");
			statement.append(file.getPackageId());
			statement.append(" AND ");
			statement.append(FILEPATH_KW);
			// Sybase + joins strings, so a row matches on the joined path-plus-name text. Any
			// split of path and name that joins to the same string also matches.
			statement.append(" + ");
			statement.append(FILENAME_KW);
			statement.append(" = '");
			statement.append(escape(file.getFilePath()));
			statement.append("' + '");
			statement.append(escape(file.getFileName()));
			statement.append("') ");
			statement.append("OR ");
			
			query = statement.toString();

		}//for - each file
		
		//Remove the last OR and trailing space
		query = query.substring(0, query.length() - 4);

		try (ResultSet result = SybaseConnectionService.executeStatement(d_connection, query);
				Statement queryStatement = result.getStatement()) {

			List<PackageFile> foundFiles = new ArrayList<PackageFile>();

			while (result.next()) {

				PackageFile row = new PackageFile();

				row.setPackageId(result.getInt(PACKAGEID_KW));

				row.setIngestionDate(result.getTimestamp(INGESTIONDATE_KW));

				row.setAcquisitionDate(result.getTimestamp(ACQUISITIONDATE_KW));

				row.setFileName(result.getString(FILENAME_KW));

				row.setFileId(result.getString(FILEID_KW));

				row.setFilePath(result.getString(FILEPATH_KW));

				row.setFileType(PackageFile.Type.get(result.getString(FILETYPE_KW)));

				foundFiles.add(row);

			}//while

			return foundFiles;

		} catch (SQLException e) {

			throw new DAOException(e.getMessage());

		} catch (ConnectionServiceException e) {

			throw new DAOException(e.getMessage());
			
		}//try-catch

	}//method

	/**
	 * Insert one or more files into db table
	 * @param files
	 * @throws DAOException
	 */
	public void insert(List<PackageFile> files) throws DAOException {

		List<String> queries = new ArrayList<String>();
		
		for (PackageFile file : files) {

			StringBuilder query = new StringBuilder();
			
			// Column order here must match the value order in currentValues, with file type before
			// file path.
			String currentColumns = ("(" + PACKAGEID_KW + "," + INGESTIONDATE_KW + "," + ACQUISITIONDATE_KW + "," + FILENAME_KW + "," + FILEID_KW + "," + FILETYPE_KW + "," + FILEPATH_KW + ")");
			
			// Dates are written as their toString() text inside quotes. The file type must be
			// non-null.
			String currentValues = "(" + file.getPackageId() + ",'" + file.getIngestionDate() + "','" + file.getAcquisitionDate() + "','" +
			escape(file.getFileName()) + "','" + escape(file.getFileId()) + "','" + file.getFileType().toString() + "','" + escape(file.getFilePath()) + "')";

			query.append("INSERT INTO ");
			query.append(d_dbTable);
			query.append(" ");
			query.append(currentColumns);
			query.append(" VALUES ");
			query.append(currentValues);
			
			queries.add(query.toString());
			
		}//for each file

		try {
			
			SybaseConnectionService.executeBatchedStatement(d_connection, queries);

		} catch (ConnectionServiceException e) {

			throw new DAOException(e.getMessage());

		}//try-catch

	}//method

	/**
	 * Insert file unless they are already present in the database.
	 * 
	 * @param files
	 * @throws DAOException
	 */
	public void insertIfNotFound(List<PackageFile> files) throws DAOException {

		List<PackageFile> foundFiles=null;

		foundFiles = find(files);

		List<PackageFile> filesToBeUploaded = new ArrayList<PackageFile>();
		
		/*
		 * Filter according to what has been found
		 */
		for (PackageFile file : files) {

			// The filter depends on how PackageFile.equals compares a given file with the rows
			// read back, which carry every column.
			if (!foundFiles.contains(file)) {

				// The local JVM's file separator is used only to build the log text.
				logger.info("Inserting [ " + file.getFilePath() + System.getProperty("file.separator") + file.getFileName() + "]");
				
				filesToBeUploaded.add(file);

			}//if

		}//for each file

		// Called even when every file was found; the batch then holds no statements.
		insert(filesToBeUploaded);

	}//method

	/**
	 * Find if a file has been QC'd We need this method as the data dictionary
	 * does not have an entry for the fileId
	 * 
	 * @param packageId
	 * @param filePath
	 * @param fileName
	 * @return True|False
	 * @throws DAOException
	 */
	public boolean findByQCFilename(Integer packageId, String filePath, String fileName) throws DAOException {

		String query = "SELECT * FROM " + d_dbTable + " WHERE ";
					
		StringBuilder statement = new StringBuilder();
		
		statement.append(query);
		statement.append(PACKAGEID_KW);
		statement.append(" =  ");
		statement.append(packageId);
		statement.append(" AND ");
		statement.append(FILEPATH_KW);
		statement.append(" = ");
		statement.append(" '");
		statement.append(escape(filePath));
		statement.append("'");
		
		query = statement.toString();
		
		statement = new StringBuilder();
		
		statement.append(query);
		statement.append(" AND ");
		statement.append(FILENAME_KW);
		statement.append(" =  ");
		statement.append("'");
		statement.append(escape(fileName));
		statement.append("'");
		
		query = statement.toString();
				
		try (ResultSet result = SybaseConnectionService.executeStatement(d_connection, query);
				Statement queryStatement = result.getStatement()) {
			
			// True as soon as one row exists; further rows are not read.
			if(result.next()) return true;
			else return false;
			
		} catch (SQLException e) {

			throw new DAOException(e.getMessage());

		} catch (ConnectionServiceException e) {
			
			throw new DAOException(e.getMessage());
			
		}//try-catch
		
	}//findByQCFilename

}//class
