package ir.pridarex.listener;

/**
 * Callback delivering one string value together with an int target.
 */
public interface StringIntListener {
    void onResult(String value, int target);
}
