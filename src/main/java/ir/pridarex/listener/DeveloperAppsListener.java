package ir.pridarex.listener;

import ir.pridarex.util.LoadMode;

import java.util.ArrayList;

/**
 * Same shape as AppListListener; the distinct method name lets one class implement both.
 */
public interface DeveloperAppsListener {
    void onDeveloperApps(ArrayList apps, LoadMode mode, int retryCount);
}
