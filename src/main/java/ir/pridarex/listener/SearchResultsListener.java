/*
 * Single-method callback passing a raw, element-unchecked ArrayList together with a LoadMode value
 * and an int.
 */
package ir.pridarex.listener;

import ir.pridarex.util.LoadMode;

import java.util.ArrayList;

/**
 * Callback delivering untyped list data with its LoadMode and sort option.
 */
public interface SearchResultsListener {
    void onSearchResults(ArrayList apps, LoadMode mode, int retryCount);
}
