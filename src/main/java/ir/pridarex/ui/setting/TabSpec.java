package ir.pridarex.ui.setting;

import android.os.Bundle;

/**
 * Holds the tag, content class and arguments for one tab of UserAccountMain.
 */
class TabSpec {
    private Class contentClass;
    private Bundle arguments;
    final UserAccountMain owner;
    String tag;

    TabSpec(UserAccountMain userAccountMain, String str, Class cls, Bundle bundle) {
        this.owner = userAccountMain;
        this.tag = str;
        this.contentClass = cls;
        this.arguments = bundle;
    }
}
