/*
 * Reads a Withdraw reply. TooSmall or InsufficientFunds is reported to the bet and account screens
 * without setting success. A Pending amount marks success, is kept for DiceBetApi to subtract from
 * the balance, and is also reported to the service.
 */
package app.bet;

import app.betting.AccountFragment;
import app.betting.BetFragment;

import com.gallavo.relandicebot.RelandiceService;

import org.greenrobot.eventbus.EventBus;

import javax.json.JsonObject;

import java.math.BigDecimal;

public final class WithdrawResponse extends ResponseHandler {
    /**
     * Stays zero unless a Pending reply arrives; a reply with neither an error key nor Pending
     * posts nothing.
     */
    public BigDecimal pendingAmount = BigDecimal.ZERO;

    @Override
    public void handleResponse(JsonObject responseObj) {
        super.handleResponse(responseObj);
        if (responseObj.containsKey("TooSmall") || responseObj.containsKey("InsufficientFunds")) {
            EventBus.getDefault().post(new BetFragment.BetEvent("WithdrawResponse","WithdrawResponse"));
            EventBus.getDefault().post(new AccountFragment.ApiEvent("WithdrawResponse"));

        } else if (responseObj.containsKey("Pending")) {
            pendingAmount = responseObj.getJsonNumber("Pending").bigDecimalValue();
            success = true;
            EventBus.getDefault().post(new BetFragment.BetEvent("WithdrawResponse","WithdrawResponse"));
            EventBus.getDefault().post(new AccountFragment.ApiEvent("WithdrawResponse"));
            EventBus.getDefault().post(new RelandiceService.MessageEvent("WithdrawResponse","WithdrawResponse"));
        }
    }

    public BigDecimal getPendingAmount() {
        return pendingAmount;
    }
}
