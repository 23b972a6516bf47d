/*
 * Hosts the bot's tabbed screen and controls leaving the app. onCreate logs a launch event to
 * analytics, sets the dice API address from a string resource and builds the tab pages, with or
 * without the Play page depending on a stored flag. It also keeps the manualMode field in step
 * with the view model. The lifecycle callbacks write flags into PrefStore that record whether the
 * activity is visible or was destroyed. onBackPressed uses manualMode to decide whether exit is
 * allowed, and resets stored bot values before closing the task.
 */
package com.gallavo.relandicebot;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.bet.DiceBetApi;
import app.betting.AccountFragment;
import app.betting.BetFragment;
import app.betting.BetSettingsFragment;
import app.betting.BettingViewModel;
import app.betting.CryptoAddressFragment;
import app.betting.FragmentTabsAdapter;
import app.betting.PrefStore;
import app.betting.ProfitFragment;
import app.betting.TabKeyboardHider;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public FragmentTabsAdapter pagerAdapter;
    public BettingViewModel viewModel;
    public PrefStore prefs;
    /**
     * Refreshed on every getAppContext call; onCreate assigns it before any preference is read or
     * written.
     */
    public Context appContext;
    /**
     * Starts true, so exit is allowed until the view model reports another value through the
     * observer registered in onCreate.
     */
    public boolean manualMode = true;
    public Resources resources;
    public FirebaseAnalytics analytics;

    @Override
    public void onBackPressed() {
        // Chosen by the device language code; any language without a case below keeps this English
        // text.
        String messageText = "Do you really want to exit?";  // default English

        switch (Locale.getDefault().getLanguage()){
            case "ru":
                //Russian
                messageText = "Выйти?";
                break;
            case "uk":
                //Ukrainian
                messageText = "Вийти?";
                break;
            case "pl":
                //Polish
                messageText = "Czy naprawdę chcesz wyjść?";
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Relandice bot");
        builder.setMessage(messageText);

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // While manual mode is off the app stays open and only a toast explains why,
                // although the dialog still closes as for any positive button.
                if (!manualMode){
                    Toast.makeText(getAppContext(),resources.getText(R.string.runningbot),Toast.LENGTH_LONG).show();
                } else {
                    // Stops the background service first, then resets the stored values below to
                    // zero amounts, empty strings and true flags so the next launch starts from
                    // these defaults; finishAffinity then closes every activity in this task.
                    stopService(new Intent(getAppContext(), RelandiceService.class));
                    prefs.putStringPref(appContext,"tsb","0.00000000");
                    prefs.putStringPref(appContext,"tsd","0.00000000");
                    prefs.putStringPref(appContext,"tsl","0.00000000");
                    prefs.putStringPref(appContext,"tse","0.00000000");
                    prefs.putStringPref(appContext,"BD","");
                    prefs.putStringPref(appContext,"DD","");
                    prefs.putStringPref(appContext,"LD","");
                    prefs.putStringPref(appContext,"ED","");
                    prefs.putStringPref(appContext,"s41","");
                    prefs.putStringPref(appContext,"s42","");
                    prefs.putStringPref(appContext,"s43","");
                    prefs.putStringPref(appContext,"s44","");
                    prefs.putStringPref(appContext,"s45","");
                    prefs.putStringPref(appContext,"s46","");
                    prefs.putStringPref(appContext,"s47","");
                    prefs.putStringPref(appContext,"s48","");
                    prefs.putBooleanPref(appContext,"manual",true);
                    prefs.putBooleanPref(appContext,"s",true);
                    finishAffinity();
                };
            }
        });

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setIcon(R.drawable.icon);
        builder.show();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the try below, because the catch path writes a preference through this
        // context.
        appContext = getAppContext();
        prefs = new PrefStore();

        try {
            // On a launch without saved state the bundle is null, so this call throws and the
            // catch clears the "dr" flag; when the activity is recreated with saved state the flag
            // keeps its stored value.
            savedInstanceState.toString();
        } catch (Exception e) {
            prefs.putBooleanPref(appContext,"dr",false);
        }

        setContentView(R.layout.activity_main);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Ver 3.04BetaTest");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Started v3.04BetaTest");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Application");
        analytics.logEvent(FirebaseAnalytics.Event.APP_OPEN,bundle);

        resources = getAppContext().getResources();
        // The dice API's address is a setting.
        DiceBetApi.apiUrl = resources.getString(R.string.api_url);

        // Scoped to this activity, so the same view model instance survives configuration changes
        // and is returned to anything that asks this activity's provider.
        viewModel = new ViewModelProvider(this).get(BettingViewModel.class);

        viewModel.manualMode.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object stopProcessing) {
                // The value arrives as an Object and its string form is parsed, so only "true" in
                // any letter case sets manualMode to true and every other value sets it to false.
                manualMode = Boolean.parseBoolean(stopProcessing.toString());
            }
        });

        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager());

        // When AutoBetsTab is stored as true the Play page is left out and only four pages are
        // added; each remaining page keeps the same third argument in both branches, so BetSet
        // passes 1 even when it is the first page.
        if (prefs.getBooleanPref(appContext,"AutoBetsTab",false)) {
            pagerAdapter.addFragment(new BetSettingsFragment(), "BetSet", 1);
            pagerAdapter.addFragment(new ProfitFragment(), "Stat", 2);
            pagerAdapter.addFragment(new AccountFragment(), "Account", 3);
            pagerAdapter.addFragment(new CryptoAddressFragment(), "Info", 4);
        } else {
            pagerAdapter.addFragment(new BetFragment(), "Play", 0);
            pagerAdapter.addFragment(new BetSettingsFragment(), "BetSet", 1);
            pagerAdapter.addFragment(new ProfitFragment(), "Stat", 2);
            pagerAdapter.addFragment(new AccountFragment(), "Account", 3);
            pagerAdapter.addFragment(new CryptoAddressFragment(), "Info", 4);
        }

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 is at least the page count, so every page stays created while swiping
        // instead of being torn down and rebuilt.
        viewPager.setOffscreenPageLimit(5);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabKeyboardHider(this));

    }

    @Override
    public void onResume () {
        super.onResume();
        // Paired with onPause, so "nn" is false while the activity is in the foreground and true
        // once it is paused; any notifications posted with the tags RelandiceMessage or
        // RelandiceBot and id 0 are then cancelled.
        prefs.putBooleanPref(appContext,"nn",false);
        ((NotificationManager)getSystemService
                (Context.NOTIFICATION_SERVICE)).cancel("RelandiceMessage", 0);
        ((NotificationManager)getSystemService
                (Context.NOTIFICATION_SERVICE)).cancel("RelandiceBot", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the activity as destroyed; onCreate clears this flag again only on a launch
        // without saved state.
        prefs.putBooleanPref(appContext,"dr",true);
    }

    @Override
    public void onPause() {
        super.onPause();
        prefs.putBooleanPref(appContext,"nn",true);
    }

    public Context getAppContext() {
        // Also stores the application context in appContext as a side effect, so code that reads
        // the field afterwards gets the same object.
        appContext = this.getApplicationContext();
        return appContext;
    }

}
