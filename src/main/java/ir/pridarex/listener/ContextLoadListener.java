/*
 * Single-method callback taking a boxed success flag, a retry count, a context, and user, token,
 * app and package values.
 */
package ir.pridarex.listener;

import android.content.Context;

public interface ContextLoadListener {
    void onDownloadReported(Boolean success, int retryCount, Context context, long userId, String loginToken, long appId, boolean isUpdate, String packageName);
}
