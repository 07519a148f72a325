/*
 * Switch listener that writes the save-file-after-download flag to the stored settings through
 * SettingDao every time the switch changes.
 */
package ir.pridarex.ui.setting;

import android.widget.CompoundButton;

import ir.pridarex.database.SettingDao;
import ir.pridarex.model.ItemState;

/**
 * Stores the switch state as the save-file flag. The setting is re-read first, so other flags keep
 * their saved values.
 */
class DownloadSaveFileToggleListener implements CompoundButton.OnCheckedChangeListener {

    final SettingInterface owner;

    DownloadSaveFileToggleListener(SettingInterface settingInterface) {
        owner = settingInterface;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The read goes through owner.activity, so the setting screen's activity must be set
        // before the switch can change.
        ItemState settingValue = SettingDao.getSetting(owner.activity);
        settingValue.setSaveFileAfterDownload(isChecked);
        // The whole ItemState is written back, not just this one flag.
        SettingDao.updateSetting(owner.activity, settingValue);
    }

}
