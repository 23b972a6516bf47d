/*
 * Shows the current and total profit for each currency, the win and lose streaks, the max bet, and
 * a dialog holding the saved bet log. onCreate gets the activity-scoped BettingViewModel and a
 * PrefStore, then registers observers that copy view-model values into the fields. onCreateView
 * builds the views. If the service is running or manual mode is off, it then seeds the view model
 * from saved preferences, so those observers fill the fields. The log button reads betsList.txt on
 * a worker thread and posts the result back through a main-thread Handler. The lifecycle order
 * onAttach, onCreate, onCreateView is relied on.
 */
package app.betting;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.gallavo.relandicebot.R;
import com.gallavo.relandicebot.RelandiceService;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProfitFragment extends Fragment {
	
	/**
	 * Set in onAttach. It is then used for resources, preferences, dialogs and the view model, so
	 * nothing may read it before attach.
	 */
	public Activity activity;
	
	public static final int INITIAL_VALUE = 0;
    
	/**
	 * statsDialog is made once per onCreateView and reused for each log request. waitDialog is
	 * made anew for each request, on the main thread.
	 */
	public Dialog statsDialog, waitDialog;
	public EditText btcNowField;
	public EditText dogeNowField;
	public EditText ltcNowField;
	public EditText ethNowField;
	public EditText btcTotalField;
	public EditText dogeTotalField;
	public EditText ltcTotalField;
	public EditText ethTotalField;
	public EditText winStreakField;
	public EditText loseStreakField;
	public EditText maxBetField;
	/**
	 * Assigned only when the log button is pressed. The log observer touches it only while
	 * statsDialog is showing.
	 */
	public TextView logView;
	public TextView currencyLabel;
	public BettingViewModel viewModel; 
	
	public PrefStore prefs;
	/**
	 * Starts from the saved "Currency" preference, defaulting to "BTC", and is replaced whenever
	 * the view model's currency changes.
	 */
	public String currency;
	public Resources resources;
	
	@Override
	public void onAttach(final Context context) {

		super.onAttach(context);
    	// The cast works only when the host context is an Activity. Any other context throws
    	// ClassCastException.
    	activity = (Activity) context;
		
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.tab4_fragment, container, false);
        // The log dialog and ProfitLuckToastListener both read resources, so it must be set before
        // either can run.
        resources = activity.getResources();
        statsDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
	    btcNowField = view.findViewById(R.id.btcnowprof);
	    btcTotalField = view.findViewById(R.id.btctotalprof);
	    dogeNowField = view.findViewById(R.id.dogenowprof);
	    dogeTotalField = view.findViewById(R.id.dogetotalprof);
	    ltcNowField = view.findViewById(R.id.ltcnowprof);
	    ltcTotalField = view.findViewById(R.id.ltctotalprof);
	    ethNowField = view.findViewById(R.id.ethnowprof);
	    ethTotalField = view.findViewById(R.id.ethtotalprof);
	    winStreakField = view.findViewById(R.id.winstr);
	    loseStreakField = view.findViewById(R.id.losestr);
	    maxBetField = view.findViewById(R.id.profMaxBet);
	    // prefs was created in onCreate, which runs before this method.
	    currency = prefs.getStringPref(activity, "Currency", "BTC");
		currencyLabel = view.findViewById(R.id.curr5);
	    currencyLabel.setText(currency);
	    Button getLog = view.findViewById(R.id.getd);
		
		getLog.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(final View v) {
        		
        		// The content is set again on every click, so each opening rebuilds the dialog
        		// views and logView points at the new text view.
        		statsDialog.setContentView(R.layout.row1);
        		TextView header = statsDialog.findViewById(R.id.mhead);
        		header.setText(resources.getText(R.string.myb1));
        		logView = statsDialog.findViewById(R.id.tw2);
        		
        		// Created on the main thread inside the click handler, so it posts to the main
        		// looper. Both posts from the worker run on the UI thread in the order they were
        		// queued.
        		final Handler mHandler = new Handler();
                // reads the bets file off the main thread while a progress dialog shows
                Runnable r = new Runnable(){
                    @Override
                    public void run() {
                        
                        // The worker thread cannot touch views, so showing the wait dialog is
                        // posted. It is queued before the dismiss post, which means waitDialog is
                        // assigned before that post reads it.
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                            	
                        		waitDialog = new Dialog(activity);
                        		waitDialog.setContentView(R.layout.progress);
                        	    waitDialog.setTitle(resources.getText(R.string.conn));
                        	    ProgressBar progressBar = waitDialog.findViewById(R.id.progressBar);
                        	    
						    	progressBar.setOnClickListener(new ProfitLuckToastListener(ProfitFragment.this));
						    	waitDialog.show();
                                
                            }}
                        ); 
                        
                        final Context context = activity;
                        final String filename = "betsList.txt";
                    	String results = "";
                        
                        FileInputStream fis;
                    	// A missing file or a read error is caught and results stays empty, so the
                    	// log shows nothing instead of failing. Each line gets "\n" added, so
                    	// lines "a" and "b" give "a\nb\n".
                    	try {
                    		fis = context.openFileInput(filename);
                    		InputStreamReader in = new InputStreamReader(fis);
                    	    BufferedReader reader = new BufferedReader(in);
                    	    StringBuilder builder = new StringBuilder();
                    	    String line;
                    	    while ((line = reader.readLine()) != null) {
                    	    	builder.append(line).append("\n");
                    	    }
                    	    reader.close();
                    	results = builder.toString();
                    	} catch (IOException ex) {}
                        
                    	// A final copy so the posted Runnable can capture it.
                    	final String finalResult = results;
                    	
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                            	
                            	waitDialog.dismiss();
                        		logView.setText("" + finalResult); 
                                
                            }}
                        ); 
                        
                    }
                };
                new Thread(r).start();
				
				// The dialog shows at once, and the worker fills logView later.
				statsDialog.show();
        		
            }
		});
		
		// Defaults to true when never saved.
		boolean manual = prefs.getBooleanPref(activity, "manual", true);
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE); 
	    boolean isRunning = false;
		
	    // The loop stops at the first reported service whose class name equals RelandiceService's.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (RelandiceService.class.getName().equals(service.service.getClassName())) {
	            isRunning = true;
	            break;
	        }
	    }
		
	    // When the service is stopped and manual mode is on, the fields keep their layout
	    // contents. Keys s41 to s48 are the current and total pairs for BTC, DOGE, LTC and ETH in
	    // that order. s49 and s50 are the streaks, and s51 is the max bet.
	    if (isRunning || !manual) {
	   
		    viewModel.btcNowProfit.setValue(prefs.getStringPref(activity, "s41", ""));
		    viewModel.btcTotalProfit.setValue(prefs.getStringPref(activity, "s42", ""));
		    viewModel.dogeNowProfit.setValue(prefs.getStringPref(activity, "s43", ""));
		    viewModel.dogeTotalProfit.setValue(prefs.getStringPref(activity, "s44", ""));
		    viewModel.ltcNowProfit.setValue(prefs.getStringPref(activity, "s45", ""));
		    viewModel.ltcTotalProfit.setValue(prefs.getStringPref(activity, "s46", ""));
		    viewModel.ethNowProfit.setValue(prefs.getStringPref(activity, "s47", ""));
		    viewModel.ethTotalProfit.setValue(prefs.getStringPref(activity, "s48", ""));
		    // Streaks are saved as strings. A missing key gives 0, but a non-integer string throws
		    // NumberFormatException.
		    viewModel.winStreak.setValue(Integer.parseInt(prefs.getStringPref(activity, "s49", "0")));
		    viewModel.loseStreak.setValue(Integer.parseInt(prefs.getStringPref(activity, "s50", "0")));
		    viewModel.maxBet.setValue(prefs.getStringPref(activity, "s51", ""));
	    	
	    }
				
		return view;
		
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
		// Scoped to the activity, so fragments of that activity share this instance and its
		// values. It depends on activity being set in onAttach.
		viewModel = new ViewModelProvider((ViewModelStoreOwner)activity).get(BettingViewModel.class);
		prefs = new PrefStore();
	    
		// These observers are bound to the fragment lifecycle and write to views made in
		// onCreateView. LiveData delivers values only once the fragment is started, which comes
		// after onCreateView, so the view fields exist by then.
		viewModel.currency.observe(this, new Observer<String>() {
            @Override
            public void onChanged(final String newCurrency) {
            	
            	currency = newCurrency;
            	currencyLabel.setText(newCurrency);
        		
            }
        });
		
		// All eight profit observers skip an empty string, which is the default for missing keys.
		// Otherwise they show the text in green when the value is zero or more and in red when it
		// is negative. For example, "0.0" is green and "-0.25" is red. Text that
		// Double.parseDouble cannot read throws NumberFormatException.
		viewModel.btcNowProfit.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(final Object newProfit) {
            	
            	if (!newProfit.toString().equals("")) {
	            	double p = Double.parseDouble(newProfit.toString());
	            	btcNowField.setText(newProfit.toString());
	        		if (p>=0) {
	        			btcNowField.setTextColor(Color.parseColor("#22ff22"));
	        		} else {
	        			btcNowField.setTextColor(Color.parseColor("#ff4444"));
	        		}
            	}
        		
            }
        });
		
		viewModel.dogeNowProfit.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(final Object newProfit) {
            	
            	if (!newProfit.toString().equals("")) {
	            	double p = Double.parseDouble(newProfit.toString());
	            	dogeNowField.setText(newProfit.toString());
	        		if (p>=0) {
	        			dogeNowField.setTextColor(Color.parseColor("#22ff22"));
	        		} else {
	        			dogeNowField.setTextColor(Color.parseColor("#ff4444"));
	        		}
            	}
        		
            }
        });
		
		viewModel.ltcNowProfit.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(final Object newProfit) {
            	
            	if (!newProfit.toString().equals("")) {
	            	double p = Double.parseDouble(newProfit.toString());
	            	ltcNowField.setText(newProfit.toString());
	        		if (p>=0) {
	        			ltcNowField.setTextColor(Color.parseColor("#22ff22"));
	        		} else {
	        			ltcNowField.setTextColor(Color.parseColor("#ff4444"));
	        		}
            	}
        		
            }
        });
		
		viewModel.ethNowProfit.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(final Object newProfit) {
            	
            	if (!newProfit.toString().equals("")) {
	            	double p = Double.parseDouble(newProfit.toString());
	            	ethNowField.setText(newProfit.toString());
	        		if (p>=0) {
	        			ethNowField.setTextColor(Color.parseColor("#22ff22"));
	        		} else {
	        			ethNowField.setTextColor(Color.parseColor("#ff4444"));
	        		}
            	}
        		
            }
        });
		
		// The totals follow the same empty-skip and sign-coloring rule as the current values
		// above.
		viewModel.btcTotalProfit.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(final Object newProfit) {
            	
            	if (!newProfit.toString().equals("")) {
	            	double p = Double.parseDouble(newProfit.toString());
	            	btcTotalField.setText(newProfit.toString());
	        		if (p>=0) {
	        			btcTotalField.setTextColor(Color.parseColor("#22ff22"));
	        		} else {
	        			btcTotalField.setTextColor(Color.parseColor("#ff4444"));
	        		}
            	}
        		
            }
        });
		
		viewModel.dogeTotalProfit.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(final Object newProfit) {
            	
            	if (!newProfit.toString().equals("")) {
	            	double p = Double.parseDouble(newProfit.toString());
	            	dogeTotalField.setText(newProfit.toString());
	        		if (p>=0) {
	        			dogeTotalField.setTextColor(Color.parseColor("#22ff22"));
	        		} else {
	        			dogeTotalField.setTextColor(Color.parseColor("#ff4444"));
	        		}
            	}
        		
            }
        });
		
		viewModel.ltcTotalProfit.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(final Object newProfit) {
            	
            	if (!newProfit.toString().equals("")) {
	            	double p = Double.parseDouble(newProfit.toString());
	            	ltcTotalField.setText(newProfit.toString());
	        		if (p>=0) {
	        			ltcTotalField.setTextColor(Color.parseColor("#22ff22"));
	        		} else {
	        			ltcTotalField.setTextColor(Color.parseColor("#ff4444"));
	        		}
            	}
        		
            }
        });
		
		viewModel.ethTotalProfit.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(final Object newProfit) {
            	
            	if (!newProfit.toString().equals("")) {
	            	double p = Double.parseDouble(newProfit.toString());
	            	ethTotalField.setText(newProfit.toString());
	        		if (p>=0) {
	        			ethTotalField.setTextColor(Color.parseColor("#22ff22"));
	        		} else {
	        			ethTotalField.setTextColor(Color.parseColor("#ff4444"));
	        		}
            	}
        		
            }
        });
		
		// The streak and max-bet values are shown as their toString text, with no color. A null
		// value would throw at toString.
		viewModel.loseStreak.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(final Object newStreak) {
            	
            	loseStreakField.setText(newStreak.toString());
        		
            }
        });
		
		viewModel.winStreak.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(final Object newStreak) {
            	
            	winStreakField.setText(newStreak.toString());
        		
            }
        });
		
		viewModel.maxBet.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(final Object newMax) {
            	
            	maxBetField.setText(newMax.toString());
        		
            }
        });

		// Entries that arrive while the dialog is closed are dropped, not buffered. The next
		// opening shows only what the file holds.
		viewModel.log.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(final Object newLogEntry) {
            	
            	if (statsDialog.isShowing()) {
            		logView.append(newLogEntry.toString());
        		}
            	
            }
        });
		
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
	}

	@Override
	public void onPause() {
		
		super.onPause();
		// Closes the log dialog whenever the fragment pauses, so it never stays up over another
		// screen. onCreateView has run before any pause, so statsDialog is set here.
		statsDialog.dismiss();
		
	}

}
