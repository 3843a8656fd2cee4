package org.renvivel.util;

/**
 * Failure while running a recipe or reading what it left behind.
 */
public class ReflexException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReflexException(String message) {
        super(message);
    }
}
