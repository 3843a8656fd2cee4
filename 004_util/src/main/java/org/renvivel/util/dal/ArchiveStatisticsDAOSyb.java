package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * This class performs queries for gatering archive statistics data.
 * 
 */
public class ArchiveStatisticsDAOSyb implements ArchiveStatisticsDAO {

	private static final Logger logger = Logger.getLogger(ArchiveStatisticsDAOSyb.class);

	/*
	 * tables and columns
	 */
	private String d_dbUrl;
	private String d_dbUsername;
	private String d_dbPassword;
	private String d_dataProducts;
	private String d_dtsFiles;
	private String d_pastageFiles;
	private String d_paFiles;
	private String d_saFiles;
	private String d_transferRequests;
	private String d_usbDiskFiles;

	/**
	 * stopQueries is read by executeQuery before each row. executingQueries counts the
	 * executeQuery calls in progress and only changes while holding executingQueriesLock.
	 */
	private volatile boolean stopQueries = false;
  private volatile int executingQueries = 0;
  private Object executingQueriesLock = new Object();
	
	/*
	 * COLUMNS
	 */
	public static final String FILE_ID = "file_id";
	public static final String FILE_DATE = "file_date";
	public static final String FILE_SIZE = "file_size";
	public static final String FILE_PRIORITY = "file_priority";
	
	/**
	 * the constructor for this class has one parameter for each 
	 * databse table used.
	 * 
	 * @param dbUrl
	 * @param dbUsername
	 * @param dbPassword
	 * @param dataProductsTable
	 * @param dtsFilesTable
	 * @param dtsFilesPastageTable
	 * @param paFilesTable
	 * @throws DAOException 
	 */
	public ArchiveStatisticsDAOSyb(
			String dbUrl,
			String dbUsername,
			String dbPassword,
			String dataProductsTable,
			String dtsFilesTable,
			String dtsFilesPastageTable,
			String paFilesTable,
			String saFilesTable,
			String transferRequestsTable,
			String usbDiskFilesTable) throws DAOException {
		this.d_dataProducts = dataProductsTable;
		this.d_dtsFiles = dtsFilesTable;
		this.d_pastageFiles = dtsFilesPastageTable;
		this.d_paFiles = paFilesTable;
		this.d_saFiles = saFilesTable;
		this.d_transferRequests = transferRequestsTable;
		this.d_usbDiskFiles = usbDiskFilesTable;
		this.d_dbUrl = dbUrl;
		this.d_dbUsername = dbUsername;
		this.d_dbPassword = dbPassword;
	}
	
	/**
	 * finds all files in OLAS that were ingested in the last days days
	 * and are not already in DTS
	 * 
	 * @param days
	 * @return a list of records. Every record has two fields:
	 * 	file_id and file_date. One record for every file
	 * @throws DAOException 
	 */
	public List<Map<String, String>> fromOLASToDT(int days)
	throws DAOException {
		// Current time in seconds since the Unix epoch, kept as a double so the MJD conversion
		// keeps fractions of a day.
		Double currentEpoch = 0.001 * System.currentTimeMillis();
		// Example: days = 40 moves the start back 40 * 86400 = 3,456,000 seconds.
		Double startMjd = epochToMjd(currentEpoch - days * 24 * 60 * 60);
		Double endMjd = epochToMjd(currentEpoch - 3600.0); // ignore files of the last hour

		// dp.mjd_obs is turned into a datetime by adding (mjd - 40587) days, in seconds, to 1 Jan
		// 1970. MJD 40587 is that date, so MJD 40588.5 gives 129,600 s, which is 2 Jan 1970 12:00.
		String query = "SELECT dp.dp_id AS " + FILE_ID + ", " +
				" dateadd(ss, (dp.mjd_obs- 40587.) * (24*60*60), '01 Jan 1970') AS " + FILE_DATE + 
				" FROM " + d_dtsFiles + " dts ";
		// The right outer join keeps every data product. The WHERE then keeps only those whose dts
		// side is NULL, meaning products with no row in the DTS table.
		query += " RIGHT OUTER JOIN " + d_dataProducts + " dp ON dp.dp_id = dts.file_id ";
		// Ids starting with APEX or WFCAM are never reported.
		query += " WHERE dts.file_id = NULL AND dp.dp_id NOT LIKE 'APEX%' AND dp.dp_id NOT LIKE 'WFCAM%'";
		// The MJD bounds are written into the SQL as decimal text. BETWEEN includes both ends.
		query += " AND dp.mjd_obs BETWEEN " + String.valueOf(startMjd) + " AND " + String.valueOf(endMjd);
		query += " ORDER BY dp.mjd_obs";

		logger.debug("ArchiveStatistics::fromOLASToDT - " + query);
		return executeQuery(query);
	}

	/**
	 * finds all files, ingested in the DTS, ingested in the last days days
	 * and not yet in PA Staging.
	 * 
	 * @param days
	 * @return a list of records. Every record has the fields file_id,
	 * 	file_date, file_priority and file_size. One record for every file
	 * @throws DAOException 
	 */
	public List<Map<String, String>> fromDTToPAStage(int days)
	throws DAOException {
		Long currentTime = System.currentTimeMillis();
		// The cutoff has day resolution and no time part, so the server compares against the start
		// of that day. The long literals matter: 40 days is 3,456,000,000 ms, which is past the
		// int range. The month abbreviation is the English one, which the server reads.
		String startDate = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(
				new Date(currentTime - days * 24L * 3600L * 1000L));
		
		// pa is the PA staging table. The NULL test on pa.file_id keeps files not yet staged. trq
		// supplies the priority, which is NULL when the file has no transfer request.
		String query = "SELECT dts.file_id, dts.ingestion_date AS " + FILE_DATE + 
				", trq.transfer_priority AS " + FILE_PRIORITY +
				", dts.file_size AS " + FILE_SIZE + "  FROM " + d_dtsFiles + " dts" + " LEFT OUTER JOIN " + d_pastageFiles + " ";
		query += " pa ON dts.file_id = pa.file_id ";
		query += " LEFT OUTER JOIN " + d_transferRequests +
				" trq ON dts.file_id = trq.file_id ";
		query += " WHERE pa.file_id = NULL and dts.ingestion_date > '" + startDate + "'";
		query += " ORDER BY dts.ingestion_date";

		logger.debug("ArchiveStatistics::fromDTToPAStage - " + query);
		return executeQuery(query);
	}
	
	/**
	 * finds all files in PA-Staging ingested in the last days days
	 * and not yet in PA.
	 * 
	 * @param days
	 * @return a list of records. Every record has the fields file_id,
	 * 	file_date, file_priority and file_size. One record for every file
	 * @throws DAOException 
	 */
	public List<Map<String, String>> fromPAStageToPA(int days)
	throws DAOException {
		Long currentTime = System.currentTimeMillis();
		String startDate = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(
				new Date(currentTime - days * 24L * 3600L * 1000L));
		
		// Same shape as fromDTToPAStage, one stage later. Here the alias dts names the PA staging
		// table and pa names the PA table.
		String query = "SELECT dts.file_id, dts.ingestion_date AS " + FILE_DATE + 
		  ", trq.transfer_priority AS " + FILE_PRIORITY +
		  ", dts.file_size AS " + FILE_SIZE +
		  "  FROM " + d_pastageFiles + " dts" + " LEFT OUTER JOIN " + d_paFiles + " ";
		query += " pa ON dts.file_id = pa.file_id ";
		query += " LEFT OUTER JOIN " + d_transferRequests + 
		  " trq ON dts.file_id = trq.file_id ";
		query += " WHERE pa.file_id = NULL and dts.ingestion_date > '" + startDate + "'";
		query += " ORDER BY dts.ingestion_date";

		logger.debug("ArchiveStatistics::fromDTToPAStage - " + query);
		return executeQuery(query);
	}
	
	/**
	 * finds all files in PA ingested in the last days days
	 * and are not already in Safe.
	 * 
	 * @param days
	 * @return a list of records. Every record has the fields file_id,
	 * 	file_date and file_size. One record for every file
	 * @throws DAOException 
	 */
	public List<Map<String, String>> fromPAToSA(int days)
	throws DAOException {
		Long currentTime = System.currentTimeMillis();
		String startDate = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(
				new Date(currentTime - days * 24L * 3600L * 1000L));
		
		String query = "SELECT pa.file_id, pa.ingestion_date AS " + FILE_DATE + ", " +
		    "pa.file_size AS " + FILE_SIZE + " ";
		// nfs is the SA table. Files with no row in it are the ones still missing there.
		query += " FROM " + d_paFiles + " pa LEFT OUTER JOIN " + d_saFiles + " nfs";
		query += " ON pa.file_id = nfs.file_id ";
		query += " WHERE nfs.file_id = NULL and pa.ingestion_date > '" + startDate + "'";
		query += " ORDER BY pa.ingestion_date";

		logger.debug("ArchiveStatistics::fromPAToSA - " + query);
		List<Map<String, String>> fileList = executeQuery(query);
		// Iterator.remove drops entries while walking the list without a
		// ConcurrentModificationException.
		for (Iterator<Map<String, String>> fileIter = fileList.iterator(); fileIter.hasNext();) {
			Map<String, String> fileElement = fileIter.next();
			String file_id = fileElement.get("file_id");
			// ids containing an underscore are skipped
			if (file_id.contains("_")) {
				fileIter.remove();
			}
		}
		
		return fileList;
	}
	
	
	/**
	 * returns the usage of the DT-NGAS interface: the average network
	 * bandwidth consumption, in kilobytes per second, for every interval
	 * of <code>minutesInterval</code> minutes from <code>startTime</code>
	 * to <code>endTime</code>.
	 *
	 * @param startTime
	 * @param endTime
	 * @param minutesInterval
	 * @return the usage of the DT-NGAS interface as SortedMap from the
	 * 	beginning of each interval to the mean usage in that interval
	 * @throws DAOException 
	 */
	@SuppressWarnings("deprecation")
	public SortedMap<Timestamp, Double> 
		bandwidthUsage(
				Timestamp startTime, 
				Timestamp endTime,
				int minutesInterval
				) 
	throws DAOException {
		
		// The TreeMap keeps interval starts in time order for the caller.
		SortedMap<Timestamp, Double> result = new TreeMap<Timestamp, Double>(); 
		
		String query = "SELECT submission_time, last_update_time, size, uncompressed_size " + 
			"FROM " + d_transferRequests + " WHERE transfer_status = 6 ";
		// Bounds are sent as whole seconds since the epoch. The cast drops the milliseconds of
		// startTime and endTime.
		query += "AND submission_time BETWEEN dateadd(ss, " + (long)(0.001 * startTime.getTime()) + 
				", '01 Jan 1970') ";
		query += "AND dateadd(ss, " + (long)(0.001 * endTime.getTime()) + 
		", '01 Jan 1970') ";
		query += 	"AND transfer_catg in ('too', 'rawfile') " + 
		"ORDER BY submission_time";
		logger.debug("ArchiveStatistics::bandwidthUsage - " + query);
		logger.debug("start time: " + startTime + ", end time: " + endTime);
		
		Connection con = null;
		try {
			con = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
			ResultSet rs = SybaseConnectionService.executeStatement(con, query);
			Long beginMilliseconds = startTime.getTime();
			// Partial minutes are dropped, and so is a trailing partial interval. Example: 125
			// minutes with minutesInterval 60 pre-fills two buckets, at start and start + 60 min.
			// minutesInterval must be positive; 0 throws ArithmeticException here, outside the
			// caught types.
			int minutesInPeriod = (int) ((endTime.getTime() - startTime.getTime()) / 60000);
			for (int i = 0; i < (minutesInPeriod / minutesInterval); i++) {
				result.put(new Timestamp(beginMilliseconds + 
						i * minutesInterval * 60L * 1000), 0.0D);
			}
			try {
				// calculate the average bandwidth consumption for each time intervall
				while (rs.next()) {
					Long endMilliseconds = rs.getTimestamp("last_update_time").getTime();
					// Both transfer times are shifted by the JVM default zone offset at that
					// instant before being placed into buckets.
					Timestamp end = new Timestamp(endMilliseconds + TimeZone.getDefault().getOffset(endMilliseconds));
					Long beginTransferTime = rs.getTimestamp("submission_time").getTime();
					Timestamp beginTransfer = new Timestamp(beginTransferTime + TimeZone.getDefault().getOffset(beginTransferTime));
					logger.debug("begin transmission: " + beginTransfer + ", end transmission: " + end);
					if (beginTransfer.equals(end)) { // avoid divide by zero
						continue;
					}
					/*
					 * loop that puts the size ranges into the intervals of the
					 * result hash table
					 */
					Double beginInterval = 1.0 * (beginTransfer.getTime() - beginMilliseconds) / (minutesInterval * 60L * 1000);
					Double endInterval = 1.0 * (end.getTime() - beginMilliseconds) / (minutesInterval * 60L * 1000);
					// Every bucket the transfer touches is visited, the last one included.
					for (long interval = beginInterval.longValue(); interval <= endInterval.longValue(); interval++) {
						Timestamp intervalStart = new Timestamp(beginMilliseconds + interval * minutesInterval * 60 * 1000);
						Double mirroredSize = 1.0 * rs.getLong("size");
						/*
						 * to avoid rounding errors, it is better to treat 
						 * the case when the transfer begins and ends inside
						 * the same interval apart
						 */
						if (beginInterval.longValue() != endInterval.longValue()) {
							// The size is split by overlap. Size 170 over 1.5 to 3.2 gives bucket
							// 1 0.5/1.7 of it (50), bucket 2 1.0/1.7 (100) and bucket 3 0.2/1.7
							// (20), summing to 170.
							mirroredSize = 1.0 * rs.getLong("size") * 
								(Math.min(endInterval, (double)(interval + 1)) - 
										Math.max(beginInterval, (double)(interval))) / (endInterval - beginInterval);
						}
						// Buckets outside the pre-filled range, such as one past endTime, are
						// created when first hit.
						if (result.get(intervalStart) == null) result.put(intervalStart, 0.0D);
						result.put(intervalStart, result.get(intervalStart) + mirroredSize);
					}

				}
			} catch (SQLException e) {
				throw new DAOException("Error while parsing result set. Reason: " + e.getMessage());
			}
			con.close();
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		} catch (ConnectionServiceException e) {
			throw new DAOException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new DAOException(e.getMessage());
		} finally {
			// the connection goes back to the pool also when the query fails
			try {
				SybaseConnectionService.closeConnection(con);
			} catch (ConnectionServiceException e) {
				throw new DAOException(e.getMessage());
			}
		}
		// Summed size per bucket becomes kilobytes per second: divide by 1024 and by the interval
		// length in seconds. Example: 60-minute buckets holding 3,686,400,000 give 3,686,400,000 /
		// (1024 * 3600) = 1000.
		for (Timestamp division : result.keySet()) {
			result.put(division, result.get(division) / 
					(1024L * minutesInterval * 60));
		}
		return result;
	
	}

	/**
	 * returns the finished transfers submitted in the given time period,
	 * with their submission and last update times, sizes and priorities,
	 * so that different statistics can be performed on this data.
	 * 
	 * @param startTime
	 * @param endTime
	 * @return a list of records, one for every transfer
	 * @throws DAOException 
	 */
	public List<Map<String, String>> transmissionTime(
			Timestamp startTime, 
			Timestamp endTime)
	throws DAOException {
		// Same selection as bandwidthUsage, plus transfer_priority, returned row by row for the
		// caller to analyse.
		String query = "SELECT submission_time, last_update_time, size, uncompressed_size, transfer_priority " + 
			"FROM " + d_transferRequests + " WHERE transfer_status = 6 AND ";
		query += "submission_time BETWEEN dateadd(ss, " + (long)(0.001 * startTime.getTime()) + 
				", '01 Jan 1970') ";
		query += "AND dateadd(ss, " + (long)(0.001 * endTime.getTime()) + 
		", '01 Jan 1970') ";
		query += 	"AND transfer_catg in ('too', 'rawfile') " + 
		"ORDER BY submission_time";
		logger.debug("ArchiveStatistics::transmissionTime - " + query);
		return executeQuery(query);
	}

	
	/**
	 * method converts an origname to the file_id (that is used in the system)
	 * 
	 * @param origname
	 * @return the file_id of the file that has the specified origname or exception 
	 * 	if found none
	 * @throws DAOException 
	 */
	public String orignameToFileId(String origname) throws DAOException {
		final String query = "SELECT dp_id from " + d_dataProducts + " WHERE origfile=?";
		String file_id = null;
		try {
			logger.debug("ArchiveStatistics::orignameToFileId - " + query);
			// With no match, get(0) throws IndexOutOfBoundsException, which becomes a
			// DAOException. With several matches the first row returned is used, and there is no
			// ORDER BY.
			file_id = executeQuery(query, origname).get(0).get("dp_id");
			logger.debug("file_id of " + origname + " is " + file_id);
		} catch (IndexOutOfBoundsException e) {
			throw new DAOException(e.getMessage());
		}
		return file_id;
	}
	
	public boolean searchInOLAS(String file_id) throws DAOException {
		return searchInTable(file_id, d_dataProducts);
	}

	public boolean searchInPA(String file_id) throws DAOException {
		return searchInTable(file_id, d_paFiles);
	}
	
	public boolean searchInSA(String file_id) throws DAOException {
		return searchInTable(file_id, d_saFiles);
	}
	
	public boolean searchInStagingChile(String file_id) throws DAOException {
		return searchInTable(file_id, d_dtsFiles);
	}
	
	/**
	 * the file can be in staging only if the status of its transfer
	 * is 5 or 6
	 * 
	 * @param file_id
	 * @return true if file_id can be found in staging garching, false otherwise
	 */
	public boolean searchInStagingGarching(String file_id) throws DAOException {
		String query = "SELECT file_id FROM " + d_transferRequests;
		query += " WHERE (transfer_status = 5 OR transfer_status = 6) ";
		query += " AND file_id = ?";
		logger.debug("ArchiveStatistics::searchInTable - " + query);
		List<Map<String, String>> res = executeQuery(query, file_id);
		logger.debug("Found " + res.size() + " records of " + file_id + " in " + d_transferRequests);
		return res.size() > 0;
	}
	
	public boolean searchInTable(String file_id, String table) throws DAOException {
		String column = "file_id";
		// This is a reference comparison. dp_id is used only when the very String held in
		// d_dataProducts is passed, as searchInOLAS does. An equal but distinct string queries
		// file_id.
		if (table == d_dataProducts) {
			column = "dp_id";
		}
		String query = "SELECT * FROM " + table + " WHERE " + column + "=?";
		logger.debug("ArchiveStatistics::searchInTable - " + query);
		List<Map<String, String>> res = executeQuery(query, file_id);
		logger.debug("Found " + res.size() + " records of " + file_id + " in " + table);
		return res.size() > 0;
	}

	public String searchInUSBDisks(String file_id) throws DAOException {
		String query = "SELECT logical_name FROM " + d_usbDiskFiles + " WHERE file_id = ?";
		logger.debug("ArchiveStatistics::searchInUSBDisks - " + query);
		List<Map<String, String>> res = executeQuery(query, file_id);
		logger.debug("Found " + res.size() + " records of " + file_id + " in " + d_usbDiskFiles);
		// "---" means no disk holds the file. Otherwise the logical names are joined with ", ",
		// for example "d1, d2". substring(2) strips the leading separator.
		if (res.size() == 0) return "---";
		String result = "";
		for (Map<String, String> oneRecord : res) {
			String logical_name = oneRecord.get("logical_name");
			result += ", " + logical_name;
		}
		return result.substring(2);
	}
	
	/**
	 * The argument is seconds since the Unix epoch. 86400 seconds make a day and MJD 40587 is the
	 * epoch day, so 86400 gives 40588.
	 */
	public static Double epochToMjd(Double epoch) {
		return 40587. + epoch / 86400.0;
	}
	
	/**
	 * Inverse of epochToMjd. 40588.5 gives 129,600 seconds.
	 */
	public static Double mjdToEpoch(Double mjd) {
		return (mjd - 40587.) * 86400.0;
	}
	
	/**
	 * Sets the stop flag, then polls every 200 ms until no executeQuery call remains. The flag is
	 * cleared afterwards so later queries run normally. This returns only once the counter reaches
	 * zero. An interrupt is logged and polling goes on.
	 */
	public void stopAllQueries() {
	  stopQueries = true;
	
	  // poll until there are no more pending queries
      logger.debug("stopAllQueries() - Waiting for queries to terminate ...");
	
	  while (executingQueries > 0) {
	    try {
          // sleep for a fifth of a second
	      Thread.sleep(200);
	    } catch (InterruptedException e) {
	      logger.error("stopAllQueries() - Cannot sleep between pollings: " + e.getMessage());
        }
	  }
	  logger.debug("stopAllQueries() - All queries terminated.");
	  stopQueries = false;
	}
	
	
	// Do not make this public -> use methods based on this above
	private List<Map<String, String>> executeQuery(String query, String... params) throws DAOException {
	  ResultSet rs;
	  PreparedStatement stat;
	  Connection con = null; 
	  synchronized (executingQueriesLock) {
	    executingQueries++;
	  }
	
	  // ResultSet to list internal implementation details
	  List<Map<String, String>> rows = null;
	  try {
	    con = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
	    stat = con.prepareStatement(query);
	    // bind the values of the query placeholders
	    for (int i = 0; i < params.length; i++) {
	      stat.setString(i + 1, params[i]);
	    }
	    stat.execute();
	    rs = stat.getResultSet();
	    rows = new ArrayList<Map<String, String>>();
	
	    try {
	      // Get resultset metadata 
	      ResultSetMetaData rsMetaData = rs.getMetaData(); 
	      int numberOfColumns = rsMetaData.getColumnCount();
	      // loop over columns to get all column names.
	      List<String> columnNames = new ArrayList<String>();  
	      for (int i = 1; i < numberOfColumns + 1; i++) {
	        columnNames.add(rsMetaData.getColumnName(i));  
	      }
	      // loop over records, save them in a Map and add the Map to our list
	      while (rs.next()) {
            // The flag is checked before each row. After cancel, the rows already read are still
            // returned and no error is raised.
            if (stopQueries) {
              stat.cancel();
              logger.debug("executeQuery() - query and records fetching stopped for query [" + query +"].");
              break;
            }
            Map<String, String> row = new HashMap<String, String>();
            for (String columnName : columnNames) {
              // Values are looked up by column name, so columns sharing a name collapse into one
              // key.
              String value = rs.getString(columnName);
              row.put(columnName, value);
            }
            rows.add(row);
          }
	    } catch (SQLException e) {
	      throw new DAOException("Error while parsing result set. Reason: " + e.getMessage());
	    }
	    con.close();
	  } catch (SQLException e) {
	    throw new DAOException(e.getMessage());
	  } catch (ConnectionServiceException e) {
	    throw new DAOException(e.getMessage());
	  } catch (IllegalArgumentException e) {
        throw new DAOException(e.getMessage());
      } finally {
        synchronized (executingQueriesLock) {
          executingQueries--;
        }
        // the connection goes back to the pool also when the query fails
        try {
          SybaseConnectionService.closeConnection(con);
        } catch (ConnectionServiceException e) {
          throw new DAOException(e.getMessage());
        }
      }

	  return rows;
	}
	
	public static void main(String [] args) {
		BasicConfigurator.configure();
		try {
			ArchiveStatisticsDAO dao = new ArchiveStatisticsDAOSyb(
					"db.example:2025", "DB_USERNAME", "DB_PASSWORD",
					"observations..data_products", "sara..dts_files",
					"sara..dts_files_pastage", 
					"sara..pa_files", "ngas..ngas_files_safe", "sara..transfer_requests", "sara..usb_disk_files");
			int days = 40;
			List<Map<String, String>> notInDt = dao.fromOLASToDT(days);
			if (notInDt != null) {
				System.out.println("Not in DT: " + notInDt.size());
			}
			// Each record is counted under the smallest key that is at least its priority; 35
			// lands under 40. A missing priority counts as 60, which lands under 100. Priorities
			// above 100 are not counted.
			SortedMap<Integer, Integer> priorityCounts = new TreeMap<Integer, Integer>();
			priorityCounts.put(10, 0);
			priorityCounts.put(30, 0);
			priorityCounts.put(40, 0);
			priorityCounts.put(50, 0);
			priorityCounts.put(100, 0);
			List<Map<String, String>> notInStage = dao.fromDTToPAStage(days);
			if (notInStage != null) {
				for (Map<String,String> oneRecord : notInStage) {
					if (oneRecord.get(FILE_PRIORITY) == null) {
						oneRecord.put(FILE_PRIORITY, "60");
					}
					Integer oneRecordIntPrio = Integer.valueOf(oneRecord.get(FILE_PRIORITY)); 
					for (Integer prio : priorityCounts.keySet()) {
						if (oneRecordIntPrio <= prio) {
							Integer count = priorityCounts.get(prio);
							priorityCounts.put(prio, (count + 1));
							break;
						}
					}
				}
				System.out.println("Not in PA Stage: " + notInStage.size());
				for (Integer priority : priorityCounts.keySet()) {
					System.out.println("\tpriority higher than " + priority + ": " + priorityCounts.get(priority));
				}
			}

			List<Map<String, String>> notInPa = dao.fromPAStageToPA(days);
			if (notInPa != null) {
				for (Map<String,String> mp : notInPa) {
					for (String key : mp.keySet()) {
						System.out.print(key + ": " + mp.get(key) + " ");
					}						
					System.out.println();
				}
				System.out.println("Not in PA: " + notInPa.size());
			}

			List<Map<String, String>> notInSa = dao.fromPAToSA(days);
			if (notInSa != null) {
				System.out.println("Not in SA: " + notInSa.size());
			}

			List<Map<String, String>> otherRecords = null;
			if (otherRecords != null) {
				System.out.println(otherRecords.size());
			}
		} catch (DAOException e) {
			System.out.println(e.getMessage());
		}
	}
	
}
