/*
 * Keeps fragments in the order they were added and serves them to a ViewPager by position, so
 * position 0 is the first fragment added.
 */
package ir.pridarex.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
	private final List fragments;

	public FragmentListAdapter(final FragmentManager fm) {
		super(fm);
		fragments = new ArrayList();
	}

	@Override
	public Fragment getItem(final int position) {
		return (Fragment) fragments.get(position);
	}

	public void addFragment(final Fragment fragment) {
		fragments.add(fragment);
		// Tells the pager that the count changed so it picks up the new page.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
