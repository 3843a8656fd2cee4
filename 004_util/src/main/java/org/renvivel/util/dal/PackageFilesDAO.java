/*
 * Declares batch access to PackageFile rows: find by package id and time window or by a given
 * list, insert, insert if absent, and delete. It also offers a yes/no lookup of a QC file under a
 * package.
 */
package org.renvivel.util.dal;

import java.sql.Timestamp;
import java.util.List;

/**
 * Interface for the DAO to the PACKAGE_FILES table
 */
public interface PackageFilesDAO {

	public List<PackageFile> find(Integer packageId, Timestamp startTime, Timestamp stopTime) throws DAOException;

	public List<PackageFile> find(List<PackageFile> files) throws DAOException;

	public boolean findByQCFilename(Integer packageId, String filePath, String fileName) throws DAOException;

	public void insert(List<PackageFile> files) throws DAOException;

	public void insertIfNotFound(List<PackageFile> files) throws DAOException;

	public void delete(List<PackageFile> files) throws DAOException;
}
