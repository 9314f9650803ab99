/*
 * Turns a web-service reply into a WsResponse that carries either a WsError or a list of SoMUser.
 * If the object has an error key, that key is parsed into a WsError. Otherwise the new_users array
 * is bound in one pass to a list of SoMUser, reading only @Expose fields. Unlike the UserInfo
 * variant, it loads no images.
 */
package tun.app.som.deserializer;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import tun.app.som.model.SoMUser;
import tun.app.som.network.ws.WsError;
import tun.app.som.network.ws.WsResponse;

public class SoMUserTypeAdapter implements JsonDeserializer<WsResponse> {

    private Context mContext;

    public SoMUserTypeAdapter(Context context) {

        mContext = context;
    }
    @Override
    public WsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        WsResponse wsResponse = new WsResponse();

        JsonObject jsonObject = json.getAsJsonObject();

        // An error key wins over data, so a reply carrying both keys yields no users.
        if (jsonObject.has("error")) {

            JsonElement jsonElem = jsonObject.get("error");

            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create();

            WsError wsError = gson.fromJson(jsonElem, WsError.class);
            wsResponse.setError(wsError);
        } else {

            // Returns null when new_users is absent, and fromJson then returns null for a null
            // tree, which the check below covers.
            JsonArray entries = jsonObject.getAsJsonArray("new_users");

            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create();

            // fromJson is generic, so its result is assigned without a cast. Gson builds an
            // ArrayList for a List target, so the assignment holds at runtime.
            ArrayList<SoMUser> newUsers = gson.fromJson(entries, new TypeToken<List<SoMUser>>() {
            }.getType());

            // A null result is replaced by an empty list, so data is never null on success.
            if (newUsers != null) {
                wsResponse.setData(newUsers);
            } else {
                wsResponse.setData(new ArrayList<SoMUser>());
            }
        }

        return wsResponse;
    }
}
