/*
 * Gives each TabHost tab an empty View with zero minimum size. The TabHost only shows indicators,
 * while MainTabsFragment shows the page content in its ViewPager.
 */
package ir.pridarex.ui.tabs;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

class DummyTabContentFactory implements TabHost.TabContentFactory {

    private final Context context;

    final MainTabsFragment fragment;

    public DummyTabContentFactory(MainTabsFragment mainTabsFragment, Context c) {

        this.fragment= mainTabsFragment;
        context = c;
    }

    @Override
    public View createTabContent(String tag) {
        View mView = new View(context);
        mView.setMinimumWidth(0);
        mView.setMinimumHeight(0);
        return mView;
    }
}
