package org.renvivel.util.dal;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Data Access Layer for the PACKAGE_INFO table.
 *
 */
public class PackageInfoDAOSyb implements PackageInfoDAO {
	
	//Logging mechanism
	static final Logger logger = Logger.getLogger(PackageInfoDAOSyb.class);
	
	private static final String classLogName = "PackageInfoDAOSyb";

	public static final String PACKAGEID_KW = "pkg_id";
	public static final String RUNID_KW = "run_id";
	public static final String INSTRUMENT_KW = "instrume";
	public static final String ASSOCIATIONDATA_KW = "assoc_data";
	public static final String STATUS_KW = "pkg_status";
	
	/**
	 * Connection to the db
	 */
	private Connection d_connection=null;
	
	
	private String d_dbTable=null;
	
	private String d_idGenProcedure=null;

	
	public PackageInfoDAOSyb(Connection connection, String dbTable, String idGenProcedure) {
		
		d_connection=connection;
		
		d_dbTable = dbTable;
		
		d_idGenProcedure = idGenProcedure;
		
	}//method

	/**
	 * Doubles single quotes so the value can be embedded in a quoted SQL literal.
	 */
	private static String escape(String value) {

		return value == null ? null : value.replace("'", "''");

	}//method
	
	/**
	 * Get a package id for a new package.  It first checks if the packageid is already in DB, if not, it generates a new packageid.
	 * 
	 * @param runid
	 * @param instrument
	 * @return
	 * @throws DAOException
	 */
	public Integer getPackageId(String runid,String instrument) throws DAOException {
		
		PackageInfo packageinfo = null;

		// Returns the stored id when a row for this run id and instrument exists. Otherwise it
		// draws a new id from the procedure without inserting any row, so calling again before
		// insert draws another id.
		if( (packageinfo=find(runid,instrument)) != null ) return packageinfo.getPackageId();

		else{
			
			try {
				
				// Auto-commit is switched on for the shared connection and stays on after this
				// call.
				d_connection.setAutoCommit(true);
				
				//Prepare a call to a specific stored procedure (to sybase) following the JDBC standard
		        try (CallableStatement call = d_connection.prepareCall("{ call " + d_idGenProcedure + "(?,?)}")) {

			        //Set the parameters as specific by the stored procedure
			        call.setString(1, "PI_PACK");
			        // A SQL NULL in the out parameter is read back by getInt as 0.
			        call.registerOutParameter(2, java.sql.Types.INTEGER);
		        
			        //Execute the stored procedure call
			        call.execute();
		        
			        /*
			         * Get the output of the parameter. The index of the paramer is the same, e.g.
			         * in the case of registerOutParameter(2, java.sql.Types.INTEGER) we get the second one.
			         */
			        return call.getInt(2);
		        }//try
		        
			} catch (SQLException e) {
				
				throw new DAOException(e.getMessage());
				
			}//try-catch
		
		}//else

	}//method

	public void delete(PackageInfo packageinfo) throws DAOException {

		StringBuilder builder = new StringBuilder();
		
		builder.append("DELETE FROM ");
		builder.append(d_dbTable);
		builder.append(" WHERE ");
		builder.append(PACKAGEID_KW);
		builder.append(" = ");
		// Deletes every row with this package id.
		builder.append(packageinfo.getPackageId());
		
		try {
			
			SybaseConnectionService.executeStatement(d_connection, builder.toString());
			
		} catch (ConnectionServiceException e) {
			
			throw new DAOException(e.getMessage());
			
		}//try-catch
		
	}//method

	public PackageInfo find(String runid, String instrument) throws DAOException {
		
		StringBuilder builder = new StringBuilder();
		
		builder.append("SELECT * FROM ");
		builder.append(d_dbTable);
		builder.append(" WHERE ");
		builder.append(RUNID_KW);
		builder.append(" = '");
		builder.append(escape(runid));
		builder.append("' AND ");
		builder.append(INSTRUMENT_KW);
		builder.append(" = '");
		builder.append(escape(instrument));
		builder.append("'");
		
		// Closing the statement closes its result set; the connection stays open.
		try (ResultSet result=SybaseConnectionService.executeStatement(d_connection, builder.toString());
				Statement queryStatement=result.getStatement()) {
			
			// Only the first matching row is read; null is returned when none matches.
			if( result.next() ) {
				
				PackageInfo myinfo = new PackageInfo();
				
				// getInt reads a SQL NULL pkg_id as 0.
				myinfo.setPackageId(result.getInt(PACKAGEID_KW));
				
				myinfo.setRunId(result.getString(RUNID_KW));
				
				myinfo.setInstrument(result.getString(INSTRUMENT_KW));
				
				myinfo.setAssocData(result.getString(ASSOCIATIONDATA_KW));
				
				// valueOf throws IllegalArgumentException for text other than OPEN or CLOSE, and
				// NullPointerException for a SQL NULL. Neither is wrapped in DAOException.
				myinfo.setStatus(PackageInfo.Status.valueOf(result.getString(STATUS_KW)));
				
				return myinfo;
				
			}//if
			
		} catch (SQLException e) {
			
			throw new DAOException(e.getMessage());
			
		} catch (ConnectionServiceException e) {
			
			throw new DAOException(e.getMessage());
			
		}//try-catch
		
		return null;

	}//method

	public void insert(PackageInfo packageinfo) throws DAOException {
		
		/*
		 * Example of INSERT statement: 
		 * INSERT INTO aa(pkg_id,run_id,instrume,pkg_status,assoc_data) VALUES(98, '64.F-001c', 'MUSE','OPEN','new_data')
		 */
		String columns = "(";
	
		String values = "(";
		
		columns += PACKAGEID_KW + "," +
				   RUNID_KW + "," +
				   INSTRUMENT_KW + "," +
				   STATUS_KW;
		
		// The optional column is added to the column list and to the value list under the same
		// test, so both lists stay the same length.
		if(packageinfo.getAssocData()!=null) columns += "," + ASSOCIATIONDATA_KW;
		
		columns += ")";
		
		// Status must be non-null; its enum name is written as the stored text.
		values += packageinfo.getPackageId() + "," +
				  "'" + escape(packageinfo.getRunId()) + "'" + "," +
				  "'" + escape(packageinfo.getInstrument()) + "'" + "," +
				  "'" + packageinfo.getStatus().toString() + "'";
		
		if(packageinfo.getAssocData()!=null) values += "," + "'" + escape(packageinfo.getAssocData()) + "'";
		
		values += ")";

		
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
	 * Insert the package information only if not previously found.
	 * @param packageinfo
	 */
	public void insertIfNotFound(PackageInfo packageinfo) throws DAOException {
		
		// Existence is decided by run id and instrument only; the package id of the argument is
		// not compared.
		PackageInfo myinfo = find(packageinfo.getRunId(), packageinfo.getInstrument());

		if( myinfo==null ){
			
			logger.info("Ingesting package information");
						
			insert(packageinfo);
			
		}//if
		else logger.info("Package information already in the database");

	}//insertIfNotFound

}//class
