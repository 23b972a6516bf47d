package app.bet;

import app.betting.AccountFragment;
import org.greenrobot.eventbus.EventBus;

import javax.json.JsonObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses a Login reply: the session id, the two seeds of the new BetState and each currency's
 * balance in units of 0.00000001. A refusal leaves success false and the server's text in message.
 */
public final class LoginResponse extends ResponseHandler {

    public BetState betState;
    /**
     * Balances by lower-case currency.
     */
    public Map<String, BigDecimal> balances = new HashMap<>();

    @Override
    public void handleResponse(JsonObject responseObj) {
        super.handleResponse(responseObj);
        if (responseObj.containsKey("SessionId")) {
            betState = new BetState(responseObj.getString("SessionId"), responseObj.getJsonNumber("Seed").longValue(), responseObj.getJsonNumber("ClientSeed").intValue());
            JsonObject balanceObj = responseObj.getJsonObject("Balances");
            for (String currency : balanceObj.keySet()) {
                balances.put(currency, balanceObj.getJsonNumber(currency).bigDecimalValue());
            }
            success = true;
        }
        EventBus.getDefault().post(new AccountFragment.ApiEvent("Login"));
    }
}
