package ir.pridarex.listener;

/**
 * Same shape as ForgotPasswordEmailStep1Listener; the distinct method name lets one class implement both.
 */
public interface ForgotPasswordEmailStep2Listener {
    void onEmailStep2(String result, String email, int retryCount);
}
