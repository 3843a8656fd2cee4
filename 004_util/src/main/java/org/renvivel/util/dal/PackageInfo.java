/*
 * Plain holder for one package row, with every field starting null and no checks.
 * PackageInfoDAOSyb.find fills it from the table, and insert writes it back, leaving the assoc
 * data column out when that field is null.
 */
package org.renvivel.util.dal;

/**
 * Represents a package.
 *
 */
public class PackageInfo {

	/**
	 * PackageInfoDAOSyb.find maps the status column with valueOf, so stored text must be exactly
	 * OPEN or CLOSE.
	 */
	public static enum Status { OPEN, CLOSE };
	
	private Integer d_packageId=null;
	
	private String d_runId=null;
	
	private String d_instrument=null;
	
	/**
	 * Optional field
	 */
	private String d_assocData=null;
	
	/**
	 * PackageInfoDAOSyb.insert calls toString on this value, so it must be set before inserting.
	 */
	private Status d_status=null;

	public Integer getPackageId() {
		
		return d_packageId;
		
	}//method

	public void setPackageId(Integer packageId) {
		
		d_packageId = packageId;
		
	}//method

	public String getRunId() {
		
		return d_runId;
		
	}//method

	public void setRunId(String runId) {
		
		d_runId = runId;
		
	}//method

	public String getInstrument() {
		
		return d_instrument;
		
	}//method

	public void setInstrument(String instrument) {
		
		d_instrument = instrument;
		
	}//method
	
	public String getAssocData() {
		return d_assocData;
	}//method

	public void setAssocData(String assocData) {
		d_assocData = assocData;
	}//method
	
	public Status getStatus() {
		return d_status;
	}//method

	public void setStatus(Status status) {
		d_status = status;
	}//method

}//class
