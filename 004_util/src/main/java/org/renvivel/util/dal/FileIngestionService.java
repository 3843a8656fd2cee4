/*
 * Saves one NGAS file record into the database as a single transaction. ingestIntoDb obtains a
 * connection and hands it, with the file table name, to NgasFileDAOSyb. It then switches off
 * auto-commit, saves and commits. A DAOException from the save causes a rollback and is rethrown
 * with the file and disk ids added; the disk is used only for that message. The finally block
 * restores auto-commit and releases the connection whenever one was obtained.
 */
package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class FileIngestionService {
    
    static final Logger logger = Logger.getLogger(FileIngestionService.class);
    private final static String thisClass = "FileIngestionService";
    
    private String d_dbUrl = null;
    private String d_dbUsername = null;
    private String d_dbPassword = null;
    private String d_dbDiskTable = null;
    private String d_dbFileTable = null;

    /**
     * Constructor for FileIngestionService.
     */
    public FileIngestionService(
    String dbUrl, String dbUsername, String dbPassword,
    String dbDiskTable, String dbFileTable) {
        d_dbUrl = dbUrl;
        d_dbUsername = dbUsername;
        d_dbPassword = dbPassword;
        d_dbDiskTable = dbDiskTable;
        d_dbFileTable = dbFileTable;
    }

    /**
     * Method ingestIntoDb.
     *
     * Puts a whole file structure into the database. If the ingestion
     * fails, the transaction is rolled back and no changes are
     * performed at all.
     *
     * @param file File structure to be ingested
     * @param disk Disk of the file, reported in error messages
     * @throws DAOException
     */
    public void ingestIntoDb(NgasFile file, NgasDisk disk)
    throws DAOException {
        logger.trace(thisClass + "::ingestionIntoDb()");
        Connection connection = null;
        try {
            connection = SybaseConnectionService.getConnection(
               d_dbUrl, d_dbUsername, d_dbPassword
            );
            logger.debug("Creating file dao syb");
            // The DAO is built on this same connection, so its save runs in the transaction opened
            // below; auto-commit must be off before save, or each statement would commit on its
            // own and the rollback could not undo it.
            NgasFileDAOSyb fileDao =
                new NgasFileDAOSyb(connection, d_dbFileTable);
            connection.setAutoCommit(false);
            
            logger.debug("ingesting file " + file.getFileName());
            fileDao.save(file);
            connection.commit();
          logger.debug("Transaction committed");
        } catch (ConnectionServiceException e) {
            throw new DAOException(e.getMessage());
        } catch (SQLException e) {
            throw new DAOException(e.getMessage());
        } catch (DAOException e) {
            // Only a DAOException gets an explicit rollback; the rethrown message keeps the
            // original reason, for example "Error while ingesting file F on disk D: reason".
            try {
              connection.rollback();
              String warning = "Error while ingesting file " + 
                                file.getFileId() +
                                " on disk " +  disk.getDiskId() + ": " + 
                                e.getMessage();
              throw new DAOException(warning);
            } catch (SQLException e1) {
              // If the rollback itself fails, that SQLException's message replaces the ingestion
              // error.
              throw new DAOException(e1.getMessage());
            }
        } finally {
          // Auto-commit is restored before closeConnection so the connection leaves in its default
          // mode, and the nested finally still releases it if setAutoCommit throws. An exception
          // thrown from this block replaces any exception already leaving the try.
          if (connection != null) {
            try {
              try {
                connection.setAutoCommit(true);
              } finally {
                SybaseConnectionService.closeConnection(connection);
              }
            } catch (ConnectionServiceException e) {
              throw new DAOException(e.getMessage());
            } catch (SQLException e) {
              throw new DAOException(e.getMessage());
            }
          }
        }

    }
}
