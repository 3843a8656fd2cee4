/*
 * Operations on report rows keyed by package id and file url. PackageReportsDAOSyb builds SQL text
 * for each operation.
 */
package org.renvivel.util.dal;

import java.util.List;

/**
 * Interface for the DAO to the PACKAGE_REPORTS table
 *
 *
 */
public interface PackageReportsDAO {

	public void insert(PackageReport report) throws DAOException;

	public void update(PackageReport report) throws DAOException;

	public void delete(PackageReport report) throws DAOException;
	
	public PackageReport find(Integer packageId, String fileUrl) throws DAOException;

	public List<PackageReport> find(Integer packageId) throws DAOException;
	
	/**
	 * PackageReportsDAOSyb looks the row up by id and url first, then inserts it or updates it.
	 */
	public void insertOrUpdate(PackageReport report) throws DAOException;
}//interface
