/*
 * Maps a tap on a list row to the matching MainActivity action. The action is chosen only by the
 * row's position, not by its id or view.
 */
package ir.pridarex.ui.tabs;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    DrawerItemClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Positions 0 and 1 both open the user account. Position 5 and any position above 11 match
        // no case and do nothing. If the rows are reordered, these case numbers must change with
        // them.
        switch (pos) {
            case 0:
                activity.openUserAccount();
                break;
            case 1:
                activity.openUserAccount();
                break;
            case 2:
                activity.openDownloads();
                break;
            case 3:
                activity.openUpdates();
                break;
            case 4:
                activity.openFavorites();
                break;
            case 6:
                activity.openChargeAccount();
                break;
            case 7:
                activity.startQrScan();
                break;
            case 8:
                activity.openSupport();
                break;
            case 9:
                activity.recommendToOthers();
                break;
            case 10:
                activity.openSettings();
                break;
            case 11:
                activity.openAboutUs();
                break;
        }
    }
}
