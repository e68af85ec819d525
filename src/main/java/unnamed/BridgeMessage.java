/*
 * One bridge message between native code and a page, moved in both directions as JSON. Native code
 * builds a message with setters and sends toJson(). parseList reads the page's queued array into
 * messages field by field through text(). A message is either a call, with handlerName, data and
 * the callbackId its answer returns under, or an answer, with responseId and responseData. The
 * fields stay null when absent.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A message of the page bridge: a call of a handler (its name, data and the id its answer goes
 * back under), or an answer (the id of the call and its data).
 */
public class BridgeMessage {
    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    /**
     * putOpt skips null values, so absent fields are left out of the JSON instead of written as
     * null.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("callbackId", callbackId);
            json.putOpt("responseId", responseId);
            json.putOpt("responseData", responseData);
            json.putOpt("data", data);
            json.putOpt("handlerName", handlerName);
        } catch (JSONException e) {
            // The checked exception is wrapped as an unchecked one, so toJson needs no throws
            // clause.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** The messages of the page's queue, a JSON array; data that is not text comes as its JSON. */
    public static List<BridgeMessage> parseList(String json) throws JSONException {
        // Throws JSONException when the text is not a JSON array.
        JSONArray array = new JSONArray(json);
        List<BridgeMessage> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an element is not an object, so one bad element fails the
            // whole list.
            JSONObject item = array.getJSONObject(i);
            BridgeMessage message = new BridgeMessage();
            message.setCallbackId(text(item, "callbackId"));
            message.setResponseId(text(item, "responseId"));
            message.setResponseData(text(item, "responseData"));
            message.setData(text(item, "data"));
            message.setHandlerName(text(item, "handlerName"));
            messages.add(message);
        }
        return messages;
    }

    private static String text(JSONObject item, String name) {
        Object value = item.opt(name);
        // opt gives JSONObject.NULL for an explicit null, which toString would otherwise turn into
        // the text "null". A nested object or a number becomes its JSON text, for example 5
        // becomes "5".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}
