package ir.pridarex.listener;

/**
 * Same shape as ForgotPasswordEmailStep3Listener; the distinct method name lets one class implement both.
 */
public interface ForgotPasswordMobileStep3Listener {
    void onMobileStep3(Integer result, String token, String mobile, String password, int retryCount);
}
