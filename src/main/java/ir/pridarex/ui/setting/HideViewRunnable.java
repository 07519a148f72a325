/*
 * Runnable that, when run, sets the settings screen's canOpenAppSettings flag to true and hides
 * its progress bar with View.GONE.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class HideViewRunnable implements Runnable {

    final SettingInterface settingScreen;

    HideViewRunnable(SettingInterface settingInterface) {
        settingScreen = settingInterface;
    }

    @Override
    public void run() {
        settingScreen.canOpenAppSettings = true;
        settingScreen.progressBar.setVisibility(View.GONE);
    }
}
