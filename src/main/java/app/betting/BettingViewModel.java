package app.betting;

import app.bet.BetState;

import b.o.p;
import b.o.x;

public class BettingViewModel extends x {

	public final p<Boolean> running = new p<>();
	public final p<String> currency = new p<>();
	public final p<String> status = new p<>();
	public final p<Long> balance = new p<>();
	public final p<String> betText = new p<>();
	public final p<String> bet = new p<>();
	public final p<Boolean> autoStop = new p<>();
	public final p<String> message = new p<>();
	public final p<String> title = new p<>();
	public final p<String> label = new p<>();
	public final p<String> hint = new p<>();
	public final p<String> note = new p<>();
	public final p winStreak = new p<>();
	public final p loseStreak = new p<>();
	public final p maxBet = new p<>();
	public final p btcNowProfit = new p<>();
	public final p dogeNowProfit = new p<>();
	public final p ltcNowProfit = new p<>();
	public final p ethNowProfit = new p<>();
	public final p btcTotalProfit = new p<>();
	public final p dogeTotalProfit = new p<>();
	public final p ltcTotalProfit = new p<>();
	public final p ethTotalProfit = new p<>();
	public final p tick = new p<>();
	public final p<BetState> config = new p<>(); 
	public final p timestamp = new p<>();
	public final p count = new p<>();
	public final p seed = new p<>();
	public final p rounds = new p<>();
	public final p autoBetting = new p<>();
	public final p log = new p<>();
	public final p manualMode = new p<>();
	public final p wins = new p<>();
	public final p losses = new p<>();
	public final p<String> stopOnProfit = new p<>();
	public final p<String> delay = new p<>();
	public final p apiKey = new p<>();
	public final p<String> apiSecret = new p<>();
	public final p<Long> strategy = new p<>();
	public final p<Integer> lastError = new p<>();

	public BettingViewModel() {
		// this instance is created and never kept
		new p<>();
	}
	
	public void setAutoBetting(boolean isChecked) {
		
		this.autoBetting.i(isChecked);
		
	}
	
	public void setRunning(final boolean running) {
		
		this.running.i(running);
		
	}

	public void setManualMode(final boolean manualMode) {
		this.manualMode.i(manualMode);
	}

}
