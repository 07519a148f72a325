/*
 * Single-method callback passing a raw ArrayList, a LoadMode value and an int; apart from the
 * method name, its signature matches SearchResultsListener.
 */
package ir.pridarex.listener;

import ir.pridarex.util.LoadMode;

import java.util.ArrayList;

/**
 * Same shape as AppListListener; the distinct method name avoids a clash when one class
 * implements both.
 */
public interface UserAppsListener {
    void onUserApps(ArrayList apps, LoadMode mode, int retryCount);
}
