/*
 * Single-method callback taking a JSONObject, a title, a long id and an int target.
 */
package ir.pridarex.listener;

import org.json.JSONObject;

public interface JsonLongListener {
    void onJsonLong(JSONObject json, String title, long packageId, int target);
}
