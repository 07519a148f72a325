/*
 * Single-method callback passing a RegionRecord and an int to the implementer.
 */
package ir.pridarex.listener;

import ir.pridarex.model.RegionRecord;

/**
 * Callback delivering a RegionRecord together with a message id.
 */
public interface SignupListener {
    void onSignup(RegionRecord user, int retryCount);
}
