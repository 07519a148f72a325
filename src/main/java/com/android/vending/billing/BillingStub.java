package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Binder side of the in-app billing interface: it unmarshals each call in the transaction
 * order of the public billing v3 interface and hands it to the IBillingService method.
 */
public abstract class BillingStub extends Binder implements IBillingService {
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

    public BillingStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_isBillingSupported: {
                data.enforceInterface(DESCRIPTOR);
                int apiVersion = data.readInt();
                String packageName = data.readString();
                String type = data.readString();
                int result = this.isBillingSupported(apiVersion, packageName, type);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_getSkuDetails: {
                data.enforceInterface(DESCRIPTOR);
                int apiVersion = data.readInt();
                String packageName = data.readString();
                String type = data.readString();
                Bundle skusBundle = null;
                if (data.readInt() != 0) {
                    skusBundle = Bundle.CREATOR.createFromParcel(data);
                }
                Bundle result = this.getSkuDetails(apiVersion, packageName, type, skusBundle);
                reply.writeNoException();
                writeBundle(reply, result);
                return true;
            }
            case TRANSACTION_getBuyIntent: {
                data.enforceInterface(DESCRIPTOR);
                int apiVersion = data.readInt();
                String packageName = data.readString();
                String sku = data.readString();
                String type = data.readString();
                String developerPayload = data.readString();
                Bundle result = this.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
                reply.writeNoException();
                writeBundle(reply, result);
                return true;
            }
            case TRANSACTION_getPurchases: {
                data.enforceInterface(DESCRIPTOR);
                int apiVersion = data.readInt();
                String packageName = data.readString();
                String type = data.readString();
                String continuationToken = data.readString();
                Bundle result = this.getPurchases(apiVersion, packageName, type, continuationToken);
                reply.writeNoException();
                writeBundle(reply, result);
                return true;
            }
            case TRANSACTION_consumePurchase: {
                data.enforceInterface(DESCRIPTOR);
                int apiVersion = data.readInt();
                String packageName = data.readString();
                String purchaseToken = data.readString();
                int result = this.consumePurchase(apiVersion, packageName, purchaseToken);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static void writeBundle(Parcel reply, Bundle result) {
        if (result != null) {
            reply.writeInt(1);
            result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else {
            reply.writeInt(0);
        }
    }
}
