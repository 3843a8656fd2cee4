/*
 * Looks up single values in one data products table: a dp_id to its cdbfile, a cdbfile back to a
 * dp_id, or whether a dp_id exists. Each public method builds a one-parameter SELECT on the
 * configured table and passes it to a shared helper. That helper opens its own connection, binds
 * the value and reads the named column of the first row. No connection or other state is kept
 * between calls beyond the constructor's settings.
 */
package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DataProductsDAOSyb implements DataProductsDAO {
    
    static final Logger logger = Logger.getLogger(DataProductsDAOSyb.class);
    private final static String classLogName = "DataProductsDAOSyb";
    
    public static final String CDBFILE_KW = "cdbfile";
    public static final String DPID_KW = "dp_id";
    
    private String d_dbUrl = null;
    private String d_dbUsername = null;
    private String d_dbPassword = null;
    private String d_dbTable = null;

    /**
     * Constructor for DataProductsDAOSyb.
     */
    public DataProductsDAOSyb(
    String dbUrl, String dbUsername, String dbPassword, String dbTable
        ) {
        d_dbUrl = dbUrl;
        d_dbUsername = dbUsername;
        d_dbPassword = dbPassword;
        d_dbTable = dbTable;
    }

    /**
     * @see org.renvivel.util.dal.DataProductsDAO#getCdbFile(String)
     */
    public String getCdbFile(String dpId) throws DAOException {
        final String query = "SELECT " + CDBFILE_KW + 
        " FROM " + d_dbTable +
        " WHERE " + DPID_KW + "=?";
        return executeQuery(query, CDBFILE_KW, dpId);
    }

    /**
     * @see org.renvivel.util.dal.DataProductsDAO#getDpId(String)
     */
    public String getDpId(String cdbFile) throws DAOException {
        String query = "SELECT " + DPID_KW +
        " FROM " + d_dbTable +
        " WHERE " + CDBFILE_KW + "=?";
        return executeQuery(query, DPID_KW, cdbFile);
    }

    /**
     * @see org.renvivel.util.dal.DataProductsDAO#findDpId(String)
     */
    public boolean findDpId(String dpId) throws DAOException {
        String query = "SELECT " + DPID_KW +
        " FROM " + d_dbTable +
        " WHERE " + DPID_KW + "=?";
        // A row only matches when dp_id equals the given value, so a non-null answer means the id
        // exists and null means it does not.
        return executeQuery(query, DPID_KW, dpId) != null;
    }

    /**
     * Returns the column of the first matching row, or null when no row matches or that column is
     * null, so callers cannot tell those two apart. Any ConnectionServiceException or SQLException
     * leaves as a DAOException carrying only the original message.
     */
    private String executeQuery(String query, String column, String value) throws DAOException {
        try {
            Connection connection = SybaseConnectionService.getConnection(
    				d_dbUrl, d_dbUsername, d_dbPassword);
            try {
                PreparedStatement statement = connection.prepareStatement(query);
                statement.setString(1, value);
                ResultSet rs = statement.executeQuery();
                String answer = null;
                // Extra matching rows are ignored; for duplicate keys the result is whichever row
                // the server returns first.
                if (rs.next()) {
                    answer = rs.getString(column);
                }
                // The inner finally hands the connection to closeConnection whether this return is
                // reached or the query throws.
                return answer;
            } finally {
                // also when the query fails, or the pool runs dry
                SybaseConnectionService.closeConnection(connection);
            }
        } catch (ConnectionServiceException e) {
            throw new DAOException(e.getMessage());
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        }
    }

	/**
	 * @param args
	 */
	public static void main(String[] args) {

	}
}
