/*
 * Drives the Play screen, the activity's content view, with a starting balance of 250000000 units.
 * The test switches the currency, copies the balance, types a chance and a stake, and enables the
 * repeat box. Each typed value is checked both in its field and under the PrefStore key it is
 * saved to, and idle() lets a spinner change take effect before any reads.
 */
package com.gallavo.relandicebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import app.betting.PrefStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlayTest extends AppTest {

    @Test
    public void currencyBalanceChanceBetAndRepeatBox() {
        // 250000000 units of 0.00000001 is 2.5, shown as 2.50000000 once the Doge balance is
        // selected.
        dice.startingBalance = 250000000L;
        launch();
        login();
        View play = activity.findViewById(android.R.id.content);
        PrefStore prefs = new PrefStore();
        ((Spinner) play.findViewById(R.id.currency)).setSelection(1);
        idle();
        assertEquals("Doge", prefs.getStringPref(activity, "Currency", ""));
        assertEquals("Doge", text(play, R.id.curr2));
        assertEquals("Doge", text(play, R.id.curr5));
        assertEquals("2.50000000", text(play, R.id.fbalance));

        play.findViewById(R.id.fbalance).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2.50000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.ctoclp), ShadowToast.getTextOfLatestToast());

        type(play, R.id.chance, "49.123456");
        // Chance is cut to five decimals, not rounded: rounding 49.123456 would give 49.12346.
        assertEquals("49.12345", text(play, R.id.chance));
        assertEquals("49.12345", prefs.getStringPref(activity, "chance", ""));
        // A comma typed as the decimal separator is shown and stored as a point.
        type(play, R.id.betam, "0,00000005");
        assertEquals("0.00000005", text(play, R.id.betam));
        assertEquals("0.00000005", prefs.getStringPref(activity, "betdedt", ""));
        type(play, R.id.betam, "0.000000051");
        // With nine decimals typed, the stored stake is still 0.00000005.
        assertEquals("0.00000005", prefs.getStringPref(activity, "betdedt", ""));

        // The repeat box stays disabled until a system such as Fibonacci is picked.
        assertFalse(play.findViewById(R.id.repeatbets).isEnabled());
        pickSystem("Fibonacci");
        assertTrue(play.findViewById(R.id.repeatbets).isEnabled());
        play.findViewById(R.id.repeatbets).performClick();
        assertTrue(prefs.getBooleanPref(activity, "RepeatBets", false));
    }
}
