/*
 * Checks the BetSet tab through its effects on prefs and on the Play tab: the chosen betting
 * system, the system's help text from assets, the divide-balance bet and the random client seed.
 * It also checks that the system picker stays closed while a run is going.
 */
package com.gallavo.relandicebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.betting.BetFragment;
import app.betting.BetSettingsFragment;
import app.betting.PrefStore;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BetSetTest extends AppTest {

    /**
     * The whole content view, in which the Play tab's views are found.
     */
    View play() {
        return activity.findViewById(android.R.id.content);
    }

    View betSet() {
        return ((BetSettingsFragment) tab(1)).getView();
    }

    @Test
    public void aPickedSystemIsSavedAndThePlayTabFollowsIt() {
        launch();
        pickSystem("Labouchere");
        assertEquals("Labouchere", new PrefStore().getStringPref(activity, "System", ""));
        assertEquals("Labouchere", text(betSet(), R.id.sysb));
        // Labouchere shows its list of four starting amounts and allows repeat bets; Paroli,
        // below, shows one amount and disables them.
        assertEquals("0.00000001, 0.00000002, 0.00000003, 0.00000004", text(play(), R.id.betam));
        assertTrue(play().findViewById(R.id.repeatbets).isEnabled());

        pickSystem("Paroli");
        assertEquals("0.00000001", text(play(), R.id.betam));
        assertFalse(play().findViewById(R.id.repeatbets).isEnabled());

        login();
        betLow();
        start();
        // The latest dialog before pressing the system button; finding the same one afterwards
        // means no picker opened during the run.
        Dialog picker = ShadowDialog.getLatestDialog();
        betSet().findViewById(R.id.sysb).performClick();
        assertEquals(picker, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.runningbot), ShadowToast.getTextOfLatestToast());
        // Stop is pressed so the run ends within the test.
        play().findViewById(R.id.stopbt).performClick();
    }

    @Test
    public void theInfoButtonShowsTheSystemsHelpText() throws Exception {
        launch();
        pickSystem("Reverse Labouchere");
        betSet().findViewById(R.id.inft).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        String message = ((TextView) info.findViewById(android.R.id.message)).getText().toString();
        try (InputStream in = activity.getAssets().open("Reverse Labouchere.txt")) {
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), message);
        }
        assertTrue(message.startsWith("Reverse Labouchere"));
    }

    @Test
    public void theDivideBalanceBetNeedsABalance() {
        launch();
        betSet().findViewById(R.id.condiv).performClick();
        type(betSet(), R.id.condivb, "1000");
        // Without a session there is no balance, so the divided bet cannot be sized.
        assertEquals("Please login", text(betSet(), R.id.condivdisp));

        login();
        // After login, the default balance of 1.00000000 divided by 1000 gives 0.00100000, which
        // also becomes the Play tab's bet.
        assertEquals("0.00100000", text(betSet(), R.id.condivdisp));
        assertEquals("0.00100000", text(play(), R.id.betam));
    }

    @Test
    public void aRandomClientSeedIsShownOnlyWhileItIsChosen() {
        launch();
        type(betSet(), R.id.cs, "77");
        // A random seed arrives as a BetEvent; the typed 77 stays shown and saved until autocs is
        // clicked.
        EventBus.getDefault().post(new BetFragment.BetEvent("Client seed", "-12345"));
        idle();
        assertEquals("77", text(betSet(), R.id.cs));
        assertEquals("77", new PrefStore().getStringPref(activity, "CS", ""));
        betSet().findViewById(R.id.autocs).performClick();
        assertEquals("-12345", text(betSet(), R.id.cs));
    }
}
