/*
 * Checks the Stat tab in two parts. The getd button shows the contents of betsList.txt in a
 * dialog. BetEvents posted on the EventBus fill the profit fields, coloured by the sign of the
 * value. The log file is written before the click so the dialog has a known line to show.
 */
package com.gallavo.relandicebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;

import app.betting.BetFragment;
import app.betting.ProfitFragment;

import java.io.File;
import java.io.FileWriter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class StatTest extends AppTest {

    @Test
    public void theLogButtonShowsTheBetsFileAndProfitsColourBySign() throws Exception {
        launch();
        try (FileWriter log = new FileWriter(new File(activity.getFilesDir(), "betsList.txt"))) {
            log.write("1    Low  1  0.00000001  0.00000001  1.00000001\n");
        }
        ProfitFragment stat = tab(2);
        stat.getView().findViewById(R.id.getd).performClick();
        // The text arrives after the click, so the test waits until logView exists and holds text;
        // by then waitDialog must be gone.
        waitFor(() -> stat.logView != null && stat.logView.getText().length() > 0);
        assertTrue(stat.statsDialog.isShowing());
        assertEquals(activity.getString(R.string.myb1), text(stat.statsDialog.findViewById(android.R.id.content), R.id.mhead));
        assertEquals("1    Low  1  0.00000001  0.00000001  1.00000001\n", stat.logView.getText().toString());
        assertFalse(stat.waitDialog.isShowing());

        // Two events of opposite sign: the positive one shows in ltcnowprof in #22ff22, and the
        // negative one turns ltctotalprof #ff4444.
        EventBus.getDefault().post(new BetFragment.BetEvent("Profit Lnow", "0.00000002"));
        EventBus.getDefault().post(new BetFragment.BetEvent("L count", "-0.00000003"));
        // idle() runs the main looper so that updates posted to it land before the fields are
        // read.
        idle();
        EditText now = stat.getView().findViewById(R.id.ltcnowprof);
        EditText total = stat.getView().findViewById(R.id.ltctotalprof);
        assertEquals("0.00000002", now.getText().toString());
        assertEquals(Color.parseColor("#22ff22"), now.getCurrentTextColor());
        assertEquals(Color.parseColor("#ff4444"), total.getCurrentTextColor());
    }
}
