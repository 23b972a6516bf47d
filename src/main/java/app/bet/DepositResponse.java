/*
 * Accepts a GetDepositAddress reply only when Address is present and not JSON null. It stores the
 * address and posts DepositAddress to the account screen; any other reply posts nothing from here.
 */
package app.bet;

import javax.json.JsonObject;
import javax.json.JsonValue;

import app.betting.AccountFragment;
import org.greenrobot.eventbus.EventBus;

public final class DepositResponse extends ResponseHandler {

    public String depositAddress;

    @Override
    public void handleResponse(JsonObject responseObj) {
        super.handleResponse(responseObj);
        if (responseObj.containsKey("Address") && !responseObj.get("Address").equals(JsonValue.NULL)) {
            success = true;
            depositAddress = responseObj.getString("Address");
            EventBus.getDefault().post(new AccountFragment.ApiEvent("DepositAddress"));
        }
    }
}
