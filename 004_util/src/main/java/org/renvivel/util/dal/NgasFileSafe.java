/*
 * Holds file id, ingestion date and version of one safe-table row. There are no getters, so values
 * come back only through toString, one tab-indented line each, printed as null when unset.
 */
package org.renvivel.util.dal;

import java.util.Date;

/**
 * Holds one row of the NGAS files safe table.
 */
public class NgasFileSafe {

	private String d_fileId = null;
	private Date d_ingestionDate = null;
	private Integer d_fileVersion = null;

	public void setFileId(String fileId) {
		d_fileId = fileId;
	}

	public void setIngestionDate(Date ingestionDate) {
		d_ingestionDate = ingestionDate;
	}

	public void setFileVersion(Integer fileVersion) {
		d_fileVersion = fileVersion;
	}

	public String toString() {
		String str = "NgasFileSafe instance";
		str += "\n\tfile_id " + d_fileId;
		str += "\n\tingestion_date " + d_ingestionDate;
		str += "\n\tfile_version " + d_fileVersion;
		return str;
	}
}
