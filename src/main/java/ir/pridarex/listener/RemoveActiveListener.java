package ir.pridarex.listener;

import android.content.Context;

/**
 * Callback delivering a boxed status, a Context, a flag, a tab title and an int app id.
 */
public interface RemoveActiveListener {
    void onRemoveActive(Boolean removed, Context context, boolean needsRetry, String packageName, int retryCount);
}
