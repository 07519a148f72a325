package ir.pridarex.ui.setting;

import android.view.View;

class ShareAppListener implements View.OnClickListener {

    final SettingInterface settingScreen;

    ShareAppListener(SettingInterface si) {
        settingScreen = si;
    }

    @Override
    public void onClick(View view) {
        // A click here runs clearCache on the setting screen.
        settingScreen.clearCache();
    }
}
