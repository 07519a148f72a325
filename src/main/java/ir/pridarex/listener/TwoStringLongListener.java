package ir.pridarex.listener;

/**
 * Callback delivering two titles, the app and version ids, and a source code.
 */
public interface TwoStringLongListener {
    void onRangeResult(String tabTitle, String appTitle, long appId, long versionId, int source);
}
