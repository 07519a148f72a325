/*
 * Supplies TabHost tab content as a fresh empty View with zero minimum width and height, so a tab
 * adds no content of its own. A new View is built on every call, and the tag is not used.
 */
package ir.pridarex.ui.setting;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

class EmptyTabContentFactory implements TabHost.TabContentFactory {
    private final Context context;
    final UserAccountMain owner;

    public EmptyTabContentFactory(UserAccountMain userAccountMain, Context context) {
        this.owner = userAccountMain;
        this.context = context;
    }

    public View createTabContent(String tag) {
        View view = new View(this.context);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
