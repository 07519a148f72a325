package ir.pridarex.ui.setting;

import android.view.View;

/**
 * Any click runs openAppSettings on the owning SettingInterface.
 */
class SettingInterfaceActionListener implements View.OnClickListener {

    final SettingInterface owner;

    SettingInterfaceActionListener(SettingInterface tmp) {
        owner = tmp;
    }

    @Override
    public void onClick(View v) {
        owner.openAppSettings();
    }
}
