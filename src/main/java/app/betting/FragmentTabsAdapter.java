/*
 * Serves pages to a ViewPager from two parallel lists, one of fragments and one of titles, which
 * must stay the same length.
 */
package app.betting;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabsAdapter extends FragmentPagerAdapter {
	
	public List<Fragment> fragments;
	public List<String> titles;
	
	public FragmentTabsAdapter(final FragmentManager fragmentManager) {
		
		// With this behaviour only the shown page reaches the resumed state.
		super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.fragments = new ArrayList<Fragment>();
		this.titles = new ArrayList<String>();
		
	}
	
	@Override
	public int getCount() { 

		return this.fragments.size();  
		
	}

	@Override
	public Fragment getItem(final int position) {

		return this.fragments.get(position);

	}

	@Override
	public CharSequence getPageTitle(final int position) {

		return this.titles.get(position);

	}
	
	/**
	 * Inserts at the given index in both lists and shifts later entries. A position outside
	 * 0..size throws IndexOutOfBoundsException, and a null position throws on unboxing.
	 */
	public void addFragment(final Fragment fragment, final String title, final Integer position) {
		
		this.fragments.add(position, fragment);
		this.titles.add(position, title);
		
	}

}
