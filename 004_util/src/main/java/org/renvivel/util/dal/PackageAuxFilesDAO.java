/*
 * Contract for storing and reading auxiliary file names linked to a package and a main file ID. In
 * the map forms, each key is a main file ID and its value is the list of auxiliary names for it.
 * Every method reports failure with DAOException.
 */
package org.renvivel.util.dal;

import java.util.List;
import java.util.Map;

public interface PackageAuxFilesDAO {
	public List<String> getFilesByFileId(String fileId) throws DAOException;
	public Map<String, List<String>> getFilesByPackageId(Integer packageId) throws DAOException;
	public void insertPackageAuxFile(Integer packageId, String fileId, String auxFile) throws DAOException;
	public void insertPackageAuxFiles(Integer packageId, Map<String, List<String>> auxFiles)
			throws DAOException;
	public void insertPackageAuxFilesIfNotFound(Integer packageId, Map<String, List<String>> auxFiles)
			throws DAOException;
	public boolean findPackageAuxFile(Integer packageId, String fileId, String auxFile) throws DAOException;
}
