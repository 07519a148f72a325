package ir.pridarex.listener;

import ir.pridarex.util.LoadMode;

import java.util.ArrayList;

/**
 * Takes the same arguments as SearchResultsListener under a different method name, so one class can
 * implement both.
 */
public interface CategoryAppsListener {
    void onCategoryApps(ArrayList apps, LoadMode mode, int retryCount);
}
