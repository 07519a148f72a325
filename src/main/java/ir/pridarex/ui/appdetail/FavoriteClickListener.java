/*
 * Handles taps on an app detail screen's favorite control. A logged-in user gets the favorite
 * toggled at once, and anyone else gets a sign-in dialog tied to the current app's id.
 */
package ir.pridarex.ui.appdetail;

import android.view.View;

import ir.pridarex.util.GigUtils;

class FavoriteClickListener implements View.OnClickListener {
    final AppDetail appDetail;

    FavoriteClickListener(final AppDetail appDetail) {
        this.appDetail = appDetail;
    }

    @Override
    public void onClick(View v) {
        if (GigUtils.isUserLoggedIn(this.appDetail.activity)) {
            this.appDetail.toggleFavorite(0);
        } else {
            appDetail.signInDialog = GigUtils.createSignInDialog(this.appDetail.activity, 5, this.appDetail.appInfo.getId());
            appDetail.signInDialog.show();
        }
    }
}
