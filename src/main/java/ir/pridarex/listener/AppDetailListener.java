package ir.pridarex.listener;

import ir.pridarex.model.ProductInfo;

/**
 * Callback delivering a ProductInfo, which is null when the request failed, with the result code,
 * app id, referrer URL and attempt count.
 */
public interface AppDetailListener {
    void onAppDetail(ProductInfo appInfo, int resultCode, long appId, String referrer, int attempt);
}
