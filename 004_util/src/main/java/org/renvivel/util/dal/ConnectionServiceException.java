/*
 * Checked exception carrying only a message, used where a database connection cannot be obtained
 * or released.
 */
package org.renvivel.util.dal;

public class ConnectionServiceException extends Exception {

	private static final long serialVersionUID = -8092939384939142389L;

/**
 * Constructor for ConnectionServiceException.
 * @param message
 */
public ConnectionServiceException(String message) {
    super(message);
    }
}
