package ir.pridarex.listener;

import ir.pridarex.model.PageCursor;

/**
 * Callback delivering a single PageCursor.
 */
public interface ItemDetailListener {
    void onItemDetail(PageCursor pageCursor);
}
