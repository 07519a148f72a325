package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Each click calls loadData on the owning AboutUs with 0.
 */
class AboutUsClickListener implements View.OnClickListener {

    final AboutUs owner;

    AboutUsClickListener(AboutUs aboutUs) {
        owner = aboutUs;
    }

    @Override
    public void onClick(View v) {
        owner.loadData(0);
    }

}
