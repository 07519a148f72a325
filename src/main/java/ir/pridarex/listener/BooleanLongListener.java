package ir.pridarex.listener;

/**
 * Toggle callback: a boxed status, which may be null, an id and options.
 */
public interface BooleanLongListener {
    void onToggle(Boolean status, long id, int options);
}
