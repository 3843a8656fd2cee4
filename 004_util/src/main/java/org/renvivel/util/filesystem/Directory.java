package org.renvivel.util.filesystem;

import java.io.File;

import org.apache.log4j.Logger;

/**
 *
 * A utility class consolidating some information about a directory.
 *
 */
public class Directory {
	
	/** The logger. */
	static final Logger logger = 
		Logger.getLogger( Directory.class );

	private static final String classLogName = "Directory";
	
	/** The path of the directory. */
    final File path;
    
    /** Text that will be added to log messages. */
    final String logText;
    
    /** Whether the directory is required. */
    final boolean isRequired;
    
    /** Whether a directory should be created if it is required and not
     * present. */
    final boolean createDir;
    
    /**
     * Constructs a new Directory instance.
     * 
     * @param path The path of the directory.
     * @param logText Text that will be added to log messages.
     * @param isRequired Whether the directory is required.
     * @param createDir Whether a directory should be created if it is required
     * and not present. 
     * @throws NullPointerException if path is null.
     */
    public Directory(
    		File path,
            String logText,
            boolean isRequired,
            boolean createDir
    )
    throws NullPointerException
    {
    	logger.trace(classLogName + "::" + classLogName + "()");

    	// Only path is checked. logText may be null, and checkForDirectories then leaves it out of
    	// its log prefix.
    	if (path == null) {
    		logger.fatal(classLogName + "::" + classLogName + "() - " +
    			"path must not be null.");
    		throw new NullPointerException(classLogName + "::" + classLogName +
    				"() - path must not be null.");
    	}
    	
        // The File is kept as given. Nothing here checks that it exists or is a directory.
        this.path = path;
        this.logText = logText;
        // When isRequired is false, checkForDirectories skips this entry entirely, and createDir
        // then has no effect.
        this.isRequired = isRequired;
        this.createDir = createDir;
    }
}
