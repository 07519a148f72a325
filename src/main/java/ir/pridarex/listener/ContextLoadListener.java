package ir.pridarex.listener;

import android.content.Context;

/**
 * Callback delivering a boxed success flag, a Context, ids, a name and package fields.
 */
public interface ContextLoadListener {
    void onContextLoad(Boolean success, int targetId, Context context, long internalId, String name, long packageId, boolean flag, String packageName);
}
