/*
 * Deserializes a web-service reply into a WsResponse that holds either an error or a list of new
 * users. When the top-level object has an error key, that value becomes a WsError. Otherwise each
 * element of the new_users array becomes a UserInfo. For any user with a wall picture, the image
 * is loaded during parsing, using the context to prefix the picture URL with a base URL string
 * resource.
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

import java.lang.reflect.Type;
import java.util.ArrayList;

import tun.app.som.R;
import tun.app.som.model.UserInfo;
import tun.app.som.network.ws.WsError;
import tun.app.som.network.ws.WsResponse;
import tun.app.som.utils.Utils;

public class NewUserTypeAdapter implements JsonDeserializer<WsResponse> {

    /**
     * Used only to read the image base URL string resource.
     */
    private Context mContext;

    public NewUserTypeAdapter(Context context) {
        mContext = context;
    }

    @Override
    public WsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        WsResponse wsResponse = new WsResponse();

        // getAsJsonObject throws if the reply body is not a JSON object, so a bare array or
        // primitive fails here.
        JsonObject jsonObject = json.getAsJsonObject();

        // An error key takes precedence, so the data branch is skipped even if new_users is also
        // present.
        if (jsonObject.has("error")) {

            JsonElement jsonElem = jsonObject.get("error");

            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create();

            WsError wsError = gson.fromJson(jsonElem, WsError.class);
            wsResponse.setError(wsError);
        } else {

            // A missing new_users key yields null here, which leaves the list empty rather than
            // failing.
            JsonArray entries = jsonObject.getAsJsonArray("new_users");
            ArrayList<UserInfo> newUsers = new ArrayList<>();

            if (entries != null) {

                for (JsonElement entry : entries) {

                    Gson gson = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation().create();

                    UserInfo userInfo = gson.fromJson(entry, UserInfo.class);

                    // JSON null entries deserialize to null and are dropped from the list.
                    if( null != userInfo) {
                        if (null != userInfo.getPicturesWall()) {
                            // The image address is the ws_url_img string resource with the
                            // picture's own URL appended, and the loaded drawable is stored on the
                            // user.
                            userInfo.setPictureWallDrawable(Utils.LoadImageFromWebOperations(mContext.getString(R.string.ws_url_img) + userInfo.getPicturesWall().getUrl()));
                        }

                        newUsers.add(userInfo);
                    }
                }
            }
            // Data is set on every non-error reply, so callers get an empty list rather than null
            // when there are no users.
            wsResponse.setData(newUsers);
        }
        return wsResponse;
    }
}
