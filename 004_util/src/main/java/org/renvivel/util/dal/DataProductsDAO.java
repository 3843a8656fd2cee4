package org.renvivel.util.dal;

/**
 * Interface for the DAO to the data products table
 */
public interface DataProductsDAO {

	public String getCdbFile(String dpId) throws DAOException;

	public String getDpId(String cdbFile) throws DAOException;

	public boolean findDpId(String dpId) throws DAOException;
}
