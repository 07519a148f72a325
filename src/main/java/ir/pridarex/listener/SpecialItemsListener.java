/*
 * Single-method callback passing a raw ArrayList, whose elements implementers must cast
 * themselves, and an int.
 */
package ir.pridarex.listener;

import java.util.ArrayList;

/**
 * Callback delivering an untyped item list together with a message id.
 */
public interface SpecialItemsListener {
    void onSpecialItems(ArrayList items, int retryCount);
}
