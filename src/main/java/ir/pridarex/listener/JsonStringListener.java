/*
 * Single-method callback taking a JSONObject, a code string, a value and a click type.
 */
package ir.pridarex.listener;

import org.json.JSONObject;

public interface JsonStringListener {
    void onJsonResult(JSONObject json, String code, int value, int clickType);
}
