/*
 * Runs a betting screen that keeps its views in step with a BettingViewModel shared across the
 * host activity. onCreate registers LiveData observers that copy values into fields and views, and
 * onCreateView inflates the layout, wires the listeners and restores the last session from
 * preferences. EventBus messages reach onMessageEvent on the main thread and become ViewModel
 * updates, toasts, history lines or a stop. A start sends an intent to RelandiceService as a
 * foreground service, and stopBetting marks the screen halted and sets the "s" preference so a
 * later start is accepted again. onAttach sets activity before any of this runs, and the observers
 * only fire once the fragment is started, which is after the views exist.
 */
package app.betting;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.bet.BetResponse;
import app.bet.BetState;
import app.util.ToastHelper;

import com.gallavo.relandicebot.R;
import com.gallavo.relandicebot.RelandiceService;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most fields are public and shared by the observers, listeners and event handler, so changing one
 * affects every place that reads it.
 */
public class BetFragment extends Fragment
{
    // <editor-fold desc="Fields">
    public TextView balanceView, repeatLabel, balanceZeroView, currencyLabel;
    /**
     * Every saved setting and amount below is read and written through this store, always with
     * activity as the context.
     */
    public PrefStore prefs;
    /**
     * Set to true by the spinner's first selection callback so that this callback, caused by
     * restoring the selection, saves nothing; onDestroyView clears it again for the next view.
     */
    public boolean spinnerReady;
    public Spinner currencySpinner;
    public EditText betsListInput;
    /**
     * Bet history with the newest entry first, kept at 74 entries at most by addBetLog and
     * reloaded from the "BetsList" preference when the screen halts or a session is restored.
     */
    public ArrayList<String> betsList;
    public Boolean isConnected;
    /**
     * pendingReset is cleared at the end of onMessageEvent only when the event's value matches a
     * case that breaks instead of returning.
     */
    public Boolean errorPending, pendingReset;
    public EditText profitInput, chanceInput, betAmountInput;
    public CheckBox repeatCheckBox;
    public BetResponse lastError;
    public BetState session;
    /**
     * One balance string per currency, filled by the balance observers; selectedBalance is the one
     * currently on screen and is sent to the service as the "B" extra.
     */
    public String currency, btcBalance, ltcBalance, dogeBalance,ethBalance, selectedBalance;
    public BettingViewModel viewModel;
    public String betStrategy, betAmount, chance, lastResult;
    /**
     * True while no betting runs: it starts true, the manualMode observer sets it from the posted
     * string, and stopBetting sets it back to true.
     */
    public boolean halted;
    public Resources resources;
    public MediaPlayer soundPlayer;
    /**
     * Counts "Result" events, is replaced by the value of a "bli" event, and is sent to the
     * service as the "count" extra.
     */
    public int betCount;
    public Vibrator vibrator;
    /**
     * A waveform with no initial delay and one 65 ms pulse; stopBetting plays it with repeat index
     * -1, so it runs once.
     */
    public static final long[] VIBRATE_PATTERN = new long[]{0, 65};
    public Button startButton, stopButton, stopOnWinButton;
    public Boolean stopped, loggedIn, repeatBets, repeatLocked, pendingStart, pendingStop, pendingWithdraw;
    public Activity activity;
    /**
     * Spinner position of the current currency (0 BTC, 1 Doge, 2 LTC, 3 ETH), set by
     * updateBalanceDisplay and applied in onCreateView.
     */
    public Integer currencyIndex;
    /**
     * Flipped before each historyChanged post; the observer ignores the value and always reloads
     * the history text from preferences.
     */
    public boolean toggle;
    public File betsFile;
    /**
     * Created in onCreateView on the main thread; it holds the delayed restartRunnable that
     * stopBetting can cancel.
     */
    public Handler handler;
    public Runnable restartRunnable;
    // </editor-fold>

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // <editor-fold desc="init">
        prefs = new PrefStore();
        stopped = false;
        loggedIn = false;
        repeatLocked = false;
        pendingStart = false;
        pendingStop = false;
        pendingWithdraw = false;
        pendingReset = false;
        errorPending = false;
            // The screen counts as halted until the manualMode observer reports otherwise.
            halted = true;
        betCount = 0;
        toggle = false;
        // Scoping the ViewModel to the activity lets other fragments of the same activity read and
        // post these values, and keeps them when this fragment's view is rebuilt.
        viewModel = new ViewModelProvider(requireActivity()).get(BettingViewModel.class);
        betsList = new ArrayList<>();
        // </editor-fold>

        // <editor-fold desc="Observers">
        viewModel.historyChanged.observe(this, new Observer<String>()
        {
            // Whatever value is posted, the history box is rebuilt from the single joined string
            // saved by addBetLog.
            @Override
            public void onChanged(String s){
                // <editor-fold desc="Load bets list">
                SharedPreferences pref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
                String fileName = pref.getString("BetsList", "");
                // addBetLog joins entries with "%", so replacing it with a newline shows one entry
                // per line; with no saved history the box is set to an empty string.
                String nwStr  = fileName.replace("%", "\n");
                betsListInput.setText(nwStr);
                // </editor-fold>
            }
        });

        viewModel.apiSecret.observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String s) {}
        });

        viewModel.delay.observe(this, new Observer<Long>()
        {
            @Override
            public void onChanged(Long aLong) {aLong.toString();}
        });

        viewModel.apiKey.observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String s) {lastResult = s;
            }
        });

        viewModel.sessionProfit.observe(this, new Observer<Long>()
        {
            @Override
            public void onChanged(Long aLong) {
                // <editor-fold desc="Display profit">
                double x = aLong / 100000000.0;
                String displayText = String.format(Locale.US, "%.8f", x);
                profitInput.setText(displayText);
                // Zero counts as a gain and is shown green; only negative profit is red.
                if(aLong >= 0){profitInput.setTextColor(Color.parseColor("#22ff22"));}
                else{profitInput.setTextColor(Color.parseColor("#ff4444"));}
                // </editor-fold>
            }
        });

        viewModel.manualMode.observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String s) {
                // Only the string "true" (in any case) marks the screen as halted; any other
                // value, including "false", means betting is running.
                halted = Boolean.parseBoolean(s);
                // <editor-fold desc="Change visibility of start-stop buttons">
                if(!halted){
                    stopButton.setTextColor(Color.parseColor("#9B9B9B"));
                    stopOnWinButton.setTextColor(Color.parseColor("#9B9B9B"));
                    startButton.setTextColor(Color.parseColor("#22ff22"));
                    currencySpinner.setEnabled(false);
                    startButton.setEnabled(false);
                }
                else{
                    stopButton.setTextColor(Color.parseColor("#ff4444"));
                    stopOnWinButton.setTextColor(Color.parseColor("#ff4444"));
                    startButton.setTextColor(Color.parseColor("#9B9B9B"));
                    currencySpinner.setEnabled(true);
                    startButton.setEnabled(true);
                    // On halt the in-memory history is reloaded from preferences and "s" is set to
                    // true, which is the flag the start button checks before it launches the
                    // service.
                    betsList = prefs.getListPref(activity, "BetsList");
                    prefs.putBooleanPref(activity, "s", true);
                }
                // </editor-fold>
            }
        });

        viewModel.autoCs.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {}
        });

        viewModel.betText.observe(this, new Observer<String>()
        {
            public void onChanged(String s3) {
                if(!s3.equals("")){
                    Integer.parseInt(s3);
                }
            }
        });

        viewModel.nextBet.observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String s) {
                // <editor-fold desc="Get next bet">
                boolean cDiv = prefs.getBooleanPref(activity, "ConDiv", false);
                String dedt = prefs.getStringPref(activity, "betdedt", "0.00000001");
                // The field is overwritten when ConDiv is on and the value is not the login
                // prompt, or when the value equals the saved Martingale amount; with ConDiv off
                // and "betdedt" at "0.00000001", a posted "0.00000001" is shown but "0.00000002"
                // is ignored.
                if((!s.equals("Please login") && cDiv) || dedt.equals(s)){
                    betAmountInput.setText(s);
                }
                // </editor-fold>
            }
        });

        viewModel.loggedIn.observe(this, new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean aBoolean) {loggedIn = aBoolean;}
        });

        viewModel.tick.observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String s) {
                s.toString();
            }
        });

        viewModel.config.observe(this, new Observer<BetState>()
        {
            @Override
            public void onChanged(BetState config) {
                // The latest BetState is kept here; onCreateView also rebuilds one from
                // preferences and posts it through this same LiveData.
                session = config;
            }
        });

        viewModel.autoBetting.observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String aBoolean){
                // A "true" value stops betting and then asks the ViewModel to clear the flag, so
                // only the transition to "true" triggers a stop.
                if(Boolean.parseBoolean(aBoolean)){
                    stopBetting();
                    viewModel.setAutoBetting(false);
                }
            }
        });

        viewModel.system.observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String s) {
                // <editor-fold desc="Update bet on strategy change">
                betStrategy = s;
                // Each strategy restores its own saved amount; a strategy name with no case leaves
                // the field and the checkbox as they were.
                switch(s){
                    case "Labouchere":{
                        // When Rtbbipc is on, the repeat checkbox is not re-enabled here, while
                        // the label is still shown as active.
                        Boolean rtbbipc = prefs.getBooleanPref(activity, "Rtbbipc", false);
                        betAmount = prefs.getStringPref(activity, "lbetdedt", "0.00000001, 0.00000002, 0.00000003, 0.00000004");
                        // A saved empty list falls back to the four-step default, which is written
                        // into the field and then saved again by the TextWatcher.
                        if(betAmount.equals("")){
                            String betList = "0.00000001, 0.00000002, 0.00000003, 0.00000004";
                            betAmount = betList;
                            betAmountInput.setText(betList);
                        }
                        else{betAmountInput.setText(betAmount);}
                        if(!rtbbipc){
                            repeatCheckBox.setEnabled(true);
                            repeatCheckBox.setTextColor(Color.parseColor("#ffffff"));
                        }
                        repeatLabel.setTextColor(Color.parseColor("#ffffff"));
                    }break;
                    // Martingale and Paroli share one branch: both use a single amount, each from
                    // its own key, and both disable the repeat option.
                    case "Martingale":
                    case "Paroli":{
                        String parbetdedt = prefs.getStringPref(activity, "parbetdedt", "0.00000001");
                        String amt = prefs.getStringPref(activity, "betdedt", "0.00000001");
                        if(s.equals("Paroli")){betAmount = parbetdedt;betAmountInput.setText(parbetdedt);}
                        else{betAmount = amt;betAmountInput.setText(amt);}
                        repeatCheckBox.setEnabled(false);
                        repeatCheckBox.setTextColor(Color.parseColor("#696969"));
                        repeatLabel.setTextColor(Color.parseColor("#696969"));
                    }break;
                    case "1-3-2-6":{
                        Boolean rtbbipc = prefs.getBooleanPref(activity, "Rtbbipc", false);
                        String betList = "0.00000001, 0.00000003, 0.00000002, 0.00000006";
                        // The default list is passed to the store, and the empty-string check
                        // below also replaces a saved empty value with it.
                        betAmount = prefs.getStringPref(activity, "1326betdedt", betList);
                        if(betAmount.equals("")){
                            betAmount = betList;
                            betAmountInput.setText(betList);
                        }
                        else{betAmountInput.setText(betAmount);}
                        if(!rtbbipc){
                            repeatCheckBox.setEnabled(true);
                            repeatCheckBox.setTextColor(Color.parseColor("#ffffff"));
                        }
                        repeatLabel.setTextColor(Color.parseColor("#ffffff"));
                    }break;
                    // The D'Alembert and Contra D'Alembert branches work alike but read
                    // "albetdedt" and "calbetdedt", so each strategy keeps its own starting
                    // amount.
                    case "D'Alembert":{
                        Boolean rtbbipc = prefs.getBooleanPref(activity, "Rtbbipc", false);
                        String dEd = prefs.getStringPref(activity, "albetdedt", "0.00000001");
                        betAmount = dEd;
                        betAmountInput.setText(dEd);
                        if(!rtbbipc){
                            repeatCheckBox.setEnabled(true);
                            repeatCheckBox.setTextColor(Color.parseColor("#ffffff"));
                        }
                        repeatLabel.setTextColor(Color.parseColor("#ffffff"));
                    }break;
                    case "Reverse Labouchere":{
                        Boolean rtbbipc = prefs.getBooleanPref(activity, "Rtbbipc", false);
                        // Reverse Labouchere uses a six-step default list; like the other list
                        // strategies, a saved empty value is replaced by that default.
                        String rldEd = prefs.getStringPref(activity, "rlbetdedt", "0.00000001, 0.00000002, 0.00000003, 0.00000004, 0.00000005, 0.00000006");
                        betAmount = rldEd;
                        if(betAmount.equals("")){
                            String betList = "0.00000001, 0.00000002, 0.00000003, 0.00000004, 0.00000005, 0.00000006";
                            betAmount = betList;
                            betAmountInput.setText(betList);
                        }
                        else{betAmountInput.setText(betAmount);}
                        if(!rtbbipc){
                            repeatCheckBox.setEnabled(true);
                            repeatCheckBox.setTextColor(Color.parseColor("#ffffff"));
                        }
                        repeatLabel.setTextColor(Color.parseColor("#ffffff"));
                    }break;
                    case "Contra D'Alembert":{
                        Boolean rtbbipc = prefs.getBooleanPref(activity, "Rtbbipc", false);
                        String dEd = prefs.getStringPref(activity, "calbetdedt", "0.00000001");
                        betAmount = dEd;
                        betAmountInput.setText(dEd);
                        if(!rtbbipc){
                            repeatCheckBox.setEnabled(true);
                            repeatCheckBox.setTextColor(Color.parseColor("#ffffff"));
                        }
                        repeatLabel.setTextColor(Color.parseColor("#ffffff"));
                    }break;
                    // Fibonacci takes a single starting amount from "fbetdedt" and, unlike
                    // Martingale and Paroli, allows the repeat option.
                    case "Fibonacci": {
                        Boolean rtbbipc = prefs.getBooleanPref(activity, "Rtbbipc", false);
                        String fEd = prefs.getStringPref(activity, "fbetdedt", "0.00000001");
                        betAmount = fEd;
                        betAmountInput.setText(fEd);
                        if (!rtbbipc) {
                            repeatCheckBox.setEnabled(true);
                            repeatCheckBox.setTextColor(Color.parseColor("#ffffff"));
                        }
                        repeatLabel.setTextColor(Color.parseColor("#ffffff"));
                    }break;
                }
                // </editor-fold>
            }
        });

        viewModel.repeatLocked.observe(this, new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean s) {
                // <editor-fold desc="Update Repeat last result checkbox">
                repeatLocked = Boolean.valueOf(s);
                // Unlocking re-enables the checkbox only for list and step strategies; for
                // Martingale and Paroli it stays disabled, matching the system observer.
                if(!repeatLocked){
                    // betStrategy is read from preferences in onCreateView, which runs before any
                    // observer is called.
                    if(!betStrategy.equals("Martingale") && !betStrategy.equals("Paroli")){
                        repeatCheckBox.setEnabled(true);
                        repeatCheckBox.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                else{
                    repeatCheckBox.setEnabled(false);
                    repeatCheckBox.setTextColor(Color.parseColor("#696969"));
                }
                // </editor-fold>
            }
        });

        viewModel.currency.observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String s) {
                // <editor-fold desc="Move to currency set">
                currency = s;
                // These positions must match the spinner's entries and the switch in
                // onItemSelected; an unknown code leaves the selection unchanged.
                switch (s){
                    case "BTC": currencySpinner.setSelection(0); break;
                    case "Doge": currencySpinner.setSelection(1); break;
                    case "LTC": currencySpinner.setSelection(2); break;
                    case "ETH": currencySpinner.setSelection(3); break;
                }
                // </editor-fold>
            }
        });

        viewModel.btcBalance.observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String s) {
                // <editor-fold desc="set balance">
                btcBalance = s;
                // The balance is always stored, but updateBalanceDisplay shows it only if it
                // belongs to the selected currency.
                updateBalanceDisplay();
                // </editor-fold>
            }
        });

        viewModel.dogeBalance.observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String s) {
                // <editor-fold desc="set balance">
                dogeBalance = s;
                updateBalanceDisplay();
                // </editor-fold>
            }
        });

        viewModel.ltcBalance.observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String s) {
                // <editor-fold desc="set balance">
                ltcBalance = s;
                updateBalanceDisplay();
                // </editor-fold>
            }
        });

        viewModel.ethBalance.observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String s) {
                // <editor-fold desc="set balance">
                ethBalance = s;
                updateBalanceDisplay();
                // </editor-fold>
            }
        });

        viewModel.autoChance.observe(this, new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean s) {Boolean.valueOf(s.toString());}
        });

        viewModel.lowChance.observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String s4) {s4.toString();}
        });

        viewModel.hiChance.observe(this, new Observer<String>()
        {
            @Override
            public void onChanged(String s5) {s5.toString();}
        });

        viewModel.stopOnProfit.observe(this, new Observer<String>()
        {
            // The stop-on-profit string is parsed into isConnected, which the "ConnectionErroro"
            // handler uses to choose between retrying later and stopping.
            @Override
            public void onChanged(String s6) {isConnected = Boolean.parseBoolean(s6);}
        });
        // </editor-fold>
        spinnerReady = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.tab1_fragment, container, false);
        // A Handler created without a looper here binds to the main thread, so restartRunnable
        // runs on the UI thread.
        handler = new Handler();
        // One player is created per view and is only played by stopBetting when "Sounds" is on.
        // The previous view's player is released first.
        if (soundPlayer != null) {soundPlayer.release();}
        soundPlayer = MediaPlayer.create(activity, R.raw.arpeggio);
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        resources = activity.getResources();
        // <editor-fold desc="Start strategy + button events">
        betStrategy = prefs.getStringPref(activity, "System", "Martingale");
        // Return last bets
        betsListInput = v.findViewById(R.id.listBets);
        // The history box still takes focus and selection but never opens the soft keyboard.
        betsListInput.setShowSoftInputOnFocus(false);
        File path = activity.getFilesDir();
        // Only this file's existence is checked, and it is deleted when a manual session is
        // cleared.
        betsFile = new File(path, "betsList.txt");
        // <editor-fold desc="copy balance to clipboard">
        balanceView = v.findViewById(R.id.fbalance);
        balanceView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is whatever the balance view currently shows, not the stored
                // balance field.
                ClipData clip = ClipData.newPlainText("Balance", balanceView.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), resources.getString(R.string.ctoclp), Toast.LENGTH_SHORT).show();
            }
        });
        // </editor-fold>
        balanceZeroView = v.findViewById(R.id.balzero);
        currencyLabel = v.findViewById(R.id.curr2);
        currencySpinner = v.findViewById(R.id.currency);
        currency = prefs.getStringPref(activity, "Currency", "BTC");
        currencyLabel.setText(currency);
        // updateBalanceDisplay sets currencyIndex for the saved currency, and the next line
        // depends on that value.
        updateBalanceDisplay();
        // Restoring the selection produces one selection callback, which spinnerReady swallows so
        // that the restore saves nothing.
        currencySpinner.setSelection(currencyIndex);
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent,
                    View view, int position, long id)
            {
                // The first callback after each view is built only arms the flag; later picks by
                // the user run the switch.
                if(!spinnerReady){spinnerReady = true;}
                else{
                    // Each pick saves the currency, updates the label, posts it to the ViewModel
                    // and redraws the balance; posting the same position from the currency
                    // observer does not fire this listener again.
                    switch (position) {
                        case 0: {
                            String curr = "BTC";
                            prefs.putStringPref(activity, "Currency", curr);
                            currencyLabel.setText(curr);
                            viewModel.currency.setValue(curr); // Change curr
                            currency = curr;
                            updateBalanceDisplay();
                        }
                        break;
                        case 1: {
                            String curr = "Doge";
                            prefs.putStringPref(activity, "Currency", curr);
                            currencyLabel.setText(curr);
                            viewModel.currency.setValue(curr); // Change curr
                            currency = curr;
                            updateBalanceDisplay();
                        }
                        break;
                        case 2: {
                            String curr = "LTC";
                            prefs.putStringPref(activity, "Currency", curr);
                            currencyLabel.setText(curr);
                            viewModel.currency.setValue(curr); // Change curr
                            currency = curr;
                            updateBalanceDisplay();
                        }
                        break;
                        case 3: {
                            String curr = "ETH";
                            prefs.putStringPref(activity, "Currency", curr);
                            currencyLabel.setText(curr);
                            viewModel.currency.setValue(curr); // Change curr
                            currency = curr;
                            updateBalanceDisplay();
                        }
                        break;
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // </editor-fold>

        // <editor-fold desc="Set UI elements">
        chanceInput = v.findViewById(R.id.chance);
        chance = prefs.getStringPref(activity, "chance", "49.95");
        chanceInput.setText(chance);
        chanceInput.addTextChangedListener(new TextWatcher()
        {
            // Keeps the chance to five decimals when it lies between 5 and 95, and saves every
            // edit to "chance".
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // <editor-fold desc="Only allow limited digits in chance">
                String text = s.toString();
                if(!text.equals("")){
                    // indexOf gives -1 when there is no dot; a text that starts with "." skips
                    // parsing and is saved as typed.
                    int dot = text.indexOf(".");
                    int len = text.length();
                    if(dot != 0 && dot != len) {
                        Double checkedValue = Double.parseDouble(text);
                        // Values outside 5 to 95 are not clamped; they are saved as typed, so
                        // range checks happen elsewhere.
                        if (checkedValue <= 95 && checkedValue >= 5) {
                            String text1 = text.replace(" ", "");
                            int len1 = text1.length();
                            int dot1 = text1.indexOf(".");
                            // A length minus dot position above 6 means six or more decimals;
                            // "49.123456" (length 9, dot at 2) is cut to "49.12345", and setText
                            // runs this watcher again with the shorter text, which then passes.
                            if(len1 - dot1 > 6) {
                                int indx = chanceInput.getSelectionStart();
                                String texty = text1.substring(0, text1.length() - 1);
                                chanceInput.setText(texty);
                                chance = text1.substring(0, text1.length() - 1);
                                // If the cursor was past the new end, it moves back one so that
                                // setSelection stays within the shortened text.
                                if(len1 - 1 < indx){indx --;}
                                chanceInput.setSelection(indx);
                            }
                            else {chance = text1;}
                        } else{chance = text;}
                    }
                    else{chance = text;}}
                else{chance = text;}
                // The chance is saved on every change, including an empty field.
                prefs.putStringPref(activity, "chance", chance);
                // </editor-fold>
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });

        betAmountInput = v.findViewById(R.id.betam);
        betAmountInput.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Nothing is validated or saved until a strategy has been read in onCreateView.
                if(betStrategy != null) {
                    switch (betStrategy) {
                        case "Martingale": {
                            boolean cD = prefs.getBooleanPref(activity, "ConDiv", false);
                            // With ConDiv on, the Martingale amount is not validated here and is
                            // not saved to "betdedt"; the nextBet observer fills the field instead.
                            if (!cD) {
                                String text = s.toString();
                                if (!text.equals("")) {
                                    int dot2 = text.indexOf(",");
                                    // A comma typed as decimal separator becomes a dot; setText
                                    // runs this watcher again with the changed text, and the
                                    // cursor is put back where it was.
                                    if (dot2 != -1) {
                                        int str1 = betAmountInput.getSelectionEnd();
                                        text = text.replace(",", ".");
                                        betAmountInput.setText(text);
                                        betAmountInput.setSelection(str1);
                                    }
                                    int dot = text.indexOf(".");
                                    int len = text.length();
                                    if (dot != 0 && dot != len) {
                                        String text1 = text.replace(" ", "");
                                        int len1 = text1.length();
                                        int dot1 = text1.indexOf(".");
                                        // A length minus dot position above 9 means nine or more
                                        // decimals; "0.000000012" (length 11, dot at 1) is cut to
                                        // "0.00000001", the smallest unit shown elsewhere.
                                        if(len1 - dot1 > 9) {
                                            int indx = betAmountInput.getSelectionStart();
                                            String texty = text1.substring(0, text1.length() - 1);
                                            betAmountInput.setText(texty);
                                            betAmount = text1.substring(0, text1.length() - 1);
                                            if(len1 - 1 < indx){indx --;}
                                            betAmountInput.setSelection(indx);
                                        }
                                        else {
                                            betAmount = text1;
                                        }
                                    } else {
                                        // A leading dot is turned into "0.", and the cursor is
                                        // placed after it so the user keeps typing decimals.
                                        if(dot == 0){
                                            betAmountInput.setSelection(0);
                                            betAmountInput.setText("0.");
                                            betAmountInput.setSelection(2);
                                            betAmount = "0.";
                                        }
                                        else{betAmount = text;}
                                    }
                                } else {
                                    betAmount = text;
                                }
                                // This key is what the system observer restores for Martingale and
                                // what the nextBet observer compares against.
                                prefs.putStringPref(activity, "betdedt", betAmount);
                            }
                        }
                        break;
                        // Paroli applies the same eight-decimal cut as Martingale but without
                        // comma replacement or the leading-dot fix, and saves to "parbetdedt".
                        case "Paroli": {
                            String text = s.toString();
                            if (!text.equals("")) {
                                int dot = text.indexOf(".");
                                int len = text.length();
                                if (dot != 0 && dot != len) {
                                    String text1 = text.replace(" ", "");
                                    int len1 = text1.length();
                                    int dot1 = text1.indexOf(".");
                                    if(len1 - dot1 > 9) {
                                        int indx = betAmountInput.getSelectionStart();
                                        String texty = text1.substring(0, text1.length() - 1);
                                        betAmountInput.setText(texty);
                                        betAmount = text1.substring(0, text1.length() - 1);
                                        if(len1 - 1 < indx){indx --;}
                                        betAmountInput.setSelection(indx);
                                    }
                                    else {
                                        betAmount = text1;
                                    }
                                } else {
                                    betAmount = text;
                                }
                            } else {
                                betAmount = text;
                            }
                            prefs.putStringPref(activity, "parbetdedt", betAmount);
                        }
                        break;
                        // List strategies keep the raw comma-separated text unchanged. Each
                        // strategy saves to its own key, and those keys are read back by the system
                        // observer when the strategy changes.
                        case "Labouchere": {
                            betAmount = s.toString();
                            prefs.putStringPref(activity, "lbetdedt", betAmount);
                        }
                        break;
                        case "1-3-2-6": {
                            betAmount = s.toString();
                            prefs.putStringPref(activity, "1326betdedt", betAmount);
                        }
                        break;
                        // D'Alembert, Contra D'Alembert and Fibonacci use the same eight-decimal
                        // cut and differ only in the preference key they save to.
                        case "D'Alembert": {
                            String text = s.toString();
                            if (!text.equals("")) {
                                int dot = text.indexOf(".");
                                int len = text.length();
                                if (dot != 0 && dot != len) {
                                    String text1 = text.replace(" ", "");
                                    int len1 = text1.length();
                                    int dot1 = text1.indexOf(".");
                                    if(len1 - dot1 > 9) {
                                        int indx = betAmountInput.getSelectionStart();
                                        String texty = text1.substring(0, text1.length() - 1);
                                        betAmountInput.setText(texty);
                                        betAmount = text1.substring(0, text1.length() - 1);
                                        if(len1 - 1 < indx){indx --;}
                                        betAmountInput.setSelection(indx);
                                    }
                                    else {
                                        betAmount = text1;
                                    }
                                } else {
                                    betAmount = text;
                                }
                            } else {
                                betAmount = text;
                            }
                            prefs.putStringPref(activity, "albetdedt", betAmount);
                        }
                        break;
                        case "Reverse Labouchere": {
                            betAmount = s.toString();

                            prefs.putStringPref(activity, "rlbetdedt", betAmount);
                        }
                        break;
                        case "Contra D'Alembert": {
                            String text = s.toString();
                            if (!text.equals("")) {
                                int dot = text.indexOf(".");
                                int len = text.length();
                                if (dot != 0 && dot != len) {
                                    String text1 = text.replace(" ", "");
                                    int len1 = text1.length();
                                    int dot1 = text1.indexOf(".");
                                    if(len1 - dot1 > 9) {
                                        int indx = betAmountInput.getSelectionStart();
                                        String texty = text1.substring(0, text1.length() - 1);
                                        betAmountInput.setText(texty);
                                        betAmount = text1.substring(0, text1.length() - 1);
                                        if(len1 - 1 < indx){indx --;}
                                        betAmountInput.setSelection(indx);
                                    }
                                    else {
                                        betAmount = text1;
                                    }
                                } else {
                                    betAmount = text;
                                }
                            } else {
                                betAmount = text;
                            }
                            prefs.putStringPref(activity, "calbetdedt", betAmount);
                        }
                        break;
                        case "Fibonacci": {
                            String text = s.toString();
                            if (!text.equals("")) {
                                int dot = text.indexOf(".");
                                int len = text.length();
                                if (dot != 0 && dot != len) {
                                    String text1 = text.replace(" ", "");
                                    int len1 = text1.length();
                                    int dot1 = text1.indexOf(".");
                                    if(len1 - dot1 > 9) {
                                        int indx = betAmountInput.getSelectionStart();
                                        String texty = text1.substring(0, text1.length() - 1);
                                        betAmountInput.setText(texty);
                                        betAmount = text1.substring(0, text1.length() - 1);
                                        if(len1 - 1 < indx){indx --;}
                                        betAmountInput.setSelection(indx);
                                    }
                                    else {
                                        betAmount = text1;
                                    }
                                } else {
                                    betAmount = text;
                                }
                            } else {
                                betAmount = text;
                            }
                            prefs.putStringPref(activity, "fbetdedt", betAmount);
                        }
                        break;
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}
            public void afterTextChanged(Editable s)
            {}
        });
        // </editor-fold>

        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        String appPackage = activity.getApplicationInfo().packageName;
        // When the app label or package differs from these values, the activity is finished and
        // the process is killed, so the rest of the method does not run.
        if (!appName.equals("Relandice bot") || !appPackage.equals("com.gallavo.relandicebot")){
            activity.finish();android.os.Process.killProcess(android.os.Process.myPid());
        }

        // <editor-fold desc="Fill profit, Chance, Strategy & Strategy options">
        repeatLabel = v.findViewById(R.id.btnrpt1);
        repeatCheckBox = v.findViewById(R.id.repeatbets);
        // The saved repeat choice is restored into both the field and the checkbox before the
        // listener is attached, so restoring it does not save it again.
        repeatBets = prefs.getBooleanPref(activity, "RepeatBets", false);
        repeatCheckBox.setChecked(repeatBets);
        repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                prefs.putBooleanPref(activity, "RepeatBets", isChecked);
                repeatBets = isChecked;
            }
        });

        profitInput = v.findViewById(R.id.profit);

        // This local copy of the saved strategy hides the field for the rest of the method, and
        // both hold the same value.
        String betStrategy = prefs.getStringPref(activity, "System", "Martingale");

        // repeatLocked holds the last value set by its observer, or false before the first one, so
        // the observer may later change this state.
        if(repeatLocked == true){
            repeatCheckBox.setEnabled(false);
            repeatCheckBox.setTextColor(Color.parseColor("#696969"));
        }
        else if(!betStrategy.equals("Martingale") && !betStrategy.equals("Paroli")){
            repeatCheckBox.setEnabled(true);
            repeatCheckBox.setTextColor(Color.parseColor("#ffffff"));
        }
        // </editor-fold>

        // <editor-fold desc="Set action buttons">
        startButton = v.findViewById(R.id.stbutt);
        startButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // Starting needs a login, and "s" must be true, meaning no run has been launched
                // since the last stop; this keeps a second tap from sending a second start.
                if(loggedIn){
                    boolean servRunning = prefs.getBooleanPref(activity, "s", true);
                    if(servRunning) {
                        // <editor-fold desc="Reset Data + Start service + Foregrounding">
                        prefs.putBooleanPref(activity, "manual", false);
                        stopped = false;
                        prefs.putBooleanPref(activity, "stopw", false);
                        viewModel.loseStreak.setValue(0); //reset
                        viewModel.winStreak.setValue(0); //reset
                        viewModel.maxBet.setValue("0.00000000"); //reset
                        viewModel.setManualMode(false);
                        // "s" is set to false before the intent is sent, so a repeat tap is
                        // rejected until stopBetting or the halt observer sets it back.
                        prefs.putBooleanPref(activity, "s", false);
                        final Intent serviceIntent = new Intent(activity, RelandiceService.class);
                        serviceIntent.putExtra("BetsNotif", "ServiceStarted");
                        serviceIntent.putExtra("B", selectedBalance);
                        serviceIntent.putExtra("S", stopped);
                        serviceIntent.putExtra("count", betCount);
                        serviceIntent.putExtra("w", lastResult);
                        ContextCompat.startForegroundService(activity, serviceIntent);
                        // </editor-fold>
                    }
                }
                else{
                    Toast.makeText(getActivity(), resources.getString(R.string.loginreq), Toast.LENGTH_LONG).show();
                }
                // <editor-fold desc="Hide keyboard">
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                // </editor-fold>
            }
        });

        stopButton = v.findViewById(R.id.stopbt);
        stopButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                stopBetting();
            }
        });

        stopOnWinButton = v.findViewById(R.id.stoponw);
        stopOnWinButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only a flag is stored here; the stop happens when an event with key "1" and
                // value "Stopw" arrives, and that event also clears the flag.
                prefs.putBooleanPref(activity, "stopw", true);
                stopOnWinButton.setTextColor(Color.parseColor("#ff4444"));
            }
        });
        // </editor-fold>

        final boolean manual = prefs.getBooleanPref(activity, "manual", true);
        final boolean Auto = prefs.getBooleanPref(activity, "Auto", false);
        // <editor-fold desc="Init settings from last session">
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isBetServiceRunning = false;
        // The scan compares class names of running services to find out whether a session is still
        // alive in RelandiceService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RelandiceService.class.getName().equals(service.service.getClassName())) {
                isBetServiceRunning = true;
                break;
            }
        }
        // With the service running, the screen is restored as betting: manualMode false, profit
        // from "SProfit", history, and a BetState rebuilt from "s1", "s2" and "s3".
        if(isBetServiceRunning){
            refreshBalances();
            viewModel.setManualMode(false);
            viewModel.sessionProfit.setValue(Long.parseLong(prefs.getStringPref(activity, "SProfit", "0")));
            betsList = prefs.getListPref(activity, "BetsList");
            session = new BetState(prefs.getStringPref(activity, "s1", ""),Long.parseLong(prefs.getStringPref(activity, "s2", "")), Integer.parseInt(prefs.getStringPref(activity, "s3", "")));
            viewModel.config.setValue(session);
            viewModel.setLoggedIn(true);
            // With Auto on, the chance field is refilled from "sau", and its TextWatcher saves
            // that value to "chance".
            if(Auto){chanceInput.setText(prefs.getStringPref(activity, "sau", "49.95"));}
        }
        else{
            // Here no session is running and "manual" is set, so the saved history and its file
            // are cleared and the view is returned without a restore or a history refresh.
            if(manual){
                prefs.putStringPref(activity, "BetsList", "");
                if(betsFile.exists()){betsFile.delete();}
                return v;
            }
            refreshBalances();
            // A session saved while not in manual mode is restored as halted: the same values as
            // above, but manualMode is true so the start button is enabled.
            viewModel.setManualMode(true);
            viewModel.sessionProfit.setValue(Long.parseLong(prefs.getStringPref(activity, "SProfit", "0")));
            betsList = prefs.getListPref(activity, "BetsList");
            session = new BetState(prefs.getStringPref(activity, "s1", ""),Long.parseLong(prefs.getStringPref(activity, "s2", "")), Integer.parseInt(prefs.getStringPref(activity, "s3", "")));
            viewModel.config.setValue(session);
            if(Auto){chanceInput.setText(prefs.getStringPref(activity, "sau", "49.95"));}
            viewModel.setLoggedIn(true);
        }
        // </editor-fold>
        // Update history UI
        toggle = !toggle;
        viewModel.historyChanged.setValue(String.valueOf(toggle));
        return v;
    }



    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Balances the registration made in onAttach, so no further events reach a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        // The player from the last view is released once the fragment itself is gone.
        if (soundPlayer != null) {soundPlayer.release();}
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Re-arms the guard so that the next view's restored spinner selection is not saved as a
        // user pick.
        spinnerReady = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, which the LiveData setValue calls and
     * toasts below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BetEvent event)
    {
        // <editor-fold desc="events keys">
        switch (event.key)
        {
            // Streak counts arrive as decimal strings, and Integer.valueOf turns them into the
            // values the streak LiveData holds.
            case "Set green": viewModel.winStreak.setValue(Integer.valueOf(event.value)); break;
            case "Max bet":
            {
                viewModel.maxBet.setValue(event.value);
            }
            break;
            case "Profit Bnow":
            {
                viewModel.btcNowProfit.setValue(event.value);
            }
            break;
            case "Profit Lnow":
            {
                viewModel.ltcNowProfit.setValue(event.value);
            }
            break;
            case "Profit Dnow":
            {
                viewModel.dogeNowProfit.setValue(event.value);
            }
            break;
            case "Profit Enow":
            {
                viewModel.ethNowProfit.setValue(event.value);
            }
            break;
            case "L count":
            {
                viewModel.ltcTotalProfit.setValue(event.value);
            }
            break;
            case "D count":
            {
                viewModel.dogeTotalProfit.setValue(event.value);
            }
            break;
            case "E count":
            {
                viewModel.ethTotalProfit.setValue(event.value);
            }
            break;
            case "B count":
            {
                viewModel.btcTotalProfit.setValue(event.value);
            }
            break;
            case "BBalance": {
                viewModel.btcBalance.setValue(event.value);
            }
            break;
            case "DBalance": {
                viewModel.dogeBalance.setValue(event.value);
            }
            break;
            case "LBalance": {
                viewModel.ltcBalance.setValue(event.value);
            }
            break;
            case "EBalance":
            {
                viewModel.ethBalance.setValue(event.value);
            }
            break;
            case "Result": {
                // The value is the session profit in units of 1e-8, shown by the sessionProfit
                // observer, and each such event also counts one bet.
                viewModel.sessionProfit.setValue(Long.valueOf(event.value));
                betCount++;
            }
            break;
            case "Add":
            {
                viewModel.log.setValue(event.value);
            }
            break;
            case "Set red": viewModel.loseStreak.setValue(Integer.valueOf(event.value)); break;
            case "stbet": viewModel.nextBet.setValue(event.value); break;
            case "Client seed": viewModel.clientSeed.setValue(event.value); break;
            case "ErrorBets":
            {
                // An unknown reason shows no toast, but betting stops in every case.
                switch(event.value){
                    case "NoPossibleProfit":{
                        Toast.makeText(getActivity(), resources.getString(R.string.NoPosProf), Toast.LENGTH_SHORT).show();
                    }break;
                    case "maxPayoutExceeded":{
                        Toast.makeText(getActivity(), resources.getString(R.string.MaxPayoutExceeded), Toast.LENGTH_SHORT).show();
                    }break;
                    case "InsufficientFunds":{
                        Toast.makeText(getActivity(), resources.getString(R.string.InsfFunds), Toast.LENGTH_SHORT).show();
                    }break;
                }
                stopBetting();
            }
            break;
            case "0":
            {
                // Messages with key "0" go into the history, indented by two spaces like the other
                // log lines.
                addBetLog( "  " +  event.value);
            }
            break;
            case "1":
            {
                // <editor-fold desc="No more rounds or wins">
                switch(event.value){
                    // "ES" only marks the screen halted through the ViewModel, without the
                    // vibration, sound or "s" reset done by stopBetting.
                    case "ES":{viewModel.setManualMode(true);}break;
                    case "Stop":{stopBetting();}break;
                    // After a stop-on-win stop, "stopw" is cleared so the next session does not
                    // stop on its first win.
                    case "Stopw":{stopBetting();prefs.putBooleanPref(activity, "stopw", false);}break;
                }
                // </editor-fold>
            }
            break;
            case "bli":
            {
                toggle = !toggle;
                viewModel.historyChanged.setValue(String.valueOf(toggle));
                // The value gives the bet count, and the history box is reloaded from preferences.
                betCount = Integer.parseInt(event.value);
            }
            break;
            case "setch": {
                // Setting the chance text fires the chance TextWatcher, which validates and saves
                // it to "chance".
                chanceInput.setText(event.value);
            }
            break;
        }
        // </editor-fold>

        // Then react to the event value
        switch (event.value)
        {
            case "GetBalance":
                throw new NullPointerException();
            case "ConnectionErroro": {
                // While betting and with isConnected true, a runnable is posted for 15000 ms later
                // and the method returns; stopBetting removes it only when the "rble" preference
                // is set.
                if (!halted && isConnected) {
                    restartRunnable = new Runnable()
                    {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run() {
                                    throw new NullPointerException();
                                }
                            });
                        }
                    };
                    handler.postDelayed(restartRunnable, 15000);
                    return;
                }
                // While betting and with isConnected false, a connection error stops betting at
                // once; when halted, the event is ignored.
                if (!halted && !isConnected) {
                    stopBetting();
                }
            }
            return;
            case "error": {
                if (pendingReset) {
                    throw new NullPointerException();
                }
                // The text comes from lastError, and the same message is also added to the
                // history.
                Toast.makeText(getActivity(), lastError.message, Toast.LENGTH_LONG).show();
                addBetLog("  " + lastError.message);
            }
            break;
            case "WithdrawalTooSmall":
            {
                // The "withdrawal too small" message and the stop happen only while pendingReset
                // is set.
                if(pendingReset) {
                    Toast.makeText(getActivity(), resources.getString(R.string.withdrawaltoosmall), Toast.LENGTH_LONG).show();
                    stopBetting();
                }
            }
            break;
            // A rate-limit response always stops betting and logs a line, then returns without
            // touching pendingReset.
            case "TooFast":
            {
                Toast.makeText(getActivity(), "Too Fast", Toast.LENGTH_LONG).show();
                stopBetting();

                String msg1 = "  " + "Too fast, slow down";
                addBetLog(msg1);
            }
            return;
            case "InsufficientFunds": {
                // Only handled while pendingReset is set; the message is shown as a toast and also
                // written to the history.
                if (pendingReset) {
                    String insufficientfunds =  resources.getString(R.string.insufficientfunds);
                    Toast.makeText(getActivity(), resources.getString(R.string.insufficientfunds), Toast.LENGTH_LONG).show();
                    stopBetting();
                    addBetLog("  " + insufficientfunds);
                }
            }
            break;
            case "WithdrawResponse": {
                if (pendingReset) {
                    prefs.getBooleanPref(activity, "nn", false);
                    throw new NullPointerException();
                }
            }
            break;
            // Values with no case return here, so pendingReset is cleared only after the break
            // cases above.
            default:
                return;
        }
        // Reached only from "error", "WithdrawalTooSmall", "InsufficientFunds" and
        // "WithdrawResponse" cases that break.
        pendingReset = false;
    }

    /**
     * Message posted on EventBus: key selects the branch in onMessageEvent's first switch, and
     * value is the payload that the second switch also matches.
     */
    public static class BetEvent
    {
        public String value, key;

        public BetEvent(String key, String value) {
            this.value = value;
            this.key = key;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity; every preference, system service and toast call in
        // this class goes through this field.
        activity = (Activity)context;
        // Registration happens on attach, before onCreateView, so an event can reach
        // onMessageEvent before the views below exist.
        EventBus.getDefault().register(this);
    }

    // <editor-fold desc="Methods">
    public void addBetLog(String aLog){
        // New entries go to the front; at 75 entries the last is dropped, so with 74 entries an
        // add leaves 74 again.
        betsList.add(0, aLog);
        if(betsList.size() == 75){betsList.remove(74);}
        String[] bList = betsList.toArray(new String[0]);
        SharedPreferences.Editor preferencesEditor = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit();
        // History is stored as one string joined with "%". The historyChanged observer turns every "%"
        // back into a newline, so an entry that contains "%" shows as several lines. For example,
        // ["  a", "  b"] is stored as "  a%  b".
        preferencesEditor.putString("BetsList", TextUtils.join("%", bList));
        // apply writes in the background, but the in-memory preference value updates at once, so
        // the historyChanged reload below sees the new string.
        preferencesEditor.apply();
        // Posting the flipped toggle makes the history observer rebuild the text box from the
        // string just saved.
        toggle = !toggle;
        viewModel.historyChanged.setValue(String.valueOf(toggle));
    }

    public final void refreshBalances(){
        // The last saved balance for each currency is posted, defaulting to "0.00000000"; each
        // post reaches its balance observer, and the display updates only for the selected
        // currency.
        viewModel.btcBalance.setValue(prefs.getStringPref(activity, "tsb", "0.00000000"));
        viewModel.dogeBalance.setValue(prefs.getStringPref(activity, "tsd", "0.00000000"));
        viewModel.ltcBalance.setValue(prefs.getStringPref(activity, "tsl", "0.00000000"));
        viewModel.ethBalance.setValue(prefs.getStringPref(activity, "tse", "0.00000000"));
    }

    public final void stopBetting(){
        // "rble" marks a session that stopBetting must end itself: it cancels the pending restart,
        // clears the flag and stops the service; without it the service is left running.
        boolean recover = prefs.getBooleanPref(activity, "rble", false);
        if(recover){
            handler.removeCallbacks(restartRunnable);
            prefs.putBooleanPref(activity, "rble", false);
            final Intent serviceIntent = new Intent(activity, RelandiceService.class);
            activity.stopService(serviceIntent);
        }
        halted = true;

        // Posting manual mode makes the manualMode observer re-enable start and the spinner,
        // reload history and set "s".
        viewModel.setManualMode(true);
        // VibrationEffect needs API 26; older devices use the deprecated pattern overload, which
        // also plays the pattern once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(VIBRATE_PATTERN, -1));
        } else {
            vibrator.vibrate(VIBRATE_PATTERN, -1);
        }
        boolean Sounds = prefs.getBooleanPref(activity, "Sounds", false);
        boolean notif = prefs.getBooleanPref(activity, "nn", false);
        boolean SBnotif = prefs.getBooleanPref(activity, "SBnotif", false);
        // A set "es" flag skips the stop toast once and is cleared; otherwise the toast shows only
        // when both "nn" and "SBnotif" are on.
        boolean es = prefs.getBooleanPref(activity, "es", false);
        if(!es){
            if(notif && SBnotif){
                String text = resources.getString(R.string.botstp);
                ToastHelper.show(activity, text, Toast.LENGTH_LONG);
            }
        }
        else{prefs.putBooleanPref(activity, "es", false);}
        // The sound plays only with "Sounds" on, using the player created in onCreateView.
        if (Sounds){soundPlayer.start();}
        stopped = true;
        // Setting "s" to true lets the start button launch again.
        prefs.putBooleanPref(activity, "s", true);
    }

    /**
     * Returns only the zeros that pad the balance to eight decimals, for display next to it:
     * "0.0015" gives "0000", "12" gives ".00000000", and a value with eight or more decimals gives
     * "".
     */
    public final String padDecimals(String amount){
        StringBuilder padding = new StringBuilder();
        if(amount.contains(".")){
            String[] parts = amount.split("\\.");
            String decimals = parts[1];

            // A negative count, from more than eight decimals, runs the loop zero times and leaves
            // the padding empty.
            int missingZeros = 8 - decimals.length();

            for (int i = 0; i < missingZeros; i++)
            {
                padding.append("0");
            }
        }
        else{
            padding = new StringBuilder(".00000000");
        }
        return padding.toString();
    }

    /**
     * Shows the balance of the selected currency and its zero padding, and records it as
     * selectedBalance for the start intent.
     */
    public final void updateBalanceDisplay(){
            // <editor-fold desc="UI">
            switch (currency)
            {
                case "BTC":{
                    // currencyIndex is set even when the balance is not known yet, because
                    // onCreateView uses it to select the spinner position.
                    currencyIndex = 0;
                    // Until a balance arrives, the views keep their previous text and
                    // selectedBalance is not changed.
                    if(btcBalance != null){
                        String balanceZeroText = padDecimals(btcBalance);
                        balanceView.setText(btcBalance);
                        selectedBalance = btcBalance;
                        balanceZeroView.setText(balanceZeroText);
                    }
                }break;
                case "Doge": {
                    currencyIndex = 1;
                    if(dogeBalance != null){
                        String balanceZeroText = padDecimals(dogeBalance);
                        balanceView.setText(dogeBalance);
                        selectedBalance = dogeBalance;
                        balanceZeroView.setText(balanceZeroText);
                    }
                }break;
                case "LTC": {
                    currencyIndex = 2;
                    if(ltcBalance != null){
                        String balanceZeroText = padDecimals(ltcBalance);
                        balanceView.setText(ltcBalance);
                        selectedBalance = ltcBalance;
                        balanceZeroView.setText(balanceZeroText);
                    }
                }break;
                case "ETH":{
                    currencyIndex = 3;
                    if(ethBalance != null){
                        String balanceZeroText = padDecimals(ethBalance);
                        balanceView.setText(ethBalance);
                        selectedBalance = ethBalance;
                        balanceZeroView.setText(balanceZeroText);
                    }
                }break;
            }
            // </editor-fold>
    }
    // </editor-fold>
}
