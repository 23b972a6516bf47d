/*
 * End-to-end runs of RelandiceService that compare the stakes sent with what each betting system
 * should produce, or check what the tabs show after a stop. prepare() logs in, bets low and picks
 * a system. run() queues a win/loss script, starts the service, optionally presses Stop once
 * enough bets exist, waits for the stop and returns the stakes. Tests that run twice clear
 * dice.requests in between, so the next run's requests are counted alone.
 */
package com.gallavo.relandicebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.betting.BetSettingsFragment;
import app.betting.ProfitFragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Runs from Start to a stop, through the Play, BetSet and Stat tabs, against the stand-in. */
public class RunTest extends AppTest {

    View play() {
        return activity.findViewById(android.R.id.content);
    }

    View betSet() {
        return ((BetSettingsFragment) tab(1)).getView();
    }

    void prepare(String system) {
        launch();
        login();
        betLow();
        pickSystem(system);
    }

    /** A run the system ends by itself, or the first bets of one that Stop ends. */
    List<Long> run(String script, int bets) {
        // A null script leaves the outcomes as they are, so secrets() can decide them instead.
        if (script != null) {
            outcomes(script);
        }
        RelandiceService service = start();
        // More bets can arrive before Stop takes effect, which is why the list is cut back to
        // bets.
        if (bets > 0) {
            waitFor(() -> bets().size() >= bets);
            play().findViewById(R.id.stopbt).performClick();
        }
        waitForStop(service);
        List<Long> stakes = stakes();
        // With bets at 0 the whole run is returned, so the system or the script has to end it.
        return bets > 0 ? stakes.subList(0, bets) : stakes;
    }

    static List<Long> units(long... stakes) {
        return Arrays.stream(stakes).boxed().collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void aMartingaleRunShowsItsResultsOnPlayAndStatAndStopsOnTheNextWin() throws Exception {
        prepare("Martingale");
        outcomes("LLW");
        RelandiceService service = start();
        // Stop-on-win is pressed after the start, so the run ends on the scripted win, the third
        // bet.
        play().findViewById(R.id.stoponw).performClick();
        waitForStop(service);
        assertEquals(3, bets().size());
        assertTrue(play().findViewById(R.id.stbutt).isEnabled());

        // Without rilc the stake stays one unit, so the balance is 1.00000000 - 1 - 1 + 1 units =
        // 0.99999999.
        assertEquals("0.99999999", text(play(), R.id.fbalance));
        assertEquals("-0.00000001", text(play(), R.id.profit));
        String[] history = text(play(), R.id.listBets).split("\n");
        assertEquals(3, history.length);
        // The on-screen history lists the newest bet first: history[0] is the win and history[2]
        // the first loss, while the file below is oldest first and numbered.
        assertEquals("  Low  1  0.00000001  0.00000001  0.99999999", history[0]);
        assertEquals("  Low  999999  0.00000001  -0.00000001  0.99999999", history[2]);

        View stat = ((ProfitFragment) tab(2)).getView();
        assertEquals("-0.00000001", text(stat, R.id.btcnowprof));
        // #ff4444 marks a negative profit; StatTest checks #22ff22 for a positive one.
        assertEquals(Color.parseColor("#ff4444"), ((EditText) stat.findViewById(R.id.btcnowprof)).getCurrentTextColor());
        assertEquals("-0.00000001", text(stat, R.id.btctotalprof));
        assertEquals("1", text(stat, R.id.winstr));
        assertEquals("2", text(stat, R.id.losestr));
        assertEquals("0.00000001", text(stat, R.id.profMaxBet));
        List<String> log = Files.readAllLines(new File(activity.getFilesDir(), "betsList.txt").toPath());
        assertEquals(Arrays.asList("1    Low  999999  0.00000001  -0.00000001  0.99999999",
                "2    Low  999999  0.00000001  -0.00000001  0.99999998",
                "3    Low  1  0.00000001  0.00000001  0.99999999"), log);
    }

    @Test
    public void stopEndsTheRunAtOnce() {
        prepare("Martingale");
        RelandiceService service = start();
        waitFor(() -> bets().size() >= 2);
        play().findViewById(R.id.stopbt).performClick();
        int placed = bets().size();
        assertTrue(play().findViewById(R.id.stbutt).isEnabled());
        waitForStop(service);
        // Two more seconds of looper time let any delayed bet go out; at most one bet that was
        // already under way may follow the press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(bets().size() <= placed + 1);
    }

    @Test
    public void theSessionIsRestoredAfterARestart() {
        prepare("Martingale");
        run("LL", 2);
        // The old activity is destroyed and its controller dropped before launch() runs again, so
        // the checks below read restored state.
        controller.pause().stop().destroy();
        controller = null;
        launch();
        // The restored session id must equal the s field of the first bet, the session the server
        // issued at login.
        assertEquals(bets().get(0).get("s"), activity.viewModel.config.getValue().sessionId);
        // Two one-unit losses: 1.00000000 - 0.00000002 = 0.99999998.
        assertEquals("0.99999998", text(play(), R.id.fbalance));
        assertEquals("2", text(((ProfitFragment) tab(2)).getView(), R.id.losestr));
        assertEquals("0", text(((ProfitFragment) tab(2)).getView(), R.id.winstr));
        dice.requests.clear();
        // The restored session can still bet: one more bet goes out after the earlier requests are
        // cleared.
        run("", 1);
        assertEquals(1, bets().size());
    }

    @Test
    public void martingaleRaisesByItsLossPercentAndResetsAfterAWin() {
        prepare("Martingale");
        type(play(), R.id.betam, "0.00000004");
        betSet().findViewById(R.id.rilc).performClick();
        type(betSet(), R.id.iafl, "50");
        // With rilc on and 50 in iafl, each loss raises the stake by half and drops the fraction:
        // 4, 6, 9, then 13 from 13.5. The win returns it to the base of 4.
        assertEquals(units(4, 6, 9, 13, 4, 6), run("LLLWL", 6));
    }

    @Test
    public void martingalesFirstBetIsTheBaseStakeWhateverTheResetAfterWins() {
        prepare("Martingale");
        type(betSet(), R.id.riw, "2");
        // With riw at 2 the first bet is still the base: 1, doubled to 2 after one win, then back
        // to 1 after the second.
        assertEquals(units(1, 2, 1), run("WWW", 3));

        betSet().findViewById(R.id.condiv).performClick();
        type(betSet(), R.id.condivb, "1000");
        dice.requests.clear();
        // With condiv on and 1000 in condivb, the base becomes the balance divided by 1000:
        // 100000000 / 1000 = 100000 units, doubled to 200000 after a win.
        assertEquals(units(100000, 200000), run("WW", 2));

        betSet().findViewById(R.id.riwc).performClick();
        dice.requests.clear();
        // After riwc is clicked the base is one unit again, although condiv was not clicked off.
        assertEquals(units(1, 2), run("WW", 2));
    }

    @Test
    public void labouchereCrossesOffAfterAWinAndAddsTheStakeAfterALoss() {
        prepare("Labouchere");
        // Each stake is the sum of the list's ends. A win crosses both ends off, giving 5 again; a
        // loss appends the lost 5, so the next stake is 2 + 5 = 7.
        assertEquals(units(5, 5, 7, 3), run("WLWW", 0));
    }

    @Test
    public void reverseLabouchereAddsAfterAWinAndCrossesOffAfterALoss() {
        prepare("Reverse Labouchere");
        // A win appends the won 7, so the next stake is the first number plus 7, here 8; the
        // losses then cross ends off until 4 is left.
        assertEquals(units(7, 8, 8, 8, 4), run("WLLLL", 0));
    }

    @Test
    public void fibonacciStepsOneUpAfterALossAndTwoDownAfterAWin() {
        prepare("Fibonacci");
        // The losses walk the sequence up through 1, 1, 2, 3; the win steps two back from 3 to 1.
        assertEquals(units(1, 1, 2, 3, 1), run("LLLWW", 0));
    }

    @Test
    public void dAlembertAddsAUnitAfterALossAndTakesOneOffAfterAWin() {
        prepare("D'Alembert");
        // Each loss adds a unit, 1 to 2 to 3, and each win takes one off, 3 to 2 to 1.
        assertEquals(units(1, 2, 3, 2, 1), run("LLWWW", 0));
    }

    @Test
    public void contraDAlembertAddsAUnitAfterAWinAndTakesOneOffAfterALoss() {
        prepare("Contra D'Alembert");
        assertEquals(units(1, 2, 3, 2, 1), run("WWLLL", 0));
    }

    @Test
    public void paroliDoublesTwiceAfterWinsAndReturnsToTheUnit() {
        prepare("Paroli");
        // Two wins double 1 to 2 to 4, and the third returns to 1. A loss keeps 1, and the next
        // win doubles to 2.
        assertEquals(units(1, 2, 4, 1, 1, 2), run("WWWLW", 6));
    }

    @Test
    public void oneThreeTwoSixFollowsItsSequenceOnWins() {
        prepare("1-3-2-6");
        // Four wins walk the whole sequence 1, 3, 2, 6.
        assertEquals(units(1, 3, 2, 6), run("WWWW", 0));
    }

    /** L or H for each bet sent, from its range. */
    static String sides() {
        StringBuilder sides = new StringBuilder();
        for (java.util.Map<String, String> bet : bets()) {
            // Only a Low field of 0 counts as the low side; any other start is written H.
            sides.append(bet.get("Low").equals("0") ? "L" : "H");
        }
        return sides.toString();
    }

    void side(int position) {
        ((android.widget.Spinner) betSet().findViewById(R.id.hilo)).setSelection(position);
        idle();
        // Clearing requests after each side change keeps sides() to the next run's bets.
        dice.requests.clear();
    }

    @Test
    public void eachSideRuleChoosesTheRange() {
        prepare("Martingale");
        side(1);
        run("", 1);
        assertEquals("500500", bets().get(0).get("Low"));
        // The high range 500500 to 999999 holds 999999 - 500500 + 1 = 499500 numbers, which is
        // 49.95% of 0 to 999999.
        assertEquals("999999", bets().get(0).get("High"));

        side(4);
        secrets(1, 999999);
        run(null, 3);
        // With side 4 and draws of 1 and then 999999, the third bet switches to high.
        assertEquals("LLH", sides());

        side(2);
        type(betSet(), R.id.hiloafter, "2");
        run("", 5);
        // Side 2 with hiloafter at 2 switches after every two bets: L L, H H, L.
        assertEquals("LLHHL", sides());

        side(2);
        type(betSet(), R.id.hiloafter, "0");
        type(betSet(), R.id.hiloafterl, "2");
        run("", 4);
        // With hiloafter at 0 and hiloafterl at 2, the alternation L L H H comes from the second
        // field.
        assertEquals("LLHH", sides());
    }

    @Test
    public void aMaxBetStopsTheRun() {
        prepare("Martingale");
        betSet().findViewById(R.id.rilc).performClick();
        betSet().findViewById(R.id.maxbs).performClick();
        type(betSet(), R.id.maxbet, "0.00000004");
        // rilc alone doubles after each loss: 1, 2, 4. With maxbs on and a limit of 0.00000004,
        // the run stops after the 4-unit stake and says so in the newest line.
        assertEquals(units(1, 2, 4), run("LLL", 0));
        assertEquals("0.00000004 BTC max bet reached", text(play(), R.id.listBets).split("\n")[0]);
        assertTrue(play().findViewById(R.id.stbutt).isEnabled());
    }

    @Test
    public void targetsLossLimitAndAZeroBalanceStopTheRun() {
        prepare("Martingale");
        betSet().findViewById(R.id.ifbs).performClick();
        type(betSet(), R.id.ifbc, "1.00000002");
        // A target balance of 1.00000002 is reached by two one-unit wins from 1.00000000.
        assertEquals(2, run("WW", 0).size());
        assertEquals(activity.getString(R.string.target_bal), text(play(), R.id.listBets).split("\n")[0]);
        // ifbs is switched back off so the profit condition is tested alone.
        betSet().findViewById(R.id.ifbs).performClick();

        betSet().findViewById(R.id.ifprs).performClick();
        type(betSet(), R.id.ifprc, "0.00000002");
        dice.requests.clear();
        assertEquals(2, run("WW", 0).size());
        assertEquals(activity.getString(R.string.profitreached), text(play(), R.id.listBets).split("\n")[0]);

        // A negative value in ifprc stops the run after a loss of that size: two one-unit losses
        // reach -0.00000002.
        type(betSet(), R.id.ifprc, "-0.00000002");
        dice.requests.clear();
        assertEquals(2, run("LL", 0).size());
        betSet().findViewById(R.id.ifprs).performClick();

        dice.startingBalance = 1;
        // Logging in again gives a new session, which the server funds with startingBalance, now
        // one unit; the first loss takes it to zero.
        login();
        dice.requests.clear();
        assertEquals(1, run("L", 0).size());
        assertEquals("0.00000000", text(play(), R.id.fbalance));
        assertTrue(play().findViewById(R.id.stbutt).isEnabled());
    }

    @Test
    public void harmlessMistakesStopBeforeABet() {
        launch();
        login();
        // betLow() has not been called yet, so start is refused before any bet.
        run("", 0);
        assertEquals(activity.getString(R.string.set_hi_low), ShadowToast.getTextOfLatestToast());

        betLow();
        type(play(), R.id.chance, "");
        run("", 0);
        assertEquals(activity.getString(R.string.Set_chance), ShadowToast.getTextOfLatestToast());

        type(play(), R.id.chance, "49.95");
        betSet().findViewById(R.id.autochance).performClick();
        type(betSet(), R.id.autolow, "2");
        run("", 0);
        assertEquals(activity.getString(R.string.auto_range), ShadowToast.getTextOfLatestToast());
        // None of the three refused starts sent a bet, and Start is enabled again after each.
        assertTrue(bets().isEmpty());
        assertTrue(play().findViewById(R.id.stbutt).isEnabled());
    }
}
