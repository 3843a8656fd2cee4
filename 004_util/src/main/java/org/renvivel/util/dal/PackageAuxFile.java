/*
 * Plain data holder that ties one auxiliary file name to a package number and a main file ID, kept
 * in three nullable fields with getters and setters.
 */
package org.renvivel.util.dal;

public class PackageAuxFile {
	private Integer d_packageId = null;
	private String d_fileId = null;
	private String d_fileName = null;
	
	public PackageAuxFile() {}

	public Integer getPackageId() {
		return d_packageId;
	}

	public void setPackageId(Integer packageId) {
		d_packageId = packageId;
	}

	public String getFileId() {
		return d_fileId;
	}

	public void setFileId(String fileId) {
		d_fileId = fileId;
	}

	public String getFileName() {
		return d_fileName;
	}

	public void setFileName(String fileName) {
		d_fileName = fileName;
	}
}
