package ir.pridarex.listener;

import ir.pridarex.util.LoadMode;

import java.util.ArrayList;

/**
 * Callback delivering an untyped list with its LoadMode and an event code.
 */
public interface AppListListener {
    void onAppList(ArrayList apps, LoadMode mode, int retryCount);
}
