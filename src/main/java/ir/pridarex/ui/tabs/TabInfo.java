/*
 * Holds one tab's id, page class and argument bundle. MainTabsFragment.addTabs creates these and
 * stores them in its tabInfos map under tabId.
 */
package ir.pridarex.ui.tabs;

import android.os.Bundle;

class TabInfo {

    final MainTabsFragment fragment;

    String tabId;
    private Class fragmentClass;
    private Bundle arguments;

    TabInfo(MainTabsFragment mainTabsFragment, String id, Class clss, Bundle b) {

        this.fragment=mainTabsFragment;
        tabId = id;
        fragmentClass = clss;
        arguments = b;
    }
}
