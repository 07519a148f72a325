package ir.pridarex.listener;

import android.content.Context;

/**
 * Callback delivering a boxed status, a Context, a flag, a tab title and an int app id.
 */
public interface ContextFlagListener {
    void onContextFlag(Boolean status, Context context, boolean enabled, String tabTitle, int appId);
}
