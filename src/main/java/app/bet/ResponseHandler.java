package app.bet;

import javax.json.JsonObject;

/**
 * Base of the reply handlers. DiceBetApi hands each reply to handleResponse on OkHttp's thread;
 * the subclasses set success and post their EventBus events.
 */
public abstract class ResponseHandler {

    public boolean success;
    /**
     * The reply as received, so a caller can tell which refusal came back.
     */
    public JsonObject reply;
    /**
     * The connection error, or the server's "error" text.
     */
    public String message;
    /**
     * Run on OkHttp's thread after handleResponse, for what the caller keeps of the reply.
     */
    public Runnable afterReply;

    public void handleResponse(JsonObject responseObj) {
        reply = responseObj;
        if (responseObj.containsKey("error")) {
            message = responseObj.getString("error");
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorMessage(String message) {
        this.message = message;
    }
}
