package org.renvivel.util.dal;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * This class encapsulate the list of data fields related to a file transfer
 * request.
 * 
 */
public class TransferRequest implements Cloneable {
	// --------------------------------
	// Static attributes
	// --------------------------------

	/**
	 * Default log service object for the class.
	 */
	final static Logger logger = Logger.getLogger(TransferRequest.class);

	// --------------------------------
	// Inner enum definition
	// --------------------------------

	/**
	 * Enumeration of the possible status for a transfer request.
	 * <Ul>
	 * <Li>INCOMING: the request in received by acquisition layer</Li>
	 * <Li>PROCESSING: the request is checked and passed to data processing and
	 * transfer plugin for further processing</Li>
	 * <Li>PROCESSED: the request created as a file in the file system of the
	 * network attached storage</Li>
	 * <Li>REJECTED: the request rejected</Li>
	 * <Li>SUBMITTED: the request is submitted to the online transfer storage</Li>
	 * <Li>TRANSFERRED: the file related to the request has been transferred by
	 * online transfer distribution</Li>
	 * <Li>ARCHIVED: the file related to the request has been assigned a final
	 * file name</Li>
	 * <Li>UNKNOWN: the online transfer could neither determine the success nor
	 * the failure of the request</Li>
	 * <Li>ALL: all possible status</Li>
	 * </Ul>
	 */
	public static enum Status {

		/**
		 * Constants are compared by declaration order, so inserting one in the middle changes
		 * ordinal() and compareTo for every constant after it.
		 */
		INCOMING, PROCESSING, PROCESSED, REJECTED, SUBMITTED, TRANSFERRED, ARCHIVED, UNKNOWN, ALL
	};

	// List of request fields
	public static enum FIELDS {
		REQUEST_ID, FILE_ID, FILE_NAME, UNCOMPRESSED_FILE_NAME, TRANSFER_METHOD, TRANSFER_PRIORITY, COMPRESSION_METHOD, SIZE, UNCOMPRESSED_SIZE, CHECKSUM, TRANSFER_CATG, USER, DEST_DIR, MULTI_FILES_COMPONENT, SUBMISSION_TIME, CREATION_TIME, STATUS, LAST_UPDATE_TIME
	};

	// --------------------------------
	// static constants
	// --------------------------------

	public static final String RAW_FILE_CATG = "rawfile";
	/**
	 * getAllCatg lists these categories by hand, so a new category must be added there too.
	 */
	public static final String TOO_CATG = "too";
	public static final String MULTI_FILE_CATG = "multifile";
	public static final String HEADER_FILE_CATG = "header";

	/**
	 * Expected values of transferMethod, as listed on that field.
	 */
	public static final String TRANSFER_METHOD_DISK = "disk";
	public static final String TRANSFER_METHOD_NETWORK = "network";

	/**
	 * Expected values of compressionMethod, as listed on that field.
	 */
	public static final String COMPRESSION_METHOD_NONE = "none";
	public static final String COMPRESSION_METHOD_UNIXCOMPRESS = "unixcompress";

	// ----------------------------------
	// Static method
	// ----------------------------------

	/**
	 * Return all possible transfer category values
	 * 
	 * @return the space separated list of transfer categories
	 */
	public static String getAllCatg() {
		// Returns "rawfile too multifile header".
		return RAW_FILE_CATG + " " + TOO_CATG + " " + MULTI_FILE_CATG + " "
				+ HEADER_FILE_CATG;

	}

	// ----------------------------------
	// private/protected attributes
	// ----------------------------------

	// The id of the corresponding request in the db
	private String requestId = null;

	// The id of the file to transfer
	private String fileId = null;

	// The name of the file to transfer
	private String fileName = null;

	// The name of the uncompressed file (used by transfer plugin)
	private String uncompressedFileName = null;

	// The transfer method ("disk" or "network")
	private String transferMethod = null;

	// The transfer priority
	private Integer transferPriority = null;

	// The compression method ("none" or "unixcompress")
	private String compressionMethod = null;

	// The file size (or compressed file size)
	private Long size = null;

	// The uncompressed file size
	private Long uncompressedSize = null;

	// The file checksum
	private String checksum = null;

	// The transfer category (for instance, "rawfile" or "too")
	// Can be change
	private String transferCatg = null;

	// The user who triggered the file transfer
	private String user = null;

	// The destination directory
	// Can be change
	private String destDir = null;

	// The comma separated list of file names composing a multi-file product.
	private String multiFileComponents = null;

	// The time when the request was created
	private Long creationTime = null;

	// The time when the request stable field was last updated
	private Long lastUpdateTime = null;

	// The request status
	private Status status = null;

	// ----------------------------------
	// public methods
	// ----------------------------------

	// Accessors
	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUncompressedFileName() {
		return uncompressedFileName;
	}

	public void setUncompressedFileName(String uncompressedFileName) {
		this.uncompressedFileName = uncompressedFileName;
	}

	public String getTransferMethod() {
		return transferMethod;
	}

	public void setTransferMethod(String transferMethod) {
		this.transferMethod = transferMethod;
	}

	public Integer getTransferPriority() {
		return transferPriority;
	}

	public void setTransferPriority(Integer transferPriority) {
		this.transferPriority = transferPriority;
	}

	public String getCompressionMethod() {
		return compressionMethod;
	}

	public void setCompressionMethod(String compressionMethod) {
		this.compressionMethod = compressionMethod;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Long getUncompressedSize() {
		return uncompressedSize;
	}

	public void setUncompressedSize(Long uncompressedSize) {
		this.uncompressedSize = uncompressedSize;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getTransferCatg() {
		return transferCatg;
	}

	public void setTransferCatg(String transferCatg) {
		this.transferCatg = transferCatg;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getDestDir() {
		return destDir;
	}

	public void setDestDir(String destDir) {
		this.destDir = destDir;
	}

	public String getMultiFileComponents() {
		return multiFileComponents;
	}

	public void setMultiFileComponents(String multiFileComponents) {
		this.multiFileComponents = multiFileComponents;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}

	public Long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * Overrides Object.toString method.
	 * 
	 * @return a multi-line description of the request
	 */
	@Override
	public String toString() {
		// Only fileId through creationTime are printed. requestId, status and lastUpdateTime do
		// not appear.
		String s = "Transfer request instance: ";
		s += "\n\tfileId " + fileId;
		s += "\n\tfileName " + fileName;
		s += "\n\tuncompressedFileName " + uncompressedFileName;
		s += "\n\ttransferMethod " + transferMethod;
		s += "\n\ttransferPriority " + transferPriority;
		s += "\n\tcompressionMethod " + compressionMethod;
		s += "\n\tsize " + size;
		s += "\n\tuncompressedSize " + uncompressedSize;
		s += "\n\tchecksum " + checksum;
		s += "\n\ttransferCatg " + transferCatg;
		s += "\n\tuser " + user;
		s += "\n\tdestDir " + destDir;
		s += "\n\tmultiFileComponents " + multiFileComponents;
		s += "\n\tcreation  time " + creationTime;

		return s;
	}

	/**
	 * The copy is built with the constructor rather than super.clone, so it is always a plain
	 * TransferRequest and no CloneNotSupportedException can arise. Strings and the status constant
	 * are shared, which is harmless because they cannot change.
	 */
	@Override
	public TransferRequest clone() {
		TransferRequest request = new TransferRequest();
		if (this.requestId != null) {
			request.requestId = this.requestId;
		}
		if (this.fileId != null) {
			request.fileId = this.fileId;
		}
		if (this.fileName != null) {
			request.fileName = this.fileName;
		}
		if (this.uncompressedFileName != null) {
			request.uncompressedFileName = this.uncompressedFileName;
		}
		if (this.transferMethod != null) {
			request.transferMethod = this.transferMethod;
		}
		if (this.transferPriority != null) {
			// The boxed numbers are new objects, so == between original and copy is false. Compare
			// them with equals or compareTo.
			request.transferPriority = new Integer(this.transferPriority
					.intValue());
		}
		if (this.compressionMethod != null) {
			request.compressionMethod = this.compressionMethod;
		}
		if (this.size != null) {
			request.size = new Long(this.size.longValue());
		}
		if (this.uncompressedSize != null) {
			request.uncompressedSize = new Long(
					this.uncompressedSize.longValue());
		}
		if (this.checksum != null) {
			request.checksum = this.checksum;
		}
		if (this.transferCatg != null) {
			request.transferCatg = this.transferCatg;
		}
		if (this.user != null) {
			request.user = this.user;
		}
		if (this.destDir != null) {
			request.destDir = this.destDir;
		}
		if (this.multiFileComponents != null) {
			request.multiFileComponents = this.multiFileComponents;
		}
		if (this.status != null) {
			request.status = this.status;
		}
		if (this.creationTime != null) {
			request.creationTime = new Long(this.creationTime.longValue());
		}
		if (this.lastUpdateTime != null) {
			request.lastUpdateTime = new Long(this.lastUpdateTime.longValue());
		}
		return request;
	}

	/******************************************************************************
	 * This is for test
	 ******************************************************************************/

	public static void main(String[] args) {
		// Configure the logging for the default implementation which is to print
		// in the console
		BasicConfigurator.configure();

		// Instantiate a default validator
		TransferRequestValidator validator = new DefaultTransferRequestValidator();

		logger.info("Set of tests on the TransferRequest class");
		// First test
		TransferRequest request = new TransferRequest();
		logger
				.info("Case 1 : Is transfer request without validator valid : "
						+ validator.isValid(request));

		// Second test
		logger
				.info("Case 2 : Is transfer request with validator but no field set valid : "
						+ validator.isValid(request));

		// Third test
		request.setFileId("FILEID");
		// Case 3 sets the fields that its log line calls required.
		request.setFileName("FILENAME");
		request.setSize(new Long(1000));
		logger
				.info("Case 3 : Is transfer request with validator and required field set valid : "
						+ validator.isValid(request));
		logger.info("Transfer Request fileId " + request.getFileId()
				+ ",filename " + request.getFileName() + ",size "
				+ request.getSize());

		// Test clone
		TransferRequest request1 = new TransferRequest();
		request1.setFileId("FILEID");
		request1.setFileName("FILENAME");
		request1.setSize(new Long(1000));
		TransferRequest request2 = request1.clone();
		// compareTo == 0 tests equal values. The getters cannot return null here because all three
		// fields were set above.
		if (request2.getFileId().compareTo(request1.getFileId()) == 0
				&& request2.getFileName().compareTo(request1.getFileName()) == 0
				&& request2.getSize().compareTo(request1.getSize()) == 0) {
			logger.info("SUCCESSFUL Test clone ");

		} else {
			logger.error("FAILED testClone ");
		}

	}

}
