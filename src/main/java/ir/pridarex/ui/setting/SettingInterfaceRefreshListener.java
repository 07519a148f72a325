package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Does the same as the action listener: each click runs openAppSettings.
 */
class SettingInterfaceRefreshListener implements View.OnClickListener {

    final SettingInterface owner;

    SettingInterfaceRefreshListener(SettingInterface tmp) {
        owner = tmp;
    }

    @Override
    public void onClick(View v) {
        owner.openAppSettings();
    }

}
