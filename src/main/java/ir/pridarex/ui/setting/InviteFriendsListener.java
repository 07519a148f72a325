package ir.pridarex.ui.setting;

import android.view.View;

class InviteFriendsListener implements View.OnClickListener {

    final SettingInterface settingScreen;

    InviteFriendsListener(SettingInterface si) {
        settingScreen = si;
    }

    @Override
    public void onClick(View view) {
        // A click here runs clearCache on the setting screen.
        settingScreen.clearCache();
    }
}
