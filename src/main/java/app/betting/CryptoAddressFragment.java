/*
 * bindText, bindAmount and bindCheck each tie one view of tab5_fragment to one pref key.
 * onCreateView calls one binder per field, so adding a field takes one view id, one key and one
 * call. Text and check boxes are saved as they stand, while bindAmount first trims the typed
 * amount.
 */
package app.betting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.gallavo.relandicebot.R;

/**
 * Info tab: the withdrawal address of each currency and the run options RelandiceService reads
 * (auto-withdraw, retry after a connection error, balance notification, stop toast and sound).
 * Each field is filled from prefs with the service's default before its listener is set, and saved
 * on change.
 */
public class CryptoAddressFragment extends Fragment {

    public Activity activity;
    /**
     * Made in onCreate so that onCreateView can read prefs through it; activity was already set in
     * onAttach.
     */
    public PrefStore settings;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new PrefStore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tab5_fragment, container, false);
        bindText(root, R.id.bwadd, "BWadd");
        bindText(root, R.id.dwadd, "DWadd");
        bindText(root, R.id.lwadd, "LWadd");
        bindText(root, R.id.ewadd, "EWadd");
        bindAmount(root, R.id.aifbed, "Aifbed");
        bindAmount(root, R.id.ifbc3, "Ifbc3");
        bindCheck(root, R.id.aifb, "Aifb");
        bindCheck(root, R.id.rest, "Rest");
        bindCheck(root, R.id.notifn, "n");
        bindCheck(root, R.id.sbnotif, "SBnotif");
        bindCheck(root, R.id.sounds, "Sounds");
        return root;
    }

    public void bindText(View root, int id, final String key) {
        EditText input = root.findViewById(id);
        // Empty until an address has been typed.
        input.setText(settings.getStringPref(activity, key, ""));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saved on every keystroke, not when the field loses focus.
                settings.putStringPref(activity, key, s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * An amount in coins, kept to 8 decimals as the max-bet field of the BetSet tab does.
     */
    public void bindAmount(View root, int id, final String key) {
        final EditText input = root.findViewById(id);
        // An amount never set starts at 0.00000001, one unit.
        input.setText(settings.getStringPref(activity, key, "0.00000001"));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) { }
            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                final String mb = p1.toString();
                // An emptied field is saved as 0.00000000 rather than as empty text.
                String text = "0.00000000";
                if (!mb.equals("")) {
                    int pi = mb.indexOf(".");
                    // Typing a point first turns the field into 0. with the caret after it;
                    // setText runs this listener again on 0., and then this call saves 0. too.
                    if (pi == 0) {
                        input.setSelection(0);
                        input.setText("0.");
                        input.setSelection(2);
                        text = "0.";
                    } else {
                        // Spaces are dropped from the saved value but left in the field.
                        text = mb.replace(" ", "");
                        // More than 8 digits after the point drops the last character. For
                        // 0.123456789 the length is 11 and the point is at 1, and 11 - 1 = 10 > 9,
                        // so 0.12345678 is shown and saved.
                        if (text.length() - text.indexOf(".") > 9) {
                            int cP = input.getSelectionStart();
                            input.setText(text.substring(0, text.length() - 1));
                            text = text.substring(0, text.length() - 1);
                            // The caret moves back one place when it would lie past the end of the
                            // shortened text.
                            if (text.length() < cP) {cP -= 1;}
                            input.setSelection(cP);
                        }
                    }
                }
                settings.putStringPref(activity, key, text);
            }
            @Override
            public void afterTextChanged(Editable p1) { }
        });
    }

    public void bindCheck(View root, int id, final String key) {
        CheckBox box = root.findViewById(id);
        // Every option starts unchecked until it is first changed.
        box.setChecked(settings.getBooleanPref(activity, key, false));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putBooleanPref(activity, key, isChecked);
            }
        });
    }
}
