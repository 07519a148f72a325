/*
 * Holds one tab's label, fragment class and saved-state Bundle; MainCategoriesActivity puts each
 * instance in its tabs map under tabLabel.
 */
package ir.pridarex.ui.category;

import android.os.Bundle;

class TabInfo {
        final MainCategoriesActivity activity;
		String tabLabel;
        private Class fragmentClass;
        private android.os.Bundle args;

        TabInfo(MainCategoriesActivity activity, String tabTitle, Class fragmentClass,
            android.os.Bundle args) {
        	this.activity = activity;
        	tabLabel = tabTitle;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
}
