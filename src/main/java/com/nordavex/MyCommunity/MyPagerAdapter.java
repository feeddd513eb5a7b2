/*
 * Serves a list of fragments repeated ComunidadFragment.LOOPS times, mapping each pager position
 * back to one of the first PAGES fragments by modulo.
 */
package com.nordavex.MyCommunity;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class MyPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

	private float scale;
	private ArrayList<Fragment> fragments;
	private ComunidadFragment context;

	private FragmentManager fm;

	public MyPagerAdapter(ComunidadFragment context, FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fm = fm;
		this.context = context;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions wrap by PAGES: with PAGES 3, position 7 maps to fragment 1, so the list must
		// hold at least PAGES fragments.
		position = position % ComunidadFragment.PAGES;
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// Reports PAGES times LOOPS pages; with PAGES 3 and LOOPS 100 the pager sees 300
		// positions.
		return ComunidadFragment.PAGES * ComunidadFragment.LOOPS;

	}

	private String getFragmentTag(int fragmentPosition) {
		// Builds a tag of the form "android:switcher:<pager id>:<position>" from the static
		// ComunidadFragment.pager.
		return "android:switcher:" + ComunidadFragment.pager.getId() + ":" + fragmentPosition;
	}

	// Pages are kept alive; nothing is destroyed.
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

}
