package ir.pridarex.listener;

import ir.pridarex.model.RegionRecord;

/**
 * Callback delivering a boxed status, a RegionRecord and an int info value.
 */
public interface ChangeProfileListener {
    void onProfileChanged(Boolean status, RegionRecord user, int retryCount);
}
