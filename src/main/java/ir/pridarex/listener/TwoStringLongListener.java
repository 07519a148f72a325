package ir.pridarex.listener;

/**
 * Callback delivering two titles, the app and version ids, and a source code.
 */
public interface TwoStringLongListener {
    void onGiftCodeRedeemed(String result, String code, long price, long credit, int retryCount);
}
