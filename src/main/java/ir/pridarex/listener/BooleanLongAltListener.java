package ir.pridarex.listener;

/**
 * Same shape as BooleanLongListener; the distinct method name lets one class implement both.
 */
public interface BooleanLongAltListener {
    void onAltToggle(Boolean status, long id, int options);
}
