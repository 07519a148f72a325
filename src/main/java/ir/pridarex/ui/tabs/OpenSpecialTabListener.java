/*
 * Click handler that starts the SpecialTab screen from the activity of the HomeTab it was built
 * with. It passes no extras.
 */
package ir.pridarex.ui.tabs;

import android.content.Intent;
import android.view.View;

class OpenSpecialTabListener implements View.OnClickListener {
    final HomeTab fragment;

    OpenSpecialTabListener(HomeTab homeFragment) {
        this.fragment = homeFragment;
    }
    @Override
    public void onClick(View view) {
        Intent specialIntent = new Intent(fragment.activity, SpecialTab.class);
        fragment.activity.startActivity(specialIntent);
    }
}
