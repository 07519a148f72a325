/*
 * Value holder for one tab of UserAccountMain: a tag, the class for its content, and the Bundle of
 * arguments for it.
 */
package ir.pridarex.ui.setting;

import android.os.Bundle;

class TabSpec {
    private Class contentClass;
    private Bundle arguments;
    final UserAccountMain owner;
    String tag;

    TabSpec(UserAccountMain userAccountMain, String tag, Class contentClass, Bundle bundle) {
        this.owner = userAccountMain;
        this.tag = tag;
        this.contentClass = contentClass;
        this.arguments = bundle;
    }
}
