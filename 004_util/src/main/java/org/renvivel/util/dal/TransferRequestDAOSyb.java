/*
 * Stores and queries transfer requests in a Sybase table by building SQL text from TransferRequest
 * values. Text values are quoted through escapeSql, statuses are written as enum ordinals and
 * times are written in UTC. Read methods pass their SELECT to executeQuery, which turns the rows
 * back into TransferRequest objects through toTransferRequestList. Write methods pass their
 * INSERT, UPDATE or DELETE to executeUpdateQuery. Both helpers open and close their own connection
 * through SybaseConnectionService, so an instance holds only its fixed settings and the validator,
 * and calls need no particular order. main runs a series of save, delete, find and update checks
 * against a live table.
 */
package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.renvivel.util.dal.TransferRequest.Status;

/**
 * 
 * TransferRequestDAOSyb allows to access Sybase database 
 *
 */
public class TransferRequestDAOSyb implements TransferRequestDAO {

	//initialize log4j
	static final Logger logger = Logger.getLogger(TransferRequestDAOSyb.class);

	//class name use for debugging
	private static final String classLogName   = "TransferRequestDAOSyb";
	
	// sybase specific mapping between the TransferRequest member variables and the 
	// transfer_requests table name
	private static final String REQUEST_ID_FIELD        	     = "request_id";
	private static final String FILE_ID_FIELD           	     = "file_id";
	private static final String FILE_NAME_FIELD         	     = "file_name";
	private static final String SIZE_FIELD                       = "size";
	private static final String UNCOMPRESSED_SIZE_FIELD          = "uncompressed_size";
	private static final String CHECKSUM_FIELD                   = "checksum";
	private static final String COMPRESSION_METHOD_FIELD         = "compression_method";
	private static final String TRANSFER_METHOD_FIELD    		 = "transfer_method";
	private static final String TRANSFER_PRIORITY_FIELD 		 = "transfer_priority";
	private static final String TRANSFER_CATG_FIELD			 = "transfer_catg";
	private static final String DEST_USER_FIELD           		 = "dest_user";
	private static final String DEST_DIR_FIELD                   = "dest_dir";
	private static final String TRANSFER_STATUS_FIELD            = "transfer_status";
	/**
	 * The creation time of a TransferRequest is kept in the submission_time column; the
	 * SUBMISSION_TIME sort key and the creation-time getter and setter all map to this one column.
	 */
	private static final String CREATION_TIME_FIELD   	         = "submission_time";
	private static final String LAST_UPDATE_TIME_FIELD           = "last_update_time";
	
	//specific sybase date format
	private static final String DATE_FORMAT						 = "MMM dd yyyy HH:mm:ss.SSS";

	
	/**
	 * Translates the TransferRequest.FIELDS sort keys into column names; it is used only to build
	 * the order by clauses of findByDateGreaterThan and findByDate.
	 */
	private static final Map<TransferRequest.FIELDS, String>  TR_TABLE_FIELD_MAP  = new HashMap<TransferRequest.FIELDS, String>();
	/**
	 * Translates the DAO sorting order into the SQL keyword that ends the order by clause.
	 */
	private static final Map<TransferRequestDAO.SortingOrder, String> SORTING_ORDER_MAP = new HashMap<TransferRequestDAO.SortingOrder, String>();
	static {
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.CHECKSUM, CHECKSUM_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.COMPRESSION_METHOD, COMPRESSION_METHOD_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.SUBMISSION_TIME, CREATION_TIME_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.DEST_DIR, DEST_DIR_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.FILE_ID, FILE_ID_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.FILE_NAME, FILE_NAME_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.REQUEST_ID, REQUEST_ID_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.SIZE, SIZE_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.STATUS, TRANSFER_STATUS_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.TRANSFER_CATG, TRANSFER_CATG_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.TRANSFER_METHOD, TRANSFER_METHOD_FIELD);		
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.TRANSFER_PRIORITY, TRANSFER_PRIORITY_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.UNCOMPRESSED_SIZE, UNCOMPRESSED_SIZE_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.USER, DEST_USER_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.LAST_UPDATE_TIME, LAST_UPDATE_TIME_FIELD);
	}
	
	static {
		// Filled in a separate static block; both blocks run once, when the class is first loaded.
		SORTING_ORDER_MAP.put(TransferRequestDAO.SortingOrder.ASCENDING, "ASC");
		SORTING_ORDER_MAP.put(TransferRequestDAO.SortingOrder.DESCENDING, "DESC");				
	}
	
	/**
	 * Only connection settings are kept, never a connection; each query opens a fresh one from
	 * these three values.
	 */
	private final String dbUrl;
	private final String dbUsername;
	private final String dbPassword;
	/**
	 * Put into every query verbatim and never escaped, so it may carry a database prefix, as in
	 * the db..table form used in main.
	 */
	private final String dbTable;
	private final TransferRequestValidator transferRequestValidator;

	/**
	 * <p>
	 * instantiate and return a TransferRequestDAOSyb to access a database containing
	 * a table with TransferRequest records. During the initialization the following parameters are set:
	 * - url of the sybase database
	 * - username
	 * - password
	 * - table name in the database where TransferRequest records are saved
	 * - interface performing the validation of transfer requests
	 * </p>
	 *
	 * @param dbUrl                    the sybase database URL (host:port)
	 * @param dbUsername               the database username
	 * @param dbPassword               the database password
	 * @param dbTable                  the table containing the transfer requests, prefixed by the database containing the table
	 * @param transferRequestValidator the class performing the transfer request validation
	 */
	public TransferRequestDAOSyb(String dbUrl, String dbUsername, String dbPassword, String dbTable, TransferRequestValidator transferRequestValidator) {
		// define a limit condition
		if ( dbUrl == null     ||
			 dbUsername == null ||
			 dbPassword == null ||
			 dbTable == null    ||
			 transferRequestValidator == null
		   ){
			// All five arguments are required, and a single message covers whichever one is null.
			String errMsg = "Missing parameter to instantiate a " + classLogName +	" object";
			logger.error(errMsg);
			throw new IllegalArgumentException(errMsg);				
		}
		this.dbUrl = dbUrl;
		this.dbUsername = dbUsername;
		this.dbPassword = dbPassword;
		this.dbTable = dbTable;
		this.transferRequestValidator = transferRequestValidator;
	}

	/**
	 * Deletes the row whose request_id equals the request's id; all other fields of the argument
	 * are ignored. Returns the affected-row count from executeUpdateQuery, which main expects to
	 * be 0 when no row matches.
	 */
	public int delete(TransferRequest transferRequest)
	throws DAOException
	{
		final String methodName = classLogName + "::delete()";
		
		// check the method parameters
		if (transferRequest == null) {
			throw new IllegalArgumentException(methodName + " - Missing transfer request argument");
		}
		
		//check if the mandatory fields have been defined
		if (transferRequest.getRequestId() == null){
			String errMsg = methodName + " - Mandatory field " + REQUEST_ID_FIELD + " is not available";
			logger.error(errMsg);
			throw new DAOException(errMsg);
		}
		
		//execute query
		String query = "delete from " + this.dbTable + " where " + REQUEST_ID_FIELD  + "='" + escapeSql(transferRequest.getRequestId()) + "'";
		// Example: a request id of a'b produces delete from T where request_id='a''b', with the
		// quote doubled by escapeSql.
		logger.debug(methodName + " - Execution of query " + query);
		int rc = this.executeUpdateQuery(query);
		
		//check resutl code
		if ( rc < 0){
			logger.error (methodName + " - " + query + " failed");
		}
		return rc;
	}

	
	/**
	 * Return all the transfer requests of the database in a specific status
	 *
	 * @param status filtering condition that provides the transfer request status
	 * @return a list of all transfer requests in a given status.  
	 * @throws IllegalArgumentException
	 * @throws DAOException
	 */
	public List<TransferRequest> findByStatus(Status status) throws DAOException{
		final String methodName = classLogName + "::findByStatus()";
		
		// check the method parameters
		if (status == null) {
			throw new IllegalArgumentException(methodName + " - Missing status argument");
		}
		
		// define the query for the Sybase database
		String query = "select * from " + this.dbTable + " where " + TRANSFER_STATUS_FIELD + "=" + String.valueOf(status.ordinal());
		// Unlike the date searches, findByStatus treats Status.ALL like any other constant: its
		// ordinal is compared with the column.
		logger.debug(methodName + " - Execution of query " + query);
		
		// Returns an empty list when no row has this status.
		return this.executeQuery(query);
	}	


	/**
	 * Check if transferRequest is valid by applying the validation rule
	 *
	 * @param transferRequest record to validate
	 * @return a boolean which is either if transferRequest is valid or not.  
	 * @throws IllegalArgumentException
	 */
	public Boolean isValid(TransferRequest transferRequest){
		final String methodName = classLogName + "::isValid()";

		if (transferRequest == null){
			throw new IllegalArgumentException(methodName + " - transferRequest must not be null");
		}
		
		// Validation is left entirely to the validator given to the constructor; nothing is read
		// from the database.
		return this.transferRequestValidator.isValid(transferRequest);
	}


	/**
	 * Inserts one row. The column list and the value list are built side by side and must stay in
	 * the same order. A null optional field is left out of both lists, so that column gets
	 * whatever the table supplies. Returns the affected-row count.
	 */
	public int save(TransferRequest transferRequest)
	throws DAOException {
		final String methodName = classLogName + "::save()";
		
		// check the method parameters
		if (transferRequest == null) {
			throw new IllegalArgumentException(methodName + " - Missing transfer request argument");
		}

		//check if the mandatory fields have been defined
		if (transferRequest.getRequestId() == null){
			String errMsg = methodName + " - Mandatory field "+ REQUEST_ID_FIELD + " is not available";
			logger.error(errMsg);
			throw new DAOException(errMsg);
		}
		// Request id and file id are the only fields checked here; each is always inserted.
		if (transferRequest.getFileId() == null){
			String errMsg = methodName + " - Mandatory field "+ FILE_ID_FIELD + " is not available";
			logger.error(errMsg);
			throw new DAOException(errMsg);
		}

		int rc = 0;

		//build the list of field names and values
		String fields =  REQUEST_ID_FIELD;
		// Text values are wrapped in single quotes after escapeSql doubles any quote inside them.
		String values = "'" + escapeSql(transferRequest.getRequestId()) + "'";
		
		fields = fields + "," + FILE_ID_FIELD;
		values = values + "," + "'" + escapeSql(transferRequest.getFileId()) + "'";
		
		if (transferRequest.getFileName() != null){
			fields = fields + "," + FILE_NAME_FIELD;
			values = values + "," + "'" + escapeSql(transferRequest.getFileName()) + "'";
		}
		if (transferRequest.getSize() != null){
			fields = fields + "," + SIZE_FIELD;
			// Numeric values are appended unquoted, as plain digits, e.g. a size of 1000 adds
			// ,1000.
			values = values + "," + transferRequest.getSize().longValue();
		}
		if (transferRequest.getUncompressedSize() != null){
			fields = fields + "," + UNCOMPRESSED_SIZE_FIELD;
			values = values + "," + transferRequest.getUncompressedSize().longValue();
		}
		if (transferRequest.getChecksum() != null){
			fields = fields + "," + CHECKSUM_FIELD;
			values = values + "," + "'" + escapeSql(transferRequest.getChecksum()) + "'";
		}
		if (transferRequest.getCompressionMethod() != null){
			fields = fields + "," + COMPRESSION_METHOD_FIELD;
			values = values + "," + "'" + escapeSql(transferRequest.getCompressionMethod()) + "'";
		}
		if (transferRequest.getTransferMethod() != null){
			fields = fields + "," + TRANSFER_METHOD_FIELD;
			values = values + "," + "'" + escapeSql(transferRequest.getTransferMethod()) + "'";
		}
		if (transferRequest.getTransferPriority() != null){
			fields = fields + "," + TRANSFER_PRIORITY_FIELD;
			values = values + "," + transferRequest.getTransferPriority().intValue();
		}
		if (transferRequest.getTransferCatg() != null){
			fields = fields + "," + TRANSFER_CATG_FIELD;
			values = values + "," + "'" + escapeSql(transferRequest.getTransferCatg()) + "'";
		}
		if (transferRequest.getUser() != null){
			fields = fields + "," + DEST_USER_FIELD;
			values = values + "," + "'" + escapeSql(transferRequest.getUser()) + "'";
		}
		if (transferRequest.getDestDir() != null){
			fields = fields + "," + DEST_DIR_FIELD;
			values = values + "," + "'" + escapeSql(transferRequest.getDestDir()) + "'";
		}
		if (transferRequest.getStatus() != null){
			fields = fields + "," + TRANSFER_STATUS_FIELD;
			// The status is stored as the enum ordinal, so reordering the Status constants would
			// change the meaning of rows already saved.
			values = values + "," + transferRequest.getStatus().ordinal();
		}

		// the creation date must be provided in the date format
		// specific to Sybase
		fields = fields + "," + CREATION_TIME_FIELD;
		// The creation time is epoch milliseconds. It is formatted in UTC with Locale.US, so the
		// month abbreviation is English whatever the JVM locale is. When it is null, the server's
		// own UTC clock supplies the value instead.
		if(transferRequest.getCreationTime() != null){
            //the Sybase specific date format is used for saving the date of creation
			SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);
			dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			// update the string corresponding to the query parameter values 
			values = values + "," + "'" + dateFormatter.format(new Date(transferRequest.getCreationTime().longValue())) + "'";
		}
		else {
			//the Sybase function that returns the current date is used by default
			// update the string corresponding to the query parameter values 
			values = values + "," + "getUTCdate()";
			
		}
		
		// insert the last update time using Sybase function
		fields = fields + "," + LAST_UPDATE_TIME_FIELD;
		// last_update_time always comes from the server clock and is never taken from the
		// TransferRequest.
		values = values + "," + "getUTCdate()";

		// define the query for the Sybase database
		String query = "insert into " + this.dbTable + " (" + fields  + ") " + "values(" + values + ")";
		// With only the two required fields set, the statement is insert into T
		// (request_id,file_id,submission_time,last_update_time)
		// values('R','F',getUTCdate(),getUTCdate()).
		logger.debug(methodName + " - Execution of query " + query);
		//execute query
		rc = executeUpdateQuery(query);
		
		//check result code
		if ( rc < 0){
			logger.error (methodName + " - " + query + " failed");
		}
		return rc;
	}


	/**
	 * Changes only the status and last_update_time of the row with the request's id. The other
	 * fields of the argument are not written. Returns the affected-row count, which is 0 when no
	 * row has that id.
	 */
	public int updateStatus(TransferRequest transferRequest, TransferRequest.Status status) 
	throws DAOException{
		final String methodName = classLogName + "::updateStatus()";
		
		// check the method parameters
		if (transferRequest == null) {
			throw new IllegalArgumentException(methodName + " - Missing transfer request argument");
		}
		
		if (status == null) {
			throw new IllegalArgumentException(methodName + " - Missing status argument");
		}

		//check if the mandatory fields have been defined
		if (transferRequest.getRequestId() == null){
			String errMsg = methodName + " - Mandatory field "+ REQUEST_ID_FIELD + " is not available";
			logger.error(errMsg);
			throw new DAOException(errMsg);
		}
		
		int rc = 0;
		
		// Stored as the ordinal, matching the encoding used by save.
		Integer statusCode = status.ordinal();

		// define the query for the Sybase database
		String query = "update " + this.dbTable + " set " + TRANSFER_STATUS_FIELD + " = "  + statusCode.toString();
		// add the current transfer date specific to sybase
		query = query + "," + LAST_UPDATE_TIME_FIELD + "=" + "getUTCdate()" ;
		// Example: updating request R to a status whose ordinal is 2 gives update T set
		// transfer_status = 2,last_update_time=getUTCdate() where request_id='R'.
		query = query + " where " + REQUEST_ID_FIELD  + "='" + escapeSql(transferRequest.getRequestId()) + "'";

		logger.debug(query );
			
		rc = executeUpdateQuery(query);

		//check result code
		if ( rc < 0){
			logger.error (methodName + " - " + query + " failed");
		}
		return rc;
	}


	/**
	 * Selects rows created strictly after creationTime. The result can be narrowed by file-id
	 * prefixes and by one status, and it is ordered by one mapped column in the given direction.
	 */
	public List<TransferRequest> findByDateGreaterThan(Date creationTime, String fileIdPrefixes, TransferRequest.Status status, TransferRequest.FIELDS sortBy, TransferRequestDAO.SortingOrder sortOrder)
			throws DAOException  {
		final String methodName = classLogName + "::findByDateGreaterThan()";

		if (creationTime == null) {
			throw new IllegalArgumentException(methodName + " - Missing night argument");
		}
		if (sortBy == null){
			throw new IllegalArgumentException(methodName + " - Missing sort by argument");
		}
		if (sortOrder == null){
			throw new IllegalArgumentException(methodName + " - Missing sorting order argument");
		}
		//build the optional constraint on the file ID
		String fileIdConstraint = new String();
		// The prefixes are separated by single spaces, and each becomes a like pattern. Example:
		// "AB CD" gives AND (file_id like 'AB%' OR file_id like 'CD%'). A null or empty string
		// adds no constraint.
		if ((fileIdPrefixes != null) && (fileIdPrefixes.length()!= 0)){
			String fileIdPref[] = fileIdPrefixes.split(" ");
			fileIdConstraint = fileIdConstraint + " AND (";
			for (int i=0; i < fileIdPref.length; i++){
				fileIdConstraint = fileIdConstraint + FILE_ID_FIELD + " like '" + escapeSql(fileIdPref[i]) + "%'" ;
				if (i != fileIdPref.length -  1) fileIdConstraint = fileIdConstraint + " OR ";				
			}
			fileIdConstraint = fileIdConstraint + ") ";
		}

		//build the optional constraint on the transfer status
		String statusConstraint =  new String();
		// A null status and Status.ALL both leave out the status filter, so rows of every status
		// are returned.
		if ((status != null) && (status != Status.ALL) ){
			statusConstraint = " AND " + TRANSFER_STATUS_FIELD + "=" + status.ordinal() + " ";
		}
		
		String timeConstraint = null;
		
        //define the format of the date which the sybase database understands
		SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		// The comparison value is formatted in UTC, the same zone save uses for submission_time,
		// so both sides are in one zone.
		dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// sybase date is quoted
		timeConstraint = CREATION_TIME_FIELD + ">'" + dateFormatter.format(creationTime) + "'";

		// The time test comes first because each optional piece starts with its own AND; when a
		// piece is absent, it is an empty string.
		timeConstraint = timeConstraint + fileIdConstraint + statusConstraint ;
		
		// define query for Sybase database
		String query = "select * from " + this.dbTable + " where " + timeConstraint +
						" order by " + TR_TABLE_FIELD_MAP.get(sortBy)+ " " +SORTING_ORDER_MAP.get(sortOrder) ; 
		// Example: sorting by FILE_ID in DESCENDING order ends the query with order by file_id
		// DESC.
		logger.debug(methodName + " - Execution of query " + query );
		
		//execute the query
		return executeQuery(query);
	}

	
	/**
	 * Selects the rows created in one 24-hour window, from 12:00 UTC on the UTC day of
	 * creationDate to 12:00 UTC the next day. The result can be narrowed by file-id prefixes, a
	 * list of statuses and a file type, and it is ordered by several columns.
	 */
	public List<TransferRequest> findByDate(Date creationDate, String fileIdPrefixes, List<TransferRequest.Status> statuses, String fileType, List<TransferRequest.FIELDS>  sortBy, TransferRequestDAO.SortingOrder sortOrder)
			throws DAOException {
		final String methodName = classLogName + "::findByDate";

		//parameters check
		if (creationDate == null) {
			throw new IllegalArgumentException(methodName + " - Missing night argument");
		}
		if(statuses == null){
			throw new IllegalArgumentException(methodName + " - Missing status argument");
		}
		if (sortBy == null){
			throw new IllegalArgumentException(methodName + " - Missing order by argument");
		}
		if (sortOrder == null){
			throw new IllegalArgumentException(methodName + " - Missing sorting order argument");
		}

		//build optional constraint on file id
		String fileIdConstraint = new String();
		if ((fileIdPrefixes != null) && (fileIdPrefixes.length() !=0)){
			String fileIdPref[] = fileIdPrefixes.split(" ");
			fileIdConstraint = fileIdConstraint + " AND (";
			for (int i=0; i < fileIdPref.length; i++){
				fileIdConstraint = fileIdConstraint + FILE_ID_FIELD + " like '" + escapeSql(fileIdPref[i]) + "%'" ;
				if (i != fileIdPref.length -  1) fileIdConstraint = fileIdConstraint + " OR ";				
			}
			fileIdConstraint = fileIdConstraint + ") ";
		}

		//build optional constraint on the file name
		String fileNameConstraint = new String();
		// The category constraint is set only in the special file-type case below; otherwise it
		// stays empty.
		String categoryConstraint = new String();
		// Example: the file type FITS is lowercased, giving AND (file_name like '%fits' OR
		// file_name like '%fits.Z'), so both plain and .Z-suffixed names match.
		if ((fileType != null) && (fileType.length() != 0)){
			// A file type equal to too, ignoring case, is turned into a fits name filter and also
			// restricts transfer_catg to the value too.
			if(fileType.compareToIgnoreCase("too") ==0 ){
				 fileType = "fits";
				 categoryConstraint = " AND transfer_catg='too' ";
			 }
			//NB: a compressed file has the extension Z appended e.g. final1.fits.Z
			fileNameConstraint = fileNameConstraint + " AND "  + " (file_name like '%" + escapeSql(fileType.toLowerCase()) + "' OR file_name like '%" + escapeSql(fileType.toLowerCase()) + ".Z'" + ")";
		}

		//build optional constraint on the transfer status
		String statusConstraint = new String();
		
		// If the list contains Status.ALL, no status filter is added, and an empty list also adds
		// none. Otherwise the statuses are ORed together.
		if (statuses.contains(TransferRequest.Status.ALL) == false){
			// otherwise it is assumed that a specific status is defined
			for (Iterator<Status> statusIter = statuses.iterator(); statusIter.hasNext(); ){
				if (statusIter.hasNext()){
					// The inner while consumes the whole iterator, so the outer for runs its body
					// once. Example: statuses with ordinals 1 and 3 give AND ( (transfer_status=1)
					// OR  (transfer_status=3) ).
					statusConstraint = " AND (";
				}
				while (statusIter.hasNext()){
			        Status  statusItem = statusIter.next();
			        statusConstraint = statusConstraint + " (" + TRANSFER_STATUS_FIELD + "=" + statusItem.ordinal() + ") ";
					if (statusIter.hasNext()){
						statusConstraint = statusConstraint + " OR ";
					}else {
						statusConstraint = statusConstraint + ") ";					
					}					
				}			
			}
		}
		
		String dateConstraint = null;
		//define the format of the date which the sybase database understands
		SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));


		//set the time range for the creation of the transfers i.e. from 12h00 UTC to 12h00 UTC of the next day
		//use a Gregorian calendar 
		Calendar startDate = new GregorianCalendar();
		// setTimeZone keeps the same instant and recomputes the fields in UTC, so the hour set
		// below is 12:00 UTC on the UTC day that contains creationDate.
		startDate.setTime(creationDate);
		startDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Example: a creationDate at 03:00 UTC gives a window that starts later that same UTC day
		// at 12:00, so the given instant itself falls before the window.
		startDate.set(GregorianCalendar.HOUR_OF_DAY, 12) ;
		startDate.set(GregorianCalendar.MINUTE, 0);
		startDate.set(GregorianCalendar.SECOND, 0);
		startDate.set(GregorianCalendar.MILLISECOND, 0);

		Calendar endDate = new GregorianCalendar();
		endDate.setTime(startDate.getTime());
		// The end of the window is the start plus one calendar day.
		endDate.add(GregorianCalendar.DAY_OF_MONTH, 1);
		endDate.setTimeZone(TimeZone.getTimeZone("UTC"));

		// SQL between includes both ends, so a row created exactly at 12:00 UTC matches both this
		// day's search and the previous day's.
		dateConstraint = CREATION_TIME_FIELD + " between '" + dateFormatter.format(startDate.getTime()) + "' AND '" + dateFormatter.format(endDate.getTime()) + "' ";
	
		// add constraints on date of creation transfer, file id, status, fileName
		String constraints = dateConstraint + fileIdConstraint + statusConstraint + categoryConstraint + fileNameConstraint + " order by ";
		//add the ordering criteria
		
		for(Iterator<TransferRequest.FIELDS> it = sortBy.iterator(); it.hasNext();){
			// Example: sorting by SUBMISSION_TIME and FILE_ID in DESCENDING order gives order by
			// submission_time,file_id DESC; in SQL the direction keyword applies only to the last
			// column, so the earlier ones sort ascending.
			TransferRequest.FIELDS orderingCrit = it.next();
			constraints += TR_TABLE_FIELD_MAP.get(orderingCrit);
			if (it.hasNext()){
				constraints += ",";
			}else{
				constraints += " ";
			}
		}
		//specify ascending or descending order
		constraints += SORTING_ORDER_MAP.get(sortOrder);

		// define query
		String query = "select * from " + this.dbTable + " where " + constraints;
		
		logger.debug(methodName + " - Execution of query " + query );
		//execute the query
		return executeQuery(query);
	}

	/*
	 * Escape the single quotes of a value placed inside a quoted SQL literal
	 */
	private static String escapeSql(String value) {
		// Doubling each single quote keeps a value inside its quoted SQL literal, e.g. a'b becomes
		// a''b. A null value is passed through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Execute a query that returns a set of Transfer Requests Used only by read methods
	 * 
	 *
	 * @param query sql query
	 * @return a list of transferRequest
	 * @throws DAOException Frame work exception 
	 */
	private List<TransferRequest> executeQuery(String query) throws DAOException {
		// Shared by every read method: it opens a connection, runs the SELECT and converts all
		// rows before the connection is closed in the finally block, so the ResultSet is never
		// used after close.
		Connection conn = null;
		List<TransferRequest> rc = null;

		try {
			//open connection to Sybase database
			conn = SybaseConnectionService.getConnection(this.dbUrl, this.dbUsername, this.dbPassword);
			//execute the query requesting to return the data
			ResultSet rs = SybaseConnectionService.executeStatement(conn, query);
			rc = this.toTransferRequestList(rs);				
		}
		catch (Exception e) {
			// Any failure is rethrown as a DAOException that carries only the original message.
			throw new DAOException(e.getMessage());
		}
		finally {
			// The connection is closed on success and on failure alike. If the close itself fails,
			// its DAOException replaces any exception thrown in the try block.
			try {
				//close connection
				SybaseConnectionService.closeConnection(conn);
			} catch (ConnectionServiceException e) {
				throw new DAOException(e.getMessage());
			}			
		}
		return rc;
	}

	/**
	 * Execute an update query i.e. Insert/Update/Delete query that does not return data
	 * 
	 *
	 * @param query sql query
	 * @return the number of affected records
	 * @throws DAOException Framework exception
	 */
	private int executeUpdateQuery(String query) throws DAOException {
		// Shared by save, delete and updateStatus: it opens a connection, runs one statement that
		// returns no rows, and closes the connection in the finally block. It returns the
		// affected-row count reported by SybaseConnectionService.
		Connection conn = null;
		int rc = 0;
		
		// Failures are wrapped the same way as in executeQuery, keeping only the message.
		try {
			//open connection to the database
			conn = SybaseConnectionService.getConnection(this.dbUrl, this.dbUsername, this.dbPassword);
			//execute the query and does not request to return the data			
			rc = SybaseConnectionService.executeUpdateStatement(conn, query);
		}
		catch (Exception e) {
			rc = -1;
			throw new DAOException(e.getMessage());
		}
		finally {
			try {
				//close connection
				SybaseConnectionService.closeConnection(conn);
			} catch (ConnectionServiceException e) {
				throw new DAOException(e.getMessage());
			}
		}
		return rc;
	}

	/*
	 * Private method providing the list of transfer request retrieved from the Sybase database 
	 */
	private List<TransferRequest> toTransferRequestList(ResultSet rs) throws DAOException{
		// calendar in UTC used to read the Sybase timestamps; the dates of the
		// TransferRequest are kept as the number of milliseconds from the epoch
		Calendar utcCalendar = new GregorianCalendar();
		// The Sybase timestamps are read as UTC, matching the UTC formatting used when they were
		// written.
		utcCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		List<TransferRequest> retTransferRequests = new ArrayList<TransferRequest>();

		//get the list of the values of the transfer request enumeration
		Status statuses[] = TransferRequest.Status.class.getEnumConstants();
		try {
			TransferRequest tr;			
			while (rs.next())
			{
				tr = new TransferRequest();
				tr.setRequestId(rs.getString(REQUEST_ID_FIELD));
				tr.setFileId(rs.getString(FILE_ID_FIELD));
				tr.setFileName(rs.getString(FILE_NAME_FIELD));
				// JDBC getLong and getInt return 0 for SQL NULL, so an absent size, uncompressed
				// size or priority reads back as 0 rather than null.
				tr.setSize(rs.getLong(SIZE_FIELD));
				tr.setUncompressedSize(rs.getLong(UNCOMPRESSED_SIZE_FIELD));
				tr.setChecksum(rs.getString(CHECKSUM_FIELD));
				tr.setCompressionMethod(rs.getString(COMPRESSION_METHOD_FIELD));
				tr.setTransferMethod(rs.getString(TRANSFER_METHOD_FIELD));
				tr.setTransferPriority(rs.getInt(TRANSFER_PRIORITY_FIELD));
				tr.setTransferCatg(rs.getString(TRANSFER_CATG_FIELD));
				tr.setUser(rs.getString(DEST_USER_FIELD));
  			    tr.setDestDir(rs.getString(DEST_DIR_FIELD));
				if (statuses[rs.getInt(TRANSFER_STATUS_FIELD)] != null){
					tr.setStatus(statuses[rs.getInt(TRANSFER_STATUS_FIELD)]);
				}else{
					tr.setStatus(TransferRequest.Status.UNKNOWN);
				}

				// The two timestamp columns are read as UTC through utcCalendar; the JVM's default
				// time zone is left alone.
				Timestamp ts = rs.getTimestamp(CREATION_TIME_FIELD, utcCalendar);
				// Both times are stored on the TransferRequest as epoch milliseconds.
				tr.setCreationTime(ts.getTime());
				ts = rs.getTimestamp(LAST_UPDATE_TIME_FIELD, utcCalendar);
				tr.setLastUpdateTime(ts.getTime());
				
				// Rows are added in the order the result set returns them, so the query's order by
				// clause decides the order of the list.
				retTransferRequests.add(tr);
			}
		}catch (SQLException e) {
			throw new DAOException("Error while parsing result set. SQLException : " + e.getMessage());
		}
	 	
		return retTransferRequests;
	}
	
	
	/**
	 * A set of tests of the TransferRequestDAOSyb class methods
	 * 
	 * 
	 * @param args string arguments
	 */
	public static void main(String [] args){
		
		//initialize the logger
		BasicConfigurator.configure();
		
		//instantiate a new DefaultTransferRequestValidator
		DefaultTransferRequestValidator trValidatorBasic = new DefaultTransferRequestValidator();
		
		//instantiate a new TransferRequestDAOSyb
		TransferRequestDAO transferRequestDAO = new TransferRequestDAOSyb("dbhost.example:6789" , "dbuser", "<DB_PASSWORD>", 
																		  "dbuser..transfer_requests", trValidatorBasic);
		
		//instantiate a test record to the database
		TransferRequest testTransferRequest = new TransferRequest();
		
		//assign the different fields of the transfer request
		testTransferRequest.setRequestId("RequestId");
		testTransferRequest.setFileId("FileId");
		testTransferRequest.setFileName("FileName");
		testTransferRequest.setSize(new Long(1000));
		testTransferRequest.setUncompressedSize(new Long(1000000));
		testTransferRequest.setChecksum("Checksum");
		testTransferRequest.setCompressionMethod("CompressionMethod");
  		testTransferRequest.setTransferMethod("TransferMethod");
  		testTransferRequest.setTransferPriority(new Integer(3));
  		testTransferRequest.setTransferCatg("TransferCatg");
		testTransferRequest.setUser("DestUser");
		testTransferRequest.setDestDir("DestDir");
		testTransferRequest.setStatus(TransferRequest.Status.PROCESSED);
		// A creation time in epoch milliseconds. Save formats it in UTC rather than using the
		// server clock.
		testTransferRequest.setCreationTime(new Long(133259115));
		
		logger.info("Set of tests on the " + classLogName + " class");
		
		logger.info ("Case 1 : Set of tests on the save method");
		logger.info ("\t Case 1_1 : Nominal case ");
		try {
			// A return value of 1 means exactly one row was inserted. After each case the record
			// is deleted, so the next case starts from an empty slot.
			int rc = transferRequestDAO.save(testTransferRequest);
			if (rc == 1){
				logger.info ("\t "+ "SUCCESSFUL  transferRequest " + testTransferRequest.getFileId() + " has been inserted ");
			}else{
				logger.error ("\t "+ "FAILED Number of inserted transfer requests is " + rc );					
			}
		} catch (DAOException e) {
			logger.error ("\t " + "FAILED DAOException " + testTransferRequest.getRequestId() + " has not been saved : " +  e.getMessage());
		}
		try {
			//clean database
			transferRequestDAO.delete(testTransferRequest);
		} catch (DAOException e) {
			logger.error ("\t " + "FAILED DAOException " + testTransferRequest.getRequestId() + " has not been deleted : " +  e.getMessage());
		}

		logger.info ("\t Case 1_2 : Try to insert twice a transfer request ");
		try{
			// The second insert of the same request id is expected to fail. A DAOException raised
			// by either save is logged as the expected outcome.
			transferRequestDAO.save(testTransferRequest);
			transferRequestDAO.save(testTransferRequest);
			logger.error("\t "+ "FAILED No DAOException has been raised");
		}catch(DAOException e){
			logger.error("\t "+ "SUCCESSFUL DAOException has been raised : " + e.getMessage());			
		}catch(Exception e){
			logger.error("\t "+ "FAILED Unknown exception has been raised " + e.getMessage());			
		}
		try {
			//clean database
			transferRequestDAO.delete(testTransferRequest);
		} catch (DAOException e) {
			logger.error ("\t "+ "FAILED DAOException " + testTransferRequest.getFileId() + " has not been deleted : " +  e.getMessage());
		}

		logger.info ("\t Case 1_3 : request id is null ");			
		String sRequestId = testTransferRequest.getRequestId();
		// The request id is cleared to trigger the mandatory-field check and is restored right
		// after the case, so later cases see the original record.
		testTransferRequest.setRequestId(null);
		try {
			transferRequestDAO.save(testTransferRequest);
			logger.error("\t "+ "FAILED No DAOException has been raised");
		} catch (DAOException e) {
			logger.info("\t "+ "SUCCESSFUL DAOException has been raised : " + e.getMessage());
		}
		testTransferRequest.setRequestId(sRequestId);
		
		logger.info ("\t Case 1_4 : file id is null ");			
		String  sFileId = testTransferRequest.getFileId();
		testTransferRequest.setFileId(null);
		try {
			transferRequestDAO.save(testTransferRequest);
			logger.error("\t "+ "FAILED No DAOException has been raised");
		} catch (DAOException e) {
			logger.info("\t "+ "SUCCESSFUL DAOException has been raised : " + e.getMessage());
		}
		testTransferRequest.setFileId(sFileId);

		logger.info ("\t Case 1_4 :  No transfer request is provided ");
		try {
			// A null argument fails the argument check with IllegalArgumentException, before any
			// database work.
			transferRequestDAO.save(null);
			logger.error("\t "+ "FAILED No DAOException has been raised");
		} catch (DAOException e) {
			logger.error("\t "+ "FAILED DAOException has been raised : " + e.getMessage());
		}catch (IllegalArgumentException e) {
			logger.info("\t "+ "SUCCESSFUL IllegalArgumentException has been raised : " + e.getMessage());
		}
		

		logger.info ("\t Case 1_5 : Transfer request with no creation time stamp ");			
		Long lCreationTime = testTransferRequest.getCreationTime();
		try {
			// A null creation time makes save fall back to the server's getUTCdate().
			testTransferRequest.setCreationTime(null);
			int rc = transferRequestDAO.save(testTransferRequest);
			if (rc == 1){
				logger.info ("\t "+ "SUCCESSFUL  transferRequest " + testTransferRequest.getFileId() + " has been inserted ");
			}else{
				logger.error ("\t "+ "FAILED Number of inserted transfer requests is " + rc );					
			}
		} catch (DAOException e) {
			logger.error ("\t " + "FAILED DAOException " + testTransferRequest.getRequestId() + " has not been saved : " +  e.getMessage());
		}
		try {
			//clean database
			transferRequestDAO.delete(testTransferRequest);
		} catch (DAOException e) {
			logger.error ("\t " + "FAILED DAOException " + testTransferRequest.getRequestId() + " has not been deleted : " +  e.getMessage());
		}
		testTransferRequest.setCreationTime(lCreationTime);
		

		logger.info("Case 2 : Set of tests on the delete method");
		logger.info ("\t Case 2_1 : Nominal case ");
		try {
			transferRequestDAO.save(testTransferRequest);
			// Saves and then deletes the record, expecting exactly one row to be removed.
			int rc = transferRequestDAO.delete(testTransferRequest);
			if (rc == 1){
				logger.info ("\t SUCCESSFUL  transferRequest " + testTransferRequest.getFileId() + " has been deleted ");
			}else{
				logger.error ("\t " + "FAILED Number of deleted transfer requests is " +  rc);					
			}
		} catch (DAOException e) {
			logger.error ("\t " + "FAILED DAOException " + testTransferRequest.getFileId() + " has not been deleted : " +  e.getMessage());
		}
		
		logger.info ("\t Case 2_2 : try to delete a non existing transferRequest ");
		sRequestId = testTransferRequest.getRequestId();
		// Deleting an id that no row has is expected to return 0, not to throw.
		testTransferRequest.setRequestId("NonExistingRid");
		try {
			int rc = transferRequestDAO.delete(testTransferRequest);
			if (rc == 1){
				logger.error ("\t FAILED  transferRequest " + testTransferRequest.getRequestId() + " has been deleted ");
			}else if ( rc == 0) {
				logger.info ("\t SUCCESSFUL " + " Number of deleted transfer requests is 0");					
			}else {
				logger.info ("\t FAILED " + " Number of deleted transfer requests is " + rc);					
			}
		} catch (DAOException e) {
			logger.error ("\t " + "FAILED DAOException " + testTransferRequest.getRequestId() + " has not been deleted : " +  e.getMessage());
		}
		testTransferRequest.setRequestId(sRequestId);
		
		logger.info ("\t Case 2_3 : Request id is null ");			
		String requestId = testTransferRequest.getRequestId();
		testTransferRequest.setRequestId(null);
		try {
			transferRequestDAO.delete(testTransferRequest);
			logger.error("\t "+ "FAILED No exception raised");	
		} catch (DAOException e) {
			logger.error ("\t " + "SUCCESSFUL DAOException has been raised " + e.getMessage());
		}			
		testTransferRequest.setRequestId(requestId);			
		
		logger.info("\t Case 2_4 : no transfer request is provided ");
		try{
			transferRequestDAO.delete(null);
			logger.error("\t "+ "FAILED No exception raised");	
		}catch(IllegalArgumentException e){
			logger.info("\t "+ "SUCCESSFUL  IllegalArgumentException  has been raised : " + e.getMessage());
		}catch(DAOException e){
			logger.error("\t "+ "FAILED DAOException  has raised : " + e.getMessage());
		}						
		
		
		logger.info("Case 3 : Set of tests on the findbystatus method");
		logger.info ("\t Case 3_1 : Nominal case ");
		Status tStatus = testTransferRequest.getStatus();
		try {		
			transferRequestDAO.save(testTransferRequest);
			// Scans the results for the test file id and checks that the row read back carries the
			// status it was saved with.
			Iterator<TransferRequest> trIt = transferRequestDAO.findByStatus(tStatus).iterator();
			boolean bFound = false;
			while(trIt.hasNext()){
				TransferRequest transferRequest  = trIt.next();
				if( transferRequest.getFileId().compareTo(testTransferRequest.getFileId()) == 0 ){
					if (transferRequest.getStatus() == tStatus){
						bFound = true;
					}else{
						bFound = false;
					}
					break;						
				}
			}
			if (bFound){
				logger.info ("\t SUCCESSFUL " + " transferRequest " + testTransferRequest.getFileId() + " in status  " + tStatus  + "  has been retrieved ");
			}else{
				logger.error ("\t FAILED " + " transferRequest " + testTransferRequest.getFileId() + " in status  " + tStatus + "  has not been retrieved ");					
			}
		} catch (DAOException e) {
			logger.error ("\t " + "FAILED DAOException " + testTransferRequest.getFileId() + " has not been deleted : " +  e.getMessage());
		}

		logger.info ("\t Case 3_2 : Looking for a status different from the status of the test record");
		try {		
			// Status.values()[ordinal+1] picks the next declared constant, so PROCESSED must not
			// be the last Status constant.
			Status sOtherStatus = Status.values()[testTransferRequest.getStatus().ordinal()+1];
			Iterator<TransferRequest> trIt = transferRequestDAO.findByStatus(sOtherStatus).iterator();
			boolean bFound = false;
			while(trIt.hasNext()){
				TransferRequest transferRequest  = trIt.next();
				if( transferRequest.getRequestId().compareTo(testTransferRequest.getRequestId()) == 0 ){
					if (transferRequest.getStatus() == sOtherStatus){
						bFound = true;
					}else{
						bFound = false;
					}
					break;						
				}
			}
			if (bFound  == true){
				logger.error ("\t FAILED " + " transferRequest " + testTransferRequest.getRequestId() + " in status  " + sOtherStatus  + "  has been retrieved ");					
			}else{                                                                                                                                                
				logger.info ("\t SUCCESSFUL " + " No transferRequest " + testTransferRequest.getRequestId() + " in status  " + sOtherStatus + "  has been retrieved ");
			}
		} catch (DAOException e) {
			logger.error ("\t " + "FAILED DAOException " + testTransferRequest.getFileId() + " has not been retrieved : " +  e.getMessage());
		}

		logger.info ("\t Case 3_3 : No status is provided");
		try{
			transferRequestDAO.findByStatus(null);
			logger.error ("\t FAILED No IllegalArgumentException has been raised");	
		}catch (IllegalArgumentException e) {
			logger.info ("\t SUCCESSFUL IllegalArgumentException exception has been raised");	
		}catch (Exception e) {
			logger.error ("\t FAILED Unknown exception has been raised");					
		}
		
		try {
			//clean database
			transferRequestDAO.delete(testTransferRequest);				
		} catch (DAOException e) {
			logger.error ("\t "+ "FAILED DAOException " + testTransferRequest.getFileId() + " has not been deleted : " +  e.getMessage());			
		}
					

		logger.info("Case 4 : Set of tests on the updateStatus method");
		logger.info ("\t Case 4_1 : Nominal case ");
		try {
			transferRequestDAO.save(testTransferRequest);
			Status sOtherStatus = Status.values()[testTransferRequest.getStatus().ordinal()+1];
			// Moves the saved record to the next status. The change is then confirmed by searching
			// for that status.
			int nUpdated = transferRequestDAO.updateStatus(testTransferRequest, sOtherStatus);
			if (nUpdated == 1){
				logger.info("\tSUCCESSFUL Number of updated transfer request is 1");
			} else{
				logger.error("\tFAILED Number of updated transfer request is " + nUpdated);
			}
			Iterator<TransferRequest> trIt = transferRequestDAO.findByStatus(sOtherStatus).iterator();
			boolean bFound = false;
			while(trIt.hasNext()){
				TransferRequest transferRequest  = trIt.next();
				if( transferRequest.getRequestId().compareTo(testTransferRequest.getRequestId()) == 0 ){
					if (transferRequest.getStatus() == sOtherStatus){
						bFound = true;
					}else{
						bFound = false;
					}
					break;						
				}
			}
			if (bFound){
				logger.info ("\t SUCCESSFUL " + " transferRequest " + testTransferRequest.getRequestId() + " in status  " + sOtherStatus  + "  has been retrieved ");
			}else{                                                                                                                                                           
				logger.error ("\t FAILED " + " transferRequest " + testTransferRequest.getRequestId() + " in status  " + sOtherStatus + "  has not been retrieved ");					
			}
			
		} catch (DAOException e) {
			logger.error ("\t " + "FAILED DAOException " + testTransferRequest.getRequestId() + " has not been updated : " +  e.getMessage());
		}			
	

		logger.info ("\t Case 4_2 : The transfer request is not available ");
		try {
			//clean database
			transferRequestDAO.delete(testTransferRequest);

			// After the record is deleted, updating its status should affect 0 rows, and a search
			// should not find it.
			Status sCurrentStatus = testTransferRequest.getStatus();
			int nUpdated = transferRequestDAO.updateStatus(testTransferRequest, sCurrentStatus);
			if (nUpdated == 0){
				logger.info("\tSUCCESSFUL No transfer request has been retrieved");
			} else{
				logger.error("\tFAILED Number of updated transfer request is " + nUpdated);
			}
			Iterator<TransferRequest> trIt = transferRequestDAO.findByStatus(sCurrentStatus).iterator();
			boolean bFound = false;
			while(trIt.hasNext()){
				TransferRequest transferRequest  = trIt.next();
				if( transferRequest.getRequestId().compareTo(testTransferRequest.getRequestId()) == 0 ){
					if (transferRequest.getStatus() == sCurrentStatus){
						bFound = true;
					}else{
						bFound = false;
					}
					break;						
				}
			}
			if (bFound){
				logger.error ("\t FAILED " + " transferRequest " + testTransferRequest.getRequestId() + " in status  " + sCurrentStatus  + "  has been retrieved ");
			}else{                                                                                                                                                           
				logger.info ("\t SUCCESSFUL " + " transferRequest " + testTransferRequest.getRequestId() + " in status  " + sCurrentStatus + "  has not been retrieved ");					
			}				

		} catch (DAOException e) {
			logger.error ("\t " + "FAILED DAOException " + testTransferRequest.getRequestId() + " has not been updated : " +  e.getMessage());
		}												

		logger.info("\t Case 4_3 : No transfer request is provided ");			
		try{
			// Both null-argument cases of updateStatus are expected to throw
			// IllegalArgumentException before the request id is checked.
			transferRequestDAO.updateStatus(null, Status.INCOMING);
			logger.error ("\tFAILED No exception has been raised");				
		}catch(IllegalArgumentException e){
			logger.info ("\t SUCCESSFUL IllegalArgumentException has been raised : " + e.getMessage());
		}catch(Exception e){
			logger.error ("\t FAILED Unknown Exception has been raised : " + e.getMessage());
		}
	
		logger.info("\t Case 4_4 : No status is provided ");			
		try{
			transferRequestDAO.updateStatus(testTransferRequest, null);
			logger.error ("\tFAILED No exception has been raised");				
		}catch(IllegalArgumentException e){
			logger.info ("\t SUCCESSFUL IllegalArgumentException has been raised : " + e.getMessage());
		}catch(Exception e){
			logger.error ("\t FAILED Unknown Exception has been raised : " + e.getMessage());
		}

		//clean the database
		try {
			// Final cleanup. A failure here is printed as a stack trace rather than logged.
			transferRequestDAO.delete(testTransferRequest);
		}catch (DAOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Every call ends in a DAOException before any query is built, so no rows are removed.
	 */
	@Override
	public void deleteByStatus(TransferRequest.Status status)
			throws DAOException {
		throw new DAOException("Method not implemented yet");
		
	}

}
