/*
 * Orders files by name and, for equal names, by category; String.valueOf makes a null category
 * compare as the text "null".
 */
package org.renvivel.util;

import java.util.Comparator;

import org.renvivel.domain.FitsFile;

/**
 * Orders files by name, then by category.
 */
public class FitsFileComparator implements Comparator<FitsFile> {

    @Override
    public int compare(FitsFile f1, FitsFile f2) {
        int c = f1.getName().compareTo(f2.getName());
        if (c == 0) {
            c = String.valueOf(f1.getCategory()).compareTo(String.valueOf(f2.getCategory()));
        }
        return c;
    }
}
