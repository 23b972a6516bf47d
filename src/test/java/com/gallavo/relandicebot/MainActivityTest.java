package com.gallavo.relandicebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithFiveTabsAndATabSwitchHidesTheKeyboard() {
        launch();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"Play", "BetSet", "Stat", "Account", "Info"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }

        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(activity.findViewById(R.id.chance), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        tabs.getTabAt(3).select();
        idle();
        assertEquals(3, activity.viewPager.getCurrentItem());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
