package ir.pridarex.listener;

/**
 * Callback delivering a boxed result, which may be null, the two passwords and the retry count.
 */
public interface IntStringsListener {
    void onChangePasswordResult(Integer result, String oldPassword, String newPassword, int retryCount);
}
