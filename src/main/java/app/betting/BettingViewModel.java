package app.betting;

import app.bet.BetState;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class BettingViewModel extends ViewModel {

	public final MutableLiveData<Boolean> running = new MutableLiveData<>();
	public final MutableLiveData<String> currency = new MutableLiveData<>();
	public final MutableLiveData<String> status = new MutableLiveData<>();
	public final MutableLiveData<Long> balance = new MutableLiveData<>();
	public final MutableLiveData<String> betText = new MutableLiveData<>();
	public final MutableLiveData<String> bet = new MutableLiveData<>();
	public final MutableLiveData<Boolean> autoStop = new MutableLiveData<>();
	public final MutableLiveData<String> message = new MutableLiveData<>();
	public final MutableLiveData<String> title = new MutableLiveData<>();
	public final MutableLiveData<String> label = new MutableLiveData<>();
	public final MutableLiveData<String> hint = new MutableLiveData<>();
	public final MutableLiveData<String> note = new MutableLiveData<>();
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
	public final MutableLiveData<BetState> config = new MutableLiveData<>(); 
	public final MutableLiveData timestamp = new MutableLiveData<>();
	public final MutableLiveData count = new MutableLiveData<>();
	public final MutableLiveData seed = new MutableLiveData<>();
	public final MutableLiveData rounds = new MutableLiveData<>();
	public final MutableLiveData autoBetting = new MutableLiveData<>();
	public final MutableLiveData log = new MutableLiveData<>();
	public final MutableLiveData manualMode = new MutableLiveData<>();
	public final MutableLiveData wins = new MutableLiveData<>();
	public final MutableLiveData losses = new MutableLiveData<>();
	public final MutableLiveData<String> stopOnProfit = new MutableLiveData<>();
	public final MutableLiveData<Long> delay = new MutableLiveData<>();
	public final MutableLiveData apiKey = new MutableLiveData<>();
	public final MutableLiveData<String> apiSecret = new MutableLiveData<>();
	public final MutableLiveData<Boolean> strategy = new MutableLiveData<>();
	public final MutableLiveData<String> lastError = new MutableLiveData<>();
	public final MutableLiveData<String> csSetting = new MutableLiveData<>();

	public BettingViewModel() {
		// this instance is created and never kept
		new MutableLiveData<>();
	}
	
	public void setAutoBetting(boolean isChecked) {
		
		this.autoBetting.setValue(String.valueOf(isChecked));
		
	}
	
	public void setRunning(final boolean running) {
		
		this.running.setValue(running);
		
	}

	public void setManualMode(final boolean manualMode) {
		this.manualMode.setValue(String.valueOf(manualMode));
	}

}
