/*
 * Declares reads of NGAS disk rows: all, by disk id, by logical name, or the most recent entry. It
 * also lists the NGAS files on one disk and offers save, conditional save, update and delete;
 * lookups by id or name return lists, not one row.
 */
package org.renvivel.util.dal;

import java.util.List;

/**
 * Interface for the DAO to the NGAS disks
 */
public interface NgasDiskDAO {

	public List<NgasDisk> findAll() throws DAOException;

	public List<NgasDisk> findByDiskId(String diskId) throws DAOException;

	public List<NgasDisk> findByLogicalName(String logicalName) throws DAOException;

	public List<NgasFile> findFilesByDiskId(String diskId) throws DAOException;

	public NgasDisk findLastEntry() throws DAOException;

	public void save(NgasDisk ngasDisk) throws DAOException;

	public void saveIfNotFound(NgasDisk ngasDisk) throws DAOException;

	public void update(NgasDisk ngasDisk) throws DAOException;

	public void delete(NgasDisk ngasDisk) throws DAOException;
}
