/*
 * Single-method callback passing a raw ArrayList, an Android Bundle and an int in one call.
 */
package ir.pridarex.listener;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Callback delivering a raw item list, a Bundle and an int target.
 */
public interface TabTitlesListener {
    void onTabTitles(ArrayList tabs, Bundle bundle, int retryCount);
}
