package org.renvivel.util.dal;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * This class represents the database object that provides services for pipeline packages 
 * and the information about them stored in the database
 *
 */
public class PackageService {
    /** The reference to the log object */
    static final Logger logger = Logger.getLogger(PackageService.class);
        
    /** class log name */
    private static final String classLogName = "PackageService";

    /**
     * Sent as "set textsize" on each connection that reads or writes package text, so text columns
     * up to 10,000,000 bytes are not cut short. Only insertPackage and findPackage apply it.
     */
    private Integer MAX_TEXT_SIZE = new Integer(10000000);
    
    /** Flag to indicate if the service has been configured calling configureTables */
    private boolean d_configured= false;

    /** The URL to connect to the Data Base */
    private String d_dbUrl = null;
    /** The username to connect to the Data Base */
    private String d_dbUsername = null;
    /** The password to connect to the Data Base */
    private String d_dbPassword = null;
    /** The name of the package information table */
    private String d_dbInfoTable= null;
    /** The name of the reports table*/
    private String d_dbReportsTable= null;
    /** The name of the files table */
    private String d_dbFilesTable= null;
    /** The name of the data_products table */
    private String d_dbObsDataProductsTable= null;
    /** The name of the calib data products table */
    private String d_dbCalibDataProductsTable= null;
    /** The name of the auxiliary files table */
    private String d_dbAuxFilesTable= null;
    /** The name of the NGAS files table */
    private String d_dbNgasFilesTable= null;
    /** The special release periods, in days, per prog id */
    private Map<String,Integer> d_specialPeriods = null;
    /** The procedure to generate a unique id */
    private String d_dbUniqueIdProcedure;
    
    /** The constructor 
     */
    public PackageService(String dbUrl, String dbUsername, String dbPassword) {
      // Only the credentials are kept. Every method opens its own connection from them, so no
      // connection is shared between calls.
      d_dbUrl= dbUrl;
      d_dbUsername= dbUsername;
      d_dbPassword= dbPassword;
    } // PackageService constructor
    
    /**
     * Configure the names of all the objects in the DB in order for the service to work.
     * This method must be called always once before any other
     */
    public void configureTables(String infoTable, String reportsTable, 
              String filesTable, String obsDataProductsTable, String calibDataProductsTable,
              String auxFilesTable, String ngasFilesTable, String uniqueIdProcedure) {
      // All the table names stay null until this runs, and every DAO is built from them. Only
      // getPackageId and getRequestId use the configured unique id procedure. The other methods
      // pass a fixed procedure name.
      d_dbInfoTable= infoTable;
      d_dbFilesTable= filesTable;
      d_dbReportsTable= reportsTable;
      d_dbObsDataProductsTable= obsDataProductsTable;
      d_dbCalibDataProductsTable= calibDataProductsTable;
      d_dbAuxFilesTable= auxFilesTable;
      d_dbNgasFilesTable= ngasFilesTable;
      d_dbUniqueIdProcedure = uniqueIdProcedure;
      d_configured= true;
    } // configureTables
    
    /**
     * Returns the file id given its filename
     * @throws ServiceException if something goes wrong
     */
    public String fileIdFromFilename(String filename) throws ServiceException {
      logger.trace("PackageService::fileIdFromFilename()");
      DataProductsDAOSyb obsDProdDAO= new DataProductsDAOSyb(d_dbUrl, d_dbUsername, d_dbPassword, d_dbObsDataProductsTable);
      DataProductsDAOSyb calibDProdDAO= new DataProductsDAOSyb(d_dbUrl, d_dbUsername, d_dbPassword, d_dbCalibDataProductsTable);
      
      try {
        logger.debug("PackageService::fileIdFromFilename() - looking for file id of file [" + filename+ "]");
        // strip the .fits extension to get the observation dp_id
        String fileId = filename.replace(".fits", "");
        if (obsDProdDAO.findDpId(fileId)) {
          return fileId;
        } else {
          // The calib lookup gets the full filename with its extension, not the stripped id.
          fileId= calibDProdDAO.getDpId(filename);
        }
        return fileId;
       }
      catch (DAOException e) {
        throw new ServiceException(e.getMessage());
      }
    } // fileIdFromFilename


    /**
     * Returns the pkg_id of a package
     * @param run_id  the run_id
     * @param instrument the instrument
     * @throws ServiceException if something goes wrong
     */
    public Integer getPackageId(String run_id, String instrument) throws ServiceException {
      // Every failure, including a missing connection, reaches the caller as a ServiceException
      // that keeps only the message.
      Connection conn= null;
      try {
        conn= SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
        PackageInfoDAOSyb infoDAO=  new PackageInfoDAOSyb(conn, d_dbInfoTable, d_dbUniqueIdProcedure);
        return infoDAO.getPackageId(run_id, instrument);
      }
      catch (Exception e) {
        throw new ServiceException(e.getMessage());
      }
      finally {
        // The connection goes back to the pool; without this, the ninth call waits for ever.
        try {
          SybaseConnectionService.closeConnection(conn);
        }
        catch (ConnectionServiceException e) {
          throw new ServiceException(e.getMessage());
        }
      }
    } // getPackageId

    /**
     * Inserts a new package into the database
     * @param p The package to be inserted
     * @throws ServiceException if something goes wrong
     */
    public void insertPackage(Package p) throws ServiceException {
      logger.trace("PackageService::insertPackage()");
      Connection conn= null;
      String error= null;
      try {
        conn= SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
        // The textsize is set before auto-commit is turned off, so it is not part of the package
        // transaction.
        SybaseConnectionService.executeStatement(conn,"set textsize "+MAX_TEXT_SIZE);
        PackageInfoDAO infoDAO=  new PackageInfoDAOSyb(conn, d_dbInfoTable, "archive..opc_get_key");
        PackageReportsDAO reportsDAO= new PackageReportsDAOSyb(conn, d_dbReportsTable);
        PackageFilesDAO filesDAO= new PackageFilesDAOSyb(conn, d_dbFilesTable);
        PackageAuxFilesDAO auxFilesDAO= new PackageAuxFilesDAOSyb(conn, d_dbAuxFilesTable);
        // From here on, the info, reports, files and aux files commit together or not at all.
        conn.setAutoCommit(false);
        logger.debug("PackageService::insertPackage() - insert package info");
        // The info goes first because the aux file insert below reads the package id from it.
        infoDAO.insertIfNotFound(p.getInfo());
        logger.debug("PackageService::insertPackage() - insert package reports");
        for (PackageReport pr :p.getReports()) {
        	reportsDAO.insertOrUpdate(pr);
        }
        logger.debug("PackageService::insertPackage() - insert package files");
        filesDAO.insertIfNotFound(p.getFiles());
        logger.debug("PackageService::insertPackage() - insert package aux files");
        auxFilesDAO.insertPackageAuxFilesIfNotFound(p.getInfo().getPackageId(), p.getAuxFiles());
        logger.debug("PackageService::insertPackage()commit transaction");
        conn.commit();
      }
      catch (ConnectionServiceException e) {
        error= e.getMessage();
      }
      catch (SQLException e) {
        error= e.getMessage();
      }
      catch (DAOException e) {
        try {
          // A DAOException can only come after the connection was obtained, so conn is not null
          // here.
          conn.rollback();
          error= e.getMessage();
          logger.error("PackageService::insertPackage() - "+ error);
          logger.error("PackageService::insertPackage() - rollback transaction");
        }
        catch (SQLException f) {
          logger.error("PackageService::insertPackage() - "+f.getMessage());
          error= f.getMessage();
        }
      }
      finally {
        if (conn!= null) {
          try {
            // Auto-commit is restored before the connection is closed. An error raised here or
            // during close replaces any earlier message, so only the last one reaches the caller.
            conn.setAutoCommit(true);
            SybaseConnectionService.closeConnection(conn);
          }
          catch (ConnectionServiceException ce) {
            logger.error("PackageService::insertPackage() - "+ce.getMessage());
            error= ce.getMessage();
          }
          catch (SQLException se) {
            logger.error("PackageService::insertPackage() - "+se.getMessage());
            error= se.getMessage();
          }
        }
        // The ServiceException is thrown from the finally block, after cleanup has run on every
        // path.
        if (error!= null)  throw new ServiceException(error);
      }
        
     } // insertPackage
    
    /**
     * deletes a package from the database
     * @param p The package to be deleted
     * @throws ServiceException if something goes wrong
     */
    private void deletePackage(Package p) throws ServiceException {
   	logger.trace("PackageService::deletePackage()");
      Connection conn= null;
      String error= null;
      try {
        conn= SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
        PackageInfoDAO infoDAO=  new PackageInfoDAOSyb(conn, d_dbInfoTable, "archive..opc_get_key");
        PackageReportsDAO reportsDAO= new PackageReportsDAOSyb(conn, d_dbReportsTable);
        PackageFilesDAO filesDAO= new PackageFilesDAOSyb(conn, d_dbFilesTable);
        PackageAuxFilesDAO auxFilesDAO= new PackageAuxFilesDAOSyb(conn, d_dbAuxFilesTable);
        conn.setAutoCommit(false);
        logger.debug("PackageService::deletePackage() - delete package info");
        infoDAO.delete(p.getInfo());
        logger.debug("PackageService::deletePackage() - delete package files");
        filesDAO.delete(p.getFiles());
        // Aux files are left in place. The commit below still removes the info and files.
        logger.warn("PackageService::deletePackage() - delete aux files not yet implemented");
        conn.commit();
      }
      catch (ConnectionServiceException e) {
        error= e.getMessage();
      }
      catch (SQLException e) {
        error= e.getMessage();
      }
      catch (DAOException e) {
        try {
          conn.rollback();
          // On a DAO failure, the caller only sees "Rollback", not the DAO message.
          error= "Rollback";
        }
        catch (SQLException f) {
          error= f.getMessage();
        }
      }
      finally {
        if (conn!= null) {
          try {
            conn.setAutoCommit(true);
            SybaseConnectionService.closeConnection(conn);
          }
          catch (ConnectionServiceException ce) {
            error= ce.getMessage();
          }
          catch (SQLException se) {
            error= se.getMessage();
          }
        }
        if (error!= null)  throw new ServiceException(error);
      }
        
     } // deletePackage
    
    /**
     * Find the package corresponding to the given RUN ID (non primary selection)
     * @param runId The RUN identifier
     * @param instrument the name of the instrument
     * @param fromTime lower time limit passed to the files lookup
     * @param toTime upper time limit passed to the files lookup
     * @throws ServiceException if something goes wrong, including not found
     */
    public Package findPackage(String runId, String instrument, 
                               Timestamp fromTime, Timestamp toTime) throws ServiceException {
      logger.trace("PackageService::findPackage()");
      Package p= new Package();
      Connection conn= null;
      String error= null;
      try {
        conn= SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
        // The textsize must be raised before the report lookup, or large report texts come back
        // truncated.
        SybaseConnectionService.executeStatement(conn,"set textsize "+MAX_TEXT_SIZE);
        PackageInfoDAO infoDAO=  new PackageInfoDAOSyb(conn, d_dbInfoTable, "archive..opc_get_key");
        PackageReportsDAO reportsDAO = new PackageReportsDAOSyb(conn, d_dbReportsTable);
        PackageFilesDAO filesDAO= new PackageFilesDAOSyb(conn, d_dbFilesTable);
        PackageAuxFilesDAO auxFilesDAO= new PackageAuxFilesDAOSyb(conn, d_dbAuxFilesTable);

       logger.debug("PackageService::findPackage() - find package info");
        PackageInfo info= infoDAO.find(runId,instrument);
        if (info== null) {
          // This exception is not one of the caught types. It leaves through the finally block,
          // which still closes the connection.
          throw new ServiceException("No information found about run_id "+ runId +
                                      " and instrument " + instrument);
        }
        
        logger.debug("PackageService::findPackage() - find package reports");
        List<PackageReport> reports= reportsDAO.find(info.getPackageId());

        logger.debug("PackageService::findPackage() - find package files");
        // Only the file lookup is bounded by fromTime and toTime. Info, reports and aux files are
        // fetched for the whole package.
        List<PackageFile> files= filesDAO.find(info.getPackageId(), fromTime, toTime);
        
        logger.debug("PackageService::findPackage() - find package aux files");
        Map<String,List<String>> auxFiles = auxFilesDAO.getFilesByPackageId(info.getPackageId());
        
        p.setInfo(info);
        p.setReports(reports);
        p.setFiles(files);
        p.setAuxFiles(auxFiles);
        
      }
      catch (ConnectionServiceException e) {
        error= e.getMessage();
      }
      catch (DAOException e) {
        error= e.getMessage();
      }
      finally {
        if (conn!= null) {
          try {
            SybaseConnectionService.closeConnection(conn);
          }
          catch (ConnectionServiceException ce) {
            error= ce.getMessage();
          }
        }
        if (error!= null) {
          throw new ServiceException(error);
        }
      }
      return p;
    } // findPackage
    
    /**
     * Updates the release dates of the package
     * @param progId the progId
     * @param files the files that has to be released
     * @param sourceName name of the source which provided data to be released
     * @param mailTo email recipient
     * @param mailSubject email subject
     * @param specialPeriodsFile file with special periods
     * @throws ServiceException in case of errors
     * @deprecated
     */
    @Deprecated
    public void updateReleaseDates(String progId, List<PackageFile> files, 
    		String sourceName, String mailTo, String mailSubject, String specialPeriodsFile) throws ServiceException {
    	// The periods are read only on the first call. Later calls ignore specialPeriodsFile, even
    	// if it names a different file.
    	if (d_specialPeriods==null) {
    		// Lazy load
    		readSpecialPeriods(specialPeriodsFile);
    	}
    	Connection conn=null;
    	try {
    		conn= SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
    	}
    	catch (ConnectionServiceException e) {
        throw new ServiceException(e.getMessage());
      }
      try
      {
      	// All per-file updates and the rel_progs row share one transaction. A failure on any file
      	// rolls back the whole batch.
      	conn.setAutoCommit(false);
    		for (PackageFile file : files) updateReleaseDate(conn,progId,file.getFileId(), mailTo, mailSubject);
		  		String insertStart = "INSERT INTO archive..rel_progs "+
    								"SELECT '"+escapeSql(progId)+"', 'DBPI', ";
    			// The time is stored as seconds since 1 Jan 1980, counted from the database clock.
    			String insertEnd = " datediff(ss, '1-1-1980', getdate())," +
    								 "'"+escapeSql(sourceName) +"', 'FTP', 1";
    			String insertStatement= insertStart+insertEnd;
        	logger.debug(insertStatement);

        SybaseConnectionService.executeStatement(conn,insertStatement);
        conn.commit();
      }	
 			catch (Exception e) {
 				 try {
   				 logger.error(e.getMessage());
 					 conn.rollback();
 			  }
 			  catch (SQLException ex) {
 				  // If the rollback itself fails, its message replaces the original error.
 				  throw new ServiceException(ex.getMessage());
 			  }
 			  throw new ServiceException(e.getMessage());
    	}
    	finally {
      	try {
      		// Runs even after the catch has thrown. A close failure then replaces the exception
      		// already in flight.
      		SybaseConnectionService.closeConnection(conn);
      	}
      	catch (ConnectionServiceException e1) {
      		throw new ServiceException(e1.getMessage());
        }
     }
    }

    /**
     * Updates the release date of a file
     * @param conn A Connection object
     * @param progId the progId
     * @param fileId the fileId of the file that has to be released
     * @deprecated
     */
    @Deprecated
    public void updateReleaseDate(Connection conn, String progId, String fileId, String mailTo, String mailSubject) throws ServiceException,ConnectionServiceException {
    	// The release date is updated only if no rel_files row exists for this dp_id, under any
    	// prog_id.
    	boolean update=true;
    	// First let's check if the fileId is already present in rel_files table and
    	// if this is the case skip the update
    	String selectQuery = "SELECT COUNT(*) FROM observations..rel_files "+
	    						 "WHERE dp_id='"+escapeSql(fileId)+"'";
			logger.debug(selectQuery);
    	// Closing the statement closes its result set; the connection stays open.
    	try (ResultSet rs= SybaseConnectionService.executeStatement(conn,selectQuery);
    			Statement queryStatement= rs.getStatement()) {
 	 			if (rs.next()) {
 	 				if (rs.getInt(1)!=0) {
 	 					logger.debug("Entry already present in rel_files: not updating");
 	 					update=false;
 	 				}
 	 			}
    	}
    	catch (SQLException e) {
    		throw new ServiceException(e.getMessage());
    	}
    	String selectStart="";
			// The value is a number of days; it is used with "dd". Without an
			// entry for progId, the period is one year.
			Integer periodDays = d_specialPeriods.get(progId);
			if (periodDays==null) {
				selectStart = "SELECT dateadd(yy, 1, exp_start), ";
			}
			else {
				selectStart= "SELECT dateadd(dd, "+periodDays+", exp_start), ";
			}
 			// The first column is the computed release date, the second the stored one. Only
 			// SCIENCE and ACQUISITION products qualify.
 			String selectEnd=" rel_date from observations..data_products dp"+
 								" LEFT OUTER JOIN observations..rel_files rf on dp.dp_id = rf.dp_id "+ 
 								"WHERE dp.dp_id='"+escapeSql(fileId)+"' AND rf.dp_id=NULL AND "+
 								"( dp.dp_cat like 'SCIENCE%' or dp.dp_cat like 'ACQUISITION%' )";
 			selectQuery=selectStart+selectEnd;
 			logger.debug(selectQuery);
 			boolean alreadyModified=false;
      try (ResultSet rs= SybaseConnectionService.executeStatement(conn,selectQuery);
      		Statement queryStatement= rs.getStatement()) {
 	 			if (rs.next()) {
 	 				java.util.Date computedRelDate=rs.getDate(1);
 	 				java.util.Date storedRelDate=rs.getDate(2);
 	 				// A gap of more than one second between the computed and stored dates counts
 	 				// as a manual edit. With no row returned, the file is treated as unmodified.
 	 				if (Math.abs(computedRelDate.getTime()-storedRelDate.getTime())>1000) {
						alreadyModified=true;
 	 				}
 	 			}
      }
      catch (SQLException e) {
        throw new ServiceException(e.getMessage());
      }
      if (alreadyModified) { 
      	// Modified by hand. Nothing to do, but send an e-mail to the user that someone has
      	// modified the data base in a non standard way
      	update=false;
      	String text="Release date of file "+fileId+" has been modified by hand, not updating it";
      	// A failure to send this mail propagates as a ServiceException and ends processing of this
      	// file.
      	sendMail(mailTo,mailSubject,text);
      }
      // The release date is set to one year from now, or to the number of days
      // of the special period configured for the progId.
    	String updateStart="UPDATE observations..data_products SET rel_date = dateadd(";
    	String updateEnd="";
    	if (periodDays==null) {
    		updateEnd="yy, 1, getdate()) ";
    	}
    	else {
    		// For example, a special period of 180 gives rel_date = now + 180 days. Without one,
    		// it is now + 1 year.
    		updateEnd="dd, "+d_specialPeriods.get(progId)+", getdate()) ";
    	}
      String whereS= " WHERE dp_id = '"+escapeSql(fileId)+"'";
      // Rows whose release date has already passed are never moved, so an update can only bring a
      // future date closer or push it later.
      whereS+=" AND rel_date > getdate() AND ( dp_cat like 'SCIENCE%' or dp_cat like 'ACQUISITION%' )";
    	whereS+=" AND dp_id NOT IN (select dp_id FROM observations..rel_files";
    	String subWhere=" where prog_id = '"+escapeSql(progId)+"' AND dp_id = '"+escapeSql(fileId)+"')";
      whereS+=subWhere;
      String updateQuery = updateStart+updateEnd+whereS;            
      
      // The rel_files row below is inserted unless the file has one already; a file whose date was
      // modified by hand, whose update is skipped, still gets one.
      if (update) {
      	logger.debug(updateQuery);
      	SybaseConnectionService.executeStatement(conn,updateQuery);
      }
      String insertStart = "INSERT INTO observations..rel_files "+
											"SELECT '"+escapeSql(fileId)+"',";
			// This stores one year from now in seconds since 1 Jan 1980, whatever special period
			// applies to progId.
			String insertEnd = " datediff(ss, '1-1-1980', dateadd(yy, 1, getdate())), "+
											"'"+escapeSql(progId)+"'";
			String insertQuery =insertStart+insertEnd;
			if (update || alreadyModified) {
				logger.debug(insertQuery);
				SybaseConnectionService.executeStatement(conn,insertQuery);
			}
    }

    /** Doubles single quotes so that a value can be placed inside a SQL string literal */
    private static String escapeSql(String value) {
      // For example, a'b becomes a''b. Null is returned as null.
      return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reads the special periods associated with some particular progIds.
     * Each correctly formatted line has four whitespace separated fields:
     * the first is the prog_id, the third is the number of days
     * the release date has to be extended
     * @deprecated
     */
    @Deprecated
    private void readSpecialPeriods(String fileName) {
      d_specialPeriods = new HashMap<String, Integer>();
      try (FileReader fr = new FileReader(fileName);
        BufferedReader br = new BufferedReader(fr)) {
        String line;
        int lineNumber =0;
        while((line = br.readLine()) != null) {
          // split the line at any white space
          String[] fields = line.split("[ \\t]+");
          // The line count is 1-based and includes the rejected lines, so warnings point at the
          // real file line.
          lineNumber++;
          if (fields.length ==4)  // should be 4 fields in a correctly formatted line
          {
          	try {
            	// For example, the line "P1 x 180 y" maps P1 to 180 days. If a prog_id appears on
            	// several lines, the last one wins.
            	d_specialPeriods.put(fields[0], Integer.valueOf(fields[2]));
          	}
          	catch (NumberFormatException e) {
         		  logger.warn("PackageService::readSpecialPeriods: line "+lineNumber+" badly formatted");
          	}
          }
          else {
         	  logger.warn("PackageService::readSpecialPeriods: line "+lineNumber+" badly formatted");
          }
         }
        }
        catch (FileNotFoundException e) {
          logger.fatal("PackageService::readSpecialPeriods: cannot read file "+fileName+", "+e.getMessage());
         	// A missing or unreadable periods file stops the whole JVM with status -1 instead of
         	// throwing.
         	System.exit(-1);
        }
        catch (IOException e) {
          logger.fatal("PackageService::readSpecialPeriods: cannot read file "+fileName+", "+e.getMessage());
         	System.exit(-1);
        }
    }
    
    private void sendMail(String mailTo, String mailSubject, String text) throws ServiceException {
    	try {
   			logger.info("Sending e-mail to: "+mailTo);
   			logger.info("Subject: "+mailSubject);
   			logger.info("Body: "+text);
				// The SMTP settings come from the JVM system properties. Debug output of the mail
				// session is always on.
				Session mailSession = Session.getInstance(System.getProperties());
				mailSession.setDebug(true);
   			MimeMessage message = new MimeMessage( mailSession );
   			message.setFrom(new InternetAddress("noreply@mailer.example"));
   			// Non-strict parsing accepts a comma-separated list of recipients.
   			message.setRecipients( Message.RecipientType.TO, InternetAddress.parse(mailTo,false) );
   			message.setHeader("X-Mailer", "msgsend");
   			message.setSentDate(new java.util.Date());
   			Transport transport = mailSession.getTransport("smtp");
  			message.setSubject(mailSubject);
   			message.setText(text);
   			// Connects to an SMTP server on the local host without credentials.
   			transport.connect("localhost", null, null);
   			try {
   				message.saveChanges();
   				transport.sendMessage(message, message.getAllRecipients() );
   			}
   			finally {
   				transport.close( );
   			}
   			logger.info("E-Mail successfully sent");
  		}
    	catch (AddressException e) {
      	throw new ServiceException(e.getMessage());
    	}
  		catch (MessagingException e) {
      	throw new ServiceException(e.getMessage());
  		}
    }
    
    /**
     * Calculates the size of the package in bytes
     * @param p The package whose size has to be calculated
     */
    public Long getPackageSize(Package p) throws ServiceException {
      logger.trace("PackageService::getPackageSize()");
      String error= null;
      Long totalSize = null;
      try {
        NgasFileDAOSyb ngasDAO=  new NgasFileDAOSyb(d_dbUrl, d_dbUsername, d_dbPassword, d_dbNgasFilesTable);
        // Every file id of the package is sized in one DAO call. A DAO failure becomes a
        // ServiceException, which the finally block throws.
        totalSize = ngasDAO.getSize(p.getFileIds());
      }
      catch (DAOException e) {
        error= e.getMessage();
      }
      finally {
        if (error!= null)  throw new ServiceException(error);
      }
      return totalSize;    
    } // getPackageSize
    
    /**
     * Finds a package in the database given the dp_id of a file of a pipeline product
     * @param qcDpId the dp_id of the qc product to be checked
     * @param qcFilename the name of the qcFilename to be checked
     * @param qcVersion the version of the qcFilename
     * @return the result of the files lookup
     * @throws ServiceException in case of problems
     */
    public boolean findByQCFilename(Integer qcDpId, String qcFilename, String qcVersion) throws ServiceException {
    	logger.trace("PackageService::findByQCFilename()");
      Connection conn=null;
      String error= null;
      boolean found=false;
      try {
        conn= SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
        PackageFilesDAO filesDAO= new PackageFilesDAOSyb(conn, d_dbFilesTable);
        // The boolean is passed through from the DAO unchanged.
        found = filesDAO.findByQCFilename(qcDpId,qcFilename,qcVersion);
      }
      catch (ConnectionServiceException e) {
        error= e.getMessage();
      }
      catch (DAOException e) {
        error= e.getMessage();
      }
      finally {
        if (conn!= null) {
          try {
            SybaseConnectionService.closeConnection(conn);
          }
          catch (ConnectionServiceException ce) {
            error= ce.getMessage();
          }
        }
        if (error!= null) {
          throw new ServiceException(error);
        }
      }
      return found;
    } // findByQCFilename

    /**
     * Generates the id that will be used to identify the request
     * @return a String with the request id
     * @deprecated
     */
    @Deprecated
    public String getRequestId() throws ServiceException {
      Connection conn=null;
      int requestId = 0;
      try {
        conn= SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
        // Auto-commit is set so that the id the procedure hands out is committed straight away,
        // even if the request later fails.
        conn.setAutoCommit(true);
      	CallableStatement cs = conn.prepareCall("{ call "+d_dbUniqueIdProcedure+" (?,?)}");
      	cs.setString(1, "PI_REQ_ID");
      	cs.registerOutParameter(2, java.sql.Types.INTEGER);
      	cs.execute();
      	requestId = cs.getInt(2);
      	// "DBPI" is a literal prefix and the number is padded to at least five digits. For
      	// example, 42 becomes "DBPI00042" and 123456 becomes "DBPI123456".
      	DecimalFormat df = new DecimalFormat ("DBPI00000");
      	return df.format(requestId);
      }
      catch (ConnectionServiceException e) {
      	throw new ServiceException(e.getMessage());
      }
      catch (SQLException se) {
        throw new ServiceException(se.getMessage());
      }
      finally {
        // The connection goes back to the pool; without this, the ninth call waits for ever.
        try {
          SybaseConnectionService.closeConnection(conn);
        }
        catch (ConnectionServiceException e) {
          throw new ServiceException(e.getMessage());
        }
      }
    } // getRequestId

    /**
     * Returns true if the object has been already configured with the tables name,
     * otherwise false
     * @return boolean
     */
    public boolean isConfigured() {
      return d_configured;
    } // isConfigured

    /**
     * Only sets the flag. Passing true does not set any table names.
     */
    public void setConfigured(boolean configured) {
      d_configured= configured;
    } // setConfigured

    
    /**
     * Takes effect on the next insertPackage or findPackage call. The value is put directly into
     * the SQL text.
     */
    public void setMaxTextSize(Integer maxSize){
       MAX_TEXT_SIZE=maxSize;
     }
    
    
    public Integer getMaxTextSize(){
       return MAX_TEXT_SIZE;
     }
    
    
} // class PackageService
