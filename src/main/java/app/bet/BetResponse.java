/*
 * Reads the reply to a PlaceBet request. Error keys are checked first, in a fixed order, and a
 * reply counts as a placed bet only when it carries BetId, PayOut, Secret and StartingBalance.
 * Outcomes are posted on the default EventBus to the bet screen and the service. The parsed
 * numbers stay on the instance, where DiceBetApi.placeBet's afterReply reads them into BetState.
 */
package app.bet;

import com.gallavo.relandicebot.RelandiceService;

import app.betting.BetFragment;
import org.greenrobot.eventbus.EventBus;

import javax.json.JsonObject;

import java.math.BigDecimal;

public final class BetResponse extends ResponseHandler {

    public long betId;
    public long secret;
    /**
     * payOut stays zero and startingBalance stays null until a successful reply fills them.
     */
    public BigDecimal payOut = BigDecimal.ZERO;
    public BigDecimal startingBalance;

    @Override
    public void handleResponse(JsonObject responseObj) {
        super.handleResponse(responseObj);
        // The first matching key decides the case, so a reply holding both InsufficientFunds and
        // BetId is handled as an error. A chance error posts no event at all.
        if (responseObj.containsKey("ChanceTooHigh") || responseObj.containsKey("ChanceTooLow")) {
            // ErrorBets
        } else if (responseObj.containsKey("InsufficientFunds")) {
            // ErrorBets
            EventBus.getDefault().post(new BetFragment.BetEvent("ErrorBets","InsufficientFunds"));
            EventBus.getDefault().post(new RelandiceService.MessageEvent("ErrorBets","InsufficientFunds"));
        } else if (responseObj.containsKey("NoPossibleProfit")){
            // ErrorBets
            EventBus.getDefault().post(new BetFragment.BetEvent("ErrorBets","NoPossibleProfit"));
            EventBus.getDefault().post(new RelandiceService.MessageEvent("ErrorBets","NoPossibleProfit"));
        } else if (responseObj.containsKey("maxPayoutExceeded")) {
            // ErrorBets
            EventBus.getDefault().post(new BetFragment.BetEvent("ErrorBets","maxPayoutExceeded"));
            EventBus.getDefault().post(new RelandiceService.MessageEvent("ErrorBets","maxPayoutExceeded"));
        } else if (responseObj.containsKey("BetId") && responseObj.containsKey("PayOut") && responseObj.containsKey("Secret") && responseObj.containsKey("StartingBalance")) {
            // success is set true only here; the error branches leave it untouched.
            success = true;
            // getJsonNumber throws ClassCastException when a value is not a JSON number, and
            // getString throws NullPointerException when ServerSeed is absent. Either one ends
            // handling before the PlaceBet event is posted.
            betId = responseObj.getJsonNumber("BetId").longValue();
            payOut = responseObj.getJsonNumber("PayOut").bigDecimalValue();
            secret = responseObj.getJsonNumber("Secret").longValue();
            startingBalance = responseObj.getJsonNumber("StartingBalance").bigDecimalValue();
            String serverSeed = responseObj.getString("ServerSeed");
            EventBus.getDefault().post(new RelandiceService.MessageEvent("PlaceBet","PlaceBet"));
        }
    }

    public long getBetId() {
        return betId;
    }


    public long getSecret() {
        return secret;
    }

    public BigDecimal getPayOut() {
        return payOut;
    }

    public BigDecimal getStartingBalance() {
        return startingBalance;
    }
}
