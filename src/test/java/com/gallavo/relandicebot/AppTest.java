package com.gallavo.relandicebot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.bet.BetState;
import app.betting.AccountFragment;
import app.betting.BetSettingsFragment;

import dice.DiceServer;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the app as its host would: MainActivity under Robolectric against the dice stand-in, which
 * listens on the port of the api_url setting. The test plays the host for started services.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static DiceServer dice;

    ActivityController<MainActivity> controller;
    MainActivity activity;
    final List<ServiceController<RelandiceService>> services = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (dice == null) {
            dice = new DiceServer(new URL(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort());
            dice.start();
        }
        dice.random = new Random();
        dice.startingBalance = 100000000L;
        dice.requests.clear();
    }

    @After
    public void stopApp() {
        for (ServiceController<RelandiceService> service : services) {
            service.destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T tab(int position) {
        return (T) activity.pagerAdapter.fragments.get(position);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the clock run until the condition holds, then runs what is due. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Logs in on the Account tab and waits for the reply, which replaces an earlier session. */
    void login() {
        BetState before = activity.viewModel.config.getValue();
        AccountFragment account = tab(3);
        type(account.getView(), R.id.user, "player");
        type(account.getView(), R.id.apikey, "key-1");
        type(account.getView(), R.id.pass, "secret");
        account.getView().findViewById(R.id.loginbt).performClick();
        waitFor(() -> activity.viewModel.config.getValue() != before);
    }

    /** Bets on the low side, where a Secret of 1 wins and 999999 loses. */
    void betLow() {
        ((Spinner) activity.findViewById(R.id.hilo)).setSelection(0);
        idle();
    }

    /** Picks a system in the BetSet tab's picker. */
    void pickSystem(String system) {
        activity.findViewById(R.id.sysb).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int item = Arrays.asList(((BetSettingsFragment) tab(1)).systemNames).indexOf(system);
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        idle();
    }

    /** The stand-in's Secrets from now on, one a bet, then 999999. */
    static void secrets(int... secrets) {
        dice.random = new Random() {
            int next;

            @Override
            public int nextInt(int bound) {
                return next < secrets.length ? secrets[next++] : 999999;
            }
        };
    }

    /** Wins (W) and losses (L) of bets on the low side, then losses. */
    static void outcomes(String script) {
        secrets(script.chars().map(c -> c == 'W' ? 1 : 999999).toArray());
    }

    /** Presses Start and plays the host for the service it starts. */
    RelandiceService start() {
        activity.findViewById(R.id.stbutt).performClick();
        idle();
        return startedService();
    }

    /** Plays the host: creates RelandiceService from the intent BetFragment started. */
    RelandiceService startedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<RelandiceService> service = Robolectric.buildService(RelandiceService.class, intent).create().startCommand(0, 1);
        services.add(service);
        return service.get();
    }

    /** Waits until the service stops itself; then the host destroys it, as Android does. */
    void waitForStop(RelandiceService service) {
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        for (ServiceController<RelandiceService> controller : services) {
            if (controller.get() == service) {
                services.remove(controller);
                controller.destroy();
                return;
            }
        }
    }

    /** The stakes of the PlaceBet requests, in units. */
    static List<Long> stakes() {
        List<Long> stakes = new ArrayList<>();
        for (Map<String, String> bet : bets()) {
            stakes.add(Long.parseLong(bet.get("PayIn")));
        }
        return stakes;
    }

    /** The PlaceBet requests the stand-in received. */
    static List<Map<String, String>> bets() {
        return requests("PlaceBet");
    }

    /** The requests of one action the stand-in received, in order of arrival. */
    static List<Map<String, String>> requests(String action) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (dice.requests) {
            for (Map<String, String> request : dice.requests) {
                if (action.equals(request.get("a"))) {
                    found.add(request);
                }
            }
        }
        return found;
    }
}
