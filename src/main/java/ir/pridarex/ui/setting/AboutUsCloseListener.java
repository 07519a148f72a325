package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Closes the AboutUs screen.
 */
class AboutUsCloseListener implements View.OnClickListener {
    final AboutUs owner;

    AboutUsCloseListener(AboutUs aboutUs1) {
        this.owner = aboutUs1;
    }

    public void onClick(View view) {
        owner.finish();
    }
}
