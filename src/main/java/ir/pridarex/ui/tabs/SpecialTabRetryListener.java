/*
 * Retry handler for SpecialTab: when items are already loaded it only shows the list again,
 * otherwise it restarts the first load.
 */
package ir.pridarex.ui.tabs;

import android.view.View;

class SpecialTabRetryListener implements View.OnClickListener {
    final SpecialTab specialTab;

    SpecialTabRetryListener(SpecialTab specialTab) {
        this.specialTab = specialTab;
    }
    @Override
    public void onClick(View view) {
        // 1) اگر قبلاً آیتمی بارگذاری شده بود، لیست را نمایش بده
        if (specialTab.items.size() > 0) {
            // This branch sends no request; the items already held are displayed again.
            specialTab.showList();
        } else {
            // 2) در غیر این صورت دوباره اولین صفحه را بارگذاری کن
            specialTab.loadList(0);
            // Shown right after loadList(0) starts, whatever its outcome. When items exist, this
            // layout is left as it is.
            specialTab.noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }
}
