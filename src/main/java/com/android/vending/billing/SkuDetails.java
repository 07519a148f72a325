/*
 * Parses one JSON product description into fields at construction and keeps the raw text for
 * toString. Missing keys become empty strings through optString, while malformed JSON makes the
 * constructor throw JSONException. Only price, description and title have getters; the other
 * fields are reachable only from this package.
 */
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String description;
    String itemType;
    String json;
    String price;
    String productId;
    String title;
    String type;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // Defaults itemType to "inapp" when the caller gives none.
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject skuDetails = new JSONObject(this.json);
        this.productId = skuDetails.optString("productId");
        // type is read from the JSON and is separate from the itemType argument; the two can
        // differ.
        this.type = skuDetails.optString("type");
        this.price = skuDetails.optString("price");
        this.title = skuDetails.optString("title");
        this.description = skuDetails.optString("description");
    }

    public String getPrice() {
        return this.price;
    }

    public String getDescription() {
        return this.description;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + this.json;
    }
}
