package ir.pridarex.ui.setting;

/**
 * When run, it only clears isBusy on the owning SettingInterface.
 */
class SettingInterfaceFlagResetter implements Runnable {

    final SettingInterface owner;

    SettingInterfaceFlagResetter(SettingInterface tmp) {
        owner = tmp;
    }

    @Override
    public void run() {
        owner.isBusy = false;
    }
}
