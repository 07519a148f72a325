package ir.pridarex.listener;

/**
 * Single-method callback taking a SkuDetails item, a server flag and an action code.
 */
public interface BillingListener {
    void onBilling(com.android.vending.billing.SkuDetails billingItem, boolean fromServer, int billingAction);
}
