/*
 * Drives the Account tab of a launched MainActivity against the dice server that AppTest starts,
 * and checks both the views and the requests the server recorded. The tests cover login and the
 * state it shares, a refusal, a reply that is not JSON, the session's counts after bets and
 * withdrawals, the deposit address, and withdrawals with and without a TOTP code. Each recorded
 * request is a map of its fields, with the action under a.
 */
package com.gallavo.relandicebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.bet.BetState;
import app.bet.DiceBetApi;
import app.betting.AccountFragment;
import app.betting.PrefStore;

import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * The most recent request the server received; callers read it right after waiting for its
     * reply.
     */
    static Map<String, String> lastRequest() {
        return dice.requests.get(dice.requests.size() - 1);
    }

    @Test
    public void loginSharesTheSessionAndBalancesAndUnlocksStart() {
        launch();
        // Before any login, Start only shows the loginreq toast and starts no service.
        activity.findViewById(R.id.stbutt).performClick();
        assertEquals(activity.getString(R.string.loginreq), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Once login has formatted them, 123456789 units should read 1.23456789.
        dice.startingBalance = 123456789L;
        login();
        BetState session = activity.viewModel.config.getValue();
        assertEquals("player", session.username);
        PrefStore prefs = new PrefStore();
        assertEquals(session.sessionId, prefs.getStringPref(activity, "s1", ""));
        assertEquals(session.seed, Long.parseLong(prefs.getStringPref(activity, "s2", "")));
        assertEquals(session.clientSeed, Integer.parseInt(prefs.getStringPref(activity, "s3", "")));
        // Both the doge balance pref and the Play tab's fbalance view hold the formatted balance.
        assertEquals("1.23456789", prefs.getStringPref(activity, "tsd", ""));
        assertEquals("1.23456789", text(activity.findViewById(android.R.id.content), R.id.fbalance));

        // After login, the same Start press starts RelandiceService.
        activity.findViewById(R.id.stbutt).performClick();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aLoginWithoutAKeyIsRefused() {
        launch();
        AccountFragment account = tab(3);
        type(account.getView(), R.id.user, "player");
        account.getView().findViewById(R.id.loginbt).performClick();
        // Only the user name is typed. The toast carries the refusal text, and no session reaches
        // the view model.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("API key"));
        assertNull(activity.viewModel.config.getValue());
    }

    @Test
    public void aReplyThatIsNotJsonIsAConnectionError() throws Exception {
        // Port 0 lets the system pick a free port; the handler answers 503 with a 19-byte plain
        // body, which is not JSON.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, 19);
            exchange.getResponseBody().write("Service Unavailable".getBytes());
            exchange.close();
        });
        down.start();
        try {
            launch();
            // DiceBetApi.apiUrl is static, so it is pointed here after launch and restored in
            // finally for the tests that follow.
            DiceBetApi.apiUrl = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
            AccountFragment account = tab(3);
            account.getView().findViewById(R.id.loginbt).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.connerror), ShadowToast.getTextOfLatestToast());
            // The HTTP status stays in the handler's message, while the toast shows the general
            // connerror text.
            assertEquals("HTTP 503", account.loginResponse.message);
        } finally {
            DiceBetApi.apiUrl = activity.getString(R.string.api_url);
            down.stop(0);
        }
    }

    @Test
    public void theApiCallsKeepTheSessionsBetCountAndBalance() {
        launch();
        login();
        BetState session = activity.viewModel.config.getValue();
        outcomes("W");
        // With outcomes W the first Secret is 1, so this low bet of 1000 units wins.
        DiceBetApi.placeBet(session, new BigDecimal(1000), 0, 499499, 7, "btc");
        waitFor(() -> session.betCount == 1);
        assertEquals(1, session.winCount);
        // The balance starts at 100000000 from AppTest. The win adds 1000 to make 100001000, and
        // each withdrawal of 1000000 below takes it to 99001000 and then to 98001000.
        assertEquals(0, new BigDecimal(100001000).compareTo(session.balance));
        DiceBetApi.withdraw(session, new BigDecimal(1000000), "btc-address-1", "btc");
        waitFor(() -> new BigDecimal(99001000).compareTo(session.balance) == 0);
        DiceBetApi.withdrawWithTotp(session, new BigDecimal(1000000), "btc-address-1", "123456", "btc");
        waitFor(() -> new BigDecimal(98001000).compareTo(session.balance) == 0);
    }

    @Test
    public void depositAddressOfTheCurrentCurrencyIsShownAndKept() {
        launch();
        login();
        View account = ((AccountFragment) tab(3)).getView();
        account.findViewById(R.id.depbt).performClick();
        waitFor(() -> !text(account, R.id.depaddr).isEmpty());
        // The default currency BTC is requested as btc, and its address is stored under BD.
        assertEquals("GetDepositAddress", lastRequest().get("a"));
        assertEquals("btc", lastRequest().get("Currency"));
        assertEquals(text(account, R.id.depaddr), new PrefStore().getStringPref(activity, "BD", ""));
    }

    @Test
    public void withdrawalWithAndWithout2faAndItsRefusals() {
        launch();
        login();
        View account = ((AccountFragment) tab(3)).getView();
        type(account, R.id.wamount, "0.01");
        // With no address typed, nothing is sent, so the login's request is still the only one on
        // record.
        account.findViewById(R.id.withdrawbt).performClick();
        assertEquals(activity.getString(R.string.noaddress), ShadowToast.getTextOfLatestToast());
        assertEquals(1, dice.requests.size());

        // A blank address is refused the same way.
        type(account, R.id.waddr, "  ");
        account.findViewById(R.id.withdrawbt).performClick();
        assertEquals(1, dice.requests.size());

        type(account, R.id.waddr, "btc-address-1");
        account.findViewById(R.id.withdrawbt).performClick();
        waitFor(() -> text(account, R.id.accstatus).startsWith("Pending"));
        assertEquals("Pending 0.01000000 BTC", text(account, R.id.accstatus));
        // 0.01 coins went out as 1000000 units, and with the TOTP field empty no Totp field was
        // sent.
        assertEquals("1000000", lastRequest().get("Amount"));
        assertEquals("btc-address-1", lastRequest().get("Address"));
        assertNull(lastRequest().get("Totp"));

        type(account, R.id.totp, "123456");
        // 0.00000100 is 100 units, which the server refuses as TooSmall; this time the TOTP code
        // goes with the request.
        type(account, R.id.wamount, "0.00000100");
        account.findViewById(R.id.withdrawbt).performClick();
        waitFor(() -> activity.getString(R.string.withdrawaltoosmall).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123456", lastRequest().get("Totp"));

        // 5 coins exceeds the balance, so the refusal is shown as insufficient funds.
        type(account, R.id.wamount, "5");
        account.findViewById(R.id.withdrawbt).performClick();
        waitFor(() -> activity.getString(R.string.insufficientfunds).equals(ShadowToast.getTextOfLatestToast()));
    }
}
