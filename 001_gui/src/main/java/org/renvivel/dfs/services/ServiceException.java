package org.renvivel.dfs.services;

/**
 * Thrown when a service cannot do what it is asked.
 */
public class ServiceException extends Exception {

    public ServiceException( String message, Throwable cause ) {
        super( message, cause );
    }
}
