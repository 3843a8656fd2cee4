/*
 * Describes one file in a package: its package number, ingestion and acquisition timestamps,
 * directory path, name, ID and Type. Type pairs each kind with a one-letter code, looks a kind up
 * from that code, and infers a kind from a file name's two-character prefix. Equality compares
 * only path and name.
 */
package org.renvivel.util.dal;

import java.sql.Timestamp;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A file belonging to a package
 * 
 */
public class PackageFile {

	public enum Type {
        /**
         * toString returns the letter code, not the constant name, so "A" maps back to AUX.
         */
        RAW("R"),  CALIBPROD("M"), SCIENCEPROD("S"), AUX("A");
        private final String type;
        /**
         * Filled once, when the enum class is initialised, and keyed by each constant's letter
         * code.
         */
        private static final Map<String, Type> lookup = new HashMap<String, Type>();
        static {
            for ( Type type : EnumSet.allOf(Type.class)) {
                lookup.put(type.toString(), type);
            }
        }
        private Type(String type) {
            this.type = type;
        }
        public String toString() {
            return this.type;
        }
        /**
         * Returns null for any code not among R, M, S and A.
         */
        public static Type get(String type) {
            return lookup.get(type);
        }
        
        /**
         * Give back the Type symbol for the input unpackaged file name
         * 
         * @param filename Unpackaged file name
         * @return Type matching the file name prefix, RAW when none matches
         */
        public static Type fromName(String filename) {
        	// filename must not be null and must have at least two characters. For example,
        	// "S.obs.fits" gives SCIENCEPROD, and "X.obs" or "R.obs" falls through to RAW.
        	if( filename.substring(0, 2).equals("A.") ) {
        		return AUX;
        	} else if( filename.substring(0, 2).equals("M.") ) {
        		return CALIBPROD;
        	} else if( filename.substring(0, 2).equals("S.") ) {
        		return SCIENCEPROD;
        	} else {
        		return RAW;
        	}
        }
	};

	@Override
	public boolean equals(Object obj) {
	   if (this == obj) return true;
	   // obj must be a PackageFile with a non-null path and name. Two files with equal path and
	   // name count as equal even when their IDs or types differ.
	   PackageFile other = (PackageFile) obj;
	   return getFilePath().equals(other.getFilePath()) &&
	          getFileName().equals(other.getFileName());
	}	
	
	/** Package fields */
    private Integer d_packageId = null;
    private Timestamp d_ingestionDate = null;
    private Timestamp d_acquisitionDate = null;
    private String d_filePath = null;
    private String d_fileName = null;
    private String d_fileId = null;
    private Type d_fileType = null;
	
	public PackageFile() {}

	public Integer getPackageId() {
		return d_packageId;
	}

	public void setPackageId(Integer packageId) {
		d_packageId = packageId;
	}

	public Timestamp getIngestionDate() {
		return d_ingestionDate;
	}

	public void setIngestionDate(Timestamp ingestionDate) {
		d_ingestionDate = ingestionDate;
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

	public String getFilePath() {
		return d_filePath;
	}

	public void setFilePath(String filePath) {
		d_filePath = filePath;
	}

	public Type getFileType() {
		return d_fileType;
	}

	public void setFileType(Type fileType) {
		d_fileType = fileType;
	}

	public Timestamp getAcquisitionDate() {
		return d_acquisitionDate;
	}

	public void setAcquisitionDate(Timestamp acquisitionDate) {
		d_acquisitionDate = acquisitionDate;
	}
	
}
