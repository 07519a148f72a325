package ir.pridarex.listener;

/**
 * Callback delivering the result string, the mobile number and the retry count.
 */
public interface ForgotPasswordMobileStep1Listener {
    void onMobileStep1(String result, String mobile, int retryCount);

}
