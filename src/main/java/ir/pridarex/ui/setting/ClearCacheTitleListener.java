/*
 * Click handler that forwards every click to the setting screen's clearCache;
 * ClearCacheDetailListener does the same, so either view it is attached to clears the cache.
 */
package ir.pridarex.ui.setting;

import android.view.View;

class ClearCacheTitleListener implements View.OnClickListener {

    final SettingInterface settingScreen;

    ClearCacheTitleListener(SettingInterface settingInterface) {
        settingScreen = settingInterface;
    }

    @Override
    public void onClick(View view) {
        // A click here runs clearCache on the setting screen.
        settingScreen.clearCache();
    }
}
