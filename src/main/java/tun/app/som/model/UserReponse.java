/*
 * Binds the JSON keys status and user_info, through Gson, to a Status and a UserInfo field.
 */
package tun.app.som.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserReponse {

    @SerializedName("status")
    @Expose
    private Status status;
    @SerializedName("user_info")
    @Expose
    private UserInfo userInfo;

}
