/*
 * Switch listener that writes the download-over-GPRS flag to the stored settings through
 * SettingDao every time the switch changes.
 */
package ir.pridarex.ui.setting;

import android.widget.CompoundButton;

import ir.pridarex.database.SettingDao;
import ir.pridarex.model.ItemState;

/**
 * Stores the switch state as the download-over-GPRS flag. The setting is re-read first, so other flags keep
 * their saved values.
 */
class DownloadGprsToggleListener implements CompoundButton.OnCheckedChangeListener {

    final SettingInterface owner;

    DownloadGprsToggleListener(SettingInterface settingInterface) {
        owner = settingInterface;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The read goes through owner.activity, so the setting screen's activity must be set
        // before the switch can change.
        ItemState settingValue = SettingDao.getSetting(owner.activity);
        settingValue.setDownloadGprs(isChecked);
        // The whole ItemState is written back, not just this one flag.
        SettingDao.updateSetting(owner.activity, settingValue);
    }

}
