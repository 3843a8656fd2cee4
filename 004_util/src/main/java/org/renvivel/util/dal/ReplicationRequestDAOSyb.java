package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * This class is responsible for the Replication Requests manage of DAO objects in a Sybase database.
 *
 */
public class ReplicationRequestDAOSyb implements ReplicationRequestDAO {

    // ---------------------------
    // Private attributes
    // ---------------------------
    /**
     * Default log service object for the class.
     */
    static final Logger logger = Logger
            .getLogger(ReplicationRequestDAOSyb.class);
    
    /**
     * These column names are used both to build SQL text and to read result-set columns, so
     * renaming one changes both the statements and the row mapping.
     */
    private static String FILEID_KW = "file_id";
    private static String FILEVERSION_KW = "file_version";
    private static String DISKID_KW = "disk_id";
    private static String SUBMITTERID_KW = "submitter_id";
    private static String SUBMISSIONTIME_KW = "submission_time";
    private static String PRIORITY_KW = "priority";
    private static String STATUSID_KW = "status_id";
    private static String MESSAGE_KW = "message";
    private static String LASTUPDATETIME_KW = "last_update_time";
 
    /**
     *  Database URL, username, password and table
     */
    private String d_dbUrl = null;
    private String d_dbUsername = null;
    private String d_dbPassword = null;
    private String d_dbTable = null;
   

    /**
     * JDBC DB Connection object
     */
    private Connection d_connection = null;
 

    // ---------------------------
    // Constructors of the class
    // ---------------------------
 
    public ReplicationRequestDAOSyb(String dbUrl, String dbUsername, String dbPassword, String dbTable) {
              
        // Save the attributes
        d_dbUrl = dbUrl;
        d_dbUsername = dbUsername;
        d_dbPassword = dbPassword;
        d_dbTable = dbTable;
      
    }

    // ---------------------------
    // Public methods
    // ---------------------------
      
    @Override
    public void delete(ReplicationRequest request) throws DAOException {
        
        // Validate request
        ReplicationRequest.validate(request);
        
        // The Delete statement
        String delete = "delete from "+d_dbTable+" where "+FILEID_KW+"='"+escape(request.getFileId()) + "'";
        
        // Execute the delete
        executeQuery(delete);

    }
    
    /**
     * The status code is put into the statement as a bare number and rows come back newest
     * submission first. A null status throws NullPointerException before any query runs.
     */
    @Override
    public List<ReplicationRequest> findByStatus(ReplicationRequest.Status status) throws DAOException {
        
        // The Statement to perform the find
           
        String select = "SELECT * from "+d_dbTable+" WHERE "+STATUSID_KW+"= "+status.getCode() + " ORDER BY "+SUBMISSIONTIME_KW+" DESC";
        
        // Execute query and return results
        return executeQuery(select);
   
    }
    
    /**
     * Only non-null fields become columns, so a field left null is absent from the INSERT
     * statement.
     */
    @Override
    public void insert(ReplicationRequest request) throws DAOException {
        
        // Validate request
        ReplicationRequest.validate(request);

        // The Insert statement
        String query = "insert into "+d_dbTable+" "+formatForInsert(request);   

        // Execute query
        executeQuery(query);
    }
    
    /**
     * Every row whose file_id equals the request's file id is updated. formatForUpdate only opens
     * the SET clause with file_id, so the clause relies on a non-null file id.
     */
    @Override
    public void update(ReplicationRequest request) throws DAOException {
        
        // Validate request
        ReplicationRequest.validate(request);

        // The Update statement
        String query = "update "+ d_dbTable + " " + formatForUpdate(request) + " where "+FILEID_KW+"='" + escape(request.getFileId()) + "'";
                
        // Connect and do the update
        executeQuery(query);
       
        
    }
    
    /**
     * Create a list of Replication Request instances from a SQL Result Set
     * 
     * @param resultSet
     *          A SQL result set from executing a query to the queue table
     * @return A list of Replication Request instances from a SQL Result Set
     * @throws DAOException
     */
    public static List<ReplicationRequest> toReplicationRequestList(ResultSet resultSet) throws DAOException {
        
        // The list to be returned
        List<ReplicationRequest> requests = new ArrayList<ReplicationRequest>();
        
        // getInt returns 0 for an SQL NULL, so a missing file_version or priority reads back as 0,
        // not null. The times are read with their time of day, see toDate.
        try{
            while(resultSet.next()){
                
                ReplicationRequest request = new ReplicationRequest();
                request.setFileId(resultSet.getString(FILEID_KW));
                request.setFileVersion(resultSet.getInt(FILEVERSION_KW));
                request.setDiskId(resultSet.getString(DISKID_KW));
                request.setSubmitterId(resultSet.getString(SUBMITTERID_KW));
                request.setSubmissionTime(toDate(resultSet.getTimestamp(SUBMISSIONTIME_KW)));
                request.setPriority(resultSet.getInt(PRIORITY_KW));
                request.setStatusId(ReplicationRequest.Status.get(resultSet.getInt(STATUSID_KW)));
                request.setLastUpdateTime(toDate(resultSet.getTimestamp(LASTUPDATETIME_KW)));
                request.setMessage(resultSet.getString(MESSAGE_KW));

                requests.add(request);

            }
        }catch(SQLException sqle){
            // Only the message is kept; the SQLException cause and its stack trace are dropped.
            throw new DAOException(sqle.getMessage());
        }catch (NullPointerException e) {
    		// No result set (statement without results): return what was read so far
		}
        return requests;
    }
    
    /**
     * A java.sql.Date that keeps the time of day of a timestamp column
     * 
     * @param time The column's value, may be null
     * @return The date, or null if the value is null
     */
    private static java.sql.Date toDate(Timestamp time) {
        return time == null ? null : new java.sql.Date(time.getTime());
    }

    /**
     * Writes a time with its time of day, as yyyy-mm-dd hh:mm:ss.fffffffff
     */
    private static String format(java.util.Date time) {
        return new Timestamp(time.getTime()).toString();
    }

    /**
     * Execute a query and return the result
     * 
     * @param query
     *          The query to execute
     * @return
     *          The list of Replication Request objects returned in the query
     * @throws DAOException
     */
    private List<ReplicationRequest> executeQuery(String query) throws DAOException{
       
        // Every statement kind goes through here. For DELETE, INSERT and UPDATE the driver gives
        // no result set, so the NullPointerException path in toReplicationRequestList returns an
        // empty list.
        Connection connection = null;
        ResultSet resultSet = null;
        List<ReplicationRequest> requests = null;
        try{

            // With no shared connection, a pooled connection is borrowed for this one statement
            // and handed back afterwards. A shared connection is used as is and left open.
            if (d_connection == null){
                // Connect
                connection = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);

                try {
                    // Execute query and get results as a list of ReplicationRequests
                    resultSet = SybaseConnectionService.executeStatement(connection, query);
                    requests = toReplicationRequestList(resultSet);
                } finally {
                    // Disconnect, also when the query fails, or the pool runs dry
                    SybaseConnectionService.closeConnection(connection);
                }
            }else{
                // Execute query and get results as a list of ReplicationRequests
                resultSet = SybaseConnectionService.executeStatement(d_connection, query);
                requests = toReplicationRequestList(resultSet);
            }
        }catch(ConnectionServiceException cse){
            // Only the message of the service exception is passed on. IllegalArgumentException
            // from the argument checks is not caught here and reaches the caller unchanged.
            throw new DAOException(cse.getMessage());
        } 
        return requests;
    }

    /**
     * Escape single quotes of a value to be placed inside a SQL string literal
     * 
     * @param value The value to escape, may be null
     * @return The escaped value, or null if the value is null
     */
    private static String escape(String value) {
        // Doubling a quote keeps the value inside its SQL literal: a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
	 * Format a String to be used in the SET portion of a SQL UPDATE statement
	 * from a ReplicationRequest
	 * 
	 * @param request The Replication Request to use to retrieve the SET clause
	 * 
	 * @return The SET clause for the update statement
	 */
	public static String formatForUpdate(ReplicationRequest request){
		
		// The SET clause to be returned
		String query = "";
		// Null fields are left out, so their columns keep their stored values. Each later field
		// starts with ", ", giving for example " set file_id='X', priority=3".
		if (request.getFileId() != null) query += " set "+FILEID_KW+"='" + escape(request.getFileId()) + "'";
		if (request.getFileVersion() != null) query += ", "+FILEVERSION_KW+"=" + request.getFileVersion();
		if (request.getDiskId() != null) query += ", "+DISKID_KW+" ='" + escape(request.getDiskId()) + "'";
		if (request.getSubmitterId() != null) query += ", "+SUBMITTERID_KW+" ='" + escape(request.getSubmitterId()) + "'";
		if (request.getSubmissionTime() != null) query += ", "+SUBMISSIONTIME_KW+" ='" + format(request.getSubmissionTime())+ "'";
		if (request.getPriority() != null) query += ", "+PRIORITY_KW+" =" + request.getPriority();
		if (request.getStatusId() != null) query += ", "+STATUSID_KW+"=" + request.getStatusId().getCode();
		if (request.getLastUpdateTime() != null) query += ", "+LASTUPDATETIME_KW+" ='" + format(request.getLastUpdateTime()) + "'";
		if (request.getMessage() != null) query += ", "+MESSAGE_KW+" ='" + escape(request.getMessage()) + "'";
		return query;
	}
	
	/**
	 * Return a string for the list of columns and values for the VALUES clause
	 * of a SQL INSERT statement from a Replication Request
	 * 
	 * @param request A Replication request object to use to retrieve the data
	 * 
	 * @return List of Columns for the INSERT clause, including VALUES
	 */
	public static String formatForInsert(ReplicationRequest request){

		// The Clause columns and values to be returned
		String queryColumns = "(";
		// Columns and values grow in step, so position n of each list refers to the same field.
		// With only fileId and priority set the result is "(file_id, priority) values ('X', 3)".
		String queryValues = "(";
		if (request.getFileId() != null) { queryColumns +=  FILEID_KW; queryValues += "'" + escape(request.getFileId()) + "'"; }
		if (request.getFileVersion() != null) { queryColumns += ", "+FILEVERSION_KW; queryValues += ", " + request.getFileVersion(); }
		if (request.getDiskId() != null) { queryColumns += ", "+DISKID_KW; queryValues += ", '" + escape(request.getDiskId()) + "'"; }
		if (request.getSubmitterId() != null) { queryColumns += ", "+SUBMITTERID_KW; queryValues += ", '" + escape(request.getSubmitterId()) + "'"; }
		if (request.getSubmissionTime() != null) { queryColumns += ", "+SUBMISSIONTIME_KW; queryValues += ", '" + format(request.getSubmissionTime())+ "'"; }
		if (request.getPriority() != null) { queryColumns += ", "+PRIORITY_KW; queryValues += ", " + request.getPriority(); }
		if (request.getStatusId() != null) { queryColumns += ", "+STATUSID_KW;  queryValues += ", " + request.getStatusId().getCode(); }
		if (request.getLastUpdateTime() != null) { queryColumns += ", "+LASTUPDATETIME_KW; queryValues += ", '" + format(request.getLastUpdateTime()) + "'";}
		if (request.getMessage() != null) { queryColumns += ", "+MESSAGE_KW; queryValues += ", '" + escape(request.getMessage()) + "'";}
		queryColumns += ")";
		queryValues += ")";
		return queryColumns + " values " + queryValues;
	}

 
    // ---------------------------
    // This is for test
    // ---------------------------

    public static void main(String[] args) {
        
        // Configure the logging for the default implementation (print in the console)
        BasicConfigurator.configure();
        
 		// The table name uses the Sybase database..table form, with the owner part left empty.
 		ReplicationRequestDAO rrDAO = new ReplicationRequestDAOSyb("dbhost.example:6789", "dbuser", "PASSWORD_PLACEHOLDER", "testdb..ra_test_queue");
         try{
        // Prints every pending request, newest submission first.
        List<ReplicationRequest> pendingRequests = rrDAO.findByStatus(ReplicationRequest.Status.PENDING);

                        for (ReplicationRequest request : pendingRequests ){
                                System.out.println(request.toString());
                        }
        }catch(DAOException e){
            System.out.println(e.getMessage());
        }
    	
    }
}
