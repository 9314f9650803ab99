/*
 * Parses a web-service reply into a WsResponse. The response holds a WsError when the object has
 * an error key, or otherwise the messages array bound to a list of SoMessage. Only @Expose fields
 * are read. A missing or null messages array produces an empty list instead of null.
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

import tun.app.som.model.SoMessage;
import tun.app.som.network.ws.WsError;
import tun.app.som.network.ws.WsResponse;

public class SoMessagesTypeAdapter implements JsonDeserializer<WsResponse> {

  private Context mContext;

  public SoMessagesTypeAdapter(Context context) {

    mContext = context;
  }
  @Override
  public WsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

    WsResponse wsResponse = new WsResponse();

    JsonObject jsonObject = json.getAsJsonObject();

    // An error key wins over data, so a reply carrying both keys yields no messages.
    if (jsonObject.has("error")) {

      JsonElement jsonElem = jsonObject.get("error");

      Gson gson = new GsonBuilder()
              .excludeFieldsWithoutExposeAnnotation().create();

      WsError wsError = gson.fromJson(jsonElem, WsError.class);
      wsResponse.setError(wsError);
    } else {

      // A missing messages key gives null here, and Gson then returns null rather than throwing.
      JsonArray entries = jsonObject.getAsJsonArray("messages");

      Gson gson = new GsonBuilder()
              .excludeFieldsWithoutExposeAnnotation().create();

      // The anonymous TypeToken subclass keeps the generic element type, so each entry becomes a
      // SoMessage rather than a map.
      ArrayList<SoMessage> messages = gson.fromJson(entries, new TypeToken<List<SoMessage>>() {
      }.getType());

      if (messages != null) {
        wsResponse.setData(messages);
      } else {
        wsResponse.setData(new ArrayList<SoMessage>());
      }
    }

    return wsResponse;
  }
}
