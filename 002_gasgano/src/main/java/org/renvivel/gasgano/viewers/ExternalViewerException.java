package org.renvivel.gasgano.viewers;

/**
 * Thrown when an external viewer cannot display files.
 */
public class ExternalViewerException extends Exception {
}
