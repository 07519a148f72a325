/*
 * Answers billing requests that reach the service's binder, packing every result into a Bundle
 * under the string keys callers read, or returning a bare int code. Each network-bound call first
 * asks GigUtils.canDownloadOn whether lists may load. If not, it shows a short "no network" toast
 * and reports code 6, the same value used for every failure here. Otherwise it hands the work to a
 * web-service loader and passes that loader's result back. getSkuDetails also reuses
 * isBillingSupported to gate on the API version. getBuyIntent never touches the network; it only
 * builds a PendingIntent for the store's purchase screen.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import ir.pridarex.R;
import ir.pridarex.util.DownloadMode;
import ir.pridarex.util.GigUtils;
import ir.pridarex.webservice.ConsumePurchase;
import ir.pridarex.webservice.InAppPurchasesLoader;
import ir.pridarex.webservice.SkuDetailsLoader;

import java.util.ArrayList;

class BillingBinder extends BillingStub {
    /**
     * Supplies the application context for every toast, loader and PendingIntent built below.
     */
    final InAppBillingService service;

    BillingBinder(InAppBillingService service) {
        this.service = service;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Any version of 3 or more gets 0; for example, apiVersion 2 yields 6, which getSkuDetails
        // turns into a null return.
        if (apiVersion >= 3) {
            return 0;
        }
        return 6;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle bundle = new Bundle();
        if (GigUtils.canDownloadOn(this.service.getApplicationContext(), DownloadMode.FOR_LOAD_LISTS)) {
            ArrayList<String> itemIDList;
            // A version below 3 returns null instead of a Bundle, so the caller gets no
            // RESPONSE_CODE at all in that case.
            if (isBillingSupported(apiVersion, packageName, type) == 0) {
                itemIDList = skusBundle.getStringArrayList("ITEM_ID_LIST");
            } else {
                return null;
            }
            // The ITEM_ID_LIST entries go to the loader unchanged; a null list from the loader is
            // taken as failure and reported as 6.
            ArrayList<String> arrayList = new SkuDetailsLoader(this.service.getApplicationContext(), packageName, type, itemIDList).getSkuDetails();
            if (arrayList == null) {
                bundle.putInt("RESPONSE_CODE", 6);
            } else {
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putStringArrayList("DETAILS_LIST", arrayList);
            }
        } else {
            Toast.makeText(this.service.getApplicationContext(), this.service.getApplicationContext().getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
            bundle.putInt("RESPONSE_CODE", 6);
        }
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String offsetValue) {
        Bundle bundle=new Bundle();
        if (GigUtils.canDownloadOn(this.service.getApplicationContext(), DownloadMode.FOR_LOAD_LISTS)) {
            // A null or empty offset both become "0"; for example, "" becomes "0" while "20"
            // passes through.
            if (offsetValue == null) {
                offsetValue = "0";
            }
            String offset = offsetValue;
            if (offsetValue.length() == 0) {
                offset = "0";
            }
            // The loader's Bundle is returned as is, so its response code and contents come
            // entirely from InAppPurchasesLoader.
            Bundle bundle1 = new InAppPurchasesLoader(this.service.getApplicationContext(), packageName, type, GigUtils.getCurrentUserId(this.service.getApplicationContext()), GigUtils.getCurrentUserToken(this.service.getApplicationContext()), offset).getPurchases();
            return bundle1;

        } else {
            Toast.makeText(this.service.getApplicationContext(), this.service.getApplicationContext().getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
            bundle.putInt("RESPONSE_CODE", 6);
            return bundle;
        }
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent intent = new Intent("ir.pridarex.buy.BuyProduct");
        intent.putExtra("productCode", sku);
        intent.putExtra("packageName", packageName);
        intent.putExtra("developerPayload", developerPayload);
        intent.putExtra("type", type);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls share one PendingIntent
        // whose extras are replaced by the latest sku and payload.
        PendingIntent buyIntent = PendingIntent.getActivity(this.service.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUY_INTENT", buyIntent);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (GigUtils.canDownloadOn(this.service.getApplicationContext(), DownloadMode.FOR_LOAD_LISTS)) {
            // The loader's int is returned directly as the consume result.
            return new ConsumePurchase(this.service.getApplicationContext(), packageName, purchaseToken, GigUtils.getCurrentUserId(this.service.getApplicationContext()), GigUtils.getCurrentUserToken(this.service.getApplicationContext())).consume();
        }
        Toast.makeText(this.service.getApplicationContext(), this.service.getApplicationContext().getString(R.string.No_Network), Toast.LENGTH_SHORT).show();
        return 6;
    }
}
