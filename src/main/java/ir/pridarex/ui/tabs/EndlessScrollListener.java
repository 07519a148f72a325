package ir.pridarex.ui.tabs;

import android.widget.AbsListView;

class EndlessScrollListener implements AbsListView.OnScrollListener {
    final MoreTab moreTab;

    EndlessScrollListener(MoreTab moreTab) {
        this.moreTab = moreTab;
    }
    // متدی که به‌هنگام اسکرول صدا زده می‌شود
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // اگر کاربر به پایین لیست رسیده باشد و هنوز همه آیتم‌ها لود نشده باشند
        if (firstVisibleItem + visibleItemCount == totalItemCount
                && !moreTab.endReached
                && moreTab.ready) {
            // Clearing ready stops repeated bottom-of-list scroll events from requesting the same
            // page twice. The loader must set ready back to true, or no further pages load.
            moreTab.ready = false;
            moreTab.loadNextPage(0);
        }
    }

    // متد خالی برای تغییر حالت اسکرول (لازم برای پیاده‌سازی اینترفیس)
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // نیازی به پیاده‌سازی خاصی ندارد
    }
}
