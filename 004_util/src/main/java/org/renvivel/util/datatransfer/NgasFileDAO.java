package org.renvivel.util.datatransfer;

import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.renvivel.util.dal.NgasFile;

public class NgasFileDAO
{
    public NgasFileDAO(String tableName,
                       SybaseConnectionService archiveService)
    {
        this.tableName = tableName;
        this.archiveService = archiveService;
    }

    /**
     * Insert a new file in the table of archived files.
     * 
     * @param file
     *            NgasFile object to be archived
     * @return 1 if the file was inserted, -1 otherwise
     */
    public int insert(NgasFile file)
    {
        String location = "NgasFileDAO::insert() - ";

        int insertCount = -1;

        String query = "insert into " + tableName + " "
                       + "(disk_id,file_name,file_id,format,file_size,"
                       + "uncompressed_file_size,compression,ingestion_date,"
                       + "ignore,checksum,checksum_plugin,file_version,file_status,"
                       + "creation_date) values ('" + quote(file.getDiskId()) + "','" + quote(file.getFileName())
                       + "','" + quote(file.getFileId()) + "','" + quote(file.getFormat()) + "',"
                       + file.getFileSize() + "," + file.getUncompressedFileSize() + ",'"
                       + quote(file.getCompression()) + "','" + quote(file.getIngestionDate()) + "',"
                       + file.getIgnore() + ",'" + quote(file.getChecksum()) + "','"
                       + quote(file.getChecksumPlugin()) + "'," + file.getFileVersion() + ",'"
                       + quote(file.getFileStatus()) + "','" + quote(file.getCreationDate()) + "')";
        ResultSet[] results = new ResultSet[1];
        boolean ok = archiveService.executeQuery(query, results);

        if(ok == true) // Query executed successfully
        {
            insertCount = 1;
        }
        return insertCount;
    }

    /**
     * Doubles single quotes so that a value can be embedded in a quoted
     * SQL literal.
     */
    private static String quote(Object value)
    {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Table name
     */
    private String tableName;

    /**
     * SybaseConnectionService used to access the database.
     */
    private SybaseConnectionService archiveService = null;

    // Constants

    /**
     * Used for logging
     */
    static final Logger logger = Logger.getLogger(NgasFileDAO.class);
}
