// Stand-in for the Facebook SDK's GraphResponse (the Facebook Graph service can't be had here):
// what GraphRequest got back, the parsed JSON body, or a null JSON object when the request failed.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final int responseCode;
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(int responseCode, JSONObject jsonObject, String error) {
        this.responseCode = responseCode;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: " + responseCode + ", graphObject: " + jsonObject
                + ", error: " + error + "}";
    }
}
