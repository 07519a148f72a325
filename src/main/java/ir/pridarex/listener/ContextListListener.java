package ir.pridarex.listener;

import android.content.Context;

import java.util.ArrayList;

/**
 * Callback delivering a Context, an untyped item list and an int parameter.
 */
public interface ContextListListener {
    void onContextList(Context context, ArrayList items, int param);
}
