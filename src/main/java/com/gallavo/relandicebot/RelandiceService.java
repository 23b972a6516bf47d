/*
 * Runs an automated dice betting loop as an Android foreground service. onStartCommand reads the
 * balance and bet count from the intent and the session seeds from preferences, resets the
 * strategy counters and calls placeNextBet. placeNextBet turns the previous result into the next
 * stake using the strategy named in "System", picks a win chance and a side, and sends the bet
 * through DiceBetApi. The reply arrives as a MessageEvent on an EventBus thread, where
 * onMessageEvent books profit, streaks and targets, logs the line, may start a withdrawal, and
 * queues the next placeNextBet on the handler after the "Bint" delay. The fields carry all state
 * between these calls, both methods hold the service lock, and any step that sets stopped ends the
 * loop through stopSelf.
 */
package com.gallavo.relandicebot;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.betting.BetFragment;
import app.betting.PrefStore;
import app.util.ToastHelper;
import app.bet.BetResponse;
import app.bet.BetState;
import app.bet.DiceBetApi;
import app.bet.WithdrawResponse;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A started service only, since onBind returns null. Each onStartCommand begins a new run on the
 * same instance, and the service is not restarted after the system kills it because the command
 * returns START_NOT_STICKY.
 */
public class RelandiceService extends Service{
    /**
     * Event that reaches onMessageEvent. type selects the branch: "WithdrawResponse", "ErrorBets",
     * "ConnectionError", "UrlError" or "PlaceBet". detail is read only for "ErrorBets", where it
     * names the error, and any other type is ignored.
     */
    public static class MessageEvent {
        public String detail;
        public String type;
       public MessageEvent(String type, String detail) {
       this.detail = detail;
       this.type = type;
        }
    }
    /**
     * Created anew in every onStartCommand. Each setting is read again on every bet, so a changed
     * preference takes effect from the next bet without a restart.
     */
    public PrefStore prefs;
    public int startCount = 0;
    /**
     * Roll of the last reply, taken from bet.getSecret(). The "30/70" side choice reads it, and a
     * value of 0 stops the run after logging. It starts at 0, so the first "30/70" bet goes low.
     */
    public long rolledNumber = 0L;
    /**
     * Balance after the last bet in whole units: the reply's starting balance plus that bet's
     * profit. The per-currency branches stop the run when it reaches 0.
     */
    public long balance;
    /**
     * Balance as decimal text, taken first from the intent extra "B" and then from balanceText
     * after each reply. placeNextBet parses it for the "ConDiv" stake and onMessageEvent for the
     * balance stop target.
     */
    public String lastBalance = "0";
    /**
     * stake is the amount actually sent with the last bet. lastBet carries the Paroli stake,
     * baseBet the stake of both D'Alembert variants, and lastBetAmount the Martingale stake from
     * one call to the next.
     */
    public Long stake, lastBet, baseBet, lastBetAmount;
    /**
     * Strategy counters. betIndex counts bets since the start or the last reset, fibIndex is a
     * 1-based position in the Fibonacci table, fibCount counts wins since the last Fibonacci loss,
     * and paroliCount counts consecutive Paroli wins. The red and green fields hold current and
     * best loss and win streaks.
     */
    public Integer lossStreak, winStreak, fibIndex, fibCount, betIndex = 0, paroliCount = 0, maxRedStreak, maxGreenStreak, redStreak = 0, greenStreak = 0;
    /**
     * Starts from the intent extra "count" and rises by one for each logged bet. It numbers the
     * lines written to betsList.txt and is posted with every "bli" event.
     */
    public Integer betCount;
    /**
     * betAmount, together with rollLow, rollHigh, clientSeed and currencyLower, keeps the last
     * request that was sent, so the connection retry resends exactly the same bet.
     */
    public BigDecimal betAmount;
    /**
     * profit is the result of the last bet, payout minus stake, and its sign chooses every
     * strategy's win or loss branch. Because it starts at 0, the first bet is treated as following
     * a win. currentBet is the stake being built during placeNextBet.
     */
    public Long profit = 0L, currentBet, rollLow, rollHigh;
    /**
     * Set by any stop condition and cleared only from the intent extra "S". Once it is true,
     * placeNextBet ends the service instead of betting, and onMessageEvent queues no further bet.
     */
    public boolean stopped = false;
    public String currency, currencyLower, walletAddress, balanceText;
    /**
     * Win boundaries on the roll range 0 to rollMax, set in placeNextBet from the chance. With
     * chance 50, lowTarget is 499999 and highTarget is 500000, so each side covers half the rolls.
     * With chance 25 they are 249999 and 750000.
     */
    public long rollMax, lowTarget, highTarget;
    /**
     * hiRemaining and lowRemaining count down the "HiLoa" alternation. hiStreak and lowStreak
     * count wins and losses for "HiLow" and "HiLol". hiLoSwitch selects low at 0 and high at 1.
     * clientSeed keeps the last seed sent for the retry.
     */
    public Integer hiRemaining = 0, lowRemaining = 0, hiStreak = 0, hiLoSwitch = 0, lowStreak = 0, clientSeed;
    /**
     * Set by the side selection in placeNextBet. A value up to 4 means the low range and a larger
     * one the high range, both when the range is built and when the log line is labelled.
     */
    public Integer betSide;
    /**
     * Sum of profits since onStartCommand, in units. It is compared with the "Ifprc" target and
     * posted as "Result".
     */
    public long totalProfit;
    /**
     * Largest stake since onStartCommand. It rises only when a bet's stake exceeds it, and each
     * rise is posted sticky and saved to "s51".
     */
    public long maxBet;
    /**
     * Previous bet's profit in coins, read by the Hi/Low win and loss switching. It starts at 0.0,
     * which counts as a win.
     */
    public double lastProfit = 0.0d;
    /**
     * Profit gathered since the last recovery reset. The "Rtbbipc" logic in onMessageEvent
     * compares it with the "Rtbbip" target and sets it back to 0 on each reset.
     */
    public long recoveryProfit;
    /**
     * Session built in onStartCommand from the saved "s1", "s2" and "s3" values. It is passed to
     * every placeBet call and every withdraw call.
     */
    public BetState session;
    /**
     * Object returned by DiceBetApi.placeBet. The "PlaceBet" branch reads the result from it, so
     * it must be assigned before that branch runs.
     */
    public BetResponse bet;
    public WithdrawResponse withdrawal;
    /**
     * True from the moment a withdrawal is sent until its "WithdrawResponse" event arrives. Only
     * while it is true is the pending amount from withdrawal logged.
     */
    public Boolean pendingWithdrawFlag = false;
    /**
     * Remaining 1-3-2-6 amounts as decimal text. Its head is the next stake.
     */
    public ArrayList<String> sequence1326;
    /**
     * Working list of both Labouchere variants, as decimal text. The stake is its first plus its
     * last entry.
     */
    public ArrayList<String> labouchereList;
    /**
     * Recent log lines, newest first, loaded from preferences in onStartCommand and written back
     * by addToBetsList.
     */
    public ArrayList<String> recentBets;
    public Resources resources;
    /**
     * betsList.txt in the app's files directory. Each logged bet and each withdrawal line is
     * appended to it.
     */
    public File betsFile;
    /**
     * Record which target ended the run, so the final message added to the list names that reason.
     */
    public boolean profitTargetReached = false, balanceTargetReached = false;
    /**
     * Created in onStartCommand, so it posts to the thread that runs service callbacks. The next
     * bet and the connection retry are both queued on it.
     */
    public Handler handler;
    /**
     * Latest runnable queued on handler. onDestroy removes everything queued, not only this task.
     */
    public Runnable delayedTask;

    // Amounts are handled as whole units of 0.00000001. `placeNextBet` and `onMessageEvent` are
    // synchronized so that a reply, handled on another thread, waits until `bet` holds its sender.
    public final synchronized void placeNextBet(){
        // Incremented before anything else, so the first call after onStartCommand, or after a
        // recovery reset to 0, sees 1 and rebuilds lists or takes the unit stake. A Martingale
        // reset to 1 makes the next call the second bet.
        betIndex = betIndex + 1;
        // When on, a stake that passes the "MB" cap, or a Martingale reset, is replaced by the
        // balance divided by "ConDivb" instead of the unit.
        Boolean conDiv = prefs.getBooleanPref(getApplicationContext(), "ConDiv", false);
        // Balance text turned into units, for example "0.5" into 50000000. It is the base of the
        // "ConDiv" stake.
        long balanceValue = Math.round(Double.parseDouble(lastBalance) * 100000000);
        // Stake cap in units. With "Maxbs" on, the sequence strategies stop on any stake above it,
        // so the default cap of 0 stops them on every positive stake. The Martingale checks apply
        // only when the cap is above 0.
        long maxStake = Math.round(Double.parseDouble(prefs.getStringPref(getApplicationContext(), "MB", "0.00000000")) * 100000000);
        boolean maxBetStop = prefs.getBooleanPref(getApplicationContext(), "Maxbs", false);
        // When a sequence runs out or a D'Alembert stake falls to zero or below, this makes the
        // strategy restart from the beginning instead of stopping.
        boolean repeatLabFib = prefs.getBooleanPref(getApplicationContext(), "RepeatBets", false);
        // Last bet's profit in units. Only its sign is used below, and 0 counts as a win.
        long profitValue = profit;
        // Picks the stake strategy by its exact name. A name that matches no case leaves
        // currentBet as it was.
        String strategy = prefs.getStringPref(getApplicationContext(), "System", "Martingale");
        switch (strategy) {
            // Stake is the first plus the last entry of the list. A win removes both ends and a
            // loss appends the lost stake. With the default list of 1, 2, 3 and 4 units the first
            // bet is 5. A win leaves 2 and 3, so the next bet is 5 again. A loss appends 5, so the
            // next bet is 2 plus 5, that is 7.
            case "Labouchere": {
                String sequence = prefs.getStringPref(getApplicationContext(), "lbetdedt", "0.00000001, 0.00000002, 0.00000003, 0.00000004");
                try {
                    if (betIndex == 1) {
                        // Spaces are removed before splitting so "0.00000001, 0.00000002" yields
                        // clean numbers. An empty item fails to parse further down and lands in
                        // the catch.
                        String[] str = sequence.replace(" ", "").trim().split(",");
                        labouchereList = new ArrayList<>();
                        labouchereList.addAll(Arrays.asList(str));
                    } else {
                        // A win takes both ends off, but with only one entry left it removes just
                        // that entry, which empties the list.
                        if (profitValue >= 0) {
                            if (labouchereList.size() - 1 >  0) {
                                labouchereList.remove(labouchereList.size() - 1);
                                labouchereList.remove(0);
                            } else if (labouchereList.size() - 1  == 0) {
                                labouchereList.remove(0);
                            }
                        } else {
                            // The lost stake is added as 8-decimal text, the same form as the
                            // configured entries, so the parse below treats both alike.
                            String stakeStr = String.format(Locale.US, "%.8f", stake / 100000000.0d);
                            labouchereList.add(stakeStr);
                        }
                    }
                    // An emptied list means the sequence is done. It either restarts from the
                    // configured text or stops. On a stop, currentBet keeps its previous value but
                    // the bet is not sent.
                    if (labouchereList.size() - 1  == -1) {
                        if (repeatLabFib) {
                            String[] str = sequence.replace(" ", "").trim().split(",");
                            labouchereList = new ArrayList<>();
                            labouchereList.addAll(Arrays.asList(str));
                        } else {
                            stopped = true;
                        }
                    }
                    // A single entry is bet on its own; two or more bet the sum of both ends.
                    if (labouchereList.size() - 1 == 0) {
                        currentBet = Math.round(Double.parseDouble(labouchereList.get(0)) * 100000000);
                    } else if (labouchereList.size() - 1 != -1) {
                        currentBet = Math.round(Double.parseDouble(labouchereList.get(0)) * 100000000) + Math.round(Double.parseDouble(labouchereList.get(labouchereList.size() - 1)) * 100000000);
                    }
                    if (maxBetStop && maxStake < currentBet) {
                        String s = String.format(Locale.US, "%.8f", maxStake / 100000000.0d);
                        Boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                        Boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                        // The same message is shown in one of three ways. With "nn" and "dr" both
                        // on it goes to `ToastHelper.show`. With "nn" off it becomes a short
                        // toast. With "nn" on and "dr" off nothing is shown, but the line is still
                        // added to the bet list.
                        if (notification && dialog) {
                            ToastHelper.show(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_LONG);
                        } else if (!notification) {
                            Toast.makeText(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_SHORT).show();
                        }
                        addToBetsList(s + " " + currency + " " + resources.getString(R.string.maxbetr));
                        stopped = true;
                    }
                    // The list is shown only while the run goes on; a stop shows the cap message
                    // instead.
                    if (!stopped) {
                        addToBetsList(labouchereList.toString());
                    }
                } catch (Exception e) {
                    Toast.makeText(this, resources.getString(R.string.beterror), Toast.LENGTH_LONG).show();
                    stopped = true;
                    currentBet = 0L;
                }
                break;
            }
            // Mirror of Labouchere: a loss removes both ends and a win appends the won stake. With
            // the default six entries of 1 to 6 units the first bet is 7. A win appends 7, so the
            // next bet is 1 plus 7, that is 8. A loss leaves 2 to 5, so the next bet is 7 again.
            case "Reverse Labouchere": {
                String sequence = prefs.getStringPref(getApplicationContext(), "rlbetdedt", "0.00000001, 0.00000002, 0.00000003, 0.00000004, 0.00000005, 0.00000006");
                try {
                    if (betIndex == 1) {
                        String[] str = sequence.replace(" ", "").trim().split(",");
                        labouchereList = new ArrayList<>();
                        labouchereList.addAll(Arrays.asList(str));
                    } else {
                        if (profitValue < 0) {
                            if (labouchereList.size() - 1 >  0) {
                                labouchereList.remove(labouchereList.size() - 1);
                                labouchereList.remove(0);
                            } else if (labouchereList.size() - 1 == 0) {
                                labouchereList.remove(0);
                            }
                        } else {
                            String stakeStr = String.format(Locale.US, "%.8f", stake / 100000000.0d);
                            labouchereList.add(stakeStr);
                        }
                    }
                    if (labouchereList.size() - 1 == -1) {
                        if (repeatLabFib) {
                            String[] str = sequence.replace(" ", "").trim().split(",");
                            labouchereList = new ArrayList<>();
                            labouchereList.addAll(Arrays.asList(str));
                        } else {
                            stopped = true;
                        }
                    }
                    if (labouchereList.size() - 1 == 0) {
                        currentBet = Math.round(Double.parseDouble(labouchereList.get(0)) * 100000000);
                    } else if (labouchereList.size() - 1 != -1) {
                        currentBet = Math.round(Double.parseDouble(labouchereList.get(0)) * 100000000) + Math.round(Double.parseDouble(labouchereList.get(labouchereList.size() - 1)) * 100000000);
                    }
                    if (maxBetStop && maxStake < currentBet) {
                        String s = String.format(Locale.US, "%.8f", maxStake / 100000000.0d);
                        Boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                        Boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                        if (notification && dialog) {
                            ToastHelper.show(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_LONG);
                        } else if (!notification) {
                            Toast.makeText(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_SHORT).show();
                        }
                        addToBetsList(s + " " + currency + " " + resources.getString(R.string.maxbetr));
                        stopped = true;
                    }
                    if (!stopped) {
                        addToBetsList(labouchereList.toString());
                    }
                } catch (Exception e) {
                    Toast.makeText(this, resources.getString(R.string.beterror), Toast.LENGTH_LONG).show();
                    stopped = true;
                    currentBet = 0L;
                }
                break;
            }
            // Stake is the unit times the Fibonacci number at fibIndex. A loss moves one step up.
            // A win moves two steps back, and an index at or below 0, or a win while fibCount is
            // above 1, restarts at index 1 and stops unless "RepeatBets" is on.
            case "Fibonacci": {
                String sequence = prefs.getStringPref(getApplicationContext(), "fbetdedt", "0.00000001");
                // Fibonacci values in order from 1, 1, 2, 3, 5. Entry fibIndex − 1 is the
                // multiplier, and the values are kept as text and parsed to long when used.
                String[] str = "1,1,2,3,5,8,13,21,34,55,89,144,233,377,610,987,1597,2584,4181,6765,10946,17711,28657,46368,75025,121393,196418,317811,514229,832040,1346269,2178309,3524578,5702887,9227465,14930352,24157817,39088169,63245986,102334155,165580141,267914296,433494437,701408733,1134903170,1836311903,2971215073,4807526976,7778742049,12586269025,20365011074,32951280099,53316291173,86267571272,139583862445,225851433717,365435296162,591286729879,956722026041,1548008755920,2504730781961,4052739537881,6557470319842,10610209857723,17167680177565,27777890035288,44945570212853,72723460248141,117669030460994,190392490709135,308061521170129,498454011879264,806515533049393,1304969544928660,2111485077978050,3416454622906710,5527939700884760,8944394323791460,14472334024676200,23416728348467700,37889062373143900,61305790721611600,99194853094755500,160500643816367000,259695496911123000,420196140727490000,679891637638612000,1100087778366100000,1779979416004710000".replace(" ", "").trim().split(",");
                ArrayList<String> fibonacciList = new ArrayList<>(Arrays.asList(str));
                double amount;
                try {
                    // The unit comes from "fbetdedt". A parse failure stops the run and leaves a
                    // zero unit, which makes the stake 0.
                    amount = Double.parseDouble(sequence);
                } catch (Exception e) {
                    Toast.makeText(this, resources.getString(R.string.beterror), Toast.LENGTH_LONG).show();
                    stopped = true;
                    amount = 0.0d;
                }
                long unitBet = Math.round(amount * 100000000);
                if (betIndex == 1) {
                    // The first bet uses the first table entry but leaves fibIndex at 1.
                    currentBet = Long.parseLong(fibonacciList.get(0)) * unitBet;
                } else if (profitValue >= 0) {
                    // Example with fibIndex 5 (5 units): a win gives index 3 (2 units) and
                    // fibCount 1. Another win gives index 1 (1 unit) and fibCount 2. A third win
                    // gives index −1, so the sequence resets.
                    fibIndex = fibIndex - 2;
                    if (fibIndex <= 0 || fibCount > 1) {
                        fibIndex = 1;
                        if (!repeatLabFib) {
                            stopped = true;
                        }
                    }
                    currentBet = Long.parseLong(fibonacciList.get(fibIndex - 1)) * unitBet;
                    fibCount++;
                } else {
                    // A loss moves one step up and clears the win count. From index 3 (2 units) it
                    // goes to index 4 (3 units).
                    fibIndex = fibIndex + 1;
                    currentBet = Long.parseLong(fibonacciList.get(fibIndex - 1)) * unitBet;
                    fibCount = 0;
                }
                if (maxBetStop && maxStake < currentBet) {
                    String s = String.format(Locale.US, "%.8f", maxStake / 100000000.0d);
                    Boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                    Boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                    if (notification && dialog) {
                        ToastHelper.show(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_LONG);
                    } else if (!notification) {
                        Toast.makeText(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_SHORT).show();
                    }
                    addToBetsList(s + " " + currency + " " + resources.getString(R.string.maxbetr));
                    stopped = true;
                }
                if (!stopped) {
                    double betValue = currentBet / 100000000.0d;
                    String s = String.format(Locale.US, "%.8f", betValue);
                    // The stake is shown in brackets, in the same style as the list-based
                    // strategies.
                    addToBetsList("[" + s + "]");
                }
                break;
            }
            case "Martingale": {
                String sequence = prefs.getStringPref(getApplicationContext(), "betdedt", "0.00000001");
                double amount;
                try {
                    amount = Double.parseDouble(sequence);
                } catch (Exception e) {
                    Toast.makeText(this, resources.getString(R.string.beterror), Toast.LENGTH_LONG).show();
                    stopped = true;
                    amount = 0.0d;
                }
                // The unit stake from "betdedt", in units. The default "0.00000001" gives 1.
                long unitBet = Math.round(amount * 100000000);
                // Martingale base: the first bet starts from the unit, and so does the second unless
                // "ConDiv" is on. From the third bet, it starts from the last stake stored in
                // `lastBetAmount`. After a reset sets `betIndex` to 1, the next bet is the second,
                // so it again starts from the unit.
                if (betIndex == 1 || betIndex < 3 && !conDiv) {
                    currentBet = unitBet;
                }
                if (betIndex > 2) {
                    currentBet = lastBetAmount;
                }
                // "Riwcb" and "Rilcb" turn on the reset after a number of consecutive wins ("Riw")
                // or losses ("Ril"). "Iafw" and "Iafl" are whole percentages, so "100" gives a
                // factor of 2.0 and "50" gives 1.5. These four values must parse as integers.
                boolean resetAfterConWin = prefs.getBooleanPref(getApplicationContext(), "Riwcb", true);
                int afterConWinRw = Integer.parseInt(prefs.getStringPref(getApplicationContext(), "Riw", "1"));
                boolean resetAfterConLoss = prefs.getBooleanPref(getApplicationContext(), "Rilcb", true);
                int afterConLossRl = Integer.parseInt(prefs.getStringPref(getApplicationContext(), "Ril", "1"));
                double increasebyWin = Integer.parseInt(prefs.getStringPref(getApplicationContext(), "Iafw", "100")) / 100.0d + 1.0d;
                double increasebyLoss = Integer.parseInt(prefs.getStringPref(getApplicationContext(), "Iafl", "100")) / 100.0d + 1.0d;
                // A win restarts the loss count at 1, which the reset-on-loss branch relies on.
                if (profitValue >= 0) {
                    lossStreak = 1;
                    // With the win reset off, every win multiplies the stake. The first bet uses a
                    // factor of 1 so that it stays at its base.
                    if (!resetAfterConWin) {
                        if (betIndex == 1) {
                            increasebyWin = 1.0d;
                        }
                        currentBet = (long) (currentBet * increasebyWin);
                        // Over the cap, the stake stops the run if "Maxbs" is on, takes the
                        // balance share if "ConDiv" is on, and otherwise falls back to the unit.
                        if (maxStake > 0 && maxStake < currentBet) {
                            if (maxBetStop) {
                                stopped = true;
                            } else if (conDiv) {
                                // Balance share: with a balance of 100000 units and "ConDivb" set
                                // to "100", the stake becomes 1000 units. The new stake is posted
                                // as "stbet" for the screen. An empty divisor shows const_div and
                                // stops.
                                currentBet = balanceValue;
                                String conDivBy = prefs.getStringPref(getApplicationContext(), "ConDivb", "0");
                                if (!conDivBy.equals("")) {
                                    double divisor = Double.parseDouble(conDivBy);
                                    currentBet = (long) (currentBet / divisor);
                                    EventBus.getDefault().post(new BetFragment.BetEvent("stbet", String.format(Locale.US, "%.8f", currentBet / 100000000.0d)));
                                } else {
                                    Toast.makeText(this, resources.getString(R.string.const_div), Toast.LENGTH_LONG).show();
                                    stopped = true;
                                }
                            } else {
                                currentBet = unitBet;
                            }
                        }
                        // Stores the stake so that, from the third bet on, the next call starts
                        // from it.
                        lastBetAmount = currentBet;
                    }
                    if (resetAfterConWin) {
                        // `winStreak` starts at 1. With "Riw" = 1 the first win already resets,
                        // and with "Riw" = 3 the stake is raised on two wins before resetting. A
                        // reset returns to the unit (or the balance share) and sets `betIndex`
                        // back to 1. The first bet follows no win, so it takes the reset stake.
                        if (winStreak < afterConWinRw && betIndex > 1) {
                            currentBet = (long) (currentBet * increasebyWin);
                            if (maxStake > 0 && maxStake < currentBet) {
                                if (maxBetStop) {
                                    String s = String.format(Locale.US, "%.8f", maxStake / 100000000.0d);
                                    Boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                                    Boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                                    if (notification && dialog) {
                                        ToastHelper.show(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_LONG);
                                    } else if (!notification) {
                                        Toast.makeText(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_SHORT).show();
                                    }
                                    addToBetsList(s + " " + currency + " " + resources.getString(R.string.maxbetr));
                                    stopped = true;
                                } else if (!conDiv) {
                                    currentBet = unitBet;
                                } else {
                                    currentBet = balanceValue;
                                    String conDivBy = prefs.getStringPref(getApplicationContext(), "ConDivb", "0");
                                    if (!conDivBy.equals("")) {
                                        double divisor = Double.parseDouble(conDivBy);
                                        currentBet = (long) (currentBet / divisor);
                                        EventBus.getDefault().post(new BetFragment.BetEvent("stbet", String.format(Locale.US, "%.8f", currentBet / 100000000.0d)));
                                    } else {
                                        Toast.makeText(this, resources.getString(R.string.const_div), Toast.LENGTH_LONG).show();
                                        stopped = true;
                                    }
                                }
                            }
                            lastBetAmount = currentBet;
                            winStreak++;
                        } else {
                            if (conDiv) {
                                currentBet = balanceValue;
                                String conDivBy = prefs.getStringPref(getApplicationContext(), "ConDivb", "0");
                                if (!conDivBy.equals("")) {
                                    double divisor = Double.parseDouble(conDivBy);
                                    currentBet = (long) (currentBet / divisor);
                                    EventBus.getDefault().post(new BetFragment.BetEvent("stbet", String.format(Locale.US, "%.8f", currentBet / 100000000.0d)));
                                } else {
                                    Toast.makeText(this, resources.getString(R.string.const_div), Toast.LENGTH_LONG).show();
                                    stopped = true;
                                }
                            } else {
                                currentBet = unitBet;
                            }
                            betIndex = 1;
                            winStreak = 1;
                        }
                    }
                } else {
                    // A loss restarts the win count at 1, which the reset-on-win branch relies on.
                    winStreak = 1;
                    // With the loss reset off, every loss multiplies the stake without limit
                    // except the cap.
                    if (!resetAfterConLoss) {
                        if (betIndex == 1) {
                            increasebyLoss = 1.0d;
                        }
                        currentBet = (long) (currentBet * increasebyLoss);
                        if (maxStake > 0 && maxStake < currentBet) {
                            if (maxBetStop) {
                                String s = String.format(Locale.US, "%.8f", maxStake / 100000000.0d);
                                Boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                                Boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                                if (notification && dialog) {
                                    ToastHelper.show(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_LONG);
                                } else if (!notification) {
                                    Toast.makeText(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_SHORT).show();
                                }
                                addToBetsList(s + " " + currency + " " + resources.getString(R.string.maxbetr));
                                stopped = true;
                            } else if (!conDiv) {
                                currentBet = unitBet;
                            } else {
                                currentBet = balanceValue;
                                String conDivBy = prefs.getStringPref(getApplicationContext(), "ConDivb", "0");
                                if (!conDivBy.equals("")) {
                                    double divisor = Double.parseDouble(conDivBy);
                                    currentBet = (long) (currentBet / divisor);
                                    EventBus.getDefault().post(new BetFragment.BetEvent("stbet", String.format(Locale.US, "%.8f", currentBet / 100000000.0d)));
                                } else {
                                    Toast.makeText(this, resources.getString(R.string.const_div), Toast.LENGTH_LONG).show();
                                    stopped = true;
                                }
                            }
                        }
                        lastBetAmount = currentBet;
                    }
                    if (resetAfterConLoss) {
                        // lossStreak starts at 1. With unit 1, "Iafl" set to 100 and "Ril" set to
                        // 3, the stakes run 1, then 2 after a loss, then 4, and the third loss in
                        // a row resets to 1. With the default "Ril" of 1, the first loss already
                        // resets.
                        if (lossStreak >= afterConLossRl) {
                            if (conDiv) {
                                currentBet = balanceValue;
                                String conDivBy = prefs.getStringPref(getApplicationContext(), "ConDivb", "0");
                                if (!conDivBy.equals("")) {
                                    double divisor = Double.parseDouble(conDivBy);
                                    currentBet = (long) (currentBet / divisor);
                                    EventBus.getDefault().post(new BetFragment.BetEvent("stbet", String.format(Locale.US, "%.8f", currentBet / 100000000.0d)));
                                } else {
                                    Toast.makeText(this, resources.getString(R.string.const_div), Toast.LENGTH_LONG).show();
                                    stopped = true;
                                }
                            } else {
                                currentBet = unitBet;
                            }
                            betIndex = 1;
                            lossStreak = 1;
                        } else {
                            currentBet = (long) (currentBet * increasebyLoss);
                            if (maxStake > 0 && maxStake < currentBet) {
                                if (maxBetStop) {
                                    String s = String.format(Locale.US, "%.8f", maxStake / 100000000.0d);
                                    Boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                                    Boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                                    if (notification && dialog) {
                                        ToastHelper.show(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_LONG);
                                    } else if (!notification) {
                                        Toast.makeText(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_SHORT).show();
                                    }
                                    addToBetsList(s + " " + currency + " " + resources.getString(R.string.maxbetr));
                                    stopped = true;
                                } else if (!conDiv) {
                                    currentBet = unitBet;
                                } else {
                                    currentBet = balanceValue;
                                    String conDivBy = prefs.getStringPref(getApplicationContext(), "ConDivb", "0");
                                    if (!conDivBy.equals("")) {
                                        double divisor = Double.parseDouble(conDivBy);
                                        currentBet = (long) (currentBet / divisor);
                                        EventBus.getDefault().post(new BetFragment.BetEvent("stbet", String.format(Locale.US, "%.8f", currentBet / 100000000.0d)));
                                    } else {
                                        Toast.makeText(this, resources.getString(R.string.const_div), Toast.LENGTH_LONG).show();
                                        stopped = true;
                                    }
                                }
                            }
                            lastBetAmount = currentBet;
                            // Counts this loss toward the reset threshold checked above.
                            lossStreak++;
                        }
                    }
                }
                break;
            }
            // Stake rises one unit after a win and falls one unit after a loss, starting from the
            // unit. With a unit of 1 the stakes run 1, then 2 after a win, 3 after another win,
            // and 2 after a loss. At zero or below it stops, or restarts at the unit when
            // "RepeatBets" is on.
            case "Contra D'Alembert": {
                String sequence = prefs.getStringPref(getApplicationContext(), "calbetdedt", "0.00000001");
                double amount;
                try {
                    amount = Double.parseDouble(sequence);
                } catch (Exception e) {
                    Toast.makeText(this, resources.getString(R.string.beterror), Toast.LENGTH_LONG).show();
                    stopped = true;
                    amount = 0.0d;
                }
                long unitBet = Math.round(amount * 100000000);
                if (betIndex != 1) {
                    if (profitValue >= 0) {
                        currentBet = baseBet + unitBet;
                    } else {
                        currentBet = baseBet - unitBet;
                    }
                    if (currentBet <= 0) {
                        if (!repeatLabFib) {
                            stopped = true;
                        } else {
                            currentBet = unitBet;
                        }
                    }
                } else {
                    currentBet = unitBet;
                }
                // Carries the stake to the next call, where it is the base for adding or
                // subtracting a unit.
                baseBet = currentBet;
                if (maxBetStop && maxStake < currentBet) {
                    String s = String.format(Locale.US, "%.8f", maxStake / 100000000.0d);
                    Boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                    Boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                    if (notification && dialog) {
                        ToastHelper.show(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_LONG);
                    } else if (!notification) {
                        Toast.makeText(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_SHORT).show();
                    }
                    addToBetsList(s + " " + currency + " " + resources.getString(R.string.maxbetr));
                    stopped = true;
                }
                break;
            }
            // Stake rises one unit after a loss and falls one unit after a win. With a unit of 1
            // the stakes run 1, then 2 after a loss, 3 after another loss, and 2 after a win. At
            // zero or below it restarts at the unit if "RepeatBets" or "Rtbbipc" is on, and stops
            // otherwise.
            case "D'Alembert": {
                String sequence = prefs.getStringPref(getApplicationContext(), "albetdedt", "0.00000001");
                double numberOfUnits;
                try {
                    numberOfUnits = Double.parseDouble(sequence);
                } catch (Exception e) {
                    Toast.makeText(this, resources.getString(R.string.beterror), Toast.LENGTH_LONG).show();
                    stopped = true;
                    numberOfUnits = 0.0d;
                }
                long unitBet = Math.round(numberOfUnits * 100000000);
                if (betIndex != 1) {
                    if (profitValue < 0) {
                        currentBet = baseBet + unitBet;
                    } else {
                        currentBet = baseBet - unitBet;
                    }
                    if (currentBet <= 0) {
                        boolean recoveryReset = prefs.getBooleanPref(getApplicationContext(), "Rtbbipc", false);
                        if (!repeatLabFib && !recoveryReset) {
                            stopped = true;
                        } else {
                            currentBet = unitBet;
                        }
                    }
                } else {
                    currentBet = unitBet;
                }
                baseBet = currentBet;
                if (maxBetStop && maxStake < currentBet) {
                    String s = String.format(Locale.US, "%.8f", maxStake / 100000000.0d);
                    Boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                    Boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                    if (notification && dialog) {
                        ToastHelper.show(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_LONG);
                    } else if (!notification) {
                        Toast.makeText(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_SHORT).show();
                    }
                    addToBetsList(s + " " + currency + " " + resources.getString(R.string.maxbetr));
                    stopped = true;
                }
                break;
            }
            // Stake doubles after each win and returns to the unit after a third win in a row or
            // after any loss. With a unit of 1 three wins give 1, 2, 4 and then 1 again, with
            // paroliCount back at 0.
            case "Paroli": {
                String sequence = prefs.getStringPref(getApplicationContext(), "parbetdedt", "0.00000001");
                double amount;
                try {
                    amount = Double.parseDouble(sequence);
                } catch (Exception e) {
                    Toast.makeText(this, resources.getString(R.string.beterror), Toast.LENGTH_LONG).show();
                    stopped = true;
                    amount = 0.0d;
                }
                long unitBet = Math.round(amount * 100000000);
                if (betIndex == 1) {
                    currentBet = unitBet;
                } else {
                    if (profitValue >= 0) {
                        paroliCount++;
                        if (paroliCount > 2) {
                            currentBet = unitBet;
                            paroliCount = 0;
                        } else {
                            currentBet = lastBet * 2;
                        }
                    } else {
                        currentBet = unitBet;
                        paroliCount = 0;
                    }
                }
                // Keeps the stake just set, which the next win doubles.
                lastBet = currentBet;
                if (maxBetStop && maxStake < currentBet) {
                    String s = String.format(Locale.US, "%.8f", maxStake / 100000000.0d);
                    Boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                    Boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                    if (notification && dialog) {
                        ToastHelper.show(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_LONG);
                    } else if (!notification) {
                        Toast.makeText(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_SHORT).show();
                    }
                    addToBetsList(s + " " + currency + " " + resources.getString(R.string.maxbetr));
                    stopped = true;
                }
                break;
            }
            // Each win drops the head so that the next entry is bet, giving 1, 3, 2 and then 6
            // units with the default list. After the fourth win the list is empty and restarts or
            // stops. Any loss restarts the sequence, or stops when "RepeatBets" is off.
            case "1-3-2-6": {
                String sequence = prefs.getStringPref(getApplicationContext(), "1326betdedt", "0.00000001, 0.00000003, 0.00000002, 0.00000006");
                try {
                    if (betIndex == 1) {
                        String[] str = sequence.replace(" ", "").trim().split(",");
                        sequence1326 = new ArrayList<>();
                        sequence1326.addAll(Arrays.asList(str));
                    }
                    else {
                        if (profitValue >= 0) {
                            if (sequence1326.size() - 1 >= 0) {
                                sequence1326.remove(0);
                            }
                            if (sequence1326.size() - 1 == -1) {
                                if (!repeatLabFib) {
                                    stopped = true;
                                    // Inserting "0" keeps get(0) below valid. The stake then
                                    // becomes 0, which also stops the run at the stake check.
                                    sequence1326.add(0, "0");
                                } else {
                                    String[] str = sequence.replace(" ", "").trim().split(",");
                                    sequence1326 = new ArrayList<>();
                                    sequence1326.addAll(Arrays.asList(str));
                                }
                            }
                        } else {
                            if (!repeatLabFib) {
                                stopped = true;
                                sequence1326.add(0, "0");
                            } else {
                                String[] str = sequence.replace(" ", "").trim().split(",");
                                sequence1326 = new ArrayList<>();
                                sequence1326.addAll(Arrays.asList(str));
                            }
                        }
                    }
                    currentBet = Math.round(Double.parseDouble(sequence1326.get(0)) * 100000000);
                    if (maxBetStop && maxStake < currentBet) {
                        String s = String.format(Locale.US, "%.8f", maxStake / 100000000.0d);
                        Boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                        Boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                        if (notification && dialog) {
                            ToastHelper.show(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_LONG);
                        } else if (!notification) {
                            Toast.makeText(getApplicationContext(), s + " " + currency + " " + resources.getString(R.string.maxbetr), Toast.LENGTH_SHORT).show();
                        }
                        addToBetsList(s + " " + currency + " " + resources.getString(R.string.maxbetr));
                        stopped = true;
                    }
                    if (!stopped)
                        addToBetsList(sequence1326.toString());
                } catch (Exception e) {
                    Toast.makeText(this, resources.getString(R.string.beterror), Toast.LENGTH_LONG).show();
                    stopped = true;
                    currentBet = 0L;
                }
                break;
            }
        }
        // stake is what the reply handler subtracts from the payout, so it must hold the amount
        // actually sent.
        stake = currentBet;
        // Fixed chance from "chance" unless "Auto" is on. A fixed chance outside 5 to 95 stops the
        // run; the clamped value only decides whether the targets below are set.
        boolean autoChance = prefs.getBooleanPref(getApplicationContext(), "Auto", false);
        String chanceStr = prefs.getStringPref(getApplicationContext(), "chance", "49.95");
        double chance;
        if (!autoChance) {
            if (chanceStr.equals(".") || chanceStr.equals("")) {
                Toast.makeText(this, resources.getString(R.string.Set_chance), Toast.LENGTH_LONG).show();
                stopped = true;
                chance = 0.0d;
            } else {
                chance = Double.parseDouble(chanceStr);
                if (chance < 5.0d) {
                    Toast.makeText(this, resources.getString(R.string.minchance), Toast.LENGTH_LONG).show();
                    stopped = true;
                    chance = 5.0d;
                } else if (chance > 95.0d) {
                    Toast.makeText(this, resources.getString(R.string.maxchance), Toast.LENGTH_LONG).show();
                    stopped = true;
                    chance = 95.0d;
                }
            }
        } else {
            // Auto mode draws a new chance for each bet between "lowchance" and "hichance". The
            // low bound must lie from 5 to 94.99999 and the high bound from 5.00001 to 95.
            String chanceLow = prefs.getStringPref(getApplicationContext(), "lowchance", "5");
            String chanceHigh = prefs.getStringPref(getApplicationContext(), "hichance", "95");
            double chanceMin ;
            double chanceMax;
            if (chanceLow.equals(".") || chanceHigh.equals(".") || chanceLow.equals("") || chanceHigh.equals("")) {
                Toast.makeText(this, resources.getString(R.string.auto_range), Toast.LENGTH_LONG).show();
                stopped = true;
                chanceMin = 0.0d;
                chanceMax = 0.0d;
            } else {
                chanceMin = Double.parseDouble(chanceLow);
                chanceMax = Double.parseDouble(chanceHigh);
                if (chanceMin < 5.0d || chanceMin > 94.99999d || chanceMax < 5.00001d || chanceMax > 95.0d) {
                    Toast.makeText(this, resources.getString(R.string.auto_range), Toast.LENGTH_LONG).show();
                    stopped = true;
                }
            }
            // Scaling by 100000 makes the draw an integer. With bounds 40 and 60 the draw lies
            // from 4000000 to 6000000, both ends included, and a draw of 5123456 gives the chance
            // 51.23456.
            chanceMin = chanceMin * 100000;
            chanceMax = chanceMax * 100000;
            if (stopped) {
                chance = 0.0d;
            } else {
                if (chanceMin < chanceMax) {
                    // random chance in the configured range, with five decimals
                    double random = (int) (Math.floor((chanceMax - chanceMin + 1.0d) * Math.random()) + chanceMin);
                    chance = random / 100000;
                    // The drawn chance is posted as "setch" and saved as "sau" so the screen shows
                    // it.
                    EventBus.getDefault().post(new BetFragment.BetEvent("setch", String.valueOf(chance)));
                    prefs.putStringPref(getApplicationContext(), "sau", String.valueOf(chance));
                } else {
                    stopped = true;
                    chance = 0.0d;
                }
            }

        }
        // Outside this range the run is already stopped, and the targets keep their previous
        // values.
        if (chance >= 5.0d && chance <= 95.0d)
        {
            lowTarget =(long)(chance * 10000d) - 1;
            highTarget =(long)((100d - chance) * 10000d);
            rollMax = 999999;
        }
        // Bet side: 1 bets low, 7 bets high
        String hiLo = prefs.getStringPref(getApplicationContext(), "HiLo", "Hi/Low");

        switch (hiLo)
        {
            case "Hi/Low":
                // "HiLoa" alternates blocks of low and high bets. "HiLol" and "HiLow" switch sides
                // after that many losses or wins. Alternation takes priority over switching, and a
                // mode left at 0 is off.
                int alternateCount = Integer.parseInt(prefs.getStringPref(getApplicationContext(), "HiLoa", "0"));
                int lossesToSwitch = Integer.parseInt(prefs.getStringPref(getApplicationContext(), "HiLol", "0"));
                int winsToSwitch = Integer.parseInt(prefs.getStringPref(getApplicationContext(), "HiLow", "0"));
                double lastResults = lastProfit;
                // Alternation with "HiLoa" set to 2 runs low, low, high, high and then refills
                // both counters. The high counter is refilled only once it reaches 0, so a block
                // is always finished first.
                if (alternateCount > 0)
                {
                    if (alternateCount > 0 && hiRemaining< 1)
                    {
                        lowRemaining =alternateCount;
                        hiRemaining = alternateCount;
                    }
                    if (lowRemaining >= 1)
                    {
                        betSide = 1;
                        lowRemaining--;
                    }
                    else if (hiRemaining >= 1)
                    {
                        betSide = 7;
                        hiRemaining--;
                    }
                }
                else if (lossesToSwitch > 0 || winsToSwitch > 0)
                {
                    // lastResults is the previous bet's profit, and 0 counts as a win. With
                    // "HiLow" set to 2 and hiStreak at 1 after a loss, the first win raises it to
                    // 2 and the second win flips the side and sets the count back to 1.
                    if (lastResults >= 0)
                    {
                        if (hiStreak < winsToSwitch)
                        {
                            hiStreak++;
                        }
                        else if (hiStreak >= winsToSwitch)
                        {
                            hiStreak = 1;
                            // With "HiLow" at 0 only losses flip the side, so a win here just
                            // restarts the count.
                            if (winsToSwitch != 0)
                            {
                                if (hiLoSwitch == 0)
                                {
                                    hiLoSwitch = 1;
                                }
                                else
                                {
                                    hiLoSwitch = 0;
                                }
                            }
                        }
                        lowStreak = 1;
                    }
                    else if (lastResults < 0)
                    {
                        if (lowStreak < lossesToSwitch)
                        {
                            lowStreak++;
                        }
                        else if (lowStreak >= lossesToSwitch)
                        {
                            lowStreak = 1;
                            if (lossesToSwitch != 0)
                            {
                                if (hiLoSwitch == 0)
                                {
                                    hiLoSwitch = 1;
                                }
                                else
                                {
                                    hiLoSwitch = 0;
                                }
                            }
                        }
                        hiStreak = 1;
                    }
                    if (hiLoSwitch == 0)
                    {
                        betSide = 1;
                    }
                    else
                    {
                        betSide = 7;
                    }
                }
                // With all three settings below 1 there is no way to choose a side, so the run
                // stops and asks for one.
                if (alternateCount < 1 && lossesToSwitch < 1 && winsToSwitch < 1)
                {
                    betSide = 0;
                    stopped = true;
                    Toast.makeText(this, resources.getString(R.string.set_hi_low), Toast.LENGTH_LONG).show();
                }
                break;
            case "Random":
                // Low for draws below 500000 out of the 0 to 999998 range, which is about half of
                // them.
                if((long) Math.floor(Math.random() * 999999) < 500000)
                {
                    betSide = 1;
                }
                else
                {
                    betSide = 7;
                }
                break;
            case "30/70":
                // The last roll in the lowest 300000 values means a low bet; anything above means
                // a high bet.
                if (rolledNumber <= 299999)
                {
                    betSide = 1;
                }
                else
                {
                    betSide = 7;
                }
                break;
            case "Bet Low":
                betSide = 1;
                break;
            case "Bet Hi":
                betSide = 7;
                break;
        }
        long rangeHigh;
        long rangeLow;
        // Low side wins on rolls from 0 to lowTarget and high side on rolls from highTarget to
        // rollMax.
        if (betSide <= 4)
        {

            rangeHigh =lowTarget;
            rangeLow = 0L;
        }
        else
        {
            rangeLow = highTarget;
            rangeHigh =rollMax;
        }
        //Client seed
        Integer seed;
        boolean randomClientSeed = prefs.getBooleanPref(getApplicationContext(), "Autocs", false);
        // "Autocs" draws a new seed for each bet and posts it as "Client seed". Otherwise "CS"
        // must hold integer text.
        if (randomClientSeed)
        {
            Random rand = new Random();
            int seedValue = rand.nextInt(Integer.MAX_VALUE);
            // nextInt(bound) never returns a negative number, so the sign is drawn separately to
            // cover the negative half.
            int positiveOrNegative = rand.nextBoolean() ? -1 : 1;
            seedValue = seedValue * positiveOrNegative;
            EventBus.getDefault().post(new BetFragment.BetEvent("Client seed", Integer.toString(seedValue)));
            seed = seedValue;
        }
        else
        {
            seed = Integer.parseInt(prefs.getStringPref(getApplicationContext(), "CS", "0"));
        }
        String lowerCurrency = currency.toLowerCase();
        // A zero stake, whether from a zero unit, a failed parse or the 1-3-2-6 placeholder, stops
        // the run instead of sending a bet.
        if (stake == 0)
        {
            stopped = true;
        }
        BigDecimal payIn = BigDecimal.valueOf(stake);
        if (stopped)
        {
            // The stop event uses "1" as its first value, the same as onMessageEvent's stop
            // events.
            EventBus.getDefault().post(new BetFragment.BetEvent("1", "Stop"));
            stopSelf();
        }
        else
        {
            // The saved request lets the connection retry resend this bet unchanged.
            betAmount = payIn;
            rollLow = rangeLow;
            rollHigh = rangeHigh;
            clientSeed = seed;
            currencyLower = lowerCurrency;
            // Runs under this method's lock, so the reply handler, which needs the same lock,
            // reads the object assigned here.
            bet = DiceBetApi.placeBet(session, payIn, rangeLow, rangeHigh, seed, lowerCurrency);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration is what delivers MessageEvents to onMessageEvent. It is undone in onDestroy
        // so that a dead service gets no replies.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A queued next bet or retry is not sent once the service is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void addToBetsList(String s){
        // Newest line first. Reaching 75 entries drops the oldest, so after an add the list holds
        // at most 74 lines when it started at 74 or fewer.
        recentBets.add(0, s);
        if(recentBets.size() == 75) recentBets.remove(74);
        String[] bets = recentBets.toArray(new String[0]);
        // Saved as one "%"-joined string under "BetsList", the key from which onStartCommand loads
        // the list again.
        getApplicationContext().getSharedPreferences("mypref", MODE_PRIVATE).edit().putString("BetsList", TextUtils.join("%", bets)).apply();
        EventBus.getDefault().post(new BetFragment.BetEvent("bli", betCount.toString()));
    }
    /**
     * Runs on an EventBus background thread. The handler posts above move the next bet back to the
     * handler's thread. Nothing here may wait for that thread, which can hold this lock.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public synchronized void onMessageEvent(MessageEvent s) {
        // First value of the stop events posted here, matching placeNextBet's.
        String com = "1";
        // US locale keeps '.' as the decimal point, so balanceText can later be parsed with
        // Double.parseDouble.
        Locale countryLang = Locale.US;
        switch (s.type) {
            case "WithdrawResponse":
                // Logs the pending amount only for a withdrawal this service sent. The flag is
                // cleared either way so that a later response is not logged twice.
                if (pendingWithdrawFlag) {
                    // Pending amount arrives in units and is shown in coins with 8 decimals.
                    double withdrawPendingAmt = withdrawal.getPendingAmount().doubleValue() / 100000000.0d;
                    String pendingWAmt = String.format(countryLang, "%.8f", withdrawPendingAmt);
                    String pendingLine = resources.getString(R.string.pending) + " " + pendingWAmt + " " + currency;

                    try {
                        String logsPending = resources.getString(R.string.pending) + " " + pendingWAmt + " " + currency + "\n";
                        // Opened in append mode, so the file keeps every earlier line.
                        FileWriter fileWritersPending = new FileWriter(betsFile, true);
                        fileWritersPending.append(logsPending);
                        fileWritersPending.flush();
                        fileWritersPending.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new BetFragment.BetEvent("Add", pendingLine));
                }
                pendingWithdrawFlag = false;
                break;

            case "ErrorBets":
                // Adds a message for the three known error names; any other name adds nothing.
                // Each then goes on to the retry or stop handling.
                switch (s.detail) {
                    case "InsufficientFunds":
                        addToBetsList(resources.getString(R.string.InsfFunds));
                        break;
                    case "maxPayoutExceeded":
                        addToBetsList(resources.getString(R.string.MaxPayoutExceeded));
                        break;
                    case "NoPossibleProfit":
                        addToBetsList(resources.getString(R.string.NoPosProf));
                        break;
                }
                // falls through to the reconnect handling
            case "ConnectionError": {
                // Retries only when "Rest" is on and no stop was requested through "s". Otherwise
                // it sets "es", posts Stop and ends the service.
                boolean retry = prefs.getBooleanPref(getApplicationContext(), "Rest", false);
                boolean stopRequested = prefs.getBooleanPref(getApplicationContext(), "s", false);
                if ((!stopRequested) && retry) {

                    delayedTask = new Runnable() {
                        @Override
                        public void run() {
                            // Takes the service lock because onMessageEvent reads bet under the
                            // same lock on another thread.
                            synchronized (RelandiceService.this) {
                                bet = DiceBetApi.placeBet(session, betAmount, rollLow, rollHigh, clientSeed, currencyLower);
                            }
                        }
                    };
                    // The retry waits 20000 ms, that is 20 seconds, and resends the saved request
                    // unchanged.
                    long delay = 20000L;
                    handler.postDelayed(delayedTask, delay);
                } else {
                    prefs.putBooleanPref(getApplicationContext(), "es", true);
                    EventBus.getDefault().post(new BetFragment.BetEvent(com, "Stop"));
                    stopSelf();
                }
                break;
            }
            case "UrlError":
                // Ends the service without posting a Stop event.
                stopSelf();
                break;
            case "PlaceBet": {
                // Unlike the other reads, "s" defaults to true here, so with no stored value no
                // further bet is queued.
                boolean stopRequested = prefs.getBooleanPref(getApplicationContext(), "s", true);
                Boolean recoveryReset = prefs.getBooleanPref(getApplicationContext(), "Rtbbipc", false);
                boolean stopWin = prefs.getBooleanPref(getApplicationContext(), "stopw", false);
                Long betId = bet.getBetId();
                rolledNumber = bet.getSecret();
                BigDecimal payout = bet.getPayOut();
                BigDecimal betBalance = bet.getStartingBalance();
                // "nn" is read here with a default of false. Together with "n" it decides whether
                // the balance goes to the notification.
                boolean inBackground = prefs.getBooleanPref(getApplicationContext(), "nn", false);
                // With a stake of 100 and a payout of 198 units the profit is 98; a payout of 0
                // gives −100.
                profit = payout.longValue() - stake;
                double profitD = profit / 100000000.0d;
                String vProfit = String.format(countryLang, "%.8f", profitD);
                // The balance is recomputed only when the reply carries a starting balance;
                // otherwise balanceText keeps its last value.
                if (betBalance != null) {
                    long startingBalance = Long.parseLong(String.valueOf(betBalance));
                    balance = profit + startingBalance;
                    balanceText = String.format(countryLang, "%.8f", balance / 100000000.0d);
                }
                // Saves the balance under a key for each currency. Any other currency name saves
                // nothing.
                switch (currency) {
                    case "BTC":
                        prefs.putStringPref(getApplicationContext(), "tsb", balanceText);
                        break;
                    case "ETH":
                        prefs.putStringPref(getApplicationContext(), "tse", balanceText);
                        break;
                    case "LTC":
                        prefs.putStringPref(getApplicationContext(), "tsl", balanceText);
                        break;
                    case "Doge":
                        prefs.putStringPref(getApplicationContext(), "tsd", balanceText);
                        break;
                }

                // A profit of 0 counts as a win here, the same as in the strategies.
                if (profit >= 0) {
                    greenStreak++;
                    redStreak = 0;
                    if (greenStreak > maxGreenStreak) {
                        maxGreenStreak = greenStreak;
                        EventBus.getDefault().post(new BetFragment.BetEvent("Set green", String.valueOf(greenStreak)));
                        prefs.putStringPref(getApplicationContext(), "s49", String.valueOf(greenStreak));
                    }
                    // "stopw" ends the run after the first win.
                    if (stopWin) {
                        EventBus.getDefault().post(new BetFragment.BetEvent(com, "Stopw"));
                        stopped = true;
                    }

                } else {
                    redStreak++;
                    greenStreak = 0;
                    if (redStreak > maxRedStreak) {
                        maxRedStreak = redStreak;
                        EventBus.getDefault().post(new BetFragment.BetEvent("Set red", String.valueOf(redStreak)));
                        prefs.putStringPref(getApplicationContext(), "s50", String.valueOf(redStreak));
                    }
                }
                lastProfit = profitD;
                totalProfit += profit;
                // The bet screen shows the session profit.
                EventBus.getDefault().post(new BetFragment.BetEvent("Result", String.valueOf(totalProfit)));
                prefs.putStringPref(getApplicationContext(), "SProfit", String.valueOf(totalProfit));
                String totalProfitText = String.format(countryLang, "%.8f", totalProfit / 100000000.0d);
                // Posted sticky so that a screen which subscribes later still receives the largest
                // stake.
                if (maxBet < stake) {
                    maxBet = stake;
                    String maxBetText = String.format(countryLang, "%.8f", maxBet / 100000000.0d);
                    EventBus.getDefault().postSticky(new BetFragment.BetEvent("Max bet", maxBetText));
                    prefs.putStringPref(getApplicationContext(), "s51", maxBetText);
                }
                // With "Rtbbipc" on, profit builds up until it reaches "Rtbbip". With a target of
                // 1000 units, profits of 300, −100 and 900 sum to 1100, which resets. betIndex set
                // to 0 makes the next bet a first bet, and fibIndex returns to 1. A target of 0
                // never resets.
                if (recoveryReset) {
                    double recoveryAmount = Double.parseDouble(prefs.getStringPref(getApplicationContext(), "Rtbbip", "0.00000000"));
                    recoveryProfit += profit;
                    long recoveryTarget = Math.round(recoveryAmount * 100000000);
                    if (recoveryTarget > 0 && recoveryTarget <= recoveryProfit) {
                        recoveryProfit = 0;
                        betIndex = 0;
                        fibIndex = 1;

                    }
                }
                // Feeds the "ConDiv" stake of the next placeNextBet call.
                lastBalance = balanceText;
                boolean aifb = prefs.getBooleanPref(getApplicationContext(), "Ifbs", false);
                long balanceValue = Math.round(Double.parseDouble(lastBalance) * 100000000);
                // "Ifbs" stops the run once the balance reaches "Ifbc", compared in units.
                if (aifb && (balanceValue >= Math.round(Double.parseDouble(prefs.getStringPref(getApplicationContext(), "Ifbc", "0.00000000")) * 100000000))) {
                    stopped = true;
                    boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                    boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                    balanceTargetReached = true;
                    if (notification && dialog) {
                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.target_bal), Toast.LENGTH_LONG);

                    } else if (!notification) {
                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.target_bal), Toast.LENGTH_SHORT);
                    }
                }
                // "n" turns on the balance notification, and "Ifprs" turns on the profit target
                // check in the currency branches.
                boolean notifyBalance = prefs.getBooleanPref(getApplicationContext(), "n", false);
                boolean profitStop = prefs.getBooleanPref(getApplicationContext(), "Ifprs", false);
                switch (currency) {
                    case "BTC": {
                        // A running total kept across runs: the saved "s42" value plus this bet's
                        // profit is posted and saved back. With "0.00000500" saved and a profit of
                        // 100 units it becomes "0.00000600". An empty value counts as 0.
                        String savedCount = prefs.getStringPref(getApplicationContext(), "s42", "");
                        long countB = Math.round((savedCount.equals("") ? 0.0d : Double.parseDouble(savedCount)) * 100000000);
                        String count = String.format(countryLang, "%.8f", (profit + countB) / 100000000.0d);
                        EventBus.getDefault().post(new BetFragment.BetEvent("B count", count));
                        // A positive "Ifprc" stops once the session profit reaches it. A negative
                        // one stops once the session profit falls to it, so −0.0001 stops at
                        // −10000 units. Zero turns the check off.
                        if (profitStop) {
                            double profitTarget = Double.parseDouble(prefs.getStringPref(getApplicationContext(), "Ifprc", "0.00000000"));
                            long profitTargetValue = Math.round(100000000 * profitTarget);
                            if (profitTarget > 0.0d) {
                                if (totalProfit >= profitTargetValue) {
                                    stopped = true;
                                    boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                                    boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                                    profitTargetReached = true;
                                    if (notification && dialog) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_LONG);
                                    } else if (!notification) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_SHORT);
                                    }
                                }
                            } else if (profitTarget < 0.0d) {
                                if (profitTargetValue >= totalProfit) {
                                    stopped = true;
                                    boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                                    boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                                    profitTargetReached = true;
                                    if (notification && dialog) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_LONG);
                                    } else if (!notification) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        }
                        // Session profit and balance go to the screen and to the "s41" and "s42"
                        // keys for BTC. The other currencies use their own keys.
                        EventBus.getDefault().post(new BetFragment.BetEvent("Profit Bnow", totalProfitText));
                        prefs.putStringPref(getApplicationContext(), "s41", totalProfitText);
                        prefs.putStringPref(getApplicationContext(), "s42", count);
                        EventBus.getDefault().post(new BetFragment.BetEvent("BBalance", balanceText));
                        if (notifyBalance && inBackground)
                            showNotification(balanceText + " BTC  " + vProfit);
                        if (balance == 0) {
                            stopped = true;
                        }
                        break;
                    }
                    case "ETH": {
                        // Same as the BTC branch, with the "s47" and "s48" keys and the "E"
                        // events.
                        String savedCount = prefs.getStringPref(getApplicationContext(), "s48", "");
                        long countE = Math.round((savedCount.equals("") ? 0.0d : Double.parseDouble(savedCount)) * 100000000);
                        String count = String.format(countryLang, "%.8f", (profit + countE) / 100000000.0d);
                        EventBus.getDefault().post(new BetFragment.BetEvent("E count", count));
                        if (profitStop) {
                            double profitTarget = Double.parseDouble(prefs.getStringPref(getApplicationContext(), "Ifprc", "0.00000000"));
                            long profitTargetValue = Math.round(100000000 * profitTarget);
                            if (profitTarget > 0.0d) {
                                if (totalProfit >= profitTargetValue) {
                                    stopped = true;
                                    boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                                    boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                                    profitTargetReached = true;
                                    if (notification && dialog) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_LONG);
                                    } else if (!notification) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_SHORT);
                                    }
                                }
                            } else if (profitTarget < 0.0d) {
                                if (profitTargetValue >= totalProfit) {
                                    stopped = true;
                                    boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                                    boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                                    profitTargetReached = true;
                                    if (notification && dialog) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_LONG);
                                    } else if (!notification) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        }
                        EventBus.getDefault().post(new BetFragment.BetEvent("Profit Enow", totalProfitText));
                        prefs.putStringPref(getApplicationContext(), "s47", totalProfitText);
                        prefs.putStringPref(getApplicationContext(), "s48", count);
                        EventBus.getDefault().post(new BetFragment.BetEvent("EBalance", balanceText));
                        if (notifyBalance && inBackground)
                            showNotification(balanceText + " ETH  " + vProfit);
                        if (balance == 0) {
                            stopped = true;
                        }
                        break;
                    }
                    case "LTC": {
                        // Same as the BTC branch, with the "s45" and "s46" keys and the "L"
                        // events.
                        String savedCount = prefs.getStringPref(getApplicationContext(), "s46", "");
                        long countL = Math.round((savedCount.equals("") ? 0.0d : Double.parseDouble(savedCount)) * 100000000);
                        String count = String.format(countryLang, "%.8f", (profit + countL) / 100000000.0d);
                        EventBus.getDefault().post(new BetFragment.BetEvent("L count", count));
                        if (profitStop) {
                            double profitTarget = Double.parseDouble(prefs.getStringPref(getApplicationContext(), "Ifprc", "0.00000000"));
                            long profitTargetValue = Math.round(100000000 * profitTarget);
                            if (profitTarget > 0.0d) {
                                if (totalProfit >= profitTargetValue) {
                                    stopped = true;
                                    boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                                    boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                                    profitTargetReached = true;
                                    if (notification && dialog) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_LONG);
                                    } else if (!notification) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_SHORT);
                                    }
                                }
                            } else if (profitTarget < 0.0d) {
                                if (profitTargetValue >= totalProfit) {
                                    stopped = true;
                                    boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                                    boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                                    profitTargetReached = true;
                                    if (notification && dialog) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_LONG);
                                    } else if (!notification) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_SHORT);
                                    }

                                }
                            }
                        }
                        EventBus.getDefault().post(new BetFragment.BetEvent("Profit Lnow", totalProfitText));
                        prefs.putStringPref(getApplicationContext(), "s45", totalProfitText);
                        prefs.putStringPref(getApplicationContext(), "s46", count);
                        EventBus.getDefault().post(new BetFragment.BetEvent("LBalance", balanceText));
                        if (notifyBalance && inBackground)
                            showNotification(balanceText + " LTC  " + vProfit);
                        if (balance == 0) {
                            stopped = true;
                        }
                        break;
                    }
                    case "Doge": {
                        // Same as the BTC branch, with the "s43" and "s44" keys and the "D"
                        // events.
                        String savedCount = prefs.getStringPref(getApplicationContext(), "s44", "");
                        long countD = Math.round((savedCount.equals("") ? 0.0d : Double.parseDouble(savedCount)) * 100000000);
                        String count = String.format(countryLang, "%.8f", (profit + countD) / 100000000.0d);
                        EventBus.getDefault().post(new BetFragment.BetEvent("D count", count));
                        if (profitStop) {
                            double profitTarget = Double.parseDouble(prefs.getStringPref(getApplicationContext(), "Ifprc", "0.00000000"));
                            long profitTargetValue = Math.round(100000000 * profitTarget);
                            if (profitTarget > 0.0d) {
                                if (totalProfit >= profitTargetValue) {
                                    stopped = true;
                                    boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                                    boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                                    profitTargetReached = true;
                                    if (notification && dialog) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_LONG);
                                    } else if (!notification) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_SHORT);
                                    }
                                }
                            } else if (profitTarget < 0.0d) {
                                if (profitTargetValue >= totalProfit) {
                                    stopped = true;
                                    boolean notification = prefs.getBooleanPref(getApplicationContext(), "nn", true);
                                    boolean dialog = prefs.getBooleanPref(getApplicationContext(), "dr", true);
                                    profitTargetReached = true;
                                    if (notification && dialog) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_LONG);
                                    } else if (!notification) {
                                        ToastHelper.show(getApplicationContext(), resources.getString(R.string.profitreached), Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        }
                        EventBus.getDefault().post(new BetFragment.BetEvent("Profit Dnow", totalProfitText));
                        prefs.putStringPref(getApplicationContext(), "s43", totalProfitText);
                        prefs.putStringPref(getApplicationContext(), "s44", count);
                        EventBus.getDefault().post(new BetFragment.BetEvent("DBalance", balanceText));
                        if (notifyBalance && inBackground)
                            showNotification(balanceText + " Doge,  " + vProfit);
                        if (balance == 0) {
                            stopped = true;
                        }
                        break;
                    }
                }

                // Only a reply with a bet id is logged. The list line holds side, roll, stake,
                // profit and balance, and the file line prefixes it with betCount after the
                // increment.
                if (betId != null) {
                    // The trailing space makes "Hi " as wide as "Low", so the columns line up.
                    String betside = betSide <= 4 ? "Low" : "Hi ";
                    String dialogStake = String.format(countryLang, "%.8f", stake / 100000000.0d);
                    if (rolledNumber == 0) {
                        stopped = true;
                    }
                    String currentState = "  " + betside + "  " + rolledNumber + "  " + dialogStake + "  " + vProfit + "  " + balanceText;

                    addToBetsList(currentState);
                    betCount++;
                    currentState = betCount + "  " + currentState + "\n";

                    try {
                        FileWriter fileWriter = new FileWriter(betsFile, true);
                        fileWriter.append(currentState);
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new BetFragment.BetEvent("Add", currentState));
                }
                // With "Aifb" on, each bet that leaves the run going with a balance at or above
                // "Aifbed" sends a withdrawal of "Ifbc3" to the address for the currency. It sets
                // the pending flag so that the response gets logged.
                boolean withdrawOnBalance = prefs.getBooleanPref(getApplicationContext(), "Aifb", false);
                if (withdrawOnBalance) {
                    double bA = Double.parseDouble(balanceText);
                    if (!stopped && bA >= Double.parseDouble(prefs.getStringPref(getApplicationContext(), "Aifbed", "0.00000001"))) {
                        String withdrawAmountText = prefs.getStringPref(getApplicationContext(), "Ifbc3", "0.00000001");
                        BigDecimal amountToWithdraw = BigDecimal.valueOf(Math.round(Double.parseDouble(withdrawAmountText) * 100000000));
                        pendingWithdrawFlag = true;
                        switch (currency) {
                            case "BTC":
                                walletAddress = prefs.getStringPref(getApplicationContext(), "BWadd", "");
                                break;
                            case "ETH":
                                walletAddress = prefs.getStringPref(getApplicationContext(), "EWadd", "");
                                break;
                            case "LTC":
                                walletAddress = prefs.getStringPref(getApplicationContext(), "LWadd", "");
                                break;
                            case "Doge":
                                walletAddress = prefs.getStringPref(getApplicationContext(), "DWadd", "");
                                break;
                        }
                        withdrawal = DiceBetApi.withdraw(session, amountToWithdraw, walletAddress.trim(), currency.toLowerCase());
                        addToBetsList(resources.getString(R.string.pending) + " " + withdrawAmountText + " " + currency);

                        String logsPending = resources.getString(R.string.pending) + " " + withdrawAmountText + " " + currency + "\n";

                        try {
                            FileWriter fileWriterPending = new FileWriter(betsFile, true);
                            fileWriterPending.append(logsPending);
                            fileWriterPending.flush();
                            fileWriterPending.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new BetFragment.BetEvent("Add", logsPending));
                    }
                }
                // Queues the next bet after "Bint" milliseconds, 200 by default. "rble" stays true
                // while a bet is queued. The runnable checks "s" again, so a stop requested during
                // the wait ends the service instead.
                if (!stopRequested && !stopped) {
                    int betInterval = Integer.parseInt(prefs.getStringPref(getApplicationContext(), "Bint", "200"));

                    prefs.putBooleanPref(getApplicationContext(), "rble", true);

                    delayedTask = new Runnable() {
                        @Override
                        public void run() {
                            prefs.putBooleanPref(getApplicationContext(), "rble", false);
                            if (!prefs.getBooleanPref(getApplicationContext(), "s", false)) {
                                placeNextBet();
                            } else {
                                stopSelf();
                            }
                        }
                    };
                    handler.postDelayed(delayedTask, betInterval);
                    // Leaves the switch so that the stop steps below run only when no bet was
                    // queued.
                    break;
                }
                // The Stop event is posted only for the service's own stops; a stop requested
                // through "s" just ends the service. A reached target adds its reason to the list
                // first.
                if (stopped)
                    EventBus.getDefault().post(new BetFragment.BetEvent(com, "Stop"));
                if (profitTargetReached) {
                    addToBetsList(resources.getString(R.string.profitreached));
                } else if (balanceTargetReached) {
                    addToBetsList(resources.getString(R.string.target_bal));
                }
                stopSelf();
                break;
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        prefs = new PrefStore();

        // Extras: "B" the balance text, "count" the bet count, "S" to start already stopped so the
        // first bet ends the service, and "w" a wallet address.
        lastBalance = intent.getStringExtra("B");
        betCount = intent.getIntExtra("count", 0);
        stopped = intent.getBooleanExtra("S", false);
        walletAddress = intent.getStringExtra("w");
        resources = getApplicationContext().getResources();

        currency = prefs.getStringPref(getApplicationContext(), "Currency", "BTC");

        // Goes to the foreground before the first bet is sent.
        showNotification(resources.getString(R.string.runningbets));

        // Resets the counters each strategy expects at the start of a run. Fields not reset here,
        // such as profit, paroliCount and the Hi/Low counters, keep their values when the service
        // is started again while still alive.
        lossStreak = 1;
        winStreak = 1;
        fibIndex = 1;
        fibCount = 0;
        betIndex = 0;
        totalProfit = 0;
        maxBet = 0L;
        recoveryProfit = 0;
        maxGreenStreak = 0;
        maxRedStreak = 0;
        recentBets = prefs.getListPref(getApplicationContext(), "BetsList");

        betsFile = new File(getApplicationContext().getFilesDir(), "betsList.txt");
        // A Handler built this way uses the looper of the thread running onStartCommand, which for
        // a service is the main thread.
        handler = new Handler();

        String sessionId = prefs.getStringPref(getApplicationContext(), "s1", "");
        // "s2" and "s3" must hold numeric text; the empty default would throw here before any bet.
        long serverSeed = Long.parseLong(prefs.getStringPref(getApplicationContext(), "s2", ""));
        int sessionClientSeed = Integer.parseInt(prefs.getStringPref(getApplicationContext(), "s3", ""));

        session = new BetState(sessionId, serverSeed, sessionClientSeed);
        startCount++;
        placeNextBet();
        return START_NOT_STICKY;
    }
    /**
     * Shows the single ongoing notification with the given text; every call replaces it because
     * the id is always 1. It is used for the start message and for balance updates.
     */
    public final void showNotification(String text) {
        // Channels exist only from Android O on. Creating the same id again keeps one channel, at
        // low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            CharSequence name = "RelandiceBets";
            String id = "RelandiceBets";

            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Intent nIntent = new Intent(getApplicationContext(), MainActivity.class);
        nIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code comes from the current time, so each call gets its own pending intent,
        // which opens the main screen without stacking a second copy.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(),
                        nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "RelandiceBets");
        builder.setContentTitle("Relandice bot");
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_stat_notif);
        builder.setContentIntent(pendingIntent);
        int NOTIFICATION_ID = 1;
        // Going to the foreground on every call keeps the service in the foreground and refreshes
        // the notification text.
        startForeground(NOTIFICATION_ID, builder.build());
    }
}
