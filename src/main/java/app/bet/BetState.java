/*
 * Holds one session's identifiers and running bet totals, which DiceBetApi's reply callbacks
 * change on OkHttp's callback thread. The seeds are fixed at construction, while every other field
 * is public and mutable.
 */
package app.bet;

import java.math.BigDecimal;

/**
 * holds state of an ongoing interactions with the api.
 */
public final class BetState {

    public String username, apiKey, apiSecret, totpCode;
    public String sessionId;
    public final long seed;
    public final int clientSeed;

    public long betCount;
    public long winCount;

    public BigDecimal totalWagered = BigDecimal.ZERO;
    public BigDecimal totalPayout = BigDecimal.ZERO;
    public BigDecimal balance = BigDecimal.ZERO;
    public BigDecimal totalLoss = BigDecimal.ZERO;
    public BigDecimal totalProfit = BigDecimal.ZERO;
    public BigDecimal maxBalance = BigDecimal.ZERO;

    public BetState(String sessionId, long serverSeed, int clientSeed) {
        super();
        this.sessionId = sessionId;
        this.seed = serverSeed;
        this.clientSeed = clientSeed;
    }
}
