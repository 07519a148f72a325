/*
 * Single-method callback that hands the implementer a RegionRecord, then two booleans and an int,
 * which must be passed in the declared order.
 */
package ir.pridarex.listener;

import ir.pridarex.model.RegionRecord;

/**
 * Callback delivering a RegionRecord, the favourite and downloaded flags, and the retry count.
 */
public interface LoginListener {
    void onLogin(RegionRecord user, boolean isFavorite, boolean isDownloaded, int retryCount);
}
