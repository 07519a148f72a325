package ir.pridarex.listener;

import ir.pridarex.model.KeyValuePair;

/**
 * Single-method callback taking a boxed icon, a KeyValuePair item and an int type.
 */
public interface CategoryListener {
    void onCategory(Integer icon, KeyValuePair item, int type);
}
