package org.renvivel.util.dal;

import java.sql.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Value object that contains the information about a replication request
 *
 */
public class ReplicationRequest {
	/**
	 * Each constant carries the integer code kept in the status field. ERROR uses -1, and the
	 * other codes run from 0 to 6 in processing order.
	 */
	public static enum Status{
        SCHEDULED(0),
        PENDING(1),
        REQUESTED(2),
        READY(3),
        REPLICATING(4),
        REPLICATED(5),
        REPORTED(6),
        ERROR(-1);
		
        private int code;  
        /**
         * This map is filled once, when the class loads, and is read-only after that. Codes must
         * stay unique, or a later constant overwrites an earlier one.
         */
        private static final Map<Integer, Status> lookup 
                = new HashMap<Integer, Status>();

        static {
            for(Status s : EnumSet.allOf(Status.class))
                 lookup.put(s.getCode(), s);
        }

        private Status(int code) {
        	this.code = code;
        }
		public int getCode() {
			return code;
		}
		/**
		 * Returns null for a code that has no constant.
		 */
		public static Status get(int code) {
			return lookup.get(code);
		}
	} 
    
	/** The file logical path */
    private String d_fileId= null;
    /** The file version*/
    private Integer d_fileVersion= null;
    /** The disk_id where the file is archived */
    private String d_diskId= null;
    /** The user who performed the request for replication */
    private String d_submitterId= null;
    /** The time the request for replication was submitted */
    private Date d_submissionTime= null;
    /** The priority of the request */
    private Integer d_priority= null;
    /** The status of the request */
    private Integer d_statusId= null;
    /** The last time the request status was updated */
    private Date d_lastUpdateTime= null;
    /** Information message about the request status*/
    private String d_message= null;
    
   
    /**
     * Every field starts as null. validate checks the mandatory ones.
     */
    public ReplicationRequest() {
    } // ReplicationRequest 
    
    /**
     * Getter method for the fileId property
     * @return The file logical path
     */
    public String getFileId() { return d_fileId; }
    
    /**
     * Setter method for the fileId property
     * @param fileId The file logical path
     */
    public void setFileId(String fileId) { d_fileId= fileId; }

    /**
     * Getter method for the fileVersion property
     * @return The file version
     */
    public Integer getFileVersion() { return d_fileVersion; }
    
    /**
     * Setter method for the fileVersion property
     * @param fileVersion The file version
     */
    public void setFileVersion(Integer fileVersion) { d_fileVersion= fileVersion; }

    /**
     * Getter method for the diskId property
     * @return The diskId
     */
    public String getDiskId() { return d_diskId; }
    
    /**
     * Setter method for the diskId property
     * @param diskId The diskId
     */
    public void setDiskId(String diskId) { d_diskId= diskId; }

    /**
     * Getter method for the submitterId property
     * @return The id of the user who performed the request for replication
     */
    public String getSubmitterId() { return d_submitterId; }
    
    /**
     * Setter method for the submitterId property
     * @param submitterId The id of the user who performed the request for replication
     */
    public void setSubmitterId(String submitterId) { d_submitterId= submitterId; }
    
    /**
     * Getter method for the submissionTime property
     * @return The time of the request for replication
     */
    public Date getSubmissionTime() { return d_submissionTime; }
    
    /**
     * Setter method for the submissionTime property
     * @param submissionTime The time of the request for replication
     */
    public void setSubmissionTime(Date submissionTime) { d_submissionTime= submissionTime; }

    /**
     * Getter method for the priority property
     * @return The priority of the request
     */
    public Integer getPriority() { return d_priority; }
    
    /**
     * Setter method for the priority property
     * @param priority The priority of the request
     */
    public void setPriority(Integer priority) { d_priority= priority; }

    /**
     * Getter method for the statusId property
     * @return The status of the request
     */
    public Status getStatusId() { return d_statusId == null ? null : Status.get(d_statusId); }
    
    /**
     * Setter method for the statusId property
     * @param statusId The status of the request
     */
    public void setStatusId(Status statusId) { d_statusId= statusId.getCode(); }

    /**
     * Getter method for the lastUpdateTime property
     * @return The last time the request status was updated
     */
    public Date getLastUpdateTime() { return d_lastUpdateTime; }
    
    /**
     * Setter method for the lastUpdateTime property
     * @param lastUpdateTime The last time the request status was updated
     */
    public void setLastUpdateTime(Date lastUpdateTime) { d_lastUpdateTime= lastUpdateTime; }

    /**
     * Getter method for the message property
     * @return Information message about the request status
     */
    public String getMessage() { return d_message; }
    
    /**
     * Setter method for the message property
     * @param message Information message about the request status
     */
    public void setMessage(String message) { d_message= message; }

    /**
     * Validates a ReplicationRequest instance according to the set of rules for each field.
     * @param  request ReplicationRequest to be validated
     * @throws DAOException in case of validation errors
     */
    public static void validate(ReplicationRequest request) throws DAOException {
      // Each missing field adds a leading ", ", and substring(2) drops the first one. With both
      // fields missing, the message is "Mandatory field(s) file_id, submitter_id missing". Only
      // file_id and submitter_id are mandatory.
      String errors = "";
      if (request.getFileId()==null) errors+= ", file_id";
      if (request.getSubmitterId()==null) errors+= ", submitter_id";
      if (errors.length()> 0) throw new DAOException("Mandatory field(s) "+errors.substring(2)+" missing");
    } // validate

   
    public String toString() {
      String str="ReplicationRequest instance";
      str+="\n\tfile_id "+d_fileId;
      str+="\n\tfile_version "+d_fileVersion;
      str+="\n\tdisk_id "+d_diskId;
      str+="\n\tsubmitter_id "+d_submitterId;
      str+="\n\tsubmission_time "+d_submissionTime;
      str+="\n\tpriority "+d_priority;
      // The status is printed as its integer code, not its name.
      str+="\n\tstatus_id "+d_statusId;
      str+="\n\tlast_update_time "+d_lastUpdateTime;
      str+="\n\tmessage "+d_message;
      return str;
    } // toString

} // class ReplicationRequest
