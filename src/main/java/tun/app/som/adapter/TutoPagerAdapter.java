/*
 * Supplies a fixed four-page tutorial to a ViewPager, creating each page with
 * TutoFragment.newInstance given its position, 0 to 3.
 */
package tun.app.som.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import tun.app.som.fragments.TutoFragment;

public class TutoPagerAdapter extends FragmentPagerAdapter {
	private static final int NUM_PAGES = 4;

	public TutoPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int pos) {
		return TutoFragment.newInstance(pos);
	}

	@Override
	public int getCount() {
		return NUM_PAGES;
	}

}
