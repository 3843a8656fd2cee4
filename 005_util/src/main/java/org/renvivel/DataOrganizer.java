package org.renvivel;

/**
 * Names the log category that EsorexInvoker writes to.
 */
public class DataOrganizer {
}
