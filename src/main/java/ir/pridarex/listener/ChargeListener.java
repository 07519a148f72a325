package ir.pridarex.listener;

import ir.pridarex.model.KeyValuePair;

/**
 * Callback delivering a KeyValuePair, a primitive icon int, a flag and a type.
 */
public interface ChargeListener {
    void onCharge(KeyValuePair item, int icon, boolean target, int type);
}
