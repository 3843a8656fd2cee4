/*
 * Declares insert, update and delete of ReplicationRequest rows and a query listing those in a
 * given ReplicationRequest.Status.
 */
package org.renvivel.util.dal;

import java.util.List;

/**
 * Interface for the DAO to the replication requests
 */
public interface ReplicationRequestDAO {

	public void insert(ReplicationRequest request) throws DAOException;

	public void update(ReplicationRequest request) throws DAOException;

	public void delete(ReplicationRequest request) throws DAOException;

	public List<ReplicationRequest> findByStatus(ReplicationRequest.Status status) throws DAOException;
}
