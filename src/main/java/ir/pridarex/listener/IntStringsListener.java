package ir.pridarex.listener;

/**
 * Callback delivering a boxed counter, which may be null, two strings and a target.
 */
public interface IntStringsListener {
    void onChangePasswordResult(Integer result, String oldPassword, String newPassword, int retryCount);
}
