package ir.pridarex.listener;

/**
 * Same shape as ForgotPasswordEmailStep1Listener; the distinct method name lets one class implement both.
 */
public interface ForgotPasswordEmailStep2Listener {
    void onStringPairAlt(String first, String second, int code);
}
