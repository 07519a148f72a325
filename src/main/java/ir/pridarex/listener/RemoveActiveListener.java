/*
 * Single-method callback; removed is a boxed Boolean, so it can hold null, and auto-unboxing a
 * null value throws a NullPointerException.
 */
package ir.pridarex.listener;

import android.content.Context;

/**
 * Callback delivering a boxed status, a Context, a retry flag, the package name and the retry count.
 */
public interface RemoveActiveListener {
    void onRemoveActive(Boolean removed, Context context, boolean needsRetry, String packageName, int retryCount);
}
