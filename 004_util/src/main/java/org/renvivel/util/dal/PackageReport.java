package org.renvivel.util.dal;

/**
 * Report for a file of a package, identified by the package id and the file url
 * for which the report is produced.
 *
 */
public class PackageReport {
	
	/**
	 * Package id and file url together form the key that PackageReportsDAOSyb uses to find, update
	 * and delete a report.
	 */
	private Integer d_packageId=null;

	private String d_fileUrl=null;

	private String d_report=null;

	public Integer getPackageId() {
		
		return d_packageId;
		
	}//method

	public void setPackageId(Integer packageId) {
		
		d_packageId = packageId;
		
	}//method

	public String getFileUrl() {
		
		return d_fileUrl;
		
	}//method

	public void setFileUrl(String fileUrl) {
		
		d_fileUrl = fileUrl;
		
	}//method

	public String getReport() {
		
		return d_report;
		
	}//method
	
	public void setReport(String report) {
		
		d_report = report;
		
	}//method

}//class
