/*
 * Robolectric tests of the fifth tab, each starting with launch() and login() and then clicking or
 * typing into that tab's view. Each test then starts a run through RelandiceService and checks one
 * of three results: the Withdraw request the server receives, the service retrying after a refused
 * connection, or the notification, toast and sound once the activity is in the background. info()
 * looks the fragment's view up again on every call instead of keeping it.
 */
package com.gallavo.relandicebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;

import app.bet.DiceBetApi;
import app.betting.BetFragment;
import app.betting.CryptoAddressFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InfoTest extends AppTest {

    View info() {
        // Index 4 is the tab titled Info in MainActivityTest, so the cast fails at once if the tab
        // order changes.
        return ((CryptoAddressFragment) tab(4)).getView();
    }

    @Test
    public void autoWithdrawSendsTheAmountToTheCurrencysAddress() throws Exception {
        launch();
        login();
        type(info(), R.id.bwadd, "btc-out-1");
        type(info(), R.id.aifbed, "0.5");
        type(info(), R.id.ifbc3, "0.01");
        info().findViewById(R.id.aifb).performClick();
        betLow();
        start();
        File log = new File(activity.getFilesDir(), "betsList.txt");
        // The log line appears only once the withdrawal's reply is back, so waiting on it means
        // the Withdraw request has been sent and answered; log.exists() is checked first so
        // readAll never reads a missing file.
        waitFor(() -> log.exists() && new String(readAll(log)).contains("Pending 0.01000000 BTC"));
        List<Map<String, String>> withdrawals = requests("Withdraw");
        // The last Withdraw is taken because more than one may have been sent before the wait
        // ended.
        Map<String, String> withdrawal = withdrawals.get(withdrawals.size() - 1);
        assertEquals("btc-out-1", withdrawal.get("Address"));
        // The 0.01 typed into ifbc3 reaches the server in units of 0.00000001: 0.01 / 0.00000001 =
        // 1000000.
        assertEquals("1000000", withdrawal.get("Amount"));
        // The currency goes out in lower case, while the log shows BTC.
        assertEquals("btc", withdrawal.get("Currency"));
    }

    static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            // A read failure becomes a test failure that keeps the IOException as its cause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void withRestOnAConnectionErrorRetriesTheBet() {
        launch();
        login();
        info().findViewById(R.id.rest).performClick();
        betLow();
        // Nothing normally listens on port 1 of the loopback address, so the first bet fails with
        // a refused connection.
        DiceBetApi.apiUrl = "http://127.0.0.1:1/";
        RelandiceService service = start();
        // A non-null delayedTask shows that a retry was scheduled; the two asserts then confirm
        // that the service neither stopped nor placed a bet.
        waitFor(() -> service.delayedTask != null);
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertTrue(bets().isEmpty());

        // Restoring the URL from the app's resource lets the scheduled retry reach the server, and
        // its first stake is one unit.
        DiceBetApi.apiUrl = activity.getString(R.string.api_url);
        waitFor(() -> !bets().isEmpty());
        assertEquals("1", bets().get(0).get("PayIn"));
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void inTheBackgroundTheNotificationShowsTheBalanceAndAStopToastsAndSounds() {
        launch();
        login();
        // All three switches are flipped before the run, because the checks after the pause expect
        // the balance notification, the stop toast and the sound together.
        info().findViewById(R.id.notifn).performClick();
        info().findViewById(R.id.sbnotif).performClick();
        info().findViewById(R.id.sounds).performClick();
        betLow();
        BetFragment play = tab(0);
        // In the foreground no reply replaces the notification; the win is sent only after the
        // press, since the next bet waits on the main looper.
        outcomes("LW");
        RelandiceService service = start();
        // While the activity is in the foreground, the foreground notification keeps the
        // runningbets text.
        assertEquals(activity.getString(R.string.runningbets), shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // Pausing the controller moves the activity to the background, where the notification
        // changes to show the balance.
        controller.pause();
        activity.findViewById(R.id.stoponw).performClick();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Relandice bot", notification.extras.getString(Notification.EXTRA_TITLE));
        // After one loss and one win of one unit each, the balance shown first is back at
        // 1.00000000 BTC.
        assertEquals("1.00000000 BTC  0.00000001", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.botstp), ShadowToast.getTextOfLatestToast());
        assertTrue(play.soundPlayer.isPlaying());
        controller.resume();
    }
}
