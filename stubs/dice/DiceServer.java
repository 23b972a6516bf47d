package dice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the dice site (not the real service): the calls of the site's API that the app makes,
 * answered on this machine with the JDK's HTTP server. Balances are kept in memory per session and
 * currency, in units of 0.00000001. Run alone with `java stubs/dice/DiceServer.java [port]`.
 */
public class DiceServer {

    static final String[] CURRENCIES = {"btc", "doge", "ltc", "eth"};
    /** The house keeps 0.1%: a win pays PayIn * 0.999 / chance. */
    static final long PAYOUT_PER_MILLION = 999000;
    static final long MIN_WITHDRAWAL = 100000;

    /** Draws each Secret; a test may replace it with a seeded one. */
    public Random random = new Random();
    /** Each currency's balance of a new session. */
    public long startingBalance = 100000000L;
    /** Every request's form fields, in order of arrival. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    final Map<String, Map<String, Long>> balances = new HashMap<>();
    final Map<String, String> depositAddresses = new HashMap<>();
    final HttpServer server;
    long betCount;

    public DiceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        DiceServer dice = new DiceServer(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        dice.start();
        System.out.println("Dice stand-in on http://127.0.0.1:" + dice.port() + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        requests.add(form);
        String reply;
        try {
            reply = answer(form);
        } catch (RuntimeException e) {
            reply = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized String answer(Map<String, String> form) {
        String action = String.valueOf(form.get("a"));
        if (action.equals("Login")) {
            return login(form);
        }
        Map<String, Long> account = balances.get(form.get("s"));
        if (account == null) {
            throw new IllegalArgumentException("InvalidSession");
        }
        String currency = form.get("Currency");
        if (!account.containsKey(currency)) {
            throw new IllegalArgumentException("InvalidCurrency");
        }
        switch (action) {
            case "PlaceBet":
                return placeBet(account, currency, form);
            case "Withdraw":
                return withdraw(account, currency, Long.parseLong(form.get("Amount")));
            case "GetDepositAddress":
                String address = depositAddresses.computeIfAbsent(form.get("s") + currency,
                        key -> currency + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
                return "{\"Address\":\"" + address + "\"}";
            default:
                throw new IllegalArgumentException("UnknownAction");
        }
    }

    String login(Map<String, String> form) {
        for (String field : new String[]{"Key", "Username", "Password"}) {
            if (form.getOrDefault(field, "").trim().isEmpty()) {
                throw new IllegalArgumentException("Login needs a user name, an API key and a password");
            }
        }
        String session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        Map<String, Long> account = new HashMap<>();
        StringBuilder reply = new StringBuilder("{\"SessionId\":\"" + session + "\",\"Seed\":"
                + (random.nextLong() & Long.MAX_VALUE) + ",\"ClientSeed\":" + random.nextInt(Integer.MAX_VALUE) + ",\"Balances\":{");
        for (String currency : CURRENCIES) {
            account.put(currency, startingBalance);
            reply.append(currency.equals("btc") ? "" : ",").append('"').append(currency).append("\":").append(startingBalance);
        }
        balances.put(session, account);
        return reply.append("}}").toString();
    }

    String placeBet(Map<String, Long> account, String currency, Map<String, String> form) {
        long payIn = Long.parseLong(form.get("PayIn"));
        long low = Long.parseLong(form.get("Low"));
        long high = Long.parseLong(form.get("High"));
        if (low < 0 || low > high || high > 999999) {
            throw new IllegalArgumentException("InvalidRange");
        }
        long size = high - low + 1;
        if (size > 950000) {
            return "{\"ChanceTooHigh\":1}";
        }
        if (size < 100) {
            return "{\"ChanceTooLow\":1}";
        }
        long balance = account.get(currency);
        if (payIn > balance) {
            return "{\"InsufficientFunds\":1}";
        }
        long winPayOut = payIn * PAYOUT_PER_MILLION / size;
        if (winPayOut <= payIn) {
            return "{\"NoPossibleProfit\":1}";
        }
        long secret = random.nextInt(1000000);
        long payOut = secret >= low && secret <= high ? winPayOut : 0;
        account.put(currency, balance - payIn + payOut);
        return "{\"BetId\":" + (++betCount) + ",\"PayOut\":" + payOut + ",\"Secret\":" + secret
                + ",\"StartingBalance\":" + balance + ",\"ServerSeed\":\"" + Long.toHexString(random.nextLong()) + "\"}";
    }

    String withdraw(Map<String, Long> account, String currency, long amount) {
        if (amount < MIN_WITHDRAWAL) {
            return "{\"TooSmall\":1}";
        }
        if (amount > account.get(currency)) {
            return "{\"InsufficientFunds\":1}";
        }
        account.put(currency, account.get(currency) - amount);
        return "{\"Pending\":" + amount + "}";
    }
}
