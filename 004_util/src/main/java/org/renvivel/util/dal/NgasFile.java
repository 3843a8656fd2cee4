/*
 * Carries one NGAS file row between the DAOs and their callers with no checks or derived values:
 * each setter stores its argument as given and each getter returns it unchanged.
 */
package org.renvivel.util.dal;

import java.util.Date;

/**
 * Holds one row of the NGAS files table. Unset optional fields are null.
 */
public class NgasFile {

	/**
	 * Disk id, file id and file version are the fields NgasFileDAO.find takes as criteria.
	 */
	private String d_diskId = null;
	private String d_fileName = null;
	private String d_fileId = null;
	private String d_format = null;
	/**
	 * Sizes are boxed so an unknown size stays null instead of reading as 0; unboxing a null one
	 * into a long throws NullPointerException.
	 */
	private Long d_fileSize = null;
	private Long d_uncompressedFileSize = null;
	private String d_compression = null;
	/**
	 * The Date setters keep the caller's object rather than a copy, and the getters hand out the
	 * stored one, so changing either Date later changes this row.
	 */
	private Date d_ingestionDate = null;
	/**
	 * Boxed like the version, so null stands for a value never set.
	 */
	private Integer d_ignore = null;
	private String d_checksum = null;
	private String d_checksumPlugin = null;
	private Integer d_fileVersion = null;
	private String d_fileStatus = null;
	private Date d_creationDate = null;

	public String getDiskId() {
		return d_diskId;
	}

	public void setDiskId(String diskId) {
		d_diskId = diskId;
	}

	public String getFileName() {
		return d_fileName;
	}

	public void setFileName(String fileName) {
		d_fileName = fileName;
	}

	public String getFileId() {
		return d_fileId;
	}

	public void setFileId(String fileId) {
		d_fileId = fileId;
	}

	public String getFormat() {
		return d_format;
	}

	public void setFormat(String format) {
		d_format = format;
	}

	public Long getFileSize() {
		return d_fileSize;
	}

	public void setFileSize(Long fileSize) {
		d_fileSize = fileSize;
	}

	public Long getUncompressedFileSize() {
		return d_uncompressedFileSize;
	}

	public void setUncompressedFileSize(Long uncompressedFileSize) {
		d_uncompressedFileSize = uncompressedFileSize;
	}

	public String getCompression() {
		return d_compression;
	}

	public void setCompression(String compression) {
		d_compression = compression;
	}

	public Date getIngestionDate() {
		return d_ingestionDate;
	}

	public void setIngestionDate(Date ingestionDate) {
		d_ingestionDate = ingestionDate;
	}

	public Integer getIgnore() {
		return d_ignore;
	}

	public void setIgnore(Integer ignore) {
		d_ignore = ignore;
	}

	public String getChecksum() {
		return d_checksum;
	}

	public void setChecksum(String checksum) {
		d_checksum = checksum;
	}

	public String getChecksumPlugin() {
		return d_checksumPlugin;
	}

	public void setChecksumPlugin(String checksumPlugin) {
		d_checksumPlugin = checksumPlugin;
	}

	public Integer getFileVersion() {
		return d_fileVersion;
	}

	public void setFileVersion(Integer fileVersion) {
		d_fileVersion = fileVersion;
	}

	public String getFileStatus() {
		return d_fileStatus;
	}

	public void setFileStatus(String fileStatus) {
		d_fileStatus = fileStatus;
	}

	public Date getCreationDate() {
		return d_creationDate;
	}

	public void setCreationDate(Date creationDate) {
		d_creationDate = creationDate;
	}
}
