package ir.pridarex.listener;

import android.content.Context;

import java.util.ArrayList;

import ir.pridarex.model.OrderSummary;

/**
 * Callback delivering a Context, an OrderSummary list and an int parameter.
 */
public interface ContextListListener {
    void onAppUpdates(Context context, ArrayList<OrderSummary> updates, int retryCount);
}
