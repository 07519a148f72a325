/*
 * Single-method callback taking a JSONObject, a code string and three int arguments.
 */
package ir.pridarex.listener;

import org.json.JSONObject;

public interface JsonIntsListener {
    void onJsonInts(JSONObject json, String code, int progress, int totalProgress, int filter);
}
