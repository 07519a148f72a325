package ir.pridarex.ui.setting;

/**
 * When run, it only clears canClearCache on the owning SettingInterface.
 */
class SettingInterfaceFlagResetter implements Runnable {

    final SettingInterface owner;

    SettingInterfaceFlagResetter(SettingInterface settingInterface) {
        owner = settingInterface;
    }

    @Override
    public void run() {
        owner.canClearCache = false;
    }
}
