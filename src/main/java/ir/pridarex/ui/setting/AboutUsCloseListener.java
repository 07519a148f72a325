/*
 * Click handler that closes the AboutUs screen it was built with by calling its finish().
 */
package ir.pridarex.ui.setting;

import android.view.View;

class AboutUsCloseListener implements View.OnClickListener {
    final AboutUs owner;

    AboutUsCloseListener(AboutUs aboutUs) {
        this.owner = aboutUs;
    }

    public void onClick(View view) {
        owner.finish();
    }
}
