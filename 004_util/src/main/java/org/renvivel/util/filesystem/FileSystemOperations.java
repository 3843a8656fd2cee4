package org.renvivel.util.filesystem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

/**
 *
 * Class encapsulating some basic file and directory operations.
 *
 */
public class FileSystemOperations {
	
	/** The logger. */
	static final Logger logger =
		Logger.getLogger( FileSystemOperations.class );
	
    private static final String classLogName = "FileSystemOperations";
    
    /**
     * Function to check for the presence of the required directories
     * and, if instructed (by their <tt>createDir</tt> flag) to create
     * them if they do not exist. 
     * @param directorys A reference to an array of Directory objects
     * detailing the directories to check.
     * @return true if all of the required directories could be found or
     * created.
     * @throws NullPointerException if directorys is null.
     */
    public static boolean checkForDirectories(Directory[] directorys)
    throws NullPointerException
    {
    	// Every entry is visited even after a failure, so each required directory gets its log
    	// line and creation attempt in one call. Elements of the array must be non-null.
    	logger.trace(classLogName + "::checkForDirectories()");
    	
    	if (directorys == null) {
    		logger.fatal(classLogName + "::checkForDirectories() - " +
    			"directories must not be null.");
    		throw new NullPointerException(classLogName + "::checkForDirectories()" +
    			" - directories must not be null.");
    	}
        // Starts true and is only ever cleared, so an empty array, or one with no required
        // entries, returns true.
        boolean arePresent = true;
        String preamble = null;
        
        // Loop round all directories in list
        for (int i = 0; i < directorys.length; i++) {

            // Only check if the directory is required
            if (directorys[i].isRequired) {
            	
                // This is the log prefix. For example, logText "raw" and path /data/raw give
                // "FileSystemOperations::checkForDirectories() - raw directory [/data/raw]". A
                // null logText leaves just " -".
                preamble = classLogName + "::checkForDirectories()" + 
                	(directorys[i].logText == null ? " -" : " - " + directorys[i].logText) + 
                	" directory [" + directorys[i].path + "]";
                
                // Call the function to do the work.
                if (requireDirectory(directorys[i].path,
                        directorys[i].createDir))
                {
                    logger.debug(preamble + " in place.");

                } else {
                    
                    logger.error(preamble + " not available.");

                    // Something went wrong - note this for return
                    // to calling function
                    arePresent = false;
                }
            }
        }
        
        // Report overall result.
        return arePresent;
    }
    
    /**
     * Function to ensure the presence of the specified directory and, if 
     * instructed (by a value of <tt>true</tt> in the <tt>create</tt> 
     * parameter) to create it if it does not exist. 
     * @param path A reference to the directory. 
     * @param create If true, and the directory does not exist, an
     * attempt will be made to create it.
     * @throws NullPointerException if path is null.
     * @return <tt>true</tt> if the path exists or has been successfully
     * created, <tt>false</tt> otherwise.
     */
    public static boolean requireDirectory(File path, boolean create)
    throws NullPointerException 
    {
    	// create is only consulted when nothing exists at path. An existing non-directory gives
    	// false without any creation attempt.
    	logger.trace(classLogName + "::requireDirectory()");

    	if (path == null) {
    		logger.fatal(classLogName + "::requireDirectory() - " +
    			"path must not be null.");
    		throw new NullPointerException(classLogName + "::requireDirectory()" +
    			" - path must not be null.");
    	}

    	try {

    		// exists() is tested before isDirectory() so that a file occupying the name is logged
    		// differently from an absent path.
    		boolean result = path.exists();
    		
    		if (result) {
    			
    			// Directory (or file with directory name) exists - check that it 
    			// is directory
    			result = path.isDirectory();
  
                if (result)
                {
                	
                	// Directory really does exist - no action necessary
                	logger.debug(classLogName + "::requireDirectory() - existing " +
                			"directory [" + path + "] found.");
                }
                else
                {
                	
                	// There is a resource with the target path name, but 
                	// it's not a directory
                	logger.error(classLogName + "::requireDirectory() - a " +
                			"non-directory is already present at path [" + 
                			path + "].");
                }
                
            } else {
                                
                if (create) {
                	
                	// Directory does not exist - attempt to create.
                	result = path.mkdir();

                	if (result) {
                		
                		// Directory successfully created.
                		logger.info(classLogName + "::requireDirectory() - " +
                				"directory [" + path + "] created.");
                	} else {
                		
                		// Directory could not be created.
                		logger.error(classLogName + "::requireDirectory() - " +
                				"directory [" + path + "] could not be " +
                				"created.");
                	}
                    
                } else {
                    
                    // Directory not present and no creation instruction given
                    result = false;
                    logger.error(classLogName + "::requireDirectory() - " +
	                			"directory [" + path + "] is not present.");
                }
            }
            
            return result;
 
        }
        catch (Exception e) {
        	
        	// Exceptions from the checks or from mkdir, such as SecurityException, are logged and
        	// reported as false instead of propagating.
        	logger.error(classLogName + "::requireDirectory() - error [" + 
        			e.getMessage() + "] whilst attempting to require" +
        			" directory [" + path + "].");
            return false;
        }
    }

    /**
     * Function to move all files from the sourceFiles list to the 
     * destDir directory.
     * @param sourceFiles The list of files that will be moved to the 
     * directory.
     * @param destDir The directory to which the files will be moved.
     * @throws IllegalArgumentException if destDir is not a directory.
     * @throws NullPointerException if sourceFiles and/or destDir are 
     * null.
     * @return true if all of the files were successfully moved to
     * the directory.
     */
    public static boolean moveAllToDir(
    		List<File> sourceFiles,
    		File destDir
    )
    throws IllegalArgumentException,
    NullPointerException
    {
    	// An empty list returns true without looking at destDir. Otherwise moveToDir validates
    	// destDir on the first file, so a non-directory destDir throws IllegalArgumentException
    	// before anything is moved.
    	logger.trace(classLogName + "::moveAllToDir()");
    	
    	String message = null;

        // Comprehensively check parameters on entry
        if (sourceFiles != null && destDir != null) {
        
	        boolean completeSuccess = true;
	        
	        // Get an iterator.
	        ListIterator<File> iter = sourceFiles.listIterator();
	        File sourceFile = null;
	
	        // Iterate over the list moving the files as you go.
	        while (iter.hasNext()) {
	           sourceFile = iter.next();
	           // A failed move does not stop the loop, and the remaining files are still tried.
	           // Moved files are removed through the iterator, so on return the list holds only
	           // the files that could not be moved. The list must therefore support iterator
	           // removal, or UnsupportedOperationException is thrown after the first successful
	           // move.
	           if (moveToDir(sourceFile, destDir)) {
	        	   
	        	   // this item was moved, so remove it from the list
	        	   iter.remove();
	           } else {
	        	   
	        	   // at least one move failed
	        	   completeSuccess = false;
	           }
	        }
	        // True only if every file moved, in which case the list is now empty.
	        return completeSuccess;

        } else {
        	
    		message = classLogName + "::moveAllToDir() - sourcePaths" +
    			(sourceFiles == null ? " [null]" : "") + " and destDir [" + 
    			destDir + "] must not be null.";
    		logger.fatal(message);
    		throw new NullPointerException(message);
            
        }
    }

    /**
     * A file is moved to another directory by applying the relocation to a 
     * new File with a constructor parameter set comprising the destination
     * directory and <tt>sourceFile</tt> name.
     * @param sourceFile a reference to a File instance representing
     * the file to be moved.
     * @param destDir a reference to a File instance representing
     * the directory to which <tt>sourceFile</tt> is to be moved.
     * @throws IllegalArgumentException if destDir is not a directory.
     * @throws NullPointerException if sourceFile and/or destDir are null.
     * @return true if the file was moved successfully.
     */
    public static boolean moveToDir(
    		File sourceFile,
    		File destDir
    )
    throws IllegalArgumentException,
    NullPointerException
    {
    	logger.trace(classLogName + "::moveToDir()");
    	
    	String message = null;

        if (sourceFile != null && destDir != null) {
        	
        	// Check that destDir is indeed a directory and that it is 
        	// accessible.
        	try {
        		// The directory check runs before any rename, so a bad destination throws instead
        		// of showing up as a plain false from the move.
        		if (!destDir.isDirectory()) {
        			message = classLogName + "::moveToDir() - destDir [" + 
        			destDir + "] is not a directory.";
        			logger.fatal(message);
        			throw new IllegalArgumentException(message);
        		}
        	}
        	catch (Exception e) {
        		// Any exception raised inside the try, including SecurityException, leaves as
        		// IllegalArgumentException with this message.
        		message = classLogName + 
        			"::moveToDir() - unable to access destination directory [" + 
        			destDir + "].";
        		logger.fatal(message);
        		throw new IllegalArgumentException(message);
        	}
	        // generate new File to act as destination.
	        File destPath = new File(destDir, sourceFile.getName());
	        
	        // The destination keeps the source's name: /in/a.fits with destDir /out becomes
	        // /out/a.fits. Only the name is used, so the source's own directory plays no part.
	        return move(sourceFile, destPath);

        } else {
        	
    		message = classLogName + 
            "::moveToDir() - sourcePath [" + sourceFile + "] and destDir [" + 
            destDir + "] must not be null.";
    		logger.fatal(message);
    		throw new NullPointerException(message);
            
        }
    }

    /**
     * 
     * @param sourceFile a reference to a File instance representing
     * the file to be moved.
     * @param destFile a reference to a File instance representing
     * the destination of <tt>sourceFile</tt>.
     * @throws NullPointerException if sourcePath and/or destPath are null.
     * @return true if the file was moved successfully.
     */
    public static boolean move(
    		File sourceFile,
            File destFile
    )
    throws NullPointerException
    {
    	logger.trace(classLogName + "::move()");
    	
    	String message = null;

        if (sourceFile != null && destFile != null) {
	        // renameTo is a rename, not a copy. Depending on the platform it can return false
	        // across file systems or when the destination already exists, and no copy is attempted
	        // here.
	        try {
	            // attempt rename operation.
	            if (sourceFile.renameTo(destFile)) {
	            	
	            	// rename worked
	                logger.debug(classLogName + "::move() - moved [" +
	                		sourceFile + "] to [" + destFile + "].");
	                return true;
	            } else {
	            	
	                logger.error(classLogName + "::move() - unable to move" +
	                		" [" + sourceFile + "] to [" + destFile + "].");
	                return false;
	            }
	        }
	        catch (Exception e) {
	        	// SecurityException and similar end as false, the same as a refused rename.
	        	logger.error(classLogName + "::move() - error [" + e.getMessage() +
        			"] whilst attempting to move [" + sourceFile + "] to [" + 
        			destFile + "].");
	            return false;
	        }

        } else {
        	
    		message = classLogName + 
    		    "::move() - sourcePath [" + sourceFile + "] and destPath [" + 
    		    destFile + "] must not be null.";
    		logger.fatal(message);
    		throw new NullPointerException(message);
        	
        }
    }

    /**
     * Utility function for writing a String to a file whose path, filename
     * and append status are supplied.
     * @param content a String instance that will be written to the file.
     * @param append whether the file is to be overwritten. If false, existing
     * content in the file will be replaced by <tt>content</tt>, otherwise
     * <tt>content</tt> will be appended to the existing content.
     * @param outputFile a reference to a File instance representing
     * the path of the file to which the String is to be written.
     * @throws NullPointerException if <tt>content</tt> and/or 
     * <tt>outputFile</tt> is null.
     * @return <tt>true</tt> if the file has been successfully written,
     * <tt>false</tt> otherwise.
     */
    public static boolean writeStringToFile(
            String content,
            boolean append,
            File outputFile
    )
    throws NullPointerException
    {
    	logger.trace(classLogName + "::writeStringToFile()");
    	
    	String message = null;
    	
    	if (content != null && outputFile != null) {
	        // With append true, content is added to the end of an existing file; with false,
	        // the file is truncated first. A missing file is created, but a missing parent
	        // directory raises an IOException, which is reported as false.
	        try (BufferedWriter outputFileWriter = new BufferedWriter
	                (new FileWriter(outputFile, append))) {
	            outputFileWriter.write(content);
	            // close() flushes the buffer, so the content only reaches the file once this runs.
	            outputFileWriter.close();
	            logger.debug(classLogName + "::writeStringToFile() - string" +
	            		" successfully written to file [" + outputFile + "].");
	            return true;
	        }
	        catch (Exception e) {
	            logger.error(classLogName + "::writeStringToFile() - error [" +
	            		e.getMessage() + "] whilst attempting to write to file [" +
	            		outputFile + "].");
	            return false;
	        }
	    } else {
	    	
	    	message = classLogName + 
		        "::writeStringToFile() - string [" + content + "] and outputFile [" + 
		        outputFile + "] must not be null.";
			logger.fatal(message);
			throw new NullPointerException(message);
	    	
	    }
    }

    /**
     * Method to test whether the path exists.
     * @param path a reference to a File instance representing
     * the path to be examined.
     * @throws NullPointerException if path is null.
     * @return <tt>true</tt> if the path exists, <tt>false</tt>
     * otherwise.
     */
    public static boolean exists(File path)
    throws NullPointerException
    {
    	logger.trace(classLogName + "::exists()");
    	
    	if (path == null) {
    		logger.fatal(classLogName + "::exists() - " +
    			"path must not be null.");
    		throw new NullPointerException(classLogName + "::exists()" +
    			" - path must not be null.");
    	}

    	// A failure of the check itself also yields false, so false does not tell "absent" from
    	// "not accessible". Only the log says which.
    	try {
    		if (path.exists()) {
    			logger.debug(classLogName +
    				"::exists() - [" + path + "] exists.");
    			return true;
    		} else {
    			logger.debug(classLogName +
    				"::exists() - [" + path + "] does not exist.");
    			return false;
    		}    		
        }
        catch (Exception e) {
        	logger.error(classLogName + "::exists() - error [" +
        			e.getMessage() + "] whilst attempting to check" +
        			" whether [" + path + "] exists.");
            return false;
        }
    }

    /**
     * Method to test whether the path denotes a normal file and that it
     * exists on the disk.
     * @param path a reference to a File instance representing
     * the path to be examined.
     * @throws NullPointerException if path is null.
     * @return <tt>true</tt> if the path denotes a normal file that exists
     * on the disk, <tt>false</tt> otherwise.
     */
    public static boolean isFile(File path)
    throws NullPointerException
    {
    	logger.trace(classLogName + "::isFile()");
    	
    	if (path == null) {
    		logger.fatal(classLogName + "::isFile() - " +
    			"path must not be null.");
    		throw new NullPointerException(classLogName + "::isFile()" +
    			" - path must not be null.");
    	}

        try {
    		// Directories and paths that do not exist both give false.
    		if (path.isFile()) {
                logger.debug(classLogName + 
                	"::isFile() - [" + path + "] is a normal " +
                	"file and exists on the disk.");    			
                return true;
    		} else {
                logger.debug(classLogName + 
                	"::isFile() - [" + path + "] is not a normal " +
                	"file, or does not exist.");     			
                return false;
    		}
        }
        catch (Exception e) {
            logger.error(classLogName + 
            	"::isFile() - error [" +
            	e.getMessage() + "] whilst attempting to check" +
            	" whether [" + path + "] is a normal" +
            	" file and exists on the disk."); 
            return false;
        }
    }

    /**
     * Method to test whether the path denotes a directory and that it
     * exists on the disk.
     * @param path a reference to a File instance representing
     * the path to be examined.
     * @throws NullPointerException if path is null.
     * @return <tt>true</tt> if the path denotes a directory that
     * exists on the disk, <tt>false</tt> otherwise.
     */
    public static boolean isDirectory(File path)
    throws NullPointerException
    {
    	logger.trace(classLogName + "::isDirectory()");
    	
    	if (path == null) {
    		logger.fatal(classLogName + "::isDirectory() - " +
    			"path must not be null.");
    		throw new NullPointerException(classLogName + "::isDirectory()" +
    			" - path must not be null.");
    	}

        try {
    		// A regular file at the path and a missing path both give false.
    		if (path.isDirectory()) {
                logger.debug(classLogName + 
                	"::isDirectory() - [" + path + "] is a directory and " +
                	"exists on the disk.");    			
                return true;
    		} else {
                logger.debug(classLogName + 
                	"::isDirectory() - [" + path + "] is not a directory, " +
                	"or does not exist.");     			
                return false;
    		}
        }
        catch (Exception e) {
            logger.error(classLogName + 
            	"::isDirectory() - error [" +
            	e.getMessage() + "] whilst attempting to check" +
            	" whether [" + path + "] is a directory and " +
            	"exists on the disk."); 
            return false;
        }
    }

    /**
     * This method attempts to delete the file specified by the path
     * returning <tt>true</tt> if the attempt was successful. If
     * the path refers to a directory, the directory will not
     * be deleted if it is not empty.
     * @param path a reference to a File instance representing
     * the path to be deleted.
     * @throws NullPointerException if path is null.
     * @return <tt>true</tt> if the file was deleted,
     * <tt>false</tt> otherwise.
     */
    public static boolean delete(File path)
    throws NullPointerException
    {
    	logger.trace(classLogName + "::delete()");
    	
    	if (path == null) {
    		logger.fatal(classLogName + "::delete() - " +
    			"path must not be null.");
    		throw new NullPointerException(classLogName + "::delete()" +
    			" - path must not be null.");
    	}

    	try {
    		// delete() returns false both for a missing path and for a non-empty directory, and
    		// both are logged as errors. Directory contents are never removed here.
    		if (path.delete()) {
    			logger.debug(classLogName +
    				"::delete() - deleted [" + path + "].");
    			return true;
    		} else {
    			logger.error(classLogName +
    				"::delete() - could not delete [" + path + "].");
    			return false;
    		}    		
        }
        catch (Exception e) {
        	logger.error(classLogName + "::delete() - error [" +
        			e.getMessage() + "] whilst attempting to delete" +
        			" [" + path + "].");
            return false;
        }
    }
}
