package ir.pridarex.listener;

import java.util.ArrayList;

/**
 * Callback delivering an untyped list, a boolean event and an int code.
 */
public interface ChargePlansListener {
    void onChargePlans(ArrayList plans, boolean error, int retryCount);
}
