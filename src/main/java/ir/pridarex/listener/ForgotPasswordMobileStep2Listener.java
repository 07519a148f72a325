package ir.pridarex.listener;

/**
 * Same shape as ForgotPasswordEmailStep1Listener, with a distinct method name.
 */
public interface ForgotPasswordMobileStep2Listener {
    void onMobileStep2(String result, String mobile, int retryCount);
}
