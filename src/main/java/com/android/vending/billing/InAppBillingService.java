package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The billing service other apps bind to; every bind gets a BillingBinder.
 */
public class InAppBillingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new BillingBinder(this);
    }
}
