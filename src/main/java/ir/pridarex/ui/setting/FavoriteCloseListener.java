/*
 * Click listener that finishes the Favorite screen it was constructed with.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class FavoriteCloseListener implements View.OnClickListener {
    final Favorite owner;

    FavoriteCloseListener(Favorite favorite) {
        this.owner = favorite;
    }

    public void onClick(View view) {
        owner.finish();
    }
}
