package org.renvivel.util.dal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.util.filesystem.FileSystemOperations;

/**
 * A concrete implementation of interface TransferRequestDAO managing storage of TransferRequests directly on the file system.
 *
 *
 */

public class TransferRequestDAOFile implements TransferRequestDAO {
  // for log4j
  static final Logger logger = Logger.getLogger(TransferRequestDAOFile.class);
  private static final String classLogName = "TransferRequestDAOFile";
  
  // keyword used for start and end delimiters on the TRQ file
  private static final String BEGIN = "TRANSFER.REQUEST.BEGIN";
  /**
   * END must stand alone on its line, and nothing may follow it, not even a blank line.
   */
  private static final String END = "TRANSFER.REQUEST.END";

  // System's line separator will be end of line for the TRQ file
  private static final String EOL = System.getProperty("line.separator");
  
  // map status with directories
  Map<TransferRequest.Status, File> statusDirMap = null;
  

  // Keywords used on the TRQ file
  final String FILEID = "FILEID";
  /**
   * These keywords are the on-disk format read back by setTrField; renaming one makes existing TRQ
   * files fail to load.
   */
  final String FILENAME = "FILENAME";
  final String UNCOMPRESSED_FILENAME = "UNCOMPRESSED.FILENAME";
  final String TRANSFER_METHOD = "TRANSFER.METHOD";
  final String TRANSFER_PRIORITY = "TRANSFER.PRIORITY";
  final String COMPRESSION_METHOD = "COMPRESSION.METHOD";
  final String SIZE = "SIZE";
  final String UNCOMPRESSED_SIZE = "UNCOMPRESSED.SIZE";
  final String CHECKSUM = "CHECKSUM";
  final String TRANSFER_CATG = "TRANSFER.CATG";
  final String USER = "USER";
  final String DESTDIR = "DESTDIR";
  final String MULTI_FILE_COMPONENTS = "MULTI.FILE.COMPONENTS";
  final String CREATION_TIME = "CREATION.TIME";

  // directories used to store TRQ files
  final File incomingDirectory;
  final File processingDirectory;
  final File processedDirectory;
  final File rejectedDirectory;

  // extension of the TRQ files
  String transferRequestExtension;

  // validator (optional)
  TransferRequestValidator transferRequestValidator = null;


  // A SimpleDateFormat instance is not thread-safe!! Pls protect it if you share it!!!
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

  /*
   * Constructor
   */
  public TransferRequestDAOFile(File incomingDirectory,
                                File processingDirectory,
                                File processedDirectory,
                                File rejectedDirectory,
                                String transferRequestExtension,
                                TransferRequestValidator transferRequestValidator
                               ) throws DAOException {
    // All six arguments, including the validator, are mandatory; a null one gives
    // IllegalArgumentException. A directory that is missing or is not a directory gives
    // DAOException.
    if (incomingDirectory != null
      &&
        processingDirectory != null
      &&
        processedDirectory != null
      &&
        rejectedDirectory != null
      &&
        transferRequestExtension != null
      &&
        transferRequestValidator != null
    ) {
      // check incoming dir
      if (!(incomingDirectory.exists() && incomingDirectory.isDirectory())) {
        String message = incomingDirectory + " does not exist ";
        TransferRequestDAOFile.logger.error(message);
        throw new DAOException(message);
      }
      // check processing dir
      if (!(processingDirectory.exists() && processingDirectory.isDirectory())) {
        String message = processingDirectory + " does not exist ";
        TransferRequestDAOFile.logger.error(message);
        throw new DAOException(message);
      }
      // check processed dir
      if (!(processedDirectory.exists() && processedDirectory.isDirectory())) {
        String message = processedDirectory + " does not exist ";
        TransferRequestDAOFile.logger.error(message);
        throw new DAOException(message);
      }
      // check rejected dir
      if (!(rejectedDirectory.exists() && rejectedDirectory.isDirectory())) {
        String message = rejectedDirectory + " does not exist ";
        TransferRequestDAOFile.logger.error(message);
        throw new DAOException(message);
      }
      this.incomingDirectory = incomingDirectory;
      this.processingDirectory = processingDirectory;
      this.processedDirectory = processedDirectory;
      this.rejectedDirectory = rejectedDirectory;
      this.transferRequestValidator = transferRequestValidator;
      // map status with directories
      statusDirMap = new HashMap<TransferRequest.Status, File>();
      // The directory a TRQ file sits in is its status; no status is written inside the file.
      statusDirMap.put(TransferRequest.Status.INCOMING, incomingDirectory);
      statusDirMap.put(TransferRequest.Status.PROCESSING, processingDirectory);
      statusDirMap.put(TransferRequest.Status.PROCESSED, processedDirectory);
      statusDirMap.put(TransferRequest.Status.REJECTED, rejectedDirectory);
      // extension
      this.transferRequestExtension = transferRequestExtension;
    }
    else {
      String message
        = "Missing parameter to instantiate a TransferRequestDAOFile object";
      TransferRequestDAOFile.logger.error(message);
      throw new IllegalArgumentException(message);
    }
  }


  /*
   * Constructor
   */
  public TransferRequestDAOFile(File incomingDirectory,
                                String transferRequestExtension,
                                TransferRequestValidator transferRequestValidator
                               ) throws DAOException {
    // Only the incoming directory and the extension are mandatory here; the validator may be null.
    if (incomingDirectory != null
      &&
        transferRequestExtension != null
    ) {
      // check incoming dir
      if (!(incomingDirectory.exists() && incomingDirectory.isDirectory())) {
        String message = incomingDirectory + " does not exist ";
        TransferRequestDAOFile.logger.error(message);
        throw new DAOException(message);
      }
      this.incomingDirectory = incomingDirectory;
      // Only INCOMING has a directory here. findByStatus, updateStatus and delete therefore throw
      // DAOException for any other status. An unloadable file found in incoming also ends the scan
      // with DAOException, because REJECTED has no directory.
      this.processingDirectory = null;
      this.processedDirectory = null;
      this.rejectedDirectory = null;
      // map status with directories
      statusDirMap = new HashMap<TransferRequest.Status, File>();
      statusDirMap.put(TransferRequest.Status.INCOMING, incomingDirectory);
      // extension
      this.transferRequestExtension = transferRequestExtension;
      this.transferRequestValidator = transferRequestValidator;
    }
    else {
      String message
        = "Missing parameter to instantiate a TransferRequestDAOFile object";
      TransferRequestDAOFile.logger.error(message);
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * method to find all TransferRequests having the same status .
   * TRQ files that can not be loaded are moved to the rejected directory.
   *
   * @returns List List of TransferRequest's. The List is never null but it can be empty.
   * @throws DAOException if no directory is associated to the status.
   * @throws IllegalArgumentException if a mandatory argument has not been provided.
   *
   ************************************************************************* 
   * @eso exception DAOException DAOException
   * @eso precondition status != null 
   * @eso postcondition Returns a possibly empty List of TransferRequests
   * @eso postcondition List is not null
   */
  public List<TransferRequest> findByStatus(final TransferRequest.Status status) throws DAOException {
    TransferRequestDAOFile.logger.trace("TransferRequestDAOFile::findByStatus()");

    if (status == null) {
      String message = "Status is missing";
      TransferRequestDAOFile.logger.error(message);
      throw new IllegalArgumentException(message);
    }
    // filter file extension and readable
    FileFilter filter = new FileFilter() {
      public boolean accept(File file) {
        // Only names ending with the extension are accepted, which leaves out the '.tmp' files
        // that save is still writing. Unreadable files are skipped without being moved, so they
        // turn up again on every scan.
        boolean isAccepted = file.getName().endsWith(transferRequestExtension);
        if (isAccepted && !file.canRead()) {
          TransferRequestDAOFile.logger.warn("TransferRequestDAOFile::findByStatus() - Can not read file "
                                             + file.getAbsolutePath());
          isAccepted = false;
        }
        return isAccepted;
      }
    };
    //
    File statusDir = statusDirMap.get(status);
    if (statusDir == null) {
      String message 
        = "TransferRequestDAOFile::findByStatus() - No directory associated to status " + status; 
      TransferRequestDAOFile.logger.error(message);
      throw new DAOException(message);
    }
    //
    File [] files = statusDir.listFiles(filter);
    List trList = new ArrayList<TransferRequest>();
    TransferRequest tr = null;
    for (int i = 0; i < files.length; i++) {
      try {
        tr = load(files[i]);
      }
      catch (DAOException de) {
        // Reset so that a request loaded in an earlier iteration is not added a second time for
        // this file.
        tr = null;
      }
      finally {
        if (tr != null) {
          // The file holds no status, so the status is taken from the directory being scanned.
          tr.setStatus(status);
          trList.add(tr);
        }
        else {
          logger.error("Could not build a transfer request from " + files[i]);
          // move invalid TRQ file in directory
          File targetDir = statusDirMap.get(TransferRequest.Status.REJECTED);
          // If REJECTED has no directory, the scan stops here with DAOException and the requests
          // already collected are not returned.
          if (targetDir == null) {
            String message = "No directory associated to " + TransferRequest.Status.REJECTED;
            logger.error(message);
            throw new DAOException(message);
          }
          // A failed move is only logged; the file stays in place and is loaded again on the next
          // scan.
          if (FileSystemOperations.moveToDir(files[i], targetDir)) {
            TransferRequestDAOFile.logger.info("TransferRequestDAOFile::findByStatus() - "
                                               + files[i] + " moved to " 
                                               + (statusDirMap.get(TransferRequest.Status.REJECTED)));
          } 
          else {
            TransferRequestDAOFile.logger.error("TransferRequestDAOFile::findByStatus() - "
                                                + " Could not move " + files[i].getAbsolutePath() + "to " 
                                                + (statusDirMap.get(TransferRequest.Status.REJECTED)));
          }
        }
      }
    }
    return trList;
  }


  /**
   * method to update the status of a TransferRequest by moving its TRQ file to the directory of the new status.
   *
   * @param tr TransferRequest to be updated. Must not be null.
   * @param newStatus new status. Must not be null.
   * @returns int 1 if the TRQ file was moved, 0 otherwise.
   * @throws DAOException if the TRQ file or a directory can not be found.
   * @throws IllegalArgumentException if a mandatory argument has not been provided.
   *
   *************************************************************************
   * @eso exception DAOException DAOException
   * @eso precondition transferRequest != null
   * @eso postcondition Status of transferRequest is updated if its TRQ file was moved
   */
  public int updateStatus(final TransferRequest tr, final TransferRequest.Status newStatus) throws DAOException {
    TransferRequestDAOFile.logger.trace("TransferRequestDAOFile::updateStatus()");

    if (tr == null) {
      String message = "TransferRequestDAOFile::updateStatus() No transfer request available";
      TransferRequestDAOFile.logger.error(message);
      throw new IllegalArgumentException(message);
    }
    if (newStatus == null) {
      String message = "No status value available";
      TransferRequestDAOFile.logger.error(message);
      throw new IllegalArgumentException(message);
    }
    // retrieve path
    if (tr.getRequestId() == null) {
      String message = "Transfer request should get an identifier";
      TransferRequestDAOFile.logger.error(message);
      throw new DAOException(message);
    }
    String trRequestId = tr.getRequestId();

    TransferRequest.Status oldStatus = tr.getStatus();
    if (oldStatus == null) {
      String message = "No status associated to transfer request " + trRequestId;
      TransferRequestDAOFile.logger.error(message);
      throw new DAOException(message);
    }
    // The file is looked up in the directory of the request's current status, so tr.getStatus()
    // must match the directory the file is actually in.
    File oldDir = statusDirMap.get(oldStatus);
    if (oldDir == null) {
      String message = "No directory associated to status " + oldStatus
                       + " for transfer request " + trRequestId;
      TransferRequestDAOFile.logger.error(message);
      throw new DAOException(message);
    }
    File trFile = new File(oldDir.getAbsolutePath() + File.separatorChar + trRequestId);
    if (!trFile.exists()) {
      String message = trFile + " does not exist";
      TransferRequestDAOFile.logger.error(message);
      throw new DAOException(message);
    }
    File targetDir = statusDirMap.get(newStatus);
    if (targetDir == null) {
      String message = "No directory associated to " + newStatus;
      TransferRequestDAOFile.logger.error(message);
      throw new DAOException(message);
    }
    // The status changes only when the move succeeds. A failed move returns 0 instead of throwing,
    // so callers must check the result.
    if (FileSystemOperations.moveToDir(trFile, targetDir)) {
      tr.setStatus(newStatus);
      TransferRequestDAOFile.logger.debug("TransferRequestDAOFile::updateStatus() - "
                                          + trFile.getAbsolutePath() + " moved to " 
                                          + (statusDirMap.get(newStatus)));
      return 1;
    } 
    else {
      TransferRequestDAOFile.logger.error("TransferRequestDAOFile::updateStatus() - "
                                          + " Could not move " + trFile.getAbsolutePath() + " to " 
                                          + (statusDirMap.get(newStatus)));
      return 0;
    }
  }


  /**
   * Stores a TransferRequest as a TRQ file in the incoming directory. After writing, the status of the TransferRequest is set to INCOMING or REJECTED.
   *
   * @param transferRequest TransferRequest to be saved. Must not be null.
   * @returns int 1 if the TRQ file was created.
   * @throws DAOException if the TRQ file can not be written or the transferRequest is not valid (see &lt;isValid&gt;).
   * @throws IllegalArgumentException if a mandatory argument has not been provided.
   *
   *************************************************************************
   * @eso exception DAOException DAOException
   * @eso precondition transferRequest != null
   * @eso precondition transferRequest.isValid() == true
   * @eso postcondition creation time, status and request id of transferRequest are set.
   */
  public int save(final TransferRequest transferRequest) throws DAOException {
    String prefix = "TransferRequestDAOFile::save()";
    if (transferRequest == null) {
      throw new IllegalArgumentException(prefix + " - transferRequest must not be null");
    }

    if (transferRequestValidator != null && !transferRequestValidator.isValid(transferRequest)) {
      String message = prefix + " - Cannot save a non valid TransferRequest.";
      TransferRequestDAOFile.logger.error(message);
      throw new DAOException(message);
    }

    // get  incoming path
    File path = statusDirMap.get(TransferRequest.Status.INCOMING);
    String fileName = transferRequest.getFileName();
    if (fileName == null) {
      String message = "Could not build a file name as file name field is null";
      TransferRequestDAOFile.logger.error(message);
      throw new DAOException(message);
    }
    // Only the last path element of the file name is used. For example, '/data/night1/a.fits' with
    // extension '.trq' gives 'a.fits.trq' in the incoming directory. Two requests whose file names
    // share that last element map to the same TRQ file.
    File fileNameFile = new File(fileName);
    String trFileName = path.getAbsolutePath() + File.separatorChar
                        + fileNameFile.getName() + transferRequestExtension;
    // creates temporary file
    String tmpFileName = trFileName + ".tmp";
    // The content goes to '<name><extension>.tmp' first and is renamed only once END has been
    // written. The findByStatus filter ignores the .tmp name, so a scan never reads a half-written
    // request.
    try (FileWriter fw = new FileWriter(new File(tmpFileName))) {
      fw.write(BEGIN);
      fw.write(EOL);
      // one line per field
      if (transferRequest.getFileId() != null) {
        String line = FILEID;
        String value = transferRequest.getFileId();
        line += " = " + value;
        fw.write(line);
        fw.write(EOL);
      }
      if (transferRequest.getFileName() != null) {
        String line = FILENAME;
        String value = transferRequest.getFileName();
        line += " = " + value;
        fw.write(line);
        fw.write(EOL);
      }
      if (transferRequest.getUncompressedFileName() != null) {
        String line = UNCOMPRESSED_FILENAME;
        String value = transferRequest.getUncompressedFileName();
        line += " = " + value;
        fw.write(line);
        fw.write(EOL);
      }
      if (transferRequest.getTransferMethod() != null) {
        String line = TRANSFER_METHOD;
        String value = transferRequest.getTransferMethod();
        line += " = " + value;
        fw.write(line);
        fw.write(EOL);
      }
          
      if (transferRequest.getTransferPriority() != null) {
        String line = TRANSFER_PRIORITY;
        String value = String.valueOf(transferRequest.getTransferPriority());
        line += " = " + value;
        fw.write(line);
        fw.write(EOL);
      }
      if (transferRequest.getCompressionMethod() != null) {
        String line = COMPRESSION_METHOD;
        String value = transferRequest.getCompressionMethod();
        line += " = " + value;
        fw.write(line);
        fw.write(EOL);
      }
          
      if (transferRequest.getSize() != null) {
        String line = SIZE;
        String value = String.valueOf(transferRequest.getSize());
        line += " = " + value;
        fw.write(line);
        fw.write(EOL);
      }
      if (transferRequest.getUncompressedSize() != null) {
        String line = UNCOMPRESSED_SIZE;
        String value = String.valueOf(transferRequest.getUncompressedSize());
        line += " = " + value;
        fw.write(line);
        fw.write(EOL);
      }
          
      if (transferRequest.getChecksum() != null) {
        String line = CHECKSUM;
        String value = String.valueOf(transferRequest.getChecksum());
        line += " = " + value;
        fw.write(line);
        fw.write(EOL);
      }
          
      if (transferRequest.getTransferCatg() != null) {
        String line = TRANSFER_CATG;
        String value = transferRequest.getTransferCatg();
        line += " = " + value;
        fw.write(line);
        fw.write(EOL);
      }
          
      if (transferRequest.getUser() != null) {
        String line = USER;
        String value = transferRequest.getUser();
        line += " = " + value;
        fw.write(line);
        fw.write(EOL);
      }
          
      if (transferRequest.getDestDir() != null) {
        String line = DESTDIR;
        String value = transferRequest.getDestDir();
        line += " = " + value;
        fw.write(line);
        fw.write(EOL);
      }
          
      if (transferRequest.getMultiFileComponents() != null) {
        String line = MULTI_FILE_COMPONENTS;
        String value = transferRequest.getMultiFileComponents();
        line += " = " + value;
        fw.write(line);
        fw.write(EOL);
      }
          
      // CREATION.TIME is always written, using dateFormat, and setTrField parses it back with the
      // same instance. Changing the pattern makes existing files unreadable.
      String line = CREATION_TIME;
      Long ctime = System.currentTimeMillis();
      String value = dateFormat.format(ctime);
      line += " = " + value;
      fw.write(line);
      // assume that if writing succeeds the creation time of the TRQ is roughly ctime.
      transferRequest.setCreationTime(ctime);
      // If a later write fails, the request keeps this creation time even though DAOException is
      // thrown.
      fw.write(EOL);
      // close
      fw.write(END);
      // END is written without a trailing line separator; readLine in load still returns it as the
      // last line.
      fw.close();
    } 
    catch (IOException ioe) {
      String message = "Could not open TRQ temporary file " + tmpFileName + " IOException " + ioe.getMessage();
      TransferRequestDAOFile.logger.error(message);
      throw new DAOException(message);
    }
    // final TR file
    File tmp = new File(tmpFileName);
    File trFile = new File(trFileName);
    // Status and request id are set only after the rename succeeds. If the rename fails, the
    // status becomes REJECTED, the .tmp file stays in the incoming directory, and no request id is
    // set by this call.
    if (tmp.renameTo(trFile)) {
      transferRequest.setStatus(TransferRequest.Status.INCOMING);
      // The request id is the TRQ file name, which updateStatus and delete use to find the file.
      transferRequest.setRequestId(trFile.getName());
      TransferRequestDAOFile.logger.debug(trFile.getAbsolutePath() + " successfully created");
      return 1;
    }
    else {
      String message = "Could not rename " + tmpFileName + " to " + trFileName;
      TransferRequestDAOFile.logger.error(message);
      transferRequest.setStatus(TransferRequest.Status.REJECTED);
      throw new DAOException(message);
    }
  }


  /**
   * method to delete the TRQ file of a TransferRequest.
   *
   * @param transferRequest TransferRequest to be deleted. Must not be null.
   * @returns int 1 if the TRQ file was deleted.
   * @throws DAOException if the TRQ file can not be found or deleted.
   * @throws IllegalArgumentException if a mandatory argument has not been provided.
   *
   *************************************************************************
   * @eso exception DAOException DAOException
   * @eso precondition transferRequest != null
   */
  public int delete(final TransferRequest transferRequest) throws DAOException {
    String prefix = "TransferRequestDAOFile::delete()";
    if (transferRequest == null) {
      throw new IllegalArgumentException(prefix + " - transferRequest must not be null");
    }
    // get associated dir
    File statusDir = statusDirMap.get(transferRequest.getStatus());
    // A null status, or a status with no directory, gives DAOException here, since the map holds
    // no entry for it.
    if (statusDir==null) {
      String message = prefix + " - Status not valid for transfer request";
      TransferRequestDAOFile.logger.error(message);
      throw new DAOException(message);
    }
    // check file exits
    String trFileName = transferRequest.getRequestId();
    if (trFileName == null) {
      String message = "No identifier for the transfer request";
      TransferRequestDAOFile.logger.error(message);
      throw new DAOException(message);
    }
    File trFile = new File(statusDir.getAbsolutePath() + File.separatorChar + trFileName);
    if (!trFile.exists()) {
      String message = prefix + " - file " + trFile + " does not exist";
      TransferRequestDAOFile.logger.error(message);
      throw new DAOException(message);
    }
    if (FileSystemOperations.delete(trFile)) {
      TransferRequestDAOFile.logger.debug(trFile + " successfully deleted");      
      return 1;
    }
    else {
      String message = "Could not delete " + trFile;
      TransferRequestDAOFile.logger.error(message);
      throw new DAOException(message);
    }
  }

  /**
   * Checks if this transfer request is valid.
   * * Attempting to save a non valid request triggers an exception.
   *
   * @param transferRequest TransferRequest to be checked. Must not be null.
   * @returns Boolean true if the transferRequest is valid, false otherwise.
   * @throws IllegalArgumentException if a mandatory argument has not been provided.
   **/

public Boolean isValid (final TransferRequest transferRequest) {
   String prefix = "TransferRequestDAOFile::isValid";

    if (transferRequest == null) {
      throw new IllegalArgumentException(prefix + " - transferRequest must not be null");
    }

    // This is the same check save performs before writing; without a validator every request is valid.
    return transferRequestValidator == null || transferRequestValidator.isValid(transferRequest);
  }

  //
  // private methods
  //

  // loads a TR from a file
  private TransferRequest load(File file) throws DAOException {
    String prefix = "TransferRequestDAOFile::load";
    TransferRequestDAOFile.logger.trace(prefix);
    TransferRequest tr = new TransferRequest();
    // The request id is the file name, matching the id that save assigns, so updateStatus and
    // delete can find this file again.
    tr.setRequestId(file.getName());

    // Open TR file
    BufferedReader reader = null;
    try {
      TransferRequestDAOFile.logger.debug(prefix + " - Opening file " + file);
      reader = new BufferedReader(new FileReader(file));
    }
    catch (FileNotFoundException fnfe) {
      String message = "Could not open file " + file + " : " + fnfe.getMessage();
      TransferRequestDAOFile.logger.error(prefix + " - " + message);
      throw new DAOException(message);
    }

    try {
      // read first line, check if it's the expected "begin" delimiter
      String line = reader.readLine();
      if (line == null) {
        String message = "File " + file + " is empty.";
        TransferRequestDAOFile.logger.error(prefix + " - " + message);
        throw new DAOException(message);
      }
      // The first line must be exactly BEGIN, with no leading blank line or surrounding spaces.
      if (!line.equals(BEGIN)) {
        String message = "File "
                         + file
                         +
                         " is not a valid TransferRequest" + " because it doesn't start with '"
                         + BEGIN +
                         "'.";
        TransferRequestDAOFile.logger.error(prefix + " - " + message);
        throw new DAOException(message);
      }

      // read for each line, split to find a keyword and the value, until end of
      // file
      boolean end = false;
      // readLine accepts \n, \r or \r\n, so files written with another platform's line separator
      // are read as well.
      while ((line = reader.readLine()) != null) {
        TransferRequestDAOFile.logger.debug(prefix + " - Parsing line: " + line);
        // This is checked before the blank-line skip, so even an empty line after END rejects the
        // file.
        if (end == true) {
          // there are additional lines after the Transfer request End
          // delimiter:
          // invalid TR
          String message = "File '"
                           + file
                           + "' is not a valid TransferRequest" + " because it doesn't end with '"
                           + END + "'.";
          TransferRequestDAOFile.logger.error(prefix + " - " + message);
          throw new DAOException(message);
        }
        if (line.equals(END)) {
          end = true;
        }
        else if (!line.trim().equals("")) {
          // Example: 'SIZE = 1024' splits into 'SIZE ' and ' 1024', which are trimmed to 'SIZE'
          // and '1024'. Only the first '=' splits, so 'DESTDIR = a=b' gives the value 'a=b'.
          // 'SIZE =' gives an empty value, and a line without '=' rejects the file.
          String[] keywordAndValue = line.split("=", 2);
          if (keywordAndValue.length != 2) {
            String message = "Could not parse line " + line;
            TransferRequestDAOFile.logger.error(prefix + " - " + message);
            throw new DAOException(message);
          }

          // Keywords and values are trimmed, and a repeated keyword overwrites the earlier value.
          if (setTrField(tr, keywordAndValue[0].trim(), keywordAndValue[1].trim()) != 0) {
            String message = "Failed to set value " + keywordAndValue[1] + " associated to "
                             + keywordAndValue[0] + " from " + file;
            logger.error(message);
            throw new DAOException(message);
          }

        } // end if
      } // end while

      // A file that ends without END, for example one cut short, is rejected.
      if (end == false) {
        // reached end of file while container was not ended yet: invalid TR
        String message = "File '"
                         + file
                         + "' is not a valid TransferRequest" + " because it doesn't end with '"
                         + END + "'.";
        TransferRequestDAOFile.logger.error(prefix + " - " + message);
        throw new DAOException(message);
      }
    }
    catch (IOException ioe) {
      String message = "An IO error occurred whilst reading from TRQ file '" + file + "' : "
                       + ioe.getMessage();
      TransferRequestDAOFile.logger.error(prefix + " - " + message);
      throw new DAOException(message);
    }
    finally {
      try {
        TransferRequestDAOFile.logger.debug(prefix + " - Closing file " + file);
        // reader is never null here, since a failed open throws before this try. A close failure
        // throws from finally and replaces any exception raised while parsing.
        reader.close();
      }
      catch (IOException ioe) {
        String message = "Could not close file " + file + " : " + ioe.getMessage();
        TransferRequestDAOFile.logger.error(prefix + " - " + message);
        throw new DAOException(message);
      }
    } // end finally
    return tr;
  }

  // sets value to request field per keyword
  private int setTrField(TransferRequest tr, String keyword, String value) {
    // Returns 0 when the field was set, and -1 for an unknown keyword or a value that does not
    // parse. Keywords are matched case-sensitively.
    int result = 0;
    try {
      if (keyword.compareTo(FILEID) == 0) {
        tr.setFileId(value);
      }
      else if (keyword.compareTo(FILENAME) == 0) {
        tr.setFileName(value);
      }
      else if (keyword.compareTo(UNCOMPRESSED_FILENAME) == 0) {
        tr.setUncompressedFileName(value);
      }
      else if (keyword.compareTo(TRANSFER_METHOD) == 0) {
        tr.setTransferMethod(value);
      }
      else if (keyword.compareTo(TRANSFER_PRIORITY) == 0) {
        // An empty or non-numeric value throws NumberFormatException, which gives -1.
        tr.setTransferPriority(Integer.valueOf(value));
      }
      else if (keyword.compareTo(COMPRESSION_METHOD) == 0) {
        tr.setCompressionMethod(value);
      }
      else if (keyword.compareTo(SIZE) == 0) {
        tr.setSize(Long.valueOf(value));
      }
      else if (keyword.compareTo(UNCOMPRESSED_SIZE) == 0) {
        tr.setUncompressedSize(Long.valueOf(value));
      }
      else if (keyword.compareTo(CHECKSUM) == 0) {
        tr.setChecksum(value);
      }
      else if (keyword.compareTo(TRANSFER_CATG) == 0) {
        tr.setTransferCatg(value);
      }
      else if (keyword.compareTo(USER) == 0) {
        tr.setUser(value);
      }
      else if (keyword.compareTo(DESTDIR) == 0) {
        tr.setDestDir(value);
      }
      else if (keyword.compareTo(MULTI_FILE_COMPONENTS) == 0) {
        tr.setMultiFileComponents(value);
      }
      else if (keyword.compareTo(CREATION_TIME) == 0) {
        // Parsed with the same pattern that save writes, in the JVM's default time zone. A file
        // read under a different default zone yields a shifted time.
        tr.setCreationTime(new Long(dateFormat.parse(value).getTime()));
      }
      else {
        logger.error(keyword + " is not a valid keyword");
        result = -1;
      }
    }
    catch (NumberFormatException nfe) {
      logger.error("NumberFormatException raised for " + keyword + " Bad value : " + value);
      result = -1;
    }
    catch (ParseException pe) {
      logger.error("ParseException raised for " + keyword + " Bad value : " + value);
      result = -1;
    }
    return result;
  }

  // not implemented for files
  public List<TransferRequest> findByDateGreaterThan(Date creationTime,
                                    String fileIdPrefixes,
                                    TransferRequest.Status status,
                                    TransferRequest.FIELDS sortBy,
                                    TransferRequestDAO.SortingOrder sortOrder
                                   ) throws DAOException {
    // Returns an empty list rather than null, so callers can iterate without a null check.
    List trList = new ArrayList<TransferRequest>();
    TransferRequestDAOFile.logger.warn("TransferRequestDAOFile::findByDateGreaterThan() - "
                                       + "Method not implemented");
    return trList;
  }

  // not implemented for files
  public List<TransferRequest> findByDate(Date creationDate,
                         String fileIdPrefixes,
                         List<TransferRequest.Status> statuses,
                         String fileType,
                         List<TransferRequest.FIELDS> sortBy,
                         TransferRequestDAO.SortingOrder sortOrder
                        ) throws DAOException {
    List trList = new ArrayList<TransferRequest>();
    TransferRequestDAOFile.logger.warn("TransferRequestDAOFile::findByDate() - "
                                       + "Method not implemented");
    return trList;
  }


  /**
   * Delete all TransferRequests having the status.
   *
   * @param status must not be null.
   * @throws IllegalArgumentException if status is null.
   * @throws DAOException is thrown if files are locked, e.g. by an ftp session.
   */
  public void deleteByStatus(final TransferRequest.Status status) throws DAOException {
    TransferRequestDAOFile.logger.trace("TransferRequestDAOFile::deleteByStatus()");

    if (status == null) {
      String message = "Status is missing";
      TransferRequestDAOFile.logger.error(message);
      throw new IllegalArgumentException(message);
    }

    // statusDir is null for a status with no directory, but findByStatus throws DAOException before the
    // loop can use it. findByStatus also moves unloadable files to the rejected directory, so only
    // loadable requests are deleted here.
    File statusDir = statusDirMap.get(status);
    for(TransferRequest tr : findByStatus(status)){
      File trFile = new File(statusDir.getAbsolutePath()
                              + System.getProperty("file.separator")
                              + tr.getRequestId());
      // Deletion stops at the first file that cannot be deleted; files deleted before it stay
      // deleted.
      if ( trFile.delete()){
        TransferRequestDAOFile.logger.info(trFile.getAbsolutePath() + " successfully deleted");
      } else {
          String message = "unable to delete " + trFile.getAbsolutePath();
          throw new DAOException(message);
      }
    }
  }
}
