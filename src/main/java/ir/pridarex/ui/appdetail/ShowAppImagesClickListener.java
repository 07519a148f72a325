/*
 * Closes the ShowAppImages screen when the view it is attached to is clicked.
 */
package ir.pridarex.ui.appdetail;

import android.view.View;

class ShowAppImagesClickListener implements View.OnClickListener {
    final ShowAppImages showAppImages;

    ShowAppImagesClickListener(final ShowAppImages showAppImages) {
        this.showAppImages = showAppImages;
    }

    @Override
    public void onClick(View v) {
        this.showAppImages.finish();
    }
}
