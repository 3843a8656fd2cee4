/*
 * Declares reads and writes of NgasFileSafe rows. Finds go by file id alone, by id and version, or
 * by id ignoring version, and each returns a list that may hold several rows.
 */
package org.renvivel.util.dal;

import java.util.List;

/**
 * Interface for the DAO to the NGAS files safe table
 */
public interface NgasFileSafeDAO {

	public void delete(NgasFileSafe safe) throws DAOException;

	public List<NgasFileSafe> findAll() throws DAOException;

	public List<NgasFileSafe> findByFileId(String fileId) throws DAOException;

	public List<NgasFileSafe> findByFileIdAndVersion(String fileId, Integer fileVersion) throws DAOException;

	public List<NgasFileSafe> findByFileIdIgnoreVersion(String fileId) throws DAOException;

	public void save(NgasFileSafe safe) throws DAOException;

	public boolean saveIfNotFound(NgasFileSafe safe) throws DAOException;

	public void update(NgasFileSafe safe) throws DAOException;
}
