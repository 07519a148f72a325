/*
 * Click handler that finishes the SettingInterface screen it was given, closing that screen when
 * the attached view is tapped.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class CloseSettingListener implements View.OnClickListener {

    final SettingInterface settingScreen;

    CloseSettingListener(SettingInterface settingInterface) {
        settingScreen = settingInterface;
    }

    @Override
    public void onClick(View v) {
        settingScreen.finish();
    }
}
