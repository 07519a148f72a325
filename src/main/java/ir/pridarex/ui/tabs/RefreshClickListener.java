/*
 * Click handler that asks its HomeTab to load its items again by calling loadItems with 0.
 */
package ir.pridarex.ui.tabs;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final HomeTab fragment;

    RefreshClickListener(HomeTab homeFragment) {
        this.fragment = homeFragment;
    }
    @Override
    public void onClick(View view) { fragment.loadItems(0); }
}
