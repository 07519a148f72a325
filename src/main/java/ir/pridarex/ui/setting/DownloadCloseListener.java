/*
 * Click listener that finishes the Download screen it holds whenever the attached view is clicked.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class DownloadCloseListener implements View.OnClickListener {
    final Download owner;

    DownloadCloseListener(Download download) {
        this.owner = download;
    }

    public void onClick(View view) {
        owner.finish();
    }
}
