package org.renvivel.util.filesystem;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.log4j.Logger;

/**
 *
 * Filter to select files based on a supplied file extension.
 *
 */
public class FileExtensionFilter implements FilenameFilter {

	/** The logger. */
	static final Logger logger = 
		Logger.getLogger( FileExtensionFilter.class );

	private static final String classLogName = "FileExtensionFilter";
	
    /**
     * Fixed at construction and never null.
     */
    final private String fileExtension;

	/**
	 * Creates a new filter.
	 * @param fileExtension the string against which to match file names.
	 * @throws NullPointerException if fileExtension is null.
	 *
	 */
    public FileExtensionFilter (String fileExtension)
    throws NullPointerException
    {
    	logger.trace(classLogName + "::" + classLogName + "()");
    	
    	// Rejected here so that accept() never calls endsWith with a null suffix.
    	if (fileExtension == null) {
    		logger.fatal(classLogName + "::" + classLogName + "() - " +
    			"fileExtension must not be null.");
    		throw new NullPointerException(classLogName + "::" + classLogName +
    				"() - fileExtension must not be null.");
    	}
        this.fileExtension = fileExtension;
    }

    /**
     * 
     * @return the file extension.
     */
    public String getFileExtension() {
    	logger.trace(classLogName + "::getFileExtension()");
    	return this.fileExtension;
    }
    
    /**
     * Tests if a specified file should be included in a file list.
     * @param child the file.
     * @param filename The file name.
     * @return true if the file name ends with the file extension and is thus
     * acceptable.
     * @throws NullPointerException if filename is null.
     */
    public boolean accept(File child, String filename)
    throws NullPointerException
    {
    	logger.trace(classLogName + "::accept()");
    	
    	if (filename == null) {
    		logger.fatal(classLogName + "::accept() - " +
    			"filename must not be null.");
    		throw new NullPointerException(classLogName + "::accept() - " +
    				"filename must not be null.");
    	}
        // This is a plain, case-sensitive suffix match and no dot is added. "fits" accepts both
        // "a.fits" and "nofits", but rejects "a.FITS". The directory argument is not consulted.
        return filename.endsWith(fileExtension);
    }
}
