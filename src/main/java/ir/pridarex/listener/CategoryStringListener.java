package ir.pridarex.listener;

import ir.pridarex.model.KeyValuePair;

/**
 * Single-method callback taking a boxed icon, a KeyValuePair item, a code string and a type.
 */
public interface CategoryStringListener {
    void onCategoryString(Integer icon, KeyValuePair item, String code, int type);
}
