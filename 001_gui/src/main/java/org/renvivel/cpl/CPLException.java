package org.renvivel.cpl;

/**
 * Thrown when a recipe or a request cannot be read, built or run.
 */
public class CPLException extends Exception {

    public CPLException( String message ) {
        super( message );
    }

    public CPLException( String message, Throwable cause ) {
        super( message, cause );
    }
}
