package ir.pridarex.ui.category;

import android.support.v4.app.Fragment;
import android.support.v4.app.ac;
import android.support.v4.app.w;

import java.util.List;

/**
 * The page count and page lookup both come from the list given at construction. A position is a
 * list index, so it must be below fragments.size().
 */
public class CategoryPagerAdapter extends ac {
 
        private List fragments;
 
        public CategoryPagerAdapter(w fm, List fragments) {
            super(fm);
            this.fragments = fragments;
        }
 
        /* (non-Javadoc)
         * @see android.support.v4.view.PagerAdapter#b()
         */
        @Override
        public int b() {
            return this.fragments.size();
        }
 
        /* (non-Javadoc)
         * @see android.support.v4.app.ac#a(int)
         */
        @Override
        public Fragment a(int position) {
            return (Fragment) this.fragments.get(position);
        }
}
