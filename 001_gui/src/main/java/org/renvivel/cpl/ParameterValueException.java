package org.renvivel.cpl;

/**
 * Thrown when a value is given to a parameter whose type refuses it.
 */
public class ParameterValueException extends Exception {

    public ParameterValueException( String message ) {
        super( message );
    }
}
