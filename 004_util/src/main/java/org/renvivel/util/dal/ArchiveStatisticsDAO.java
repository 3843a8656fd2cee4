/*
 * Declares the queries behind archive statistics. For each stage hop (OLAS to DT, DT to PA stage,
 * PA stage to PA, PA to SA) it returns a list of rows for the given number of days, as maps from
 * column name to text value. It also gives bandwidth and transmission figures for a time window,
 * and checks whether a file id is present in a store.
 */
package org.renvivel.util.dal;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * Interface for the DAO gathering archive statistics
 */
public interface ArchiveStatisticsDAO {

	public List<Map<String, String>> fromOLASToDT(int days) throws DAOException;

	public List<Map<String, String>> fromDTToPAStage(int days) throws DAOException;

	public List<Map<String, String>> fromPAStageToPA(int days) throws DAOException;

	public List<Map<String, String>> fromPAToSA(int days) throws DAOException;

	public SortedMap<Timestamp, Double> bandwidthUsage(Timestamp startTime, Timestamp endTime,
			int minutesInterval) throws DAOException;

	public List<Map<String, String>> transmissionTime(Timestamp startTime, Timestamp endTime)
			throws DAOException;

	public String orignameToFileId(String origname) throws DAOException;

	public boolean searchInOLAS(String file_id) throws DAOException;

	public boolean searchInPA(String file_id) throws DAOException;

	public boolean searchInSA(String file_id) throws DAOException;

	public boolean searchInStagingChile(String file_id) throws DAOException;

	public boolean searchInStagingGarching(String file_id) throws DAOException;

	public boolean searchInTable(String file_id, String table) throws DAOException;

	/**
	 * Unlike the other searches it returns text, not a boolean.
	 */
	public String searchInUSBDisks(String file_id) throws DAOException;

	public void stopAllQueries();
}
