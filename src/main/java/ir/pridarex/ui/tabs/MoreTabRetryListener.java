/*
 * Retry button handler for MoreTab that chooses between requesting another page and reloading the
 * first page.
 */
package ir.pridarex.ui.tabs;

import android.view.View;

class MoreTabRetryListener implements View.OnClickListener {
    final MoreTab moreTab;

    MoreTabRetryListener(MoreTab moreTab) {
        this.moreTab = moreTab;
    }
    /**
     * Both loaders receive 0, and the item count alone decides which one runs.
     */
    @Override
    public void onClick(View view) {
        // 1) اگر قبلاً آیتمی بارگذاری شده بود، صفحهٔ بعدی را بارگذاری کن
        if (moreTab.items.size() > 0) {
            // Example: with 20 items loaded, a retry asks for the next page; with none loaded it
            // starts over from the first page.
            moreTab.loadNextPage(0);
        } else {
            // 2) در غیر این صورت دوباره صفحهٔ اول را بارگذاری کن
            moreTab.loadFirstPage(0);
        }
    }
}
