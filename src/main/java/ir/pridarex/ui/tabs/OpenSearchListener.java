/*
 * Click handler for the search button that starts SearchResult from the static
 * MainTabsFragment.activity. It works only after onCreateView has set that field.
 */
package ir.pridarex.ui.tabs;

import android.content.Intent;
import android.view.View;

import ir.pridarex.ui.search.SearchResult;

class OpenSearchListener implements View.OnClickListener {
    final MainTabsFragment fragment;

    OpenSearchListener(MainTabsFragment mainTabsFragment) {
        this.fragment = mainTabsFragment;
    }
    @Override
    public void onClick(View view) {
        Intent searchIntent = new Intent(MainTabsFragment.activity, SearchResult.class);
        MainTabsFragment.activity.startActivity(searchIntent);
    }
}
