/*
 * Click handler on the update badge layout that opens the Update screen. It builds the intent from
 * the static activity field and starts it through the fragment.
 */
package ir.pridarex.ui.tabs;

import android.content.Intent;
import android.view.View;

import ir.pridarex.ui.setting.Update;

class OpenUpdateLayoutListener implements View.OnClickListener {
    final MainTabsFragment fragment;

    OpenUpdateLayoutListener(MainTabsFragment mainTabsFragment) {
        this.fragment = mainTabsFragment;
    }
    @Override
    public void onClick(View view) {
        Intent updateIntent = new Intent(MainTabsFragment.activity, Update.class);
        fragment.startActivity(updateIntent);
    }
}
