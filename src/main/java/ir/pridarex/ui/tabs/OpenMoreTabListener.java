/*
 * Click handler that opens the MoreTab list screen for one OptionGroup. The item's label goes in
 * as the tab type id and its name as the page title, the same extras that BannerClickListener
 * sends for "banner2".
 */
package ir.pridarex.ui.tabs;

import android.content.Intent;
import android.view.View;

import ir.pridarex.model.OptionGroup;
import ir.pridarex.util.Constants;

class OpenMoreTabListener implements View.OnClickListener {
    final HomeTab fragment;

    private final OptionGroup item;
    OpenMoreTabListener(HomeTab homeFragment, OptionGroup item) {
        this.fragment = homeFragment;
        this.item = item;
    }
    @Override
    public void onClick(View view) {
        Intent moreIntent = new Intent(fragment.activity, MoreTab.class);
        moreIntent.putExtra(Constants.tabTypeIdKey, item.getLabel());
        moreIntent.putExtra(Constants.pageTitleKey, item.getName());
        fragment.activity.startActivity(moreIntent);
    }
}
