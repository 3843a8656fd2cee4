package org.renvivel.util.dal;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * SybaseDAO interface to the information on an NGAS disk.<br>
 * The NGAS disks are installed in a host and, if they are mounted, configured in
 * a NGAS server.
 * 
 * @see NgasDiskDAO
 */
public class NgasDiskDAOSyb implements NgasDiskDAO {
    static final Logger logger = Logger.getLogger(NgasDiskDAOSyb.class);

    /**
     * Sybase JDBC URL. See {@link SybaseConnectionService#getConnection} for
     * details.
     */
    private String d_dbUrl = null;

    /** User name to access the Sybase DB. */
    private String d_dbUsername = null;

    /** Password to access the Sybase DB. */
    private String d_dbPassword = null;

    /** Sybase table to get the information on this disk. */
    private String d_dbTable = null;

    /** Sybase table to get the information on the files on this disk. */
    private String d_dbFilesTable = null;

    /** Sybase connection passed by the caller. */
    private Connection d_connection = null;

    /**
     * Constructs a NgasDiskDAOSyb with an active database connection.
     * 
     * @param connection
     *            Sybase DB connection for use in SQL queries. It must be open
     *            and will not be closed by this class.
     * @param dbTable
     *            Sybase table with the info on the disks.
     * @param dbFilesTable
     *            Sybase table with the info on the files of the disk.
     */
    public NgasDiskDAOSyb(java.sql.Connection connection, String dbTable,
            String dbFilesTable) {
        // With a connection given, every query runs on it, and the URL and credentials stay null.
        d_connection = connection;
        d_dbTable = dbTable;
        d_dbFilesTable = dbFilesTable;
    }

    /**
     * Constructs a NgasDiskDAOSyb, to be used for a one-time connection to the
     * configured database to execute the query.
     * 
     * @param dbUrl
     *            URL to connect to the Sybase DB. See
     *            {@link SybaseConnectionService#getConnection} for details.
     * @param dbUsername
     *            User name to login to the Sybase DB.
     * @param dbPassword
     *            Password to access the Sybase DB.
     * @param dbTable
     *            Sybase table with the info on the disks.
     * @param dbFilesTable
     *            Sybase table with the info on the files of the disk.
     */
    public NgasDiskDAOSyb(String dbUrl, String dbUsername, String dbPassword,
            String dbTable, String dbFilesTable) {
        // With no connection given, each query opens and closes its own connection from these
        // settings.
        d_dbUrl = dbUrl;
        d_dbUsername = dbUsername;
        d_dbPassword = dbPassword;
        d_dbTable = dbTable;
        d_dbFilesTable = dbFilesTable;
    }

    /**
     * Finds all the disks.
     * 
     * @return the list of the disks, or the empty list if there are none.
     * @throws DAOException
     *             in case of problems running the query.
     */
    public List<NgasDisk> findAll() throws DAOException {

        String sql = "select * from " + d_dbTable;

        return executeQuery(sql);
    }

    /**
     * Finds a disk by DiskId.
     * 
     * @param diskId
     *            id of the disk to find. The id must match uniquelly one disk
     *            or none.
     * 
     * @return the list of the disks found or the empty list if there are none.
     * @throws DAOException
     *             in case of problems running the query.
     * 
     * @see #findByLogicalName
     */
    public List<NgasDisk> findByDiskId(String diskId) throws DAOException {

        // The id is passed through quote so that an embedded single quote stays part of the
        // literal.
        String sql = "select * from " + d_dbTable + " where disk_id='"
                + quote(diskId) + "'";

        return executeQuery(sql);
    }

    /**
     * Finds a disk by logical name.
     * 
     * @param logicalName
     *            logical name of the disk to find.
     * 
     * @return the list of the disks found or the empty list if there are none.
     * @throws DAOException
     *             in case of problems running the query.
     * 
     * @see #findByDiskId
     */
    public List<NgasDisk> findByLogicalName(String logicalName)
            throws DAOException {

        String sql = "select * from " + d_dbTable + " where logical_name='"
                + quote(logicalName) + "'";

        return executeQuery(sql);
    }

    /**
     * Finds the files on a disks, identified by DiskId.
     * 
     * @param diskId
     *            id of the disk to find. The id must match uniquelly one disk
     *            or none.
     * 
     * @return the list of the files found or the empty list if there are none.
     * @throws DAOException
     *             in case of problems running the query.
     */
    public List<NgasFile> findFilesByDiskId(String diskId) throws DAOException {

        String sql = "select * from " + d_dbFilesTable + " where disk_id='"
                + quote(diskId) + "'";

        ResultSet rs = null;
        try {
            // Without a caller connection, one is opened from the stored URL and credentials for
            // this query only. It is closed once the files have been copied into the list.
            if (d_connection == null) {
                Connection con = SybaseConnectionService.getConnection(d_dbUrl,
                        d_dbUsername, d_dbPassword);
                try {
                    rs = SybaseConnectionService.executeStatement(con, sql);
                    // The rows are read before the close, since closing a connection also closes
                    // its result sets.
                    return NgasFileDAOSyb.toNgasFileList(rs);
                } finally {
                    // also when the query fails, or the pool runs dry
                    SybaseConnectionService.closeConnection(con);
                }
            } else {
                // A caller-supplied connection is used as is and left open, because its lifetime
                // belongs to the caller; the query's statement is closed.
                rs = SybaseConnectionService.executeStatement(d_connection, sql);
                try {
                    return NgasFileDAOSyb.toNgasFileList(rs);
                } finally {
                    SybaseConnectionService.closeResultSet(rs);
                }
            }
        } catch (ConnectionServiceException ce) {
            throw new DAOException(ce.getMessage());
        }
    }

    /**
     * Finds last disk entry in the DB.
     * 
     * @return the last Disk added to the database, or null when there is none.
     * @throws DAOException
     *             in case of problems running the query.
     */
    public NgasDisk findLastEntry() throws DAOException {

        // Without GROUP BY, HAVING compares every row with the maximum installation_date of the
        // whole table, so all disks that share the latest date are returned.
        String sql = "select * from " + d_dbTable + " "
                + "having installation_date=max(installation_date)";

        List<NgasDisk> data = executeQuery(sql);

        // The last of those tied rows is taken; an empty table has none.
        return data.isEmpty() ? null : data.get(data.size() - 1);
    }

    /**
     * Save a disk to Sybase.
     * 
     * @param ngasDisk
     *            info on the disk to save. The Disk must be validated and does
     *            not dupicate an existing disk.
     */
    public void save(NgasDisk ngasDisk) throws DAOException {

        // save does no duplicate check of its own; saveIfNotFound adds one before calling it.
        NgasDisk.validate(ngasDisk);

        String sql = "insert into " + d_dbTable + " "
                + formatForInsert(ngasDisk);

        executeQuery(sql);
    }

    /**
     * If the disk being saved is not already in the Sybase DB, it saves the
     * disk.
     * 
     * @param ngasDisk
     *            info on the disk to save.
     * @throws DAOException
     *             if the disk to be saved is already in the database.
     */
    public void saveIfNotFound(NgasDisk ngasDisk) throws DAOException {

        // Validation runs before the lookup, so an invalid disk is rejected without a query.
        NgasDisk.validate(ngasDisk); // throws if not valid

        // Any existing row with this disk_id makes the method throw instead of inserting a second
        // record.
        List<NgasDisk> found = findByDiskId(ngasDisk.getDiskId());
        if (found.size() == 0) {
            this.save(ngasDisk);
        } else {
            throw new DAOException("Record for disk_id="
                    + ngasDisk.getDiskId() + " is already in the database");
        }
    }

    /**
     * Update a disk record.
     */
    public void update(NgasDisk ngasDisk) throws DAOException {

        NgasDisk.validate(ngasDisk);

        // The WHERE clause uses the same disk id that the SET part writes, so disk_id is set to
        // its own value and cannot be renamed through this method.
        String sql = "update " + d_dbTable + " "
                + formatForUpdate(ngasDisk) + " where disk_id='"
                + quote(ngasDisk.getDiskId()) + "'";

        executeQuery(sql);
    }

    /**
     * Deletes a disk record.
     */
    public void delete(NgasDisk ngasDisk) throws DAOException {
        // Only disk_id is used by the delete, but the whole record must still pass validation.
        NgasDisk.validate(ngasDisk);

        String sql = "delete from " + d_dbTable + " where disk_id='"
                + quote(ngasDisk.getDiskId()) + "'";

        executeQuery(sql);
    }

    /** Doubles single quotes so that a value can be used inside a quoted SQL literal. */
    private static String quote(String value) {
        // Null passes through unchanged. "it's" becomes "it''s", which the database reads back as
        // one quote inside the literal.
        return value == null ? null : value.replace("'", "''");
    }

    /** Helper method for all the queries to Sybase. */
    private List<NgasDisk> executeQuery(String sql) throws DAOException {

        ResultSet rs = null;
        try {
            // Same two modes as in findFilesByDiskId: a per-call connection when none was
            // supplied, the caller's connection otherwise.
            if (d_connection == null) {
                Connection con = SybaseConnectionService.getConnection(d_dbUrl,
                        d_dbUsername, d_dbPassword);
                try {
                    rs = SybaseConnectionService.executeStatement(con, sql);
                    // The list is built before closing, because the result set cannot be read once
                    // the connection is closed.
                    return toNgasDiskList(rs);
                } finally {
                    // also when the query fails, or the pool runs dry
                    SybaseConnectionService.closeConnection(con);
                }
            } else {
                rs = SybaseConnectionService.executeStatement(d_connection, sql);
                try {
                    return toNgasDiskList(rs);
                } finally {
                    SybaseConnectionService.closeResultSet(rs);
                }
            }
        } catch (ConnectionServiceException ce) {
            throw new DAOException(ce.getMessage());
        }
    }

    /**
     * Transforms the JDBC ResultSet by the SybaseConnectionService in a Java
     * List of NgasDisk.
     * 
     * @param rs
     *            ResultSet by the SybaseConnectionService.
     * @return list with the content of the result set; empty if rs is null.
     * @throws DAOException
     *             if reading the result set fails.
     */
    public static List<NgasDisk> toNgasDiskList(ResultSet rs)
            throws DAOException {

        List<NgasDisk> disks = new ArrayList<NgasDisk>();

        try {
            while (rs.next()) {
                NgasDisk disk = new NgasDisk();
                disk.setDiskId(rs.getString("disk_id"));
                disk.setArchive(rs.getString("archive"));
                disk.setInstallationDate(rs.getDate("installation_date"));
                disk.setType(rs.getString("type"));
                disk.setManufacturer(rs.getString("manufacturer"));
                disk.setLogicalName(rs.getString("logical_name"));
                disk.setHostId(rs.getString("host_id"));
                disk.setSlotId(rs.getString("slot_id"));
                // getShort, getInt and getFloat return 0 for SQL NULL, so mounted,
                // number_of_files, available_mb, completed and total_disk_write_time are never
                // null after reading. Strings, dates and bytes_stored stay null.
                disk.setMounted(rs.getShort("mounted"));
                disk.setMountPoint(rs.getString("mount_point"));
                disk.setNumberOfFiles(rs.getInt("number_of_files"));
                disk.setAvailableMb(rs.getInt("available_mb"));
                disk.setBytesStored(rs.getBigDecimal("bytes_stored"));
                disk.setCompleted(rs.getShort("completed"));
                disk.setCompletionDate(rs.getDate("completion_date"));
                disk.setChecksum(rs.getString("checksum"));
                disk.setTotalDiskWriteTime(rs.getFloat("total_disk_write_time"));
                disk.setLastCheck(rs.getDate("last_check"));
                disk.setLastHostId(rs.getString("last_host_id"));

                disks.add(disk);
            }
        } catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage());
        } catch (NullPointerException npe) {
            // a missing result set yields the list read so far
        }
        return disks;
    }

    /**
     * Returns the portion of SQL statement for NgasDisk update. The fields with
     * null value are not used, except host_id which is then set to null.
     * 
     * <pre>
     * e.g.
     *   set disk_id='X...X', logical_name='USB-000012', host_id=null, mounted=1
     * </pre>
     */
    public static String formatForUpdate(NgasDisk ngasDisk) {

        // A disk with only disk id "D1" and mounted 1 gives " set disk_id='D1', host_id=null,
        // mounted=1".
        String stm = "";

        if (ngasDisk.getDiskId() != null) {
            stm += " set disk_id='" + quote(ngasDisk.getDiskId()) + "'";
        }
        if (ngasDisk.getArchive() != null) {
            stm += ", archive='" + quote(ngasDisk.getArchive()) + "'";
        }
        if (ngasDisk.getInstallationDate() != null) {
            stm += ", installation_date='" + ngasDisk.getInstallationDate()
                    + "'";
        }
        if (ngasDisk.getType() != null) {
            stm += ", type='" + quote(ngasDisk.getType()) + "'";
        }
        if (ngasDisk.getManufacturer() != null) {
            stm += ", manufacturer='" + quote(ngasDisk.getManufacturer()) + "'";
        }
        if (ngasDisk.getLogicalName() != null) {
            stm += ", logical_name='" + quote(ngasDisk.getLogicalName()) + "'";
        }
        // host_id is the only column that is always written. A null host id clears the stored
        // value instead of leaving it in place.
        if (ngasDisk.getHostId() != null) {
            stm += ", host_id='" + quote(ngasDisk.getHostId()) + "'";
        } else {
            stm += ", host_id=null";
        }
        if (ngasDisk.getSlotId() != null) {
            stm += ", slot_id='" + quote(ngasDisk.getSlotId()) + "'";
        }
        if (ngasDisk.getMounted() != null) {
            stm += ", mounted=" + ngasDisk.getMounted();
        }
        if (ngasDisk.getMountPoint() != null) {
            stm += ", mount_point='" + quote(ngasDisk.getMountPoint()) + "'";
        }
        if (ngasDisk.getNumberOfFiles() != null) {
            stm += ", number_of_files=" + ngasDisk.getNumberOfFiles();
        }
        if (ngasDisk.getAvailableMb() != null) {
            stm += ", available_mb=" + ngasDisk.getAvailableMb();
        }
        if (ngasDisk.getBytesStored() != null) {
            stm += ", bytes_stored=" + ngasDisk.getBytesStored();
        }
        if (ngasDisk.getCompleted() != null) {
            stm += ", completed=" + ngasDisk.getCompleted();
        }
        if (ngasDisk.getCompletionDate() != null) {
            stm += ", completion_date='" + ngasDisk.getCompletionDate() + "'";
        }
        if (ngasDisk.getChecksum() != null) {
            stm += ", checksum='" + quote(ngasDisk.getChecksum()) + "'";
        }
        if (ngasDisk.getTotalDiskWriteTime() != null) {
            stm += ", total_disk_write_time="
                    + ngasDisk.getTotalDiskWriteTime();
        }
        if (ngasDisk.getLastCheck() != null) {
            stm += ", last_check='" + ngasDisk.getLastCheck() + "'";
        }
        if (ngasDisk.getLastHostId() != null) {
            stm += ", last_host_id='" + quote(ngasDisk.getLastHostId()) + "'";
        }

        return stm;
    }

    /**
     * Returns the portion of SQL statement for NgasDisk insert. The fields with
     * null value are not used.
     * 
     * <pre>
     * e.g.
     *  (disk_id, logical_name) values ('X...X', 'XXXX...X')
     * </pre>
     */
    public static String formatForInsert(NgasDisk ngasDisk) {

        // Names and values are appended in step, so the nth column matches the nth value. Disk id
        // "D1", logical name "USB-1" and mounted 1 give "(disk_id, logical_name, mounted) values
        // ('D1', 'USB-1', 1)".
        String vars = "(";
        String vals = "(";

        if (ngasDisk.getDiskId() != null) {
            vars += "disk_id";
            vals += "'" + quote(ngasDisk.getDiskId()) + "'";
        }
        if (ngasDisk.getArchive() != null) {
            vars += ", archive";
            vals += ", '" + quote(ngasDisk.getArchive()) + "'";
        }
        if (ngasDisk.getInstallationDate() != null) {
            vars += ", installation_date";
            vals += ", '" + ngasDisk.getInstallationDate() + "'";
        }
        if (ngasDisk.getType() != null) {
            vars += ", type";
            vals += ", '" + quote(ngasDisk.getType()) + "'";
        }
        if (ngasDisk.getManufacturer() != null) {
            vars += ", manufacturer";
            vals += ", '" + quote(ngasDisk.getManufacturer()) + "'";
        }
        if (ngasDisk.getLogicalName() != null) {
            vars += ", logical_name";
            vals += ", '" + quote(ngasDisk.getLogicalName()) + "'";
        }
        if (ngasDisk.getHostId() != null) {
            vars += ", host_id";
            vals += ", '" + quote(ngasDisk.getHostId()) + "'";
        }
        if (ngasDisk.getSlotId() != null) {
            vars += ", slot_id";
            vals += ", '" + quote(ngasDisk.getSlotId()) + "'";
        }
        if (ngasDisk.getMounted() != null) {
            vars += ", mounted";
            vals += ", " + ngasDisk.getMounted();
        }
        if (ngasDisk.getMountPoint() != null) {
            vars += ", mount_point";
            vals += ", '" + quote(ngasDisk.getMountPoint()) + "'";
        }
        if (ngasDisk.getNumberOfFiles() != null) {
            vars += ", number_of_files";
            vals += ", " + ngasDisk.getNumberOfFiles();
        }
        if (ngasDisk.getAvailableMb() != null) {
            vars += ", available_mb";
            vals += ", " + ngasDisk.getAvailableMb();
        }
        if (ngasDisk.getBytesStored() != null) {
            vars += ", bytes_stored";
            vals += ", " + ngasDisk.getBytesStored();
        }
        if (ngasDisk.getCompleted() != null) {
            vars += ", completed";
            vals += ", " + ngasDisk.getCompleted();
        }
        if (ngasDisk.getCompletionDate() != null) {
            vars += ", completion_date";
            vals += ", '" + ngasDisk.getCompletionDate() + "'";
        }
        if (ngasDisk.getChecksum() != null) {
            vars += ", checksum";
            vals += ", '" + quote(ngasDisk.getChecksum()) + "'";
        }
        if (ngasDisk.getTotalDiskWriteTime() != null) {
            vars += ", total_disk_write_time";
            vals += ", " + ngasDisk.getTotalDiskWriteTime();
        }
        if (ngasDisk.getLastCheck() != null) {
            vars += ", last_check";
            vals += ", '" + ngasDisk.getLastCheck() + "'";
        }
        if (ngasDisk.getLastHostId() != null) {
            vars += ", last_host_id";
            vals += ", '" + quote(ngasDisk.getLastHostId()) + "'";
        }

        vars += ")";
        vals += ")";
        return vars + " values " + vals;
    }

    public static void main(String args[]) {
        BasicConfigurator.configure();

        NgasDiskDAO dao = new NgasDiskDAOSyb(
                "db.example:6789", "ngas", "<password>",
                "ngastst1..ngas_disks", null);

        try {
            // test find
            String id = "tmp-NGAS_ngasdev3-Volume3-Rep-6";
            List<NgasDisk> disks = dao.findByDiskId(id);
            for (NgasDisk disk : disks) {
                System.out.println(disk.toString());
            }

            NgasDisk disk = new NgasDisk();
            disk.setDiskId("test-disk-01");
            disk.setArchive("TEST");
            disk.setInstallationDate(Date.valueOf("2000-01-01"));
            // An empty type is written as '' rather than skipped, since only null fields are left
            // out.
            disk.setType("");
            disk.setLogicalName("USB-000001");
            disk.setNumberOfFiles(10);
            disk.setAvailableMb(80000);
            disk.setBytesStored(BigDecimal.valueOf(2000000000L));
            disk.setCompleted((short) 0);
            // update always writes host_id, so this record, which has no host id, clears host_id
            // on the row. The other null fields keep their stored values.
            dao.update(disk);

            disks = dao.findByLogicalName("USB-000001");
            for (NgasDisk disk1 : disks) {
                System.out.println(disk1.toString());
            }

        } catch (DAOException e) {
            System.out.println(e.getMessage());
        }

    }
}
