/*
 * Declares storage of TransferRequest rows: finds by status or creation date, status update, save,
 * deletes, and an isValid check that, unlike the rest, declares no DAOException. save,
 * updateStatus and delete return an int; deleteByStatus returns nothing.
 */
package org.renvivel.util.dal;

import java.util.Date;
import java.util.List;

/**
 * Interface for the DAO to the transfer requests
 */
public interface TransferRequestDAO {

	public enum SortingOrder { ASCENDING, DESCENDING }

	public List<TransferRequest> findByStatus(TransferRequest.Status status) throws DAOException;

	public int updateStatus(TransferRequest transferRequest, TransferRequest.Status status) throws DAOException;

	public int save(TransferRequest transferRequest) throws DAOException;

	public int delete(TransferRequest transferRequest) throws DAOException;

	public void deleteByStatus(TransferRequest.Status status) throws DAOException;

	public Boolean isValid(TransferRequest transferRequest);

	/**
	 * Takes one status and one sort field, where findByDate takes lists of both plus a file type;
	 * file id prefixes come as a single string.
	 */
	public List<TransferRequest> findByDateGreaterThan(Date creationTime, String fileIdPrefixes,
			TransferRequest.Status status, TransferRequest.FIELDS sortBy, SortingOrder sortOrder)
			throws DAOException;

	public List<TransferRequest> findByDate(Date creationDate, String fileIdPrefixes,
			List<TransferRequest.Status> statuses, String fileType, List<TransferRequest.FIELDS> sortBy,
			SortingOrder sortOrder) throws DAOException;
}
