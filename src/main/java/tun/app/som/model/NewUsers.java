/*
 * Holds one user record that Gson reads from or writes to JSON. Each @Expose field is bound to a
 * JSON key: either the field's own name or the snake_case name given by @SerializedName. Nested
 * JSON objects fill the SoMPicture list and wall picture, the UserDeatils and the UserPref fields.
 * The class only stores values through plain getters and setters. Its fields and JSON keys are the
 * same as UserInfo's, but it has neither that class's picture-choosing helper nor its toString.
 */
package tun.app.som.model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewUsers {

    @Expose
    private String id;
    @SerializedName("id_fb")
    @Expose
    private String idFb;
    @SerializedName("folder_name")
    @Expose
    private String folderName;
    @SerializedName("last_connection")
    @Expose
    private String lastConnection;
    @Expose
    private String username;
    @Expose
    private String email;
    @Expose
    private String gender;
    @Expose
    private String birthday;
    /**
     * Coordinates are kept as the raw Strings from JSON, and any numeric parsing is left to
     * callers.
     */
    @Expose
    private String lng;
    @Expose
    private String lat;
    @Expose
    private String city;
    @SerializedName("last_update_pos")
    @Expose
    private String lastUpdatePos;
    /**
     * Kept as the raw String from JSON, not converted to a boolean.
     */
    @SerializedName("is_gps")
    @Expose
    private String isGps;
    @Expose
    private String status;
    @SerializedName("iphone_token")
    @Expose
    private String iphoneToken;
    @SerializedName("iphone_token_status")
    @Expose
    private String iphoneTokenStatus;
    @SerializedName("register_time")
    @Expose
    private String registerTime;
    @Expose
    private String lang;
    /**
     * Boxed Integer, so it stays null when the JSON has no age; the int fields of UserDeatils
     * default to 0 instead.
     */
    @Expose
    private Integer age;

    /**
     * Starts as an empty list, so a record whose JSON lacks this key can be read without a null
     * check. setPicturesUrl(null) can still make it null.
     */
    @Expose
    private List<SoMPicture> picturesUrl = new ArrayList<SoMPicture>();

    @Expose
    private SoMPicture picturesWall;

    @Expose
    private UserDeatils userDetails;

    @Expose
    private UserPref userPref;

    private Drawable pictureWallDrawable;



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getIdFb() {
        return idFb;
    }

    public void setIdFb(String idFb) {
        this.idFb = idFb;
    }


    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }


    public String getLastConnection() {
        return lastConnection;
    }

    public void setLastConnection(String lastConnection) {
        this.lastConnection = lastConnection;
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }


    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }


    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }


    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }


    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }


    public String getLastUpdatePos() {
        return lastUpdatePos;
    }

    public void setLastUpdatePos(String lastUpdatePos) {
        this.lastUpdatePos = lastUpdatePos;
    }


    public String getIsGps() {
        return isGps;
    }

    public void setIsGps(String isGps) {
        this.isGps = isGps;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public String getIphoneToken() {
        return iphoneToken;
    }

    public void setIphoneToken(String iphoneToken) {
        this.iphoneToken = iphoneToken;
    }


    public String getIphoneTokenStatus() {
        return iphoneTokenStatus;
    }

    public void setIphoneTokenStatus(String iphoneTokenStatus) {
        this.iphoneTokenStatus = iphoneTokenStatus;
    }


    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }


    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }


    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    /**
     * Returns the stored list itself, not a copy, so any change the caller makes shows up in this
     * object.
     */
    public List<SoMPicture> getPicturesUrl() {
        return picturesUrl;
    }

    public void setPicturesUrl(List<SoMPicture> picturesUrl) {
        this.picturesUrl = picturesUrl;
    }

    public SoMPicture getPicturesWall() {
        return picturesWall;
    }

    public void setPicturesWall(SoMPicture picturesWall) {
        this.picturesWall = picturesWall;
    }

    public UserDeatils getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDeatils userDetails) {
        this.userDetails = userDetails;
    }

    public UserPref getUserPref() {
        return userPref;
    }

    public void setUserPref(UserPref userPref) {
        this.userPref = userPref;
    }

    public Drawable getPictureWallDrawable() {
        return pictureWallDrawable;
    }

    public void setPictureWallDrawable(Drawable pictureWallDrawable) {
        this.pictureWallDrawable = pictureWallDrawable;
    }
}
