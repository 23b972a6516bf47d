package app.betting;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.tabs.TabLayout;
import com.gallavo.relandicebot.MainActivity;

public class TabKeyboardHider implements TabLayout.d_2 {
	
	public final MainActivity main;
	
	public TabKeyboardHider(MainActivity main) {
		this.main = main;
	}
	
	@Override
    public void a(TabLayout.g_2 tab) {
		
	}

    @Override
    public void c(TabLayout.g_2 tab) {
    	
    }

    @Override
    public void b(TabLayout.g_2 tab) {
    	InputMethodManager mgr = (InputMethodManager) this.main.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(main.viewPager.getWindowToken(), 0);
    }
	
}
