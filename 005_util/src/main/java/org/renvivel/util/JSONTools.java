/*
 * Converts between lists of FitsFile or RecipeParameter and JSON array text. Writing uses each
 * class's toJSON, and reading tells the two kinds apart by one key, so both directions must agree
 * on field names.
 */
package org.renvivel.util;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.renvivel.domain.FitsFile;
import org.renvivel.domain.RecipeParameter;

/**
 * Writes lists of FitsFile and RecipeParameter as JSON and reads them back.
 */
public class JSONTools {

    public static String listToString(List<?> list, int indent) {
        JSONArray a = new JSONArray();
        for (Object o : list) {
            // Any element that is not a FitsFile is cast to RecipeParameter, so other types throw
            // ClassCastException; indent sets the spaces per nesting level in the output.
            a.put(o instanceof FitsFile ? ((FitsFile) o).toJSON() : ((RecipeParameter) o).toJSON());
        }
        return a.toString(indent);
    }

    /**
     * Reads a list written by listToString: objects with a "fullName" become RecipeParameter,
     * the others FitsFile.
     */
    public static Object fromJSON(String json) {
        JSONArray a = new JSONArray(json);
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            // A FitsFile's JSON has no fullName key, so this key alone separates the two kinds,
            // and a mixed array gives a mixed list.
            if (o.has("fullName")) {
                RecipeParameter p = new RecipeParameter();
                // optString with a null default keeps absent fields null rather than empty; a null
                // field written by toJSON is left out, so it reads back as null.
                p.recipe = o.optString("recipe", null);
                p.fullName = o.optString("fullName", null);
                p.displayName = o.optString("displayName", null);
                p.description = o.optString("description", null);
                p.value = o.optString("value", null);
                list.add(p);
            } else {
                // name is required, and getString throws JSONException if it is absent; category
                // and purposes may be missing.
                FitsFile f = new FitsFile(o.getString("name"), o.optString("category", null));
                TreeSet<String> purposes = new TreeSet<String>();
                JSONArray pa = o.optJSONArray("purposes");
                // The null check in the loop condition lets a missing purposes array give an empty
                // set.
                for (int j = 0; pa != null && j < pa.length(); j++) {
                    purposes.add(pa.getString(j));
                }
                f.setPurposes(purposes);
                list.add(f);
            }
        }
        return list;
    }
}
