/*
 * Robolectric tests of the main activity's five tabs and of its exit path. The first test checks
 * the tab titles in order and that a tab switch closes the keyboard. The others go through the
 * back-press dialog, which either refuses to exit while a run is going or stops RelandiceService
 * and resets stored preferences. exit() presses back, accepts the dialog and idles, so the
 * dialog's effects are done before any assert.
 */
package com.gallavo.relandicebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import app.betting.PrefStore;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // Showing the keyboard first is what gives the later false check its meaning.
        keyboard.showSoftInput(activity.findViewById(R.id.chance), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        tabs.getTabAt(3).select();
        // Running the main looper lets the page change and the keyboard hiding started by select()
        // finish before the checks.
        idle();
        assertEquals(3, activity.viewPager.getCurrentItem());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    void exit() {
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void exitIsRefusedWhileBetting() {
        launch();
        login();
        betLow();
        start();
        exit();
        assertEquals(activity.getString(R.string.runningbot), ShadowToast.getTextOfLatestToast());
        // The run has stored manual as false and the refused exit leaves it that way; no service
        // has been stopped either.
        assertFalse(new PrefStore().getBooleanPref(activity, "manual", true));
        assertNull(shadowOf(activity.getApplication()).getNextStoppedService());
        // Pressing stop ends the run so it does not go on betting after the test.
        activity.findViewById(R.id.stopbt).performClick();
    }

    @Test
    public void exitStopsTheServiceAndResetsTheStoredValues() {
        launch();
        PrefStore prefs = new PrefStore();
        // Four preferences are seeded with values that differ from their reset values, so the
        // reset can be seen.
        prefs.putStringPref(activity, "tsb", "1.00000000");
        prefs.putStringPref(activity, "DD", "doge-address");
        prefs.putStringPref(activity, "s41", "0.00000005");
        prefs.putBooleanPref(activity, "manual", false);
        exit();
        assertEquals(RelandiceService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        // After the exit, tsb reads as a zero amount, DD and s41 as empty strings, and manual as
        // true.
        assertEquals("0.00000000", prefs.getStringPref(activity, "tsb", ""));
        assertEquals("", prefs.getStringPref(activity, "DD", null));
        assertEquals("", prefs.getStringPref(activity, "s41", null));
        assertTrue(prefs.getBooleanPref(activity, "manual", false));
    }
}
