/*
 * Carries one recipe parameter in public fields, orders parameters by recipe and then full name,
 * and writes them to JSON under the field names JSONTools reads back.
 */
package org.renvivel.domain;

import org.json.JSONObject;

/**
 * One parameter of a recipe, as esorex lists it.
 */
public class RecipeParameter implements Comparable<RecipeParameter> {

    public String recipe;
    public String fullName;
    public String displayName;
    public String description;
    public String value;

    /**
     * Throws NullPointerException if recipe or fullName is null on either side.
     */
    @Override
    public int compareTo(RecipeParameter other) {
        int c = recipe.compareTo(other.recipe);
        if (c == 0) {
            c = fullName.compareTo(other.fullName);
        }
        return c;
    }

    public JSONObject toJSON() {
        JSONObject o = new JSONObject();
        o.put("recipe", recipe);
        o.put("fullName", fullName);
        o.put("displayName", displayName);
        o.put("description", description);
        o.put("value", value);
        return o;
    }
}
