package app.betting;

import androidx.fragment.app.Fragment;

import b.l.b.r;
import b.l.b.w;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabsAdapter extends w {
	
	public List<Fragment> fragments;
	public List<String> titles;
	
	public FragmentTabsAdapter(final r fragmentManager) {
		
		super(fragmentManager, 1);
		this.fragments = new ArrayList<Fragment>();
		this.titles = new ArrayList<String>();
		
	}
	
	@Override
	public int c() { 

		return this.fragments.size();  
		
	}
	
	public void addFragment(final Fragment fragment, final String title, final Integer position) {
		
		this.fragments.add(position, fragment);
		this.titles.add(position, title);
		
	}

}
