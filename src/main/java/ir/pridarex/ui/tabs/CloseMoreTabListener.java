/*
 * Click handler that closes the MoreTab it was created for by calling finish on it.
 */
package ir.pridarex.ui.tabs;

import android.view.View;

class CloseMoreTabListener implements View.OnClickListener {
    final MoreTab moreTab;

    CloseMoreTabListener(MoreTab moreTab) {
        this.moreTab = moreTab;
    }
    @Override
    public void onClick(View view) {
        moreTab.finish();
    }
}
