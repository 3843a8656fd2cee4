package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Data Access Layer for the PACKAGE_REPORTS table
 *
 */
public class PackageReportsDAOSyb implements PackageReportsDAO {

	//Logging mechanism
	static final Logger logger = Logger.getLogger(PackageReportsDAOSyb.class);
	
	private static final String classLogName = "PackageReportsDAOSyb";

	/**
	 * Column names used both in the SQL text and in the ResultSet lookups.
	 */
	public static final String PACKAGEID_KW = "pkg_id";
	public static final String FILEURL_KW = "file_url";
	public static final String REPORT_KW = "report";
	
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
	 */
	public PackageReportsDAOSyb(Connection connection, String dbTable) throws DAOException {
		
		d_connection = connection;
		
		d_dbTable = dbTable;

	}//method

	/**
	 * Doubles single quotes so the value can be embedded in a quoted SQL literal.
	 */
	private static String escape(String value) {

		return value == null ? null : value.replace("'", "''");

	}//method

	/**
	 * Delete a single report
	 * @param report
	 */
	public void delete(PackageReport report) throws DAOException {

		StringBuilder builder = new StringBuilder();
		
		builder.append("DELETE FROM ");
		builder.append(d_dbTable);
		builder.append(" WHERE ");
		builder.append(PACKAGEID_KW);
		builder.append("=");
		// Removes only the row matching both package id and file url.
		builder.append(report.getPackageId());
		builder.append(" AND ");
		builder.append(FILEURL_KW);
		builder.append("='");
		builder.append(escape(report.getFileUrl()));
		builder.append("'");

		try {
			
			SybaseConnectionService.executeStatement(d_connection, builder.toString());
			
		} catch (ConnectionServiceException e) {
			
			// Only the message is carried over; the original exception is not chained as the
			// cause.
			throw new DAOException(e.getMessage());
			
		}//try-catch
		
	}//method

	/**
	 * Retrieve the report for a given file of a package.
	 * @param packageId
	 * @param fileUrl
	 */
	public PackageReport find(Integer packageId, String fileUrl) throws DAOException {

		StringBuilder builder = new StringBuilder();
		
		builder.append("SELECT * FROM ");
		builder.append(d_dbTable);
		builder.append(" WHERE ");
		builder.append(PACKAGEID_KW);
		builder.append("=");
		builder.append(packageId);
		builder.append(" AND ");
		builder.append(FILEURL_KW);
		builder.append("=");
		builder.append("'");
		builder.append(escape(fileUrl));
		builder.append("'");
		
		// Closing the statement closes its result set; the connection stays open.
		try (ResultSet result = SybaseConnectionService.executeStatement(d_connection, builder.toString());
				Statement queryStatement = result.getStatement()) {

			PackageReport report = null;
			
			// Only the first row is read; null is returned when no row matches.
			if (result.next()) {

				report = new PackageReport();

				// getInt reads a SQL NULL pkg_id as 0.
				report.setPackageId(result.getInt(PACKAGEID_KW));

				report.setFileUrl(result.getString(FILEURL_KW));

				report.setReport(result.getString(REPORT_KW));

			}//if

			return report;

		} catch (ConnectionServiceException e) {

			throw new DAOException(e.getMessage());

		} catch (SQLException e) {

			throw new DAOException(e.getMessage());

		}//try-catch
	
	}//method

	/**
	 * Insert a single report in the database
	 * @param report
	 */
	public void insert(PackageReport report) throws DAOException {
		
		String columns = "(" + PACKAGEID_KW + "," + FILEURL_KW + "," + REPORT_KW + ")";
		
		// The url and report text are escaped and quoted; the package id goes in unquoted as a
		// number.
		String values = "(" + report.getPackageId() + "," + "'" + escape(report.getFileUrl()) + "'" + "," + "'" + escape(report.getReport()) + "')";
		
		StringBuilder builder = new StringBuilder();

		builder.append("INSERT INTO ");
		builder.append(d_dbTable);
		builder.append(" ");
		builder.append(columns);
		builder.append(" VALUES ");
		builder.append(values);
	
		try {
			
			SybaseConnectionService.executeStatement(d_connection, builder.toString());
			
		} catch (ConnectionServiceException e) {
			
			throw new DAOException(e.getMessage());
			
		}//try-catch

	}//method

	/**
	 * Find report by packageId and Url. If the report for the packageId and File Url is not present,
	 *  insert it. Otherwise, update the existing report.
	 *  
	 * @param report
	 */
	public void insertOrUpdate(PackageReport report) throws DAOException {

		// The lookup and the write run as separate statements. update is used whenever a row with
		// the same key already exists.
		PackageReport myreport = find(report.getPackageId(), report.getFileUrl());
		
		if (myreport==null) insert(report);
		
		else update(report);
	
	}//method

	/**
	 * Update an existing report with the same package id and urlpath
	 * @param report
	 */
	public void update(PackageReport report) throws DAOException {
		
		StringBuilder builder = new StringBuilder();
		
		builder.append("UPDATE ");
		builder.append(d_dbTable);
		// Only the report text is rewritten and the key columns stay as they are. When no row
		// matches, zero rows change and nothing here checks the count.
		builder.append(" SET ");
		builder.append(REPORT_KW);
		builder.append(" ='");
		builder.append(escape(report.getReport()));
		builder.append("' ");
		builder.append("WHERE ");
		builder.append(PACKAGEID_KW);
		builder.append("=");
		builder.append(report.getPackageId());
		builder.append(" AND ");
		builder.append(FILEURL_KW);
		builder.append("=");
		builder.append("'");
		builder.append(escape(report.getFileUrl()));
		builder.append("'");
		
		try {

			SybaseConnectionService.executeStatement(d_connection, builder.toString());
			
		} catch (ConnectionServiceException e) {
			
			throw new DAOException(e.getMessage());
			
		}//try-catch

	}//method
	
	public List<PackageReport> find(Integer packageId) throws DAOException {

		StringBuilder builder = new StringBuilder();
		
		builder.append("SELECT * FROM ");
		builder.append(d_dbTable);
		builder.append(" WHERE ");
		builder.append(PACKAGEID_KW);
		builder.append("=");
		builder.append(packageId);
		
		// No matching rows yields an empty list.
		List<PackageReport> reports = new ArrayList<PackageReport>();

		// Closing the statement closes its result set; the connection stays open.
		try (ResultSet result = SybaseConnectionService.executeStatement(d_connection, builder.toString());
				Statement queryStatement = result.getStatement()) {

			// Rows come back in whatever order the database returns them, since no ORDER BY is
			// given.
			while (result.next()) {

				PackageReport report = new PackageReport();

				report.setPackageId(result.getInt(PACKAGEID_KW));

				report.setFileUrl(result.getString(FILEURL_KW));

				report.setReport(result.getString(REPORT_KW));

				reports.add(report);

			}//while

			return reports;

		} catch (ConnectionServiceException e) {

			throw new DAOException(e.getMessage());

		} catch (SQLException e) {

			throw new DAOException(e.getMessage());

		}//try-catch

	}//find

}//class
