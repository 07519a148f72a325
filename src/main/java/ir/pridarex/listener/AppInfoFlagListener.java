package ir.pridarex.listener;

import ir.pridarex.model.RegionRecord;

/**
 * Callback delivering a RegionRecord, update and auto-install flags, and a version code.
 */
public interface AppInfoFlagListener {
    void onAppInfoFlags(RegionRecord appInfo, boolean isUpdate, boolean autoInstall, int currentVersionCode);
}
