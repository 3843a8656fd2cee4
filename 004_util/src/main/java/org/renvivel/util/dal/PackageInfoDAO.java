/*
 * Declares access to PackageInfo rows keyed by run id and instrument: fetch the id alone or the
 * whole row, insert, insert if absent, and delete.
 */
package org.renvivel.util.dal;

/**
 * Interface for the DAO to the PACKAGE_INFO table
 */
public interface PackageInfoDAO {

	public Integer getPackageId(String runid, String instrument) throws DAOException;

	public PackageInfo find(String runid, String instrument) throws DAOException;

	public void insert(PackageInfo packageinfo) throws DAOException;

	public void insertIfNotFound(PackageInfo packageinfo) throws DAOException;

	public void delete(PackageInfo packageinfo) throws DAOException;
}
