/*
 * Single-method callback passing a raw, element-unchecked ArrayList and an int.
 */
package ir.pridarex.listener;

import java.util.ArrayList;

/**
 * Callback delivering a page's untyped item list and int options.
 */
public interface SearchSuggestionsListener {
    void onSearchSuggestions(ArrayList suggestions, int retryCount);
}
