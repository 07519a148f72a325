package ir.pridarex.listener;

import ir.pridarex.model.PageCursor;

/**
 * Callback delivering a single PageCursor.
 */
public interface GigUpdateListener {
    void onGigUpdate(PageCursor update);
}
