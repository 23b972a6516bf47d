/*
 * Builds form-encoded POST requests for placing bets, withdrawing, logging in and fetching a
 * deposit address, and sends each one asynchronously with OkHttp. Each public call creates a
 * ResponseHandler subclass, passes it to sendRequest and returns it at once, before any reply is
 * known. When a reply arrives, the parsed JSON object goes to the handler's handleResponse and
 * then to its afterReply, which for bets and withdrawals updates the shared BetState. Results and
 * failures reach the screens and the service as EventBus posts, and apiUrl must be set before any
 * call.
 */
package app.bet;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.gallavo.relandicebot.RelandiceService;

import app.betting.AccountFragment;
import app.betting.BetFragment;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReaderFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DiceBetApi {
    /**
     * Read by every sendRequest call; a null or malformed value makes new URL fail, so UrlError
     * events are posted and no request goes out.
     */
    public static String apiUrl;

    private static final BigDecimal WIN_CHANCE_FACTOR = new BigDecimal("0.999");

    /**
     * A null configuration map gives the default reader settings; the factory is shared by all
     * replies.
     */
    public static final JsonReaderFactory jsonProvider = Json.createReaderFactory(null);

    public static BetResponse placeBet(BetState betState, BigDecimal payIn, long low, long high, int clientSeed, String currency) {
        if (betState == null) {
            throw new IllegalArgumentException();
        }

        // Accepts low from 0 up to high, with high below 1000000; for example low 0 and high
        // 499999 pass, while low 10 with high 5 throws.
        if (low < 0 || low > high || high >= 1000000) {
            throw new IllegalArgumentException("0 <= GuessLow <= GuessHigh <= 1000000");
        }

        String sessionId = betState.sessionId;
        Map<String, String> fields = new HashMap<>();
        fields.put("a", "PlaceBet");
        fields.put("s", sessionId);
        fields.put("PayIn", String.valueOf(payIn));
        fields.put("Low", String.valueOf(low));
        fields.put("High", String.valueOf(high));
        fields.put("ClientSeed", String.valueOf(clientSeed));
        fields.put("Currency", currency);

        // Every bet sends the fixed protocol version "2".
        fields.put("ProtocolVersion", "2");

        BetResponse responseHandler = new BetResponse();
        // sendRequest only enqueues the call, so the state is updated once the handler is filled
        // in on OkHttp's callback thread.
        responseHandler.afterReply = new Runnable() {
            @Override
            public void run() {
                // Totals change only after a successful reply; a failed call never reaches this
                // runnable, so a connection error leaves BetState as it was.
                if (responseHandler.isSuccess()) {
                    betState.betCount++;
                    // DECIMAL128 rounds each sum to 34 significant digits.
                    betState.totalWagered = betState.totalWagered.add(payIn, MathContext.DECIMAL128);
                    betState.totalPayout = betState.totalPayout.add(responseHandler.getPayOut(), MathContext.DECIMAL128);

                    // The new balance is StartingBalance plus PayOut minus payIn, for example
                    // 10 + 2 - 1 = 11.
                    betState.balance = responseHandler.getStartingBalance().add(responseHandler.getPayOut(), MathContext.DECIMAL128).subtract(payIn, MathContext.DECIMAL128);

                    long secret = responseHandler.getSecret();
                    // The range is inclusive at both ends: with low 0 and high 499999, secret
                    // 499999 is a win and 500000 a loss.
                    boolean win = (secret >= low && secret <= high);
                    if (win) {
                        betState.winCount++;
                    }
                }
            }
        };
        sendRequest(fields, responseHandler);
        return responseHandler;
    }

    /**
     * Encodes the fields as the request body, builds a fresh client with its own timeout for this
     * call, and enqueues the call. Processing of the reply happens in the callback, not in the
     * caller.
     */
    public static ResponseHandler sendRequest(Map<String, String> fields, final ResponseHandler responseHandler) {

        MediaType mediaType = MediaType.get("application/x-www-form-urlencoded");

        URL preUrl = null;
        try {
            preUrl = new URL(DiceBetApi.apiUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        final URL url = preUrl;
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder clientBuilder = okHttpClient.newBuilder();
        // callTimeout bounds the whole call, including connecting, writing and reading, at 30
        // seconds.
        clientBuilder.callTimeout(30000, TimeUnit.MILLISECONDS);

        OkHttpClient client = new OkHttpClient(clientBuilder);

        StringBuilder content = new StringBuilder();

        // Joins URL-encoded key=value pairs with '&' in HashMap iteration order, for example
        // a=PlaceBet&PayIn=0.5. Every key and value must be non-null, because URLEncoder.encode
        // throws NullPointerException on null, and spaces become '+'.
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            try {
                content.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            content.append("=");
            try {
                content.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String strContent = content.toString();
        RequestBody body = RequestBody.create(strContent, mediaType);

        if (url != null) {
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url);

            requestBuilder.post(body)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded;  charset=UTF-8");

            Request request = requestBuilder.build();

            Call call = client.newCall(request);
            // Goes through Firebase Performance's OkHttp wrapper so the call is traced; both
            // callbacks run on OkHttp's thread.
            FirebasePerfOkHttpClient.enqueue(call, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Also reached from onResponse for an error status or a body that is not a
                    // JSON object. afterReply is not run on this path, and the three
                    // ConnectionError posts reach the account screen, the bet screen and the
                    // service.
                    if (e.getMessage() != null) {
                        responseHandler.setErrorMessage(e.getMessage());
                    }

                    EventBus.getDefault().post(new AccountFragment.ApiEvent("ConnectionError"));
                    EventBus.getDefault().post(new BetFragment.BetEvent("ConnectionError","ConnectionError"));
                    EventBus.getDefault().post(new RelandiceService.MessageEvent("ConnectionError","ConnectionError"));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();
                    // reads the whole body with its declared charset and closes it
                    String content = body.string();

                    // An error status, or a body that is not a single JSON object, fails the call
                    // as a connection error does.
                    JsonObject reply;
                    try {
                        reply = response.isSuccessful() ? jsonProvider.createReader(new StringReader(content)).readObject() : null;
                    } catch (JsonException e) {
                        reply = null;
                    }
                    if (reply == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // afterReply must run after handleResponse, because it reads the values the
                    // handler has just parsed.
                    responseHandler.handleResponse(reply);
                    if (responseHandler.afterReply != null) {
                        responseHandler.afterReply.run();
                    }
                }
            });

        } else {
            // Reached when apiUrl could not be parsed; only the account screen and the service are
            // told.
            EventBus.getDefault().post(new AccountFragment.ApiEvent("UrlError"));
            EventBus.getDefault().post(new RelandiceService.MessageEvent("UrlError","UrlError"));
        }

        // This returns before the callback has run; afterReply runs there.
        return responseHandler;
    }

    /**
     * Requires a non-blank address. A successful reply lowers the local balance by the pending
     * amount, so a balance of 5 with Pending 2 becomes 3.
     */
    public static WithdrawResponse withdraw(BetState betState, BigDecimal amount, String address, String currency) {
        if (betState == null || isBlank(address)) {

            throw new IllegalArgumentException();
        }

        String sessionId = betState.sessionId;
        Map<String, String> fields = new HashMap<>();
        fields.put("a", "Withdraw");
        fields.put("s", sessionId);
        fields.put("Amount", String.valueOf(amount));
        fields.put("Address", address);
        fields.put("Currency", currency);

        WithdrawResponse responseHandler = new WithdrawResponse();
        responseHandler.afterReply = new Runnable() {
            @Override
            public void run() {
                if (responseHandler.isSuccess()) {
                    betState.balance = betState.balance.subtract(responseHandler.getPendingAmount());
                }
            }
        };
        sendRequest(fields, responseHandler);
        return responseHandler;
    }

    /**
     * Same as withdraw, but adds the Totp field, so totp must be non-null for encoding.
     */
    public static WithdrawResponse withdrawWithTotp(BetState betState, BigDecimal amount, String address, String totp, String currency) {
        if (betState == null || isBlank(address)) {

            throw new IllegalArgumentException();
        }

        String sessionId = betState.sessionId;
        Map<String, String> fields = new HashMap<>();
        fields.put("a", "Withdraw");
        fields.put("s", sessionId);
        fields.put("Amount", String.valueOf(amount));
        fields.put("Address", address);
        fields.put("Totp", totp);
        fields.put("Currency", currency);

        WithdrawResponse responseHandler = new WithdrawResponse();
        responseHandler.afterReply = new Runnable() {
            @Override
            public void run() {
                if (responseHandler.isSuccess()) {
                    betState.balance = betState.balance.subtract(responseHandler.getPendingAmount());
                }
            }
        };
        sendRequest(fields, responseHandler);
        return responseHandler;
    }

    /**
     * Logs in with a user name, API key and password, and a 2FA code when one is given. On
     * success the LoginResponse holds the new BetState and each currency's balance.
     */
    public static LoginResponse login(String username, String apiKey, String password, String totp) {
        Map<String, String> fields = new HashMap<>();
        fields.put("a", "Login");
        fields.put("Key", apiKey);
        fields.put("Username", username);
        fields.put("Password", password);
        // A null, empty or whitespace-only code leaves the Totp field out entirely rather than
        // sending it blank.
        if (!isBlank(totp)) {
            fields.put("Totp", totp);
        }

        // There is no afterReply here, so LoginResponse alone handles the reply.
        LoginResponse responseHandler = new LoginResponse();
        sendRequest(fields, responseHandler);
        return responseHandler;
    }

    /**
     * Asks for the deposit address of the currency; DepositResponse posts it when it arrives.
     */
    public static DepositResponse getDepositAddress(BetState betState, String currency) {
        if (betState == null) {

            throw new IllegalArgumentException();
        }

        Map<String, String> fields = new HashMap<>();
        fields.put("a", "GetDepositAddress");
        fields.put("s", betState.sessionId);
        fields.put("Currency", currency);

        DepositResponse responseHandler = new DepositResponse();
        sendRequest(fields, responseHandler);
        return responseHandler;
    }

    /**
     * Uses trim, which removes characters up to U+0020, so " " and "\t" are blank while "a" is
     * not.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
