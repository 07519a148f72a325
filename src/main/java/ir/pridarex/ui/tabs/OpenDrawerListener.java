/*
 * Click handler that opens MainActivity's navigation drawer; both static fields must be assigned
 * before a click, or the call throws NullPointerException.
 */
package ir.pridarex.ui.tabs;

import android.view.View;

class OpenDrawerListener implements View.OnClickListener {
    final MainTabsFragment fragment;

    OpenDrawerListener(MainTabsFragment mainTabsFragment) {
        this.fragment = mainTabsFragment;

    }
    @Override
    public void onClick(View v) {
        // Uses MainActivity's static drawerLayout and slideMenuList, which are set elsewhere.
        MainActivity.drawerLayout.openDrawer(MainActivity.slideMenuList);
    }
}
