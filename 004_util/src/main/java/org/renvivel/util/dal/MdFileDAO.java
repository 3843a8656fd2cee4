package org.renvivel.util.dal;

/**
 * Interface for the DAO to the mdfiles table
 */
public interface MdFileDAO {

	/**
	 * @return the number of rows deleted
	 */
	public int deleteByDiskNameAndFileId(String diskName, String fileId) throws DAOException;
}
