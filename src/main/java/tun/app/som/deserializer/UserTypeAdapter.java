/*
 * Parses a single-user reply into a WsResponse. An error key produces a WsError; otherwise the
 * user_info object is bound to a UserInfo using only @Expose fields. Unlike the list adapters, it
 * takes no context and does not substitute a default when data is absent.
 */
package tun.app.som.deserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import tun.app.som.model.UserInfo;
import tun.app.som.network.ws.WsError;
import tun.app.som.network.ws.WsResponse;

public class UserTypeAdapter implements JsonDeserializer<WsResponse> {
    @Override
    public WsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        WsResponse wsResponse = new WsResponse();

        JsonObject jsonObject = json.getAsJsonObject();

        // The error branch is checked first, so an error key hides any user_info in the same
        // reply.
        if (jsonObject.has("error")) {

            JsonElement jsonElem = jsonObject.get("error");

            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create();

            WsError wsError = gson.fromJson(jsonElem, WsError.class);
            wsResponse.setError(wsError);
        } else {

            // If user_info is missing, get returns null and fromJson returns null, so the response
            // holds null data and no error.
            JsonElement jsonElem = jsonObject.get("user_info");

            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create();

            UserInfo userInfo = gson.fromJson(jsonElem, UserInfo.class);
            wsResponse.setData(userInfo);
        }

        return wsResponse;
    }
}
