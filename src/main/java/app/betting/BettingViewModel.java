/*
 * Holds the betting screen state as activity-shareable LiveData fields that fragments read, write
 * and observe. The raw-typed fields accept any value. For example, ProfitFragment puts profit
 * strings and Integer streaks into them and observes them with Observer<Object>. The three setters
 * wrap setValue, and LiveData requires that call on the main thread.
 */
package app.betting;

import app.bet.BetState;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class BettingViewModel extends ViewModel {

	/**
	 * The typed fields are strictly checked by the compiler. The raw ones below are not, so each
	 * observer has to handle whatever type its writer chose.
	 */
	public final MutableLiveData<Boolean> loggedIn = new MutableLiveData<>();
	public final MutableLiveData<String> currency = new MutableLiveData<>();
	public final MutableLiveData<String> status = new MutableLiveData<>();
	public final MutableLiveData<Long> balance = new MutableLiveData<>();
	public final MutableLiveData<String> betText = new MutableLiveData<>();
	public final MutableLiveData<String> clientSeed = new MutableLiveData<>();
	public final MutableLiveData<Boolean> autoCs = new MutableLiveData<>();
	public final MutableLiveData<String> btcBalance = new MutableLiveData<>();
	public final MutableLiveData<String> dogeBalance = new MutableLiveData<>();
	public final MutableLiveData<String> ltcBalance = new MutableLiveData<>();
	public final MutableLiveData<String> ethBalance = new MutableLiveData<>();
	public final MutableLiveData<String> nextBet = new MutableLiveData<>();
	public final MutableLiveData winStreak = new MutableLiveData<>();
	public final MutableLiveData loseStreak = new MutableLiveData<>();
	public final MutableLiveData maxBet = new MutableLiveData<>();
	public final MutableLiveData btcNowProfit = new MutableLiveData<>();
	public final MutableLiveData dogeNowProfit = new MutableLiveData<>();
	public final MutableLiveData ltcNowProfit = new MutableLiveData<>();
	public final MutableLiveData ethNowProfit = new MutableLiveData<>();
	public final MutableLiveData btcTotalProfit = new MutableLiveData<>();
	public final MutableLiveData dogeTotalProfit = new MutableLiveData<>();
	public final MutableLiveData ltcTotalProfit = new MutableLiveData<>();
	public final MutableLiveData ethTotalProfit = new MutableLiveData<>();
	public final MutableLiveData tick = new MutableLiveData<>();
	/**
	 * Carries a BetState object as a whole. Changing its contents without a new setValue notifies
	 * no observer.
	 */
	public final MutableLiveData<BetState> config = new MutableLiveData<>(); 
	public final MutableLiveData sessionProfit = new MutableLiveData<>();
	public final MutableLiveData count = new MutableLiveData<>();
	public final MutableLiveData system = new MutableLiveData<>();
	public final MutableLiveData lowChance = new MutableLiveData<>();
	public final MutableLiveData autoBetting = new MutableLiveData<>();
	public final MutableLiveData log = new MutableLiveData<>();
	public final MutableLiveData manualMode = new MutableLiveData<>();
	public final MutableLiveData hiChance = new MutableLiveData<>();
	public final MutableLiveData autoChance = new MutableLiveData<>();
	public final MutableLiveData<String> stopOnProfit = new MutableLiveData<>();
	public final MutableLiveData<Long> delay = new MutableLiveData<>();
	public final MutableLiveData apiKey = new MutableLiveData<>();
	public final MutableLiveData<String> apiSecret = new MutableLiveData<>();
	public final MutableLiveData<Boolean> repeatLocked = new MutableLiveData<>();
	public final MutableLiveData<String> historyChanged = new MutableLiveData<>();
	public final MutableLiveData<String> csSetting = new MutableLiveData<>();

	public BettingViewModel() {
		// this instance is created and never kept
		new MutableLiveData<>();
	}
	
	/**
	 * Stores the String "true" or "false", not a Boolean, so observers must compare text.
	 */
	public void setAutoBetting(boolean isChecked) {
		
		this.autoBetting.setValue(String.valueOf(isChecked));
		
	}
	
	/**
	 * Unlike the auto-betting and manual setters, this one keeps the Boolean type.
	 */
	public void setLoggedIn(final boolean loggedIn) {
		
		this.loggedIn.setValue(loggedIn);
		
	}

	public void setManualMode(final boolean manualMode) {
		// Stores "true" or "false" as text, like setAutoBetting.
		this.manualMode.setValue(String.valueOf(manualMode));
	}

}
