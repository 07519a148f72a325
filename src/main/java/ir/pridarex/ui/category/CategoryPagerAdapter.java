/*
 * Serves a fixed, caller-built list of fragments to a ViewPager; the page count is the list size,
 * and each position returns the list element at that index.
 */
package ir.pridarex.ui.category;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
 
        private List fragments;
 
        public CategoryPagerAdapter(FragmentManager fm, List fragments) {
            super(fm);
            this.fragments = fragments;
        }
 
        /* (non-Javadoc)
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            return this.fragments.size();
        }
 
        /* (non-Javadoc)
         * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
         */
        @Override
        public Fragment getItem(int position) {
            // The raw List is cast, so every element must be a Fragment.
            return (Fragment) this.fragments.get(position);
        }
}
