/*
 * Holds a file's path, its category and a sorted set of purposes, and writes them as JSON under
 * the keys that JSONTools.fromJSON reads back.
 */
package org.renvivel.domain;

import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * A FITS file given to or made by a recipe: its path, its category and the purposes it serves.
 */
public class FitsFile {

    private String name;
    private String category;
    /**
     * A TreeSet keeps purposes sorted, so toJSON writes them in a stable order; setPurposes stores
     * the caller's set as it is given.
     */
    private Set<String> purposes = new TreeSet<String>();

    public FitsFile(String name, String category) {
        this.name = name;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public Set<String> getPurposes() {
        return purposes;
    }

    public void setPurposes(Set<String> purposes) {
        this.purposes = purposes;
    }

    /**
     * Compares name and category only; category may be null on both sides, but this file's name
     * must not be null.
     */
    public boolean equalsWithoutPurpose(FitsFile other) {
        return name.equals(other.name) && Objects.equals(category, other.category);
    }

    public JSONObject toJSON() {
        JSONObject o = new JSONObject();
        o.put("name", name);
        o.put("category", category);
        o.put("purposes", purposes);
        return o;
    }
}
