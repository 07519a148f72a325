/*
 * Click handler that closes the SpecialTab it was created for by calling its finish method.
 */
package ir.pridarex.ui.tabs;

import android.view.View;

class CloseSpecialTabListener implements View.OnClickListener {
    final SpecialTab specialTab;

    CloseSpecialTabListener(SpecialTab specialTab) {
        this.specialTab = specialTab;
    }
    @Override
    public void onClick(View view) {
        specialTab.finish();
    }
}
