/*
 * Shows the betting settings screen: each input is loaded from PrefStore, and a listener added
 * after it writes every change straight back, publishing some values to a BettingViewModel shared
 * through the host activity. The lifecycle order matters here. onAttach stores the activity,
 * onCreate uses it to get the view model and PrefStore and registers observers, and onCreateView
 * builds the views those observers write to. LiveData delivers only once the fragment is started,
 * which is after onCreateView, so the views exist by then. The system observer enables or greys
 * the ConDiv, increase-percentage and Riw/Ril controls for the chosen system, and updateBetAmount
 * turns the selected currency's balance and the ConDivb divisor into viewModel.nextBet, whose
 * observer fills the bet display.
 */
package app.betting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.gallavo.relandicebot.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Views, cached preference values and copies of view-model values are public fields so that the
 * static updateBetAmount and the anonymous listeners can reach them; view fields stay null until
 * onCreateView assigns them.
 */
public class BetSettingsFragment extends Fragment {

    /**
     * Latest value delivered by viewModel.system, as text; the system observer sets it and then
     * switches on it to decide which controls are enabled.
     */
    public String system;
    /**
     * Set in onAttach and passed to each PrefStore call, dialog builder and asset read in this
     * class; it is null before attach, so onCreate depends on onAttach having run.
     */
    public Activity activity;
    /**
     * Display order of the system picker. Each name must match a case in the system observer, and it
     * is also the base of the help asset file name.
     */
    public final String[] systemNames = {"Martingale","Labouchere","D'Alembert","Paroli","Fibonacci","Reverse Labouchere","Contra D'Alembert","1-3-2-6"};
    /**
     * Assigned in onCreateView; the system observer enables or greys all three, and in the
     * Martingale case it also re-checks rilCheckBox from the stored Rilcb flag.
     */
    public CheckBox conDivCheckBox, riwCheckBox, rilCheckBox;
    /**
     * Inputs assigned in onCreateView. Most save their text to PrefStore under a fixed key on each
     * change; conDivDisplay instead shows viewModel.nextBet or the stored betdedt and has no
     * watcher.
     */
    public EditText autoLowInput, autoHighInput,  maxBetInput, ifBetChangeInput, ifProfitChangeInput, rtbBetInput, riwInput,
            conDivDisplay, conDivBInput, csInput, rilInput, increaseAfterWinInput, increaseAfterLossInput, hiLoLowInput, hiLoWinInput, hiLoAfterInput;
    /**
     * Cached strings: lowChance and hiChance follow the chance fields, bet holds betdedt, csValue
     * holds the last non-empty manual CS, and the four balances are raw strings from the view
     * model, null until their first delivery.
     */
    public String lowChance, hiChance, bet, currency, csValue, btcAmount, ethAmount, ltcAmount, dogeAmount;
    public BettingViewModel viewModel;
    public Button systemButton;
    /**
     * Parsed balance of the selected currency, written only by updateBetAmount; while it is null
     * that method publishes "Please login" instead of a bet.
     */
    public Double amountValue;
    /**
     * The same balance in whole units of 1e-8, rounded; it is the dividend of the ConDivb split.
     */
    public Long amountSatoshi;
    /**
     * Created in onCreate; onCreateView fills every control from it, so it must exist before the
     * view is built.
     */
    public PrefStore settings;
    public Resources resources;
    /**
     * Labels recoloured together with the input they describe: grey #696969 when the input is
     * disabled, white #ffffff when it is active.
     */
    public TextView currencyLabel, fromLabel, increaseAfterWinLabel, winProcLabel, increaseAfterLossLabel, lossProcLabel, riwBetsLabel, rilBetsLabel;
    /**
     * Spinner position restored from HiLo: 0 Bet Low, 1 Bet Hi, 2 Hi/Low, 3 Random, 4 30/70, the
     * same positions the spinner listener maps back to those strings.
     */
    public Integer hiLoMode;
    /**
     * Labels around the three Hi/Low inputs; which of them are white depends on whether HiLoa is
     * above zero.
     */
    public TextView hiLoLabel1, hiLoLabel2, hiLoLabel3, hiLoLabel4, hiLoLabel5;
    /**
     * Latest HiLoa text, kept current by the HiLoa watcher so that picking Hi/Low in the spinner
     * colours the fields from the value just typed rather than the one loaded at start.
     */
    public String hiLoAfter;
    /**
     * Shown in the CS field while Autocs is on, until viewModel.clientSeed delivers a value.
     */
    public String placeholderText = "-";
    /**
     * manualMode starts true so the system picker opens before viewModel.manualMode delivers.
     */
    public Boolean manualMode = true, loggedIn, autoCs, autoChance;

    /**
     * Converts the balance of the selected currency into a bet of balance divided by the ConDivb
     * setting and publishes it to viewModel.nextBet. Balances arrive as decimal strings and are
     * counted in units of 1e-8. Example: balance "0.00123456" gives amountSatoshi 123456. With
     * ConDivb "100" the divisor is 1234.56, the cast keeps 1234, and nextBet becomes
     * "0.00001234". A ConDivb of 0 gives "0". A ConDivb of "" or "." leaves nextBet unchanged. If
     * no balance has been parsed yet, nextBet becomes "Please login".
     */
    public static void updateBetAmount(BetSettingsFragment betSettingsFragment)
    {
        // A null currency skips parsing. A currency outside the four cases, or a null balance,
        // also leaves amountValue and amountSatoshi as an earlier call left them.
        if (betSettingsFragment.currency != null){
            // Currency names are matched exactly and case-sensitively, so the Dogecoin case needs
            // the text "Doge".
            switch (betSettingsFragment.currency) {
                case "BTC":
                    if (betSettingsFragment.btcAmount != null) {
                        betSettingsFragment.amountValue = Double.parseDouble(betSettingsFragment.btcAmount);
                        // Math.round takes the nearest whole unit, so a product that float
                        // arithmetic yields as 123455.99999 still counts as 123456.
                        betSettingsFragment.amountSatoshi = Math.round(betSettingsFragment.amountValue * 1e8);
                    }
                    break;
                case "ETH":
                    if (betSettingsFragment.ethAmount != null) {
                        betSettingsFragment.amountValue = Double.parseDouble(betSettingsFragment.ethAmount);
                        betSettingsFragment.amountSatoshi = Math.round(betSettingsFragment.amountValue * 1e8);
                    }
                    break;
                case "LTC":
                    if (betSettingsFragment.ltcAmount != null) {
                        betSettingsFragment.amountValue = Double.parseDouble(betSettingsFragment.ltcAmount);
                        betSettingsFragment.amountSatoshi = Math.round(betSettingsFragment.amountValue * 1e8);
                    }
                    break;
                case "Doge":
                    if (betSettingsFragment.dogeAmount != null) {
                        betSettingsFragment.amountValue = Double.parseDouble(betSettingsFragment.dogeAmount);
                        betSettingsFragment.amountSatoshi = Math.round(betSettingsFragment.amountValue * 1e8);
                    }
                    break;
            }
        }
        // The divisor is read back from PrefStore on each call rather than from the input field,
        // so the ConDivb watcher must save the text before it calls this method.
        if (betSettingsFragment.amountValue != null) {
            String value = betSettingsFragment.settings.getStringPref(betSettingsFragment.activity,"ConDivb", "0");
            // These two strings are what a half-typed entry can look like; skipping them leaves
            // the last published bet in place. Any other text must parse as a double.
            if (!value.equals("") && !value.equals("."))
            {
                double conDivBValue = Double.parseDouble(value);
                String str = "0";
                double divisor, betAmount;
                if (conDivBValue != 0) {
                    // The Long unboxes and the division is done in double: 123456 / 100 = 1234.56.
                    divisor = betSettingsFragment.amountSatoshi/conDivBValue;
                    // The long cast drops the fraction, so for positive values the bet never
                    // exceeds balance divided by ConDivb. A quotient below one unit gives 0, shown
                    // as "0.00000000".
                    betAmount = ((long) (divisor)) / 1e8;
                    // Locale.US keeps a dot as the decimal separator whatever the device locale,
                    // and %.8f prints exactly eight decimals, for example 0.00001234.
                    str = String.format(Locale.US,"%.8f", betAmount);
                }
                betSettingsFragment.viewModel.nextBet.setValue(str);
            }
        } else betSettingsFragment.viewModel.nextBet.setValue("Please login");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; the stored reference is what onCreate and
        // the listeners use for preferences and dialogs.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the provider to the activity means every fragment of that activity gets the same
        // BettingViewModel instance, and the values in it outlive this fragment's recreation.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) activity).get(BettingViewModel.class);
        // One PrefStore per fragment instance; each call is given the activity as its context.
        settings = new PrefStore();
        resources = activity.getResources();
        // Observers use the fragment itself as lifecycle owner, so they receive values only while
        // it is started, which is after onCreateView has assigned the views they write to, and
        // they are removed when the fragment is destroyed.
        viewModel.manualMode.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object message) {
                // parseBoolean gives true only for the text "true" in any letter case; anything
                // else, such as "1", sets manualMode false and the system button then shows a
                // toast instead of the picker. A null value would throw on toString.
                manualMode = Boolean.parseBoolean(message.toString());
            }
        });
        viewModel.loggedIn.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean run) {
                // A null value would throw when unboxed on the next line. The bet is recomputed
                // only when loggedIn turns true and the ConDiv setting is on.
                loggedIn = run;
                if (loggedIn) {
                    if (settings.getBooleanPref(activity,"ConDiv", false))
                    {
                        updateBetAmount(BetSettingsFragment.this);
                    }
                }
            }
        });
        viewModel.currency.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                // Only the cached currency and its label change here; the divided bet is
                // recomputed only on the next login, ConDiv toggle or ConDivb edit.
                currency = message;
                currencyLabel.setText(message);
            }
        });
        // The latest value is kept as placeholderText, which the CS field shows while Autocs is
        // on. It is written into the CS field only then, so the field's watcher never stores it
        // as CS.
        viewModel.clientSeed.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                placeholderText = message;
                if (autoCs) {csInput.setText(message);}
            }
        });
        viewModel.nextBet.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                // conDivDisplay has no watcher, so writing it here saves nothing to PrefStore.
                conDivDisplay.setText(message);
            }
        });
        // The BTC, Doge, LTC and ETH balances, which updateBetAmount reads by currency.
        viewModel.btcBalance.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                btcAmount = message;
            }
        });
        viewModel.dogeBalance.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                dogeAmount = message;
            }
        });
        viewModel.ltcBalance.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                ltcAmount = message;
            }
        });
        viewModel.ethBalance.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                ethAmount = message;
            }
        });
        viewModel.system.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object message) {
                // toString needs a non-null value; text that matches none of the eight names
                // leaves every control as it was.
                system = message.toString();
                switch (system)
                {
                    // Martingale is the only case that keeps the Riw/Ril controls active and
                    // allows the ConDiv controls, and those ConDiv controls only while the
                    // auto-bets tab is off.
                    case "Martingale":
                        if (settings.getBooleanPref(activity,"AutoBetsTab", false)){
                            conDivCheckBox.setEnabled(false);
                            conDivCheckBox.setTextColor(Color.parseColor("#696969"));
                            conDivBInput.setEnabled(false);
                            conDivBInput.setTextColor(Color.parseColor("#696969"));
                            fromLabel.setTextColor(Color.parseColor("#696969"));
                        } else {
                            conDivCheckBox.setEnabled(true);
                            conDivCheckBox.setTextColor(Color.parseColor("#ffffff"));
                            conDivBInput.setEnabled(true);
                            conDivBInput.setTextColor(Color.parseColor("#ffffff"));
                            fromLabel.setTextColor(Color.parseColor("#ffffff"));
                        }
                        // Same rule as the Riwcb checkbox listener in onCreateView: a checked
                        // Riwcb greys and disables the increase-after-win percentage. The default
                        // true must agree with the default used there.
                        if (settings.getBooleanPref(activity,"Riwcb", true))
                        {
                            increaseAfterWinInput.setEnabled(false);
                            increaseAfterWinLabel.setTextColor(Color.parseColor("#696969"));
                            winProcLabel.setTextColor(Color.parseColor("#696969"));
                            increaseAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        } else {
                            increaseAfterWinInput.setEnabled(true);
                            increaseAfterWinLabel.setTextColor(Color.parseColor("#ffffff"));
                            winProcLabel.setTextColor(Color.parseColor("#ffffff"));
                            increaseAfterWinInput.setTextColor(Color.parseColor("#ffffff"));
                        }
                        Boolean rilCb = settings.getBooleanPref(activity,"Rilcb", true);
                        // setChecked fires the Rilcb listener only when the state differs, and
                        // that listener saves the same value and applies the same colours as the
                        // branch below.
                        rilCheckBox.setChecked(rilCb);
                        if (rilCb)
                        {
                            increaseAfterLossInput.setEnabled(false);
                            increaseAfterLossInput.setTextColor(Color.parseColor("#696969"));
                            increaseAfterLossLabel.setTextColor(Color.parseColor("#696969"));
                            lossProcLabel.setTextColor(Color.parseColor("#696969"));
                        } else {
                            increaseAfterLossInput.setEnabled(true);
                            increaseAfterLossInput.setTextColor(Color.parseColor("#ffffff"));
                            increaseAfterLossLabel.setTextColor(Color.parseColor("#ffffff"));
                            lossProcLabel.setTextColor(Color.parseColor("#ffffff"));
                        }
                        // Re-enables the Riw/Ril checkboxes, inputs and labels that the other
                        // seven systems grey out; the Riw checkbox keeps whatever checked state it
                        // had.
                        riwCheckBox.setEnabled(true);
                        riwCheckBox.setTextColor(Color.parseColor("#ffffff"));
                        riwInput.setEnabled(true);
                        riwInput.setTextColor(Color.parseColor("#ffffff"));
                        riwBetsLabel.setTextColor(Color.parseColor("#ffffff"));
                        rilCheckBox.setEnabled(true);
                        rilCheckBox.setTextColor(Color.parseColor("#ffffff"));
                        rilInput.setEnabled(true);
                        rilInput.setTextColor(Color.parseColor("#ffffff"));
                        rilBetsLabel.setTextColor(Color.parseColor("#ffffff"));
                        break;
                    // Each of the other seven systems runs this same block: the ConDiv,
                    // increase-percentage and Riw/Ril controls are all disabled and greyed.
                    // Checked states and stored values are not touched, so a later switch to
                    // Martingale finds them unchanged.
                    case "Labouchere":
                        conDivCheckBox.setEnabled(false);
                        conDivCheckBox.setTextColor(Color.parseColor("#696969"));
                        conDivBInput.setEnabled(false);
                        conDivBInput.setTextColor(Color.parseColor("#696969"));
                        fromLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterWinLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterWinInput.setEnabled(false);
                        increaseAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        winProcLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterLossLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterLossInput.setEnabled(false);
                        increaseAfterLossInput.setTextColor(Color.parseColor("#696969"));
                        lossProcLabel.setTextColor(Color.parseColor("#696969"));
                        riwCheckBox.setEnabled(false);
                        riwCheckBox.setTextColor(Color.parseColor("#696969"));
                        riwInput.setEnabled(false);
                        riwInput.setTextColor(Color.parseColor("#696969"));
                        riwBetsLabel.setTextColor(Color.parseColor("#696969"));
                        rilCheckBox.setEnabled(false);
                        rilCheckBox.setTextColor(Color.parseColor("#696969"));
                        rilInput.setEnabled(false);
                        rilInput.setTextColor(Color.parseColor("#696969"));
                        rilBetsLabel.setTextColor(Color.parseColor("#696969"));
                        break;
                    // The apostrophe in this label must match systemNames and the picker's switch
                    // character for character, or this case is never reached.
                    case "D'Alembert":
                        conDivCheckBox.setEnabled(false);
                        conDivCheckBox.setTextColor(Color.parseColor("#696969"));
                        conDivBInput.setEnabled(false);
                        conDivBInput.setTextColor(Color.parseColor("#696969"));
                        fromLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterWinLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterWinInput.setEnabled(false);
                        increaseAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        winProcLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterLossLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterLossInput.setEnabled(false);
                        increaseAfterLossInput.setTextColor(Color.parseColor("#696969"));
                        lossProcLabel.setTextColor(Color.parseColor("#696969"));
                        riwCheckBox.setEnabled(false);
                        riwCheckBox.setTextColor(Color.parseColor("#696969"));
                        riwInput.setEnabled(false);
                        riwInput.setTextColor(Color.parseColor("#696969"));
                        riwBetsLabel.setTextColor(Color.parseColor("#696969"));
                        rilCheckBox.setEnabled(false);
                        rilCheckBox.setTextColor(Color.parseColor("#696969"));
                        rilInput.setEnabled(false);
                        rilInput.setTextColor(Color.parseColor("#696969"));
                        rilBetsLabel.setTextColor(Color.parseColor("#696969"));
                        break;
                    case "Paroli":
                        conDivCheckBox.setEnabled(false);
                        conDivCheckBox.setTextColor(Color.parseColor("#696969"));
                        conDivBInput.setEnabled(false);
                        conDivBInput.setTextColor(Color.parseColor("#696969"));
                        fromLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterWinLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterWinInput.setEnabled(false);
                        increaseAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        winProcLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterLossLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterLossInput.setEnabled(false);
                        increaseAfterLossInput.setTextColor(Color.parseColor("#696969"));
                        lossProcLabel.setTextColor(Color.parseColor("#696969"));
                        riwCheckBox.setEnabled(false);
                        riwCheckBox.setTextColor(Color.parseColor("#696969"));
                        riwInput.setEnabled(false);
                        riwInput.setTextColor(Color.parseColor("#696969"));
                        riwBetsLabel.setTextColor(Color.parseColor("#696969"));
                        rilCheckBox.setEnabled(false);
                        rilCheckBox.setTextColor(Color.parseColor("#696969"));
                        rilInput.setEnabled(false);
                        rilInput.setTextColor(Color.parseColor("#696969"));
                        rilBetsLabel.setTextColor(Color.parseColor("#696969"));
                        break;
                    case "Fibonacci":
                        conDivCheckBox.setEnabled(false);
                        conDivCheckBox.setTextColor(Color.parseColor("#696969"));
                        conDivBInput.setEnabled(false);
                        conDivBInput.setTextColor(Color.parseColor("#696969"));
                        fromLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterWinLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterWinInput.setEnabled(false);
                        increaseAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        winProcLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterLossLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterLossInput.setEnabled(false);
                        increaseAfterLossInput.setTextColor(Color.parseColor("#696969"));
                        lossProcLabel.setTextColor(Color.parseColor("#696969"));
                        riwCheckBox.setEnabled(false);
                        riwCheckBox.setTextColor(Color.parseColor("#696969"));
                        riwInput.setEnabled(false);
                        riwInput.setTextColor(Color.parseColor("#696969"));
                        riwBetsLabel.setTextColor(Color.parseColor("#696969"));
                        rilCheckBox.setEnabled(false);
                        rilCheckBox.setTextColor(Color.parseColor("#696969"));
                        rilInput.setEnabled(false);
                        rilInput.setTextColor(Color.parseColor("#696969"));
                        rilBetsLabel.setTextColor(Color.parseColor("#696969"));
                        break;
                    case "Reverse Labouchere":
                        conDivCheckBox.setEnabled(false);
                        conDivCheckBox.setTextColor(Color.parseColor("#696969"));
                        conDivBInput.setEnabled(false);
                        conDivBInput.setTextColor(Color.parseColor("#696969"));
                        fromLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterWinLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterWinInput.setEnabled(false);
                        increaseAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        winProcLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterLossLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterLossInput.setEnabled(false);
                        increaseAfterLossInput.setTextColor(Color.parseColor("#696969"));
                        lossProcLabel.setTextColor(Color.parseColor("#696969"));
                        riwCheckBox.setEnabled(false);
                        riwCheckBox.setTextColor(Color.parseColor("#696969"));
                        riwInput.setEnabled(false);
                        riwInput.setTextColor(Color.parseColor("#696969"));
                        riwBetsLabel.setTextColor(Color.parseColor("#696969"));
                        rilCheckBox.setEnabled(false);
                        rilCheckBox.setTextColor(Color.parseColor("#696969"));
                        rilInput.setEnabled(false);
                        rilInput.setTextColor(Color.parseColor("#696969"));
                        rilBetsLabel.setTextColor(Color.parseColor("#696969"));
                        break;
                    case "Contra D'Alembert":
                        conDivCheckBox.setEnabled(false);
                        conDivCheckBox.setTextColor(Color.parseColor("#696969"));
                        conDivBInput.setEnabled(false);
                        conDivBInput.setTextColor(Color.parseColor("#696969"));
                        fromLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterWinLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterWinInput.setEnabled(false);
                        increaseAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        winProcLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterLossLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterLossInput.setEnabled(false);
                        increaseAfterLossInput.setTextColor(Color.parseColor("#696969"));
                        lossProcLabel.setTextColor(Color.parseColor("#696969"));
                        riwCheckBox.setEnabled(false);
                        riwCheckBox.setTextColor(Color.parseColor("#696969"));
                        riwInput.setEnabled(false);
                        riwInput.setTextColor(Color.parseColor("#696969"));
                        riwBetsLabel.setTextColor(Color.parseColor("#696969"));
                        rilCheckBox.setEnabled(false);
                        rilCheckBox.setTextColor(Color.parseColor("#696969"));
                        rilInput.setEnabled(false);
                        rilInput.setTextColor(Color.parseColor("#696969"));
                        rilBetsLabel.setTextColor(Color.parseColor("#696969"));
                        break;
                    // The hyphenated name must match systemNames exactly; it is also the base of
                    // the help file name, giving "1-3-2-6.txt".
                    case "1-3-2-6":
                        conDivCheckBox.setEnabled(false);
                        conDivCheckBox.setTextColor(Color.parseColor("#696969"));
                        conDivBInput.setEnabled(false);
                        conDivBInput.setTextColor(Color.parseColor("#696969"));
                        fromLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterWinLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterWinInput.setEnabled(false);
                        increaseAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        winProcLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterLossLabel.setTextColor(Color.parseColor("#696969"));
                        increaseAfterLossInput.setEnabled(false);
                        increaseAfterLossInput.setTextColor(Color.parseColor("#696969"));
                        lossProcLabel.setTextColor(Color.parseColor("#696969"));
                        riwCheckBox.setEnabled(false);
                        riwCheckBox.setTextColor(Color.parseColor("#696969"));
                        riwInput.setEnabled(false);
                        riwInput.setTextColor(Color.parseColor("#696969"));
                        riwBetsLabel.setTextColor(Color.parseColor("#696969"));
                        rilCheckBox.setEnabled(false);
                        rilCheckBox.setTextColor(Color.parseColor("#696969"));
                        rilInput.setEnabled(false);
                        rilInput.setTextColor(Color.parseColor("#696969"));
                        rilBetsLabel.setTextColor(Color.parseColor("#696969"));
                        break;
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.tab2_fragment, container, false);
        ///////HI/LOW/////////START
        Boolean autoBetsTab = settings.getBooleanPref(activity,"AutoBetsTab", false);
        // AutoBetsTab is read once per view creation, so a change to it takes effect only when
        // this view is built again.
        Spinner hiLoSpinner = root.findViewById(R.id.hilo);
        // HiLo is stored as the spinner's label text, not its position; the switch below turns it
        // back into the position.
        String hiLoModeStr = settings.getStringPref(activity,"HiLo","Hi/Low");
        // HiLoa is kept as text and parsed with Integer.parseInt wherever colours depend on it, so
        // it is expected to hold whole-number digits or be empty.
        hiLoAfter = settings.getStringPref(activity,"HiLoa","0");
        hiLoLabel1 = root.findViewById(R.id.betseqstxt2);
        hiLoAfterInput = root.findViewById(R.id.hiloafter);
        hiLoLabel2 = root.findViewById(R.id.betseqstxt12);
        hiLoLabel3 = root.findViewById(R.id.betseqstxt1012);
        hiLoLowInput = root.findViewById(R.id.hiloafterl);
        hiLoLabel4 = root.findViewById(R.id.betseqstxt1022);
        hiLoWinInput = root.findViewById(R.id.hiloafterw);
        hiLoLabel5 = root.findViewById(R.id.betseqstxt10112);
        // Only Hi/Low enables the three switching inputs; each of the other four modes disables
        // and greys all three together with their labels.
        switch (hiLoModeStr) {
            case "Hi/Low": {
                hiLoMode = 2;
                hiLoAfterInput.setEnabled(true);
                hiLoLowInput.setEnabled(true);
                hiLoWinInput.setEnabled(true);
                // Empty HiLoa leaves the colours from the layout. A value above 0, such as "3",
                // lights the after-count field and its labels and greys the low and win fields;
                // "0" does the reverse.
                if (!hiLoAfter.equals("")) {
                    if (Integer.parseInt(hiLoAfter) > 0) {
                        hiLoLabel1.setTextColor(Color.parseColor("#ffffff"));
                        hiLoAfterInput.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabel2.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabel3.setTextColor(Color.parseColor("#696969"));
                        hiLoLowInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel4.setTextColor(Color.parseColor("#696969"));
                        hiLoWinInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel5.setTextColor(Color.parseColor("#696969"));
                    } else {
                        hiLoLabel1.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel2.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel3.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLowInput.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabel4.setTextColor(Color.parseColor("#ffffff"));
                        hiLoWinInput.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabel5.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                break;
            }
            // Modes other than Hi/Low only disable the inputs; the stored HiLoa, HiLol and HiLow
            // values are kept for a later return to Hi/Low.
            case "Bet Low": {
                hiLoMode = 0;
                hiLoLabel1.setTextColor(Color.parseColor("#696969"));
                hiLoAfterInput.setEnabled(false);
                hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                hiLoLabel2.setTextColor(Color.parseColor("#696969"));
                hiLoLabel3.setTextColor(Color.parseColor("#696969"));
                hiLoLowInput.setTextColor(Color.parseColor("#696969"));
                hiLoLowInput.setEnabled(false);
                hiLoLabel4.setTextColor(Color.parseColor("#696969"));
                hiLoWinInput.setTextColor(Color.parseColor("#696969"));
                hiLoWinInput.setEnabled(false);
                hiLoLabel5.setTextColor(Color.parseColor("#696969"));
                break;
            }
            case "Bet Hi": {
                hiLoMode = 1;
                hiLoLabel1.setTextColor(Color.parseColor("#696969"));
                hiLoAfterInput.setEnabled(false);
                hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                hiLoLabel2.setTextColor(Color.parseColor("#696969"));
                hiLoLabel3.setTextColor(Color.parseColor("#696969"));
                hiLoLowInput.setTextColor(Color.parseColor("#696969"));
                hiLoLowInput.setEnabled(false);
                hiLoLabel4.setTextColor(Color.parseColor("#696969"));
                hiLoWinInput.setTextColor(Color.parseColor("#696969"));
                hiLoWinInput.setEnabled(false);
                hiLoLabel5.setTextColor(Color.parseColor("#696969"));
                break;
            }
            case "30/70": {
                hiLoMode = 4;
                hiLoLabel1.setTextColor(Color.parseColor("#696969"));
                hiLoAfterInput.setEnabled(false);
                hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                hiLoLabel2.setTextColor(Color.parseColor("#696969"));
                hiLoLabel3.setTextColor(Color.parseColor("#696969"));
                hiLoLowInput.setTextColor(Color.parseColor("#696969"));
                hiLoLowInput.setEnabled(false);
                hiLoLabel4.setTextColor(Color.parseColor("#696969"));
                hiLoWinInput.setTextColor(Color.parseColor("#696969"));
                hiLoWinInput.setEnabled(false);
                hiLoLabel5.setTextColor(Color.parseColor("#696969"));
                break;
            }
            case "Random": {
                hiLoMode = 3;
                hiLoLabel1.setTextColor(Color.parseColor("#696969"));
                hiLoAfterInput.setEnabled(false);
                hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                hiLoLabel2.setTextColor(Color.parseColor("#696969"));
                hiLoLabel3.setTextColor(Color.parseColor("#696969"));
                hiLoLowInput.setTextColor(Color.parseColor("#696969"));
                hiLoLowInput.setEnabled(false);
                hiLoLabel4.setTextColor(Color.parseColor("#696969"));
                hiLoWinInput.setTextColor(Color.parseColor("#696969"));
                hiLoWinInput.setEnabled(false);
                hiLoLabel5.setTextColor(Color.parseColor("#696969"));
                break;
            }
        }
        // The selection is set before the listener is attached, but the spinner normally still
        // reports its initial position to the listener after layout, which saves the same HiLo
        // string again.
        hiLoSpinner.setSelection(hiLoMode);
        hiLoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each position writes its label text to HiLo, the reverse of the mapping above,
                // so the next view creation restores the same position.
                switch (i) {
                    case 0:
                        settings.putStringPref(activity,"HiLo","Bet Low");
                        hiLoLabel1.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterInput.setEnabled(false);
                        hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel2.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel3.setTextColor(Color.parseColor("#696969"));
                        hiLoLowInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLowInput.setEnabled(false);
                        hiLoLabel4.setTextColor(Color.parseColor("#696969"));
                        hiLoWinInput.setTextColor(Color.parseColor("#696969"));
                        hiLoWinInput.setEnabled(false);
                        hiLoLabel5.setTextColor(Color.parseColor("#696969"));
                        break;
                    case 1:
                        settings.putStringPref(activity,"HiLo","Bet Hi");
                        hiLoLabel1.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterInput.setEnabled(false);
                        hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel2.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel3.setTextColor(Color.parseColor("#696969"));
                        hiLoLowInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLowInput.setEnabled(false);
                        hiLoLabel4.setTextColor(Color.parseColor("#696969"));
                        hiLoWinInput.setTextColor(Color.parseColor("#696969"));
                        hiLoWinInput.setEnabled(false);
                        hiLoLabel5.setTextColor(Color.parseColor("#696969"));
                        break;
                    case 2:
                        settings.putStringPref(activity,"HiLo","Hi/Low");
                        hiLoAfterInput.setEnabled(true);
                        hiLoLowInput.setEnabled(true);
                        hiLoWinInput.setEnabled(true);
                        // With HiLoa empty the inputs are enabled but keep their previous colours;
                        // the return skips the colour choice.
                        if (hiLoAfter.equals("")) return;
                        if (Integer.parseInt(hiLoAfter) > 0) {
                            hiLoLabel1.setTextColor(Color.parseColor("#ffffff"));
                            hiLoAfterInput.setTextColor(Color.parseColor("#ffffff"));
                            hiLoLabel2.setTextColor(Color.parseColor("#ffffff"));
                            hiLoLabel3.setTextColor(Color.parseColor("#696969"));
                            hiLoLowInput.setTextColor(Color.parseColor("#696969"));
                            hiLoLabel4.setTextColor(Color.parseColor("#696969"));
                            hiLoWinInput.setTextColor(Color.parseColor("#696969"));
                            hiLoLabel5.setTextColor(Color.parseColor("#696969"));
                        } else {
                            hiLoLabel1.setTextColor(Color.parseColor("#696969"));
                            hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                            hiLoLabel2.setTextColor(Color.parseColor("#696969"));
                            hiLoLabel3.setTextColor(Color.parseColor("#ffffff"));
                            hiLoLowInput.setTextColor(Color.parseColor("#ffffff"));
                            hiLoLabel4.setTextColor(Color.parseColor("#ffffff"));
                            hiLoWinInput.setTextColor(Color.parseColor("#ffffff"));
                            hiLoLabel5.setTextColor(Color.parseColor("#ffffff"));
                        }
                        break;
                    case 3:
                        settings.putStringPref(activity,"HiLo","Random");
                        hiLoLabel1.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterInput.setEnabled(false);
                        hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel2.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel3.setTextColor(Color.parseColor("#696969"));
                        hiLoLowInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLowInput.setEnabled(false);
                        hiLoLabel4.setTextColor(Color.parseColor("#696969"));
                        hiLoWinInput.setTextColor(Color.parseColor("#696969"));
                        hiLoWinInput.setEnabled(false);
                        hiLoLabel5.setTextColor(Color.parseColor("#696969"));
                        break;
                    case 4:
                        settings.putStringPref(activity,"HiLo","30/70");
                        hiLoLabel1.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterInput.setEnabled(false);
                        hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel2.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel3.setTextColor(Color.parseColor("#696969"));
                        hiLoLowInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLowInput.setEnabled(false);
                        hiLoLabel4.setTextColor(Color.parseColor("#696969"));
                        hiLoWinInput.setTextColor(Color.parseColor("#696969"));
                        hiLoWinInput.setEnabled(false);
                        hiLoLabel5.setTextColor(Color.parseColor("#696969"));
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The stored text is filled in before the watcher is added, so loading does not write it
        // back or recolour twice.
        hiLoAfterInput.setText(hiLoAfter);
        hiLoAfterInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke saves the raw text, even an empty one, and updates hiLoAfter for
                // the spinner's Hi/Low case. Colours are recomputed only for non-empty text, so
                // clearing the field keeps the last colouring.
                final String hiLoAt = s.toString();
                settings.putStringPref(activity,"HiLoa",hiLoAt);
                hiLoAfter = hiLoAt;
                if (!hiLoAt.equals("")) {
                    if (Integer.parseInt(hiLoAt) > 0) {
                        hiLoLabel1.setTextColor(Color.parseColor("#ffffff"));
                        hiLoAfterInput.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabel2.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabel3.setTextColor(Color.parseColor("#696969"));
                        hiLoLowInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel4.setTextColor(Color.parseColor("#696969"));
                        hiLoWinInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel5.setTextColor(Color.parseColor("#696969"));
                    } else {
                        hiLoLabel1.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel2.setTextColor(Color.parseColor("#696969"));
                        hiLoLabel3.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLowInput.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabel4.setTextColor(Color.parseColor("#ffffff"));
                        hiLoWinInput.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabel5.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        String hiLoAfterLowStr = settings.getStringPref(activity,"HiLol","0");
        // HiLol and HiLow are saved exactly as typed, with no range or format check; as with the
        // other inputs the text is set before the watcher is attached.
        hiLoLowInput.setText(hiLoAfterLowStr);
        hiLoLowInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String hiLoAtLowStr = s.toString();
                settings.putStringPref(activity,"HiLol",hiLoAtLowStr);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        String hiLoAfterWinStr = settings.getStringPref(activity,"HiLow","0");
        hiLoWinInput.setText(hiLoAfterWinStr);
        hiLoWinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String hiIoAtWinStr = s.toString();
                settings.putStringPref(activity,"HiLow",hiIoAtWinStr);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ///////HI/LOW///////////END
        conDivCheckBox = root.findViewById(R.id.condiv);
        Boolean conDiv = settings.getBooleanPref(activity,"ConDiv", false);
        // setChecked runs before the listener is attached, so restoring the box neither saves nor
        // recomputes the bet.
        conDivCheckBox.setChecked(conDiv);
        // With ConDiv on, the display shows "Please login" until a login computes the
        // divided bet.
        if (conDiv) viewModel.nextBet.setValue("Please login");
        conDivCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putBooleanPref(activity,"ConDiv", isChecked);
                // Checking recomputes at once from the cached balances; when no balance has been
                // parsed yet, the display reads "Please login".
                if (isChecked){
                    updateBetAmount(BetSettingsFragment.this);
                } else {
                    // Unchecking restores the display from the "betdedt" setting, as startup does.
                    bet = settings.getStringPref(activity,"betdedt", "0.00000001");
                    viewModel.nextBet.setValue(bet);
                    conDivDisplay.setText(bet);
                }
            }
        });
        // The divisor field: each edit is saved first and then handed to updateBetAmount, which
        // reads it back from PrefStore.
        conDivBInput = root.findViewById(R.id.condivb);
        String conDivBValue = settings.getStringPref(activity,"ConDivb", "0");
        conDivBInput.setText(conDivBValue);
        conDivBInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String mb = s.toString();
                settings.putStringPref(activity,"ConDivb", mb);
                // The recompute does not check ConDiv, so a divisor edit publishes a divided bet
                // in either state. Typing "1" and then "10" publishes balance/1 and then
                // balance/10; clearing the field leaves the last bet.
                updateBetAmount(BetSettingsFragment.this);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        fromLabel = root.findViewById(R.id.fromtxt1);
        TextView divideByLabel = root.findViewById(R.id.betdiv2);
        conDivDisplay = root.findViewById(R.id.condivdisp);
        // betdedt defaults to 0.00000001, one unit of 1e-8.
        bet = settings.getStringPref(activity,"betdedt", "0.00000001");
        // The stored bet is shown only when ConDiv is off; otherwise the nextBet observer fills this
        // field.
        if (!conDiv) {conDivDisplay.setText(bet);}
        // Currency is read from PrefStore so the label and updateBetAmount have a value before
        // viewModel.currency delivers one; the currency observer then overwrites both.
        currency = settings.getStringPref(activity,"Currency", "BTC");
        currencyLabel = root.findViewById(R.id.curr3);
        currencyLabel.setText(currency);
        // On the auto-bets tab the bet display and its labels are greyed and the display is
        // disabled, matching the ConDiv controls that the Martingale case disables there.
        if (autoBetsTab) {
            divideByLabel.setTextColor(Color.parseColor("#696969"));
            currencyLabel.setTextColor(Color.parseColor("#696969"));
            conDivDisplay.setEnabled(false);
            conDivDisplay.setTextColor(Color.parseColor("#696969"));
        }
        increaseAfterWinLabel = root.findViewById(R.id.iafwtxt1);
        winProcLabel = root.findViewById(R.id.wproc);
        increaseAfterWinInput = root.findViewById(R.id.iafw);
        // Iafw and Iafl are percentages saved as raw text with default "100"; whether each field
        // can be edited is decided just below from Riwcb and Rilcb.
        String increaseAfterWinPercent = settings.getStringPref(activity,"Iafw", "100");
        increaseAfterWinInput.setText(increaseAfterWinPercent);
        increaseAfterWinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i2, int i3) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i2, int count) {
                final String mb = charSequence.toString();
                settings.putStringPref(activity,"Iafw", mb);
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        increaseAfterLossLabel = root.findViewById(R.id.iafltxt1);
        lossProcLabel = root.findViewById(R.id.lproc);
        increaseAfterLossInput = root.findViewById(R.id.iafl);
        String increaseAfterLossPercent = settings.getStringPref(activity,"Iafl", "100");
        increaseAfterLossInput.setText(increaseAfterLossPercent);
        increaseAfterLossInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i2, int i3) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i2, int count) {
                final String mb = charSequence.toString();
                settings.putStringPref(activity,"Iafl", mb);
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        riwCheckBox = root.findViewById(R.id.riwc);
        Boolean riwCb = settings.getBooleanPref(activity, "Riwcb", true);
        riwCheckBox.setChecked(riwCb);
        // A checked Riwcb disables the increase-after-win percentage; the default true matches the
        // system observer.
        if (riwCb)
        {
            increaseAfterWinInput.setEnabled(false);
            increaseAfterWinLabel.setTextColor(Color.parseColor("#696969"));
            winProcLabel.setTextColor(Color.parseColor("#696969"));
            increaseAfterWinInput.setTextColor(Color.parseColor("#696969"));
        } else {
            increaseAfterWinInput.setEnabled(true);
            increaseAfterWinLabel.setTextColor(Color.parseColor("#ffffff"));
            winProcLabel.setTextColor(Color.parseColor("#ffffff"));
            increaseAfterWinInput.setTextColor(Color.parseColor("#ffffff"));
        }
        // Toggling saves Riwcb first and then applies the same enable and grey rule as start-up
        // and the Martingale case, so all three places agree.
        riwCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putBooleanPref(activity,"Riwcb", isChecked);
                if (isChecked)
                {
                    increaseAfterWinInput.setEnabled(false);
                    increaseAfterWinLabel.setTextColor(Color.parseColor("#696969"));
                    winProcLabel.setTextColor(Color.parseColor("#696969"));
                    increaseAfterWinInput.setTextColor(Color.parseColor("#696969"));
                } else {
                    increaseAfterWinInput.setEnabled(true);
                    increaseAfterWinLabel.setTextColor(Color.parseColor("#ffffff"));
                    winProcLabel.setTextColor(Color.parseColor("#ffffff"));
                    increaseAfterWinInput.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });
        riwInput = root.findViewById(R.id.riw);
        // Riw and Ril default to "1" and are saved unvalidated on each change.
        String riw = settings.getStringPref(activity,"Riw", "1");
        riwInput.setText(riw);
        riwInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String mb = s.toString();
                settings.putStringPref(activity,"Riw", mb);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        riwBetsLabel = root.findViewById(R.id.riwbets1);
        rilInput = root.findViewById(R.id.ril);
        String ril = settings.getStringPref(activity,"Ril", "1");
        rilInput.setText(ril);
        rilInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String mb = s.toString();
                settings.putStringPref(activity,"Ril", mb);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        rilBetsLabel = root.findViewById(R.id.rilbets1);
        rilCheckBox = root.findViewById(R.id.rilc);
        Boolean rilCb = settings.getBooleanPref(activity, "Rilcb", true);
        rilCheckBox.setChecked(rilCb);
        // A checked Rilcb disables the increase-after-loss percentage; the default true matches
        // the system observer.
        if (rilCb)
        {
            increaseAfterLossInput.setEnabled(false);
            increaseAfterLossInput.setTextColor(Color.parseColor("#696969"));
            increaseAfterLossLabel.setTextColor(Color.parseColor("#696969"));
            lossProcLabel.setTextColor(Color.parseColor("#696969"));
        } else {
            increaseAfterLossInput.setEnabled(true);
            increaseAfterLossInput.setTextColor(Color.parseColor("#ffffff"));
            increaseAfterLossLabel.setTextColor(Color.parseColor("#ffffff"));
            lossProcLabel.setTextColor(Color.parseColor("#ffffff"));
        }
        // Same pattern as Riwcb: Rilcb is saved and the increase-after-loss field is disabled when
        // the box is checked and enabled when it is not.
        rilCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putBooleanPref(activity,"Rilcb", isChecked);
                if (isChecked)
                {
                    increaseAfterLossInput.setEnabled(false);
                    increaseAfterLossInput.setTextColor(Color.parseColor("#696969"));
                    increaseAfterLossLabel.setTextColor(Color.parseColor("#696969"));
                    lossProcLabel.setTextColor(Color.parseColor("#696969"));
                } else {
                    increaseAfterLossInput.setEnabled(true);
                    increaseAfterLossInput.setTextColor(Color.parseColor("#ffffff"));
                    increaseAfterLossLabel.setTextColor(Color.parseColor("#ffffff"));
                    lossProcLabel.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });
        CheckBox autoChanceCheckBox = root.findViewById(R.id.autochance);
        // Auto is published to viewModel.autoChance at creation as well as on each toggle, so
        // observers of autoChance see the current checkbox state from the start.
        autoChance = settings.getBooleanPref(activity,"Auto", false);
        autoChanceCheckBox.setChecked(autoChance);
        viewModel.autoChance.setValue(autoChance);
        autoChanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoChance = isChecked;
                settings.putBooleanPref(activity,"Auto", autoChance);
                viewModel.autoChance.setValue(autoChance);
            }
        });
        autoLowInput = root.findViewById(R.id.autolow);
        // Both chance bounds are published to the view model at creation as well as on edit; the
        // defaults are "5" and "95".
        String loretxt = settings.getStringPref(activity, "lowchance", "5");
        lowChance = loretxt;
        autoLowInput.setText(loretxt);
        viewModel.lowChance.setValue(lowChance);
        autoLowInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                final String mb = p1.toString();
                if (!mb.equals("")) {
                    // Text starting with a dot, such as ".5", is saved unchanged, and empty text
                    // is saved through the outer else branch.
                    int pi = mb.indexOf(".");
                    int mbl = mb.length();
                    if (pi == 0 || pi == mbl)
                    {
                        lowChance = mb;
                    } else {
                        double mbd = Double.parseDouble(mb);
                        // Values below 5 or above 94.99999, for example "3" or "99", skip trimming
                        // and are saved and published as typed. Other text must parse as a double.
                        if (mbd > 94.99999 || mbd < 5)
                        {
                            lowChance = mb;
                        } else {
                            String text = mb.replace(" ","");
                            // Allows at most five decimals: "12.345678" gives 9 - 2 = 7 > 6, so
                            // one character is cut, leaving "12.34567" (8 - 2 = 6). Spaces are
                            // removed before the count.
                            if (text.length()-text.indexOf(".")>6)
                            {
                                int cP = autoLowInput.getSelectionStart();
                                // setText inside onTextChanged calls this watcher again with the
                                // shortened text, which passes the check and is saved; the outer
                                // call then saves the same value.
                                autoLowInput.setText(text.substring(0, text.length()-1));
                                lowChance = text.substring(0, text.length()-1);
                                // The caret is read before the rewrite moves it, and if it was
                                // past the new end it steps back one: caret 9 on "12.345678"
                                // becomes 8.
                                if (text.length()-1<cP) {cP -= 1;}
                                autoLowInput.setSelection(cP);
                            } else lowChance = text;
                        }
                    }
                } else {
                    lowChance = mb;
                }
                // Every branch ends here, so even empty or out-of-range text is saved and
                // published.
                settings.putStringPref(activity,"lowchance", lowChance);
                viewModel.lowChance.setValue(lowChance);
            }
            @Override
            public void afterTextChanged(Editable p1) {
            }
        });
        autoHighInput = root.findViewById(R.id.autohi);
        String hitxt = settings.getStringPref(activity, "hichance", "95");
        hiChance = hitxt;
        autoHighInput.setText(hitxt);
        viewModel.hiChance.setValue(hiChance);
        autoHighInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                final String mb = p1.toString();
                if (!mb.equals("")) {
                    int pi = mb.indexOf(".");
                    int mbl = mb.length();
                    if (pi == 0 || pi == mbl)
                    {
                        hiChance = mb;
                    } else {
                        double mbd = Double.parseDouble(mb);
                        // Same rules as the low chance, with the accepted range 5.00001 to 95
                        // instead of 5 to 94.99999.
                        if (mbd > 95 || mbd < 5.00001)
                        {
                            hiChance = mb;
                        } else {
                            String text = mb.replace(" ","");
                            if (text.length()-text.indexOf(".")>6)
                            {
                                int cP = autoHighInput.getSelectionStart();
                                autoHighInput.setText(text.substring(0, text.length()-1));
                                hiChance = text.substring(0, text.length()-1);
                                if (text.length()-1<cP) {cP -= 1;}
                                autoHighInput.setSelection(cP);
                            } else hiChance = text;
                        }
                    }
                } else {
                    hiChance = mb;
                }
                settings.putStringPref(activity,"hichance", hiChance);
                viewModel.hiChance.setValue(hiChance);
            }
            @Override
            public void afterTextChanged(Editable p1) {
            }
        });
        maxBetInput = root.findViewById(R.id.maxbet);
        String maxb = settings.getStringPref(activity,"MB", "0.00000000");
        maxBetInput.setText(maxb);
        maxBetInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                final String mb = p1.toString();
                // Empty text saves "0.00000000" while the field itself stays empty.
                String text = "0.00000000";
                if (!mb.equals("")) {
                    int pi = mb.indexOf(".");
                    int mbl = mb.length();
                    if (pi == 0 || pi == mbl)
                    {
                        // A leading dot becomes "0." with the caret after it. The setText call
                        // re-enters this watcher with "0.", which takes the else branch (dot at 1,
                        // length 2) and saves "0."; the outer call then saves "0." as well.
                        if (pi == 0) {
                            maxBetInput.setSelection(0);
                            maxBetInput.setText("0.");
                            maxBetInput.setSelection(2);
                            text = "0.";
                        }
                    } else {
                        text = mb.replace(" ","");
                        // At most eight decimals: "0.123456789" gives 11 - 1 = 10 > 9 and is cut
                        // to "0.12345678". Without a dot indexOf is -1, so nine or more digits are
                        // cut to eight, for example "123456789" becomes "12345678".
                        if (text.length()-text.indexOf(".")>9)
                        {
                            int cP = maxBetInput.getSelectionStart();
                            maxBetInput.setText(text.substring(0, text.length()-1));
                            text = text.substring(0, text.length()-1);
                            // Here text is already shortened, so a caret past its end steps back
                            // one; this gives the same result as the chance fields, which compare
                            // against the unshortened length minus one.
                            if (text.length()<cP) {cP -= 1;}
                            maxBetInput.setSelection(cP);
                        }
                    }
                }
                // The cleaned text or the zero default is saved under MB; a plain digit string
                // such as "5" is saved as typed.
                settings.putStringPref(activity,"MB", text);
            }
            @Override
            public void afterTextChanged(Editable p1) {
            }
        });
        CheckBox maxBetOn = root.findViewById(R.id.maxbs);
        // Maxbs only records the checkbox in PrefStore; unlike Auto or Rtbbipc it is not published
        // to the view model.
        maxBetOn.setChecked(settings.getBooleanPref(activity,"Maxbs", false));
        maxBetOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putBooleanPref(activity,"Maxbs", isChecked);
            }
        });
        ifBetChangeInput = root.findViewById(R.id.ifbc);
        // Same eight-decimal filter as the max-bet field, saved under Ifbc.
        String ifbct = settings.getStringPref(activity,"Ifbc", "0.00000000");
        ifBetChangeInput.setText(ifbct);
        ifBetChangeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                final String mb = p1.toString();
                String text = "0.00000000";
                if (!mb.equals("")) {
                    int pi = mb.indexOf(".");
                    int mbl = mb.length();
                    if (pi == 0 || pi == mbl)
                    {
                        if (pi == 0) {
                            ifBetChangeInput.setSelection(0);
                            ifBetChangeInput.setText("0.");
                            ifBetChangeInput.setSelection(2);
                            text = "0.";
                        }
                    } else {
                        text = mb.replace(" ","");
                        if (text.length()-text.indexOf(".")>9)
                        {
                            int cP = ifBetChangeInput.getSelectionStart();
                            ifBetChangeInput.setText(text.substring(0, text.length()-1));
                            text = text.substring(0, text.length()-1);
                            if (text.length()<cP) {cP -= 1;}
                            ifBetChangeInput.setSelection(cP);
                        }
                    }
                }
                settings.putStringPref(activity,"Ifbc", text);
            }
            @Override
            public void afterTextChanged(Editable p1) {
            }
        });
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        String packageName = activity.getApplicationInfo().packageName;
        if (!appName.equals("Sample Roller") || !packageName.equals("com.example.sampleroller")) {
            activity.finish();
            Process.killProcess(Process.myPid());
        }
        CheckBox ifBetOn = root.findViewById(R.id.ifbs);
        // Ifbs is saved on each toggle and not published to the view model.
        ifBetOn.setChecked(settings.getBooleanPref(activity,"Ifbs", false));
        ifBetOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putBooleanPref(activity,"Ifbs", isChecked);
            }
        });
        ifProfitChangeInput = root.findViewById(R.id.ifprc);
        // Same eight-decimal filter as the max-bet field, saved under Ifprc.
        String ifprct = settings.getStringPref(activity,"Ifprc", "0.00000000");
        ifProfitChangeInput.setText(ifprct);
        ifProfitChangeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                final String mb = p1.toString();
                String text = "0.00000000";
                if (!mb.equals("")) {
                    int pi = mb.indexOf(".");
                    int mbl = mb.length();
                    if (pi == 0 || pi == mbl)
                    {
                        if (pi == 0) {
                            ifProfitChangeInput.setSelection(0);
                            ifProfitChangeInput.setText("0.");
                            ifProfitChangeInput.setSelection(2);
                            text = "0.";
                        }
                    } else {
                        text = mb.replace(" ","");
                        if (text.length()-text.indexOf(".")>9)
                        {
                            int cP = ifProfitChangeInput.getSelectionStart();
                            ifProfitChangeInput.setText(text.substring(0, text.length()-1));
                            text = text.substring(0, text.length()-1);
                            if (text.length()<cP) {cP -= 1;}
                            ifProfitChangeInput.setSelection(cP);
                        }
                    }
                }
                settings.putStringPref(activity,"Ifprc", text);
            }
            @Override
            public void afterTextChanged(Editable p1) {
            }
        });
        CheckBox ifProfitOn = root.findViewById(R.id.ifprs);
        // Ifprs is saved on each toggle and not published to the view model.
        ifProfitOn.setChecked(settings.getBooleanPref(activity,"Ifprs", false));
        ifProfitOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putBooleanPref(activity,"Ifprs", isChecked);
            }
        });
        rtbBetInput = root.findViewById(R.id.rtbbip);
        // Same eight-decimal filter as the max-bet field, saved under Rtbbip; on the auto-bets tab
        // the field is disabled before its text is set.
        String rtbbipt = settings.getStringPref(activity,"Rtbbip", "0.00000000");
        if (autoBetsTab) {
            rtbBetInput.setEnabled(false);
            rtbBetInput.setTextColor(Color.parseColor("#696969"));
        }
        rtbBetInput.setText(rtbbipt);
        rtbBetInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                final String mb = p1.toString();
                String text = "0.00000000";
                if (!mb.equals("")) {
                    int pi = mb.indexOf(".");
                    int mbl = mb.length();
                    if (pi == 0 || pi == mbl)
                    {
                        if (pi == 0) {
                            rtbBetInput.setSelection(0);
                            rtbBetInput.setText("0.");
                            rtbBetInput.setSelection(2);
                            text = "0.";
                        }
                    } else {
                        text = mb.replace(" ","");
                        if (text.length()-text.indexOf(".")>9)
                        {
                            int cP = rtbBetInput.getSelectionStart();
                            rtbBetInput.setText(text.substring(0, text.length()-1));
                            text = text.substring(0, text.length()-1);
                            if (text.length()<cP) {cP -= 1;}
                            rtbBetInput.setSelection(cP);
                        }
                    }
                }
                settings.putStringPref(activity,"Rtbbip", text);
            }
            @Override
            public void afterTextChanged(Editable p1) {
            }
        });
        CheckBox rtbBipOn = root.findViewById(R.id.rtbbipc);
        Boolean rtbBipOnB = settings.getBooleanPref(activity,"Rtbbipc", false);
        // On the auto-bets tab the repeat checkbox is disabled and greyed, but its stored state is
        // still restored and published.
        if (autoBetsTab) {
            rtbBipOn.setEnabled(false);
            rtbBipOn.setTextColor(Color.parseColor("#696969"));
        }
        // setChecked runs before the listener is attached, so restoring the box does not save or
        // publish anything by itself.
        rtbBipOn.setChecked(rtbBipOnB);
        // Publishing the stored checkbox state at creation keeps viewModel.repeatLocked in step with
        // the setting before any toggle.
        viewModel.repeatLocked.setValue(rtbBipOnB);
        rtbBipOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putBooleanPref(activity,"Rtbbipc", isChecked);
                viewModel.repeatLocked.setValue(isChecked);
            }
        });
        systemButton = root.findViewById(R.id.sysb);
        String systemStr = "Martingale";
        // On the auto-bets tab the system is forced to Martingale for display and for system without
        // touching the stored System value, and the button cannot be used.
        if (!autoBetsTab) {
            // System defaults to Martingale when nothing has been saved yet.
            systemStr = settings.getStringPref(activity,"System", "Martingale");
        }
        else {
            systemButton.setEnabled(false);
            systemButton.setTextColor(Color.parseColor("#696969"));
        }
        // Setting system here drives the system observer once the fragment starts, which applies the
        // system-specific enabling.
        viewModel.system.setValue(systemStr);
        // The button text also serves as the current system name for the info dialog, which reads
        // it back to choose the help file.
        systemButton.setText(systemStr);
        systemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // manualMode mirrors viewModel.manualMode; when false the picker stays shut and a
                // toast is shown instead.
                if (manualMode) {
                    // The dialog's only button, labelled with the platform "No" string, just
                    // dismisses it; picking an item also closes the list dialog.
                    AlertDialog.Builder systemPicker = new AlertDialog.Builder(activity);
                    systemPicker.setTitle(resources.getString(R.string.cSystem));
                    systemPicker.setPositiveButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    systemPicker.setItems(systemNames, new DialogInterface.OnClickListener() {
                        // The choice is saved before system is set, and the system observer then
                        // updates the controls. Every case passes the same string it matched.
                        public void onClick(DialogInterface dialog, int item) {
                            systemButton.setText(systemNames[item]);
                            settings.putStringPref(activity,"System", systemNames[item]);
                            switch (systemNames[item]) {
                                case "Martingale":
                                    viewModel.system.setValue("Martingale");
                                    break;
                                case "Labouchere":
                                    viewModel.system.setValue("Labouchere");
                                    break;
                                case "D'Alembert":
                                    viewModel.system.setValue("D'Alembert");
                                    break;
                                case "Paroli":
                                    viewModel.system.setValue("Paroli");
                                    break;
                                case "Fibonacci":
                                    viewModel.system.setValue("Fibonacci");
                                    break;
                                case "Reverse Labouchere":
                                    viewModel.system.setValue("Reverse Labouchere");
                                    break;
                                case "Contra D'Alembert":
                                    viewModel.system.setValue("Contra D'Alembert");
                                    break;
                                case "1-3-2-6":
                                    viewModel.system.setValue("1-3-2-6");
                                    break;
                            }
                        }
                    });
                    systemPicker.show();
                } else Toast.makeText(getActivity(),resources.getString(R.string.runningbot),Toast.LENGTH_LONG).show();
            }
        });
        Button infoBtn = root.findViewById(R.id.inft);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog title and the help file name both come from the button label, which
                // holds one of systemNames.
                final String systemStr = (String) systemButton.getText();
                final String language = Locale.getDefault().getLanguage();
                AlertDialog.Builder sysInfo = new AlertDialog.Builder(activity);
                sysInfo.setTitle(systemStr);
                sysInfo.setPositiveButton(android.R.string.ok, new DismissDialogListener(BetSettingsFragment.this));
                // Help text is read from an asset named after the system and the UI language
                String filename;
                // For example a Ukrainian UI reads "MartingaleUA.txt", a Russian one
                // "MartingaleRU.txt", and any other language "Martingale.txt".
                if (language.equals("uk")) {
                    filename = systemStr + "UA.txt";
                } else if (language.equals("ru")) {
                    filename = systemStr + "RU.txt";
                } else {
                    filename = systemStr + ".txt";
                }

                String content = "";
                try {
                    InputStream is = activity.getAssets().open(filename);

                    // The whole file is read in one read call into a buffer sized by available(),
                    // then decoded with the platform default charset.
                    int size = is.available();

                    byte[] buffer = new byte[size];

                    is.read(buffer);

                    is.close();

                    content = new String(buffer);

                } catch (IOException ex) { }
                // A missing asset lands in the empty catch, so the dialog shows only the title and
                // the OK button.
                sysInfo.setMessage(content);
                sysInfo.show();
            }
        });
        EditText betIntervalInput = root.findViewById(R.id.bint);
        // Bint defaults to "200".
        String betInterval = settings.getStringPref(activity,"Bint", "200");
        betIntervalInput.setText(betInterval);
        betIntervalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                final String text = p1.toString();
                // Only whole numbers of at least 200 are saved. Typing "150" leaves the stored
                // value as it was, while "250" replaces it; the partial entries "2" and "25" typed
                // on the way are below 200 and skipped.
                if (!text.equals("") && (Integer.parseInt(text) >= 200)) settings.putStringPref(activity,"Bint", text);
            }
            @Override
            public void afterTextChanged(Editable p1) {
            }
        });
        CheckBox autoCsCheckBox = root.findViewById(R.id.autocs);
        // autoCs is set here, before the fragment starts, because the clientSeed observer and the
        // CS watcher both read it, and the observer unboxes it.
        autoCs = settings.getBooleanPref(activity,"Autocs", false);
        autoCsCheckBox.setChecked(autoCs);
        // Publishing the stored Autocs state at creation keeps viewModel.autoCs in step with the
        // checkbox.
        viewModel.autoCs.setValue(autoCs);
        autoCsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // autoCs is updated before the field is rewritten, so the CS watcher sees the new
                // state. Turning Autocs on shows the placeholder without saving it, and turning it
                // off saves csValue again, which the field already held.
                autoCs = isChecked;
                settings.putBooleanPref(activity,"Autocs", autoCs);
                viewModel.autoCs.setValue(autoCs);
                if (!autoCs) {
                    csInput.setText(csValue);
                }
                else {
                    csInput.setText(placeholderText);
                }
            }
        });
        // The field is looked up after the Autocs listener is created; that listener only runs on
        // a later toggle, by which time this field is set.
        csInput = root.findViewById(R.id.cs);
        csValue = settings.getStringPref(activity,"CS", "0");
        // The stored CS is published even while Autocs is on, so csSetting holds the manual value
        // in both modes.
        viewModel.csSetting.setValue(csValue);
        if (!autoCs) {
            csInput.setText(csValue);
        } else {
            csInput.setText(placeholderText);
        }
        csInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                // While Autocs is on, text coming from clientSeed or the placeholder is ignored.
                // Empty text is not saved either, so clearing the field keeps the last CS:
                // deleting "42" saves "4" and then nothing.
                if (!autoCs) {
                    if (!p1.toString().equals("")) {
                        csValue = p1.toString();
                        viewModel.csSetting.setValue(csValue);
                        settings.putStringPref(activity,"CS", csValue);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable p1) {
            }
        });
        // The fragment manager attaches this view, and the observers registered in onCreate start
        // writing to its views once the fragment starts.
        return root;
    }
}
