package ir.pridarex.ui.setting;

/**
 * When run, it only clears canClearCache on the owning SettingInterface.
 */
class SettingInterfaceFlagResetter implements Runnable {

    final SettingInterface owner;

    SettingInterfaceFlagResetter(SettingInterface tmp) {
        owner = tmp;
    }

    @Override
    public void run() {
        owner.canClearCache = false;
    }
}
