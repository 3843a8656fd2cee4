/*
 * Mutable holder pairing a data product id with a cdb file string; both start null and setters
 * accept any value.
 */
package org.renvivel.util.dal;

public class DataProduct {

	private String d_dpId = null;
	private String d_cdbFile = null;
	
	public DataProduct() {
	}

	public String getDpId() {
		return d_dpId;
	}
	
	public void setDpId(String dpId) {
		d_dpId = dpId;
	}

	public String getCdbFile() {
		return d_cdbFile;
	}
	
	public void setCdbFile(String cdbFile) {
		d_cdbFile = cdbFile;
	}
}
