package ir.pridarex.ui.category;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Creates an empty view as tab content; the pages are shown by the ViewPager.
 */
class DummyTabContentFactory implements TabHost.TabContentFactory {
        final MainCategoriesActivity activity;
        private final Context mContext;

        public DummyTabContentFactory(MainCategoriesActivity activity, Context context) {
        	this.activity = activity;
            mContext = context;
        }

        /**
         * (non-Javadoc)
         * 
         * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
         */
        @Override
        public View createTabContent(String tag) {
            // TabHost needs content for every tab, but pages are shown by the ViewPager, so each
            // tab gets an empty view with no minimum size.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
}
