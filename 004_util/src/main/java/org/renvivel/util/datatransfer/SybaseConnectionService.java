package org.renvivel.util.datatransfer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * A class that is able to connect to a Sybase (ASE) database. Its main purpose
 * is to execute generic queries.
 */
public class SybaseConnectionService {
	/**
	 * Log4j logger.
	 */
	static final Logger logger = Logger.getLogger(SybaseConnectionService.class);
	/**
	 * database connection pool
	 */
	private BasicDataSource dataSource;

	/**
	 * Constructor.
	 *
	 * @param server
	 *            the server (in host:port form)
	 * @param user
	 *            username
	 * @param password
	 *            password
	 */
	public SybaseConnectionService(final String server, final String user, final String password) {
		dataSource = new BasicDataSource();
		dataSource.setDriverClassName("com.sybase.jdbc2.jdbc.SybDriver");
		dataSource.setUsername(user);
		dataSource.setPassword(password);
		dataSource.setUrl("jdbc:sybase:Tds:" + server);

	}

	/**
	 * Constructor based on a database alias; not implemented.
	 *
	 * @param databaseAlias
	 *            The database alias.
	 * @throws Exception
	 *             Since it is not implemented, it always throws an exception.
	 */
	public SybaseConnectionService(final String databaseAlias) throws Exception {
		throw new Exception("ArchiveService::ArchiveService(String databaseAlias) - to be implemented.");
	}

	/**
	 * Executes a query on the Sybase database to which the service is connected.
	 *
	 * @param query
	 *            The query to be executed.
	 * @return A boolean value, true if the query was correctly executed, false
	 *         otherwise.
	 */
	public boolean executeQuery(final String query) {
		return executeQuery(query, null);
	}

	/**
	 * Executes a query on the Sybase database to which the service is connected.
	 *
	 * @param query
	 *            The query to be executed.
	 * @param resultSets
	 *            In an array with at least 1 element, a
	 *            <code>CachedRowSet</code> holding the query result, readable
	 *            after the connection is released, will be saved only if the
	 *            query execution was successful and the <code>execute()</code>
	 *            method on the <code>Statement</code> returns true
	 * @return A boolean value, true if the query was correctly executed, false
	 *         otherwise.
	 */
	public boolean executeQuery(final String query, final ResultSet[] resultSets) {
		boolean success = false;
		String prefix = "ArchiveService::executeQuery() - ";
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			logger.debug(prefix + "Acquired connection to the database.");

			Statement statement = connection.createStatement();

			if (statement.execute(query)) {
				if (resultSets != null) {
					CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
					rows.populate(statement.getResultSet());
					resultSets[0] = rows;
				}
			}

			logger.debug(prefix + "Query successfully executed (" + query + ").");
			success = true;
		} catch (SQLException e) {
			logger.error(prefix + "Error while executing query. Reason: " + e.getMessage());
		} finally {
			try {
				if (connection != null) {
					connection.close();
					logger.debug(prefix + "Released connection to the database.");
				}
			} catch (Exception e) {
				logger.error(prefix + "Cannot release connection to the database. Reason: " + e.getMessage());
			}
		}
		return success;
	}
}
