/*
 * Declares the five billing calls that a binder-backed service exposes, each keyed by API version
 * and package name. Int results are response codes, and Bundle results carry data under string
 * keys.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IInterface;

public interface IBillingService extends IInterface {
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken);

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    /**
     * The offset is passed as text; BillingBinder maps null or empty to "0".
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String offset);

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    public int isBillingSupported(int apiVersion, String packageName, String type);
}
