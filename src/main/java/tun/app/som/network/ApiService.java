/*
 * Declares the web-service calls as a Retrofit 1 interface, which RestClient turns into a working
 * proxy bound to the endpoint it sets up. Every method returns void and reports through a
 * Callback, so each call runs asynchronously and its result or failure arrives later in success or
 * failure. Annotated POSTs send their @Field arguments as a form-encoded body, while the GETs send
 * no parameters. The adapter's converter turns replies into WsResponse, UserInfo or a raw Gson
 * JsonObject.
 */
package tun.app.som.network;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

import tun.app.som.model.UserInfo;
import tun.app.som.network.ws.WsResponse;

public interface ApiService {

	 /**
	  * Form field values are written with String.valueOf, and a null argument is left out of the
	  * body rather than sent empty.
	  */
	 @FormUrlEncoded
	 @POST("/connect")
	 void connectUser(@Field("TOKEN_FACEBOOK") String tokenFacebook,
	 Callback<WsResponse> cb);

	@FormUrlEncoded
	@POST("/addPictureUrl")
	void addPictureUrl(@Field("URL_PICTURE") String pictureUrl,
			Callback<UserInfo> cb);

	@FormUrlEncoded
	@POST("/removePicture")
	void removePicture(@Field("URL_PICTURE") String pictureUrl,
			Callback<UserInfo> cb);

	@FormUrlEncoded
	@POST("/setMainPicture")
	void setMainPicture(@Field("URL_PICTURE") String pictureUrl,
			Callback<UserInfo> cb);

	@FormUrlEncoded
	@POST("/getUsers")
	void getUsers(@Field("NBR_USERS") int nbrUsers, Callback<WsResponse> cb);

	/**
	 * Coordinates travel as strings and the two flags as ints, so whatever values the caller picks
	 * are sent verbatim.
	 */
	@FormUrlEncoded
	@POST("/updateLocation")
	void updateUserLocation(@Field("lat") String lat,
			@Field("lng") String lng, @Field("city") String city,
			@Field("isGps") int isGps, @Field("isAuto") int isAuto,
			Callback<WsResponse> cb);

	@FormUrlEncoded
	@POST("/sendLike")
	void sendUserLike(@Field("user_liked") int idUserLiked,
			@Field("state") String liked, Callback<JsonObject> cb);

	@FormUrlEncoded
	@POST("/updateUserPrefs")
	void updateUserPrefs(@Field("age_max") int age_max,
			@Field("age_min") int age_min,
			@Field("is_pratikan") int is_pratikan,
			@Field("location") int location, @Field("origine") int origine,
			Callback<JsonObject> cb);

	@FormUrlEncoded
	@POST("/updateUserDetails")
	void updateUserDetails(@Field("birthday") int birthday,
			@Field("origine") int origine, @Field("size") String size,
			@Field("fit") int fit, @Field("is_pratikan") int is_pratikan,
			@Field("description") String description, Callback<JsonObject> cb);

	@FormUrlEncoded
	@POST("/getMessages")
	void getMessages(@Field("date_after") String date_after,
			@Field("date_before") String date_before,
			@Field("idUser") String idUser, Callback<WsResponse> cb);

	@FormUrlEncoded
	@POST("/sendMessage")
	void sendMessage(@Field("message") String message,
			@Field("image") String image, @Field("idUser") String idUser,
			Callback<JsonObject> cb);

	@FormUrlEncoded
	@POST("/updateNotifToken")
	void updateNotifToken(@Field("token") String token,
			@Field("device") String device, Callback<JsonObject> cb);

	/**
	 * The first argument goes out under the form key name, not idUser, so the server receives it
	 * as the name field.
	 */
	@FormUrlEncoded
	@POST("/contact")
	void contact(@Field("name") String idUser, @Field("email") String email,
			@Field("message") String message, Callback<JsonObject> cb);

	@FormUrlEncoded
	@POST("/getMatch")
	void getMatch(@Field("date_after") String date_after,
			@Field("date_before") String date_before, Callback<WsResponse> cb);

	@FormUrlEncoded
	@POST("/deleteMatch")
	void deleteMatch(@Field("idUser") String idUser, Callback<JsonObject> cb);

	/**
	 * The GET calls send nothing beyond the URL and whatever cookies the client's cookie handler
	 * holds.
	 */
	@GET("/logout")
	void logout(Callback<JsonObject> cb);

	@FormUrlEncoded
	@POST("/sendAbus")
	void sendAbus(@Field("idUser") String idUser,
			@Field("case") int caseAbuse, Callback<JsonObject> cb);

	@GET("/unregister")
	void unregister(Callback<JsonObject> cb);

	@GET("/getAllNotif")
	void getAllNotif(Callback<JsonObject> cb);

	@GET("/getNewMatch")
	void getNewMatch(Callback<WsResponse> cb);

	@FormUrlEncoded
	@POST("/getAppVersion")
	void getAppVersion(@Field("device") String device,
			@Field("version") String version, Callback<JsonObject> cb);

}
