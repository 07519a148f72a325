/*
 * Click handler on the update count text that opens the Update screen. It builds the intent from
 * the static activity field but starts it through the stored fragment.
 */
package ir.pridarex.ui.tabs;

import android.content.Intent;
import android.view.View;

import ir.pridarex.ui.setting.Update;

class OpenUpdateCountListener implements View.OnClickListener {
    final MainTabsFragment fragment;

    OpenUpdateCountListener(MainTabsFragment mainTabsFragment) {
        this.fragment = mainTabsFragment;
    }
    @Override
    public void onClick(View view) {
        Intent updateIntent = new Intent(MainTabsFragment.activity, Update.class);
        fragment.startActivity(updateIntent);
    }
}
