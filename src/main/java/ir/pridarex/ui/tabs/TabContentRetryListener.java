/*
 * Retry button handler for TabContentFragment's no-network view that sends a new request with the
 * count starting at 0.
 */
package ir.pridarex.ui.tabs;

import android.view.View;

class TabContentRetryListener implements View.OnClickListener {
    final TabContentFragment fragment;

    TabContentRetryListener(TabContentFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        // As MoreTabRetryListener: the next page when items exist, otherwise the first page.
        if (fragment.items.size() > 0) {
            fragment.loadNextPage(0);
        } else {
            fragment.loadFirstPage(0);
        }
    }
}
