/*
 * Click handler that holds the setting screen and forwards each click to its openAppSettings, with
 * no arguments or checks.
 */
package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Does the same as ShowGigInManagementTitleListener: each click runs openAppSettings.
 */
class ShowGigInManagementDetailListener implements View.OnClickListener {

    final SettingInterface owner;

    ShowGigInManagementDetailListener(SettingInterface settingInterface) {
        owner = settingInterface;
    }

    @Override
    public void onClick(View v) {
        owner.openAppSettings();
    }

}
