package org.renvivel.util;

/**
 * When EsorexInvoker empties its product, scratch and log directories: before a run, after it,
 * or never.
 */
public enum ClearMode {
    BEFORE, AFTER, NEVER
}
