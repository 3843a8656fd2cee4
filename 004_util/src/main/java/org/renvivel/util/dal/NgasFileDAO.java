package org.renvivel.util.dal;

import java.util.List;

/**
 * Interface for the DAO to the NGAS files
 */
public interface NgasFileDAO {

	public int delete(NgasFile ngasFile) throws DAOException;

	public int deleteByDiskId(String diskId) throws DAOException;

	public int deleteByDiskIdAndFileId(String diskId, String fileId) throws DAOException;

	public List<NgasFile> findByFileId(String fileId) throws DAOException;

	public List<NgasFile> find(String fileId, String diskId, Integer fileVersion) throws DAOException;

	public List<NgasFile> findAll() throws DAOException;

	public void save(NgasFile ngasFile) throws DAOException;

	public int update(NgasFile ngasFile) throws DAOException;

	/**
	 * @return true if the file was found, and so not saved
	 */
	public boolean saveIfNotFound(NgasFile ngasFile) throws DAOException;

	/**
	 * @return the summed size of the given file ids
	 */
	public Long getSize(List<String> files) throws DAOException;
}
