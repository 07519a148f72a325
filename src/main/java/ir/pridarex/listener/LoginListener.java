package ir.pridarex.listener;

import ir.pridarex.model.RegionRecord;

/**
 * Callback delivering a RegionRecord, update and auto-install flags, and a version code.
 */
public interface LoginListener {
    void onAppInfoFlags(RegionRecord appInfo, boolean isUpdate, boolean autoInstall, int currentVersionCode);
}
