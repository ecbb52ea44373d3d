package com.velrotix.accounting.report;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Fragments and titles are parallel lists. addFragment appends to both, so a position refers to the
 * same page in each.
 */
public final class ReportPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> fragments = new ArrayList<>();
	private final ArrayList<String>   titles    = new ArrayList<>();

	public ReportPagerAdapter(FragmentManager supportFragmentManager) {
		super(supportFragmentManager);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/** Refreshes the report fragments before the position is looked up. */
	@Override
	public int getItemPosition(Object fragment) {
		if (fragment instanceof SummaryReportFragment) {
			((SummaryReportFragment) fragment).loadSummary();
		} else if (fragment instanceof DetailsReportFragment) {
			((DetailsReportFragment) fragment).loadData();
		}
		return super.getItemPosition(fragment);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Throws IndexOutOfBoundsException for a position past the pages added so far.
		return titles.get(position);
	}

	/**
	 * The order of calls sets the page order. Call this before the pager reads the count.
	 */
	public final void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
