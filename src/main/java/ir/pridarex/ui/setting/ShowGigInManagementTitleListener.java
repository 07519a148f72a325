/*
 * Click handler paired with ShowGigInManagementDetailListener, so either view it is attached to
 * opens the app settings.
 */
package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Any click runs openAppSettings on the owning SettingInterface.
 */
class ShowGigInManagementTitleListener implements View.OnClickListener {

    final SettingInterface owner;

    ShowGigInManagementTitleListener(SettingInterface settingInterface) {
        owner = settingInterface;
    }

    @Override
    public void onClick(View v) {
        owner.openAppSettings();
    }
}
