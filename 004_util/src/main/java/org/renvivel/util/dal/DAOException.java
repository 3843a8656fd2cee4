package org.renvivel.util.dal;

/**
 * Checked exception carrying only a message. The DAOs here wrap SQL and connection errors into it.
 */
public class DAOException extends Exception {

	private static final long serialVersionUID = 6486059206254778347L;

/**
 * Constructor for DAOException.
 * @param message
 */
public DAOException(String message) {
    super(message);
    }
}
