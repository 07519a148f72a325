package ir.pridarex.listener;

import ir.pridarex.model.ProductInfo;

/**
 * Callback delivering a ProductInfo with option, app id, tab title and number.
 */
public interface AppDetailListener {
    void onAppDetail(ProductInfo appInfo, int option, long appId, String tabTitle, int retryNo);
}
