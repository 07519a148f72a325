/*
 * Single-method callback passing a String and an int to the implementer.
 */
package ir.pridarex.listener;

/**
 * Same shape as AboutTextListener; the distinct method name lets one class implement both.
 */
public interface SuggestTextListener {
    void onSuggestText(String text, int retryCount);
}
