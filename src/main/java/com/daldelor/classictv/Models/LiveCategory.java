/*
 * Turns one panel category JSON object into its category_id and category_name strings, which the
 * getters expose.
 */
package com.daldelor.classictv.Models;

import org.json.JSONObject;

/** A live category of the panel: its id and name. */
public class LiveCategory {
    public String catId;
    public String catName;

    /**
     * A missing key leaves the matching field as an empty string.
     */
    public static LiveCategory FROMJson(JSONObject json) {
        LiveCategory category = new LiveCategory();
        category.catId = json.optString("category_id");
        category.catName = json.optString("category_name");
        return category;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }
}
