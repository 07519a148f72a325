package ir.pridarex.listener;

/**
 * Callback delivering a boxed counter, which may be null, two strings and a target.
 */
public interface IntStringsListener {
    void onStrings(Integer counter, String title, String code, int target);
}
