/*
 * Hides the soft keyboard whenever a tab is selected, using the window token of MainActivity's
 * viewPager. Unselecting or reselecting a tab does nothing, so the keyboard can still show while
 * the user stays on one tab.
 */
package app.betting;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.tabs.TabLayout;
import com.gallavo.relandicebot.MainActivity;

public class TabKeyboardHider implements TabLayout.OnTabSelectedListener {
	
	public final MainActivity main;
	
	public TabKeyboardHider(MainActivity main) {
		this.main = main;
	}
	
	@Override
    public void onTabUnselected(TabLayout.Tab tab) {
		
	}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    	
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    	InputMethodManager mgr = (InputMethodManager) this.main.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard however it was opened. The window token only needs to
        // belong to the visible window.
        mgr.hideSoftInputFromWindow(main.viewPager.getWindowToken(), 0);
    }
	
}
