/*
 * Turns the Account tab's input into DiceBetApi calls, and their replies into views, prefs and the
 * shared BettingViewModel. Each button first shows the wait dialog, then keeps in a field the
 * handler that the call returns. The reply arrives later on another thread, and its ApiEvent
 * reaches onApiEvent on the main thread, which reads that field, dismisses the dialog and shows
 * the outcome. A successful login fills the session and balances through loggedIn. The session and
 * currency also come back through the view model's observers, and the deposit and withdraw buttons
 * refuse to run until a session exists.
 */
package app.betting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.bet.BetState;
import app.bet.DepositResponse;
import app.bet.DiceBetApi;
import app.bet.LoginResponse;
import app.bet.WithdrawResponse;

import com.gallavo.relandicebot.R;

import java.math.BigDecimal;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Account tab: logs in and shares the session, asks for the deposit address of the current
 * currency and withdraws. A progress dialog shows while a request is out; its ApiEvent ends it.
 */
public class AccountFragment extends Fragment {

	/**
	 * Posted by DiceBetApi and the response handlers; key names what arrived.
	 */
	public static class ApiEvent {
		/**
		 * Here one of Login, DepositAddress, WithdrawResponse, ConnectionError or UrlError;
		 * onApiEvent ignores any other key.
		 */
		public String key;

		public ApiEvent(String key) {
			this.key = key;
		}
	}

	public Activity activity;
	public Resources resources;
	public PrefStore prefs;
	public BettingViewModel viewModel;
	/**
	 * Null until a login succeeds or the view model's config delivers one; the deposit and
	 * withdraw buttons check it.
	 */
	public BetState session;
	public String currency;
	public EditText userInput, apiKeyInput, passwordInput, totpInput, depositAddressView, amountInput, addressInput;
	public TextView statusView, currencyLabel;
	public Dialog waitDialog;
	/**
	 * Each handler field holds the last request of its kind, so onApiEvent can read the reply that
	 * matches the event.
	 */
	public LoginResponse loginResponse;
	public DepositResponse depositResponse;
	public WithdrawResponse withdrawResponse;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (Activity) context;
		// Registered from attach to destroy, a span longer than the view's, so ApiEvents are
		// received for the fragment's whole life.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new PrefStore();
		resources = activity.getResources();
		// Scoped to the activity, so this is the same BettingViewModel instance the other tabs
		// get.
		viewModel = new ViewModelProvider((ViewModelStoreOwner) activity).get(BettingViewModel.class);
		// Observed with the fragment as lifecycle owner, so values arrive only once it is started,
		// after onCreateView has found the views these observers write to.
		viewModel.config.observe(this, new Observer<BetState>() {
			@Override
			public void onChanged(BetState config) {
				session = config;
			}
		});
		viewModel.currency.observe(this, new Observer<String>() {
			@Override
			public void onChanged(String newCurrency) {
				currency = newCurrency;
				currencyLabel.setText(newCurrency);
				// Switching currency swaps in that currency's stored deposit address; for example,
				// LTC reads LD.
				depositAddressView.setText(prefs.getStringPref(activity, newCurrency.charAt(0) + "D", ""));
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab3_fragment, container, false);
		userInput = view.findViewById(R.id.user);
		apiKeyInput = view.findViewById(R.id.apikey);
		passwordInput = view.findViewById(R.id.pass);
		totpInput = view.findViewById(R.id.totp);
		statusView = view.findViewById(R.id.accstatus);
		depositAddressView = view.findViewById(R.id.depaddr);
		amountInput = view.findViewById(R.id.wamount);
		addressInput = view.findViewById(R.id.waddr);
		currencyLabel = view.findViewById(R.id.curr4);
		currency = prefs.getStringPref(activity, "Currency", "BTC");
		currencyLabel.setText(currency);
		// The deposit address of each currency is kept in BD, DD, LD or ED.
		depositAddressView.setText(prefs.getStringPref(activity, currency.charAt(0) + "D", ""));

		Button loginButton = view.findViewById(R.id.loginbt);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress();
				// The Login event is posted from OkHttp's thread and queued to the main thread,
				// which is busy in this click, so onApiEvent sees loginResponse only after this
				// assignment.
				loginResponse = DiceBetApi.login(userInput.getText().toString(), apiKeyInput.getText().toString(),
						passwordInput.getText().toString(), totpInput.getText().toString());
			}
		});

		Button depositButton = view.findViewById(R.id.depbt);
		depositButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (session == null) {
					Toast.makeText(activity, resources.getString(R.string.loginreq), Toast.LENGTH_LONG).show();
					return;
				}
				showProgress();
				// Sent lower-case: BTC goes out as btc.
				depositResponse = DiceBetApi.getDepositAddress(session, currency.toLowerCase());
			}
		});

		Button withdrawButton = view.findViewById(R.id.withdrawbt);
		withdrawButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (session == null) {
					Toast.makeText(activity, resources.getString(R.string.loginreq), Toast.LENGTH_LONG).show();
					return;
				}
				String address = addressInput.getText().toString();
				String totp = totpInput.getText().toString();
				// Math.round absorbs the double's error, so 0.01 times 100000000 becomes 1000000
				// units, and 0.00000100 becomes 100.
				try {
					// Entered in coins, sent in units of 0.00000001 as the service does.
					BigDecimal amount = BigDecimal.valueOf(Math.round(Double.parseDouble(amountInput.getText().toString()) * 100000000));
					showProgress();
					// A blank TOTP field chooses the plain withdrawal; any code entered is sent
					// through withdrawWithTotp.
					if (DiceBetApi.isBlank(totp)) {
						withdrawResponse = DiceBetApi.withdraw(session, amount, address, currency.toLowerCase());
					} else {
						withdrawResponse = DiceBetApi.withdrawWithTotp(session, amount, address, totp, currency.toLowerCase());
					}
				} catch (IllegalArgumentException e) {
					// A blank address or an amount that is not a number.
					waitDialog.dismiss();
					Toast.makeText(activity, resources.getString(R.string.noaddress), Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void showProgress() {
		waitDialog = new Dialog(activity);
		waitDialog.setContentView(R.layout.progress);
		waitDialog.setTitle(resources.getText(R.string.conn));
		ProgressBar bar = waitDialog.findViewById(R.id.progressBar);
		bar.setOnClickListener(new LuckToastListener(this));
		waitDialog.show();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onApiEvent(ApiEvent event) {
		switch (event.key) {
			case "Login":
				waitDialog.dismiss();
				// A refusal leaves success false, and the toast shows the handler's message, which
				// is the server's error text or the connection error.
				if (loginResponse.isSuccess()) {
					loggedIn();
				} else {
					Toast.makeText(activity, loginResponse.message, Toast.LENGTH_LONG).show();
				}
				break;
			case "DepositAddress":
				waitDialog.dismiss();
				depositAddressView.setText(depositResponse.depositAddress);
				// Kept under the current currency's first letter plus D, so it is shown again on
				// the next start or currency switch.
				prefs.putStringPref(activity, currency.charAt(0) + "D", depositResponse.depositAddress);
				break;
			case "WithdrawResponse":
				// The service's auto-withdrawals post this too; only this tab's own reply is shown.
				if (withdrawResponse != null && withdrawResponse.reply != null) {
					waitDialog.dismiss();
					if (withdrawResponse.isSuccess()) {
						// The pending amount comes back in units, so 1000000 shows as 0.01000000;
						// Locale.US keeps the separator a dot.
						statusView.setText(resources.getString(R.string.pending) + " "
								+ String.format(Locale.US, "%.8f", withdrawResponse.getPendingAmount().doubleValue() / 100000000.0d) + " " + currency);
					} else if (withdrawResponse.reply.containsKey("TooSmall")) {
						Toast.makeText(activity, resources.getString(R.string.withdrawaltoosmall), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(activity, resources.getString(R.string.insufficientfunds), Toast.LENGTH_LONG).show();
					}
					// Cleared so that later WithdrawResponse events fail the null check and are
					// ignored until the next withdrawal.
					withdrawResponse = null;
				}
				break;
			case "ConnectionError":
			case "UrlError":
				// Bets fail this way too; only a request of this tab has a dialog showing.
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
					Toast.makeText(activity, resources.getString(R.string.connerror), Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	/**
	 * Stores the session as BetFragment and RelandiceService read it, shares it and hands each
	 * currency's balance to the Play tab.
	 */
	public void loggedIn() {
		// The login's BetState becomes the session, and the typed credentials are stored on it,
		// not in prefs.
		session = loginResponse.betState;
		session.username = userInput.getText().toString();
		session.apiKey = apiKeyInput.getText().toString();
		session.apiSecret = passwordInput.getText().toString();
		session.totpCode = totpInput.getText().toString();
		// Only the session id and the two seeds are saved to prefs, as text under s1, s2 and s3.
		prefs.putStringPref(activity, "s1", session.sessionId);
		prefs.putStringPref(activity, "s2", String.valueOf(session.seed));
		prefs.putStringPref(activity, "s3", String.valueOf(session.clientSeed));
		// The three arrays are parallel: index i pairs a currency with its pref key and its
		// LiveData, so their orders must match.
		String[] currencies = {"btc", "doge", "ltc", "eth"};
		String[] keys = {"tsb", "tsd", "tsl", "tse"};
		MutableLiveData[] balances = {viewModel.btcBalance, viewModel.dogeBalance, viewModel.ltcBalance, viewModel.ethBalance};
		for (int i = 0; i < currencies.length; i++) {
			BigDecimal units = loginResponse.balances.get(currencies[i]);
			// A currency missing from the reply shows 0.00000000, while 123456789 units become
			// 1.23456789.
			String text = String.format(Locale.US, "%.8f", (units == null ? 0 : units.longValue()) / 100000000.0d);
			prefs.putStringPref(activity, keys[i], text);
			balances[i].setValue(text);
		}
		// The BetSet tab sizes a divided bet from the balances when loggedIn turns true.
		viewModel.config.setValue(session);
		viewModel.setLoggedIn(true);
		statusView.setText(session.username);
	}
}
