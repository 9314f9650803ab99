/*
 * Factory methods that each build a Retrofit GsonConverter whose Gson reads WsResponse through a
 * different custom deserializer and binds only fields marked with @Expose. Each call creates a
 * fresh Gson. The variants that take a Context pass it to their adapter, which keeps it for later
 * use.
 */
package tun.app.som.deserializer;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

import tun.app.som.network.ws.WsResponse;

public class Converters {

    /**
     * No Context is needed here because UserTypeAdapter reads a single user_info object and uses
     * no resources.
     */
    public static Converter getUserInfoGsonConverter() {

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(WsResponse.class, new UserTypeAdapter())
                .create();

        return new GsonConverter(gson);
    }

    /**
     * The context reaches NewUserTypeAdapter, which uses it to resolve the image base URL string
     * resource.
     */
    public static Converter getNewUserGsonConverter(Context context) {

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(WsResponse.class, new NewUserTypeAdapter(context))
                .create();

        return new GsonConverter(gson);
    }

    public static Converter getSoMUserGsonConverter(Context context) {

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(WsResponse.class, new SoMUserTypeAdapter(context))
                .create();

        return new GsonConverter(gson);
    }

    public static Converter getSoMessagesGsonConverter(Context context) {

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(WsResponse.class, new SoMessagesTypeAdapter(context))
                .create();

        return new GsonConverter(gson);
    }
}
