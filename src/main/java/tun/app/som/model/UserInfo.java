/*
 * Holds a user record exchanged as JSON through Gson, with nested pictures, details and
 * preferences. On top of plain storage it adds two behaviours. getMainProfilePicture picks which
 * picture URL to show: it prefers the wall picture and falls back to the first entry of the
 * picture list. toString lists every exposed field. Field names and JSON keys match NewUsers, so
 * both classes read the same JSON shape.
 */
package tun.app.som.model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {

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
    @Expose
    private String lng;
    @Expose
    private String lat;
    @Expose
    private String city;
    @SerializedName("last_update_pos")
    @Expose
    private String lastUpdatePos;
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
     * Boxed, so it is null when the JSON has no age, and toString then prints null.
     */
    @Expose
    private Integer age;

    /**
     * Empty by default; getMainProfilePicture still checks it for null, since the setter can
     * replace it with null.
     */
    @Expose
    private List<SoMPicture> picturesUrl = new ArrayList<SoMPicture>();

    @Expose
    private SoMPicture picturesWall;

    @Expose
    private UserDeatils userDetails;

    @Expose
    private UserPref userPref;

    /**
     * Left out of JSON when Gson skips unexposed fields, and also left out of toString.
     */
    private Drawable pictureWallDrawable;

    /**
     * Explicit no-argument constructor. Gson uses it to build instances, so field initializers
     * such as the empty picture list run before JSON values are assigned.
     */
    public UserInfo() {
    }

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
     * Returns the stored list itself, not a copy, so any change the caller makes alters this
     * user's pictures.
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

    /**
     * Get the main picture of user.
     * @return
     *  String: url of picture
     */
    public String getMainProfilePicture(){
        // Stays the empty string when neither source gives a URL, so callers get "" rather than
        // null in that case.
        String picUrl = "";

        // The wall picture wins whenever it exists and its URL is not empty. For example, a wall
        // URL "a.jpg" with list ["b.jpg"] gives "a.jpg", while a wall URL "" with the same list
        // gives "b.jpg". With no wall picture and an empty list, the result is "".
        if (getPicturesWall() != null && !getPicturesWall().getUrl().isEmpty()) {
            //display the big picture
            picUrl = getPicturesWall().getUrl();
        }else if (getPicturesUrl() != null && getPicturesUrl().size() != 0) {
            // get the first picture of this user
            picUrl = getPicturesUrl().get(0).getUrl();
        }

        // Only the wall URL is tested for emptiness; the first list entry's URL is returned
        // unchecked, so it may itself be empty.
        return picUrl;
    }


    @Override
    public String toString() {
        // Nested values print through their own toString. UserDeatils and UserPref define none, so
        // they appear in Object's default class-name-and-hash form. The Drawable field is not
        // included.
        return "UserInfo{" +
                "id='" + id + '\'' +
                ", idFb='" + idFb + '\'' +
                ", folderName='" + folderName + '\'' +
                ", lastConnection='" + lastConnection + '\'' +
                ", username='" + username + '\'' +
                ", email='" + email + '\'' +
                ", gender='" + gender + '\'' +
                ", birthday='" + birthday + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", city='" + city + '\'' +
                ", lastUpdatePos='" + lastUpdatePos + '\'' +
                ", isGps='" + isGps + '\'' +
                ", status='" + status + '\'' +
                ", iphoneToken='" + iphoneToken + '\'' +
                ", iphoneTokenStatus='" + iphoneTokenStatus + '\'' +
                ", registerTime='" + registerTime + '\'' +
                ", lang='" + lang + '\'' +
                ", age=" + age +
                ", picturesUrl=" + picturesUrl +
                ", picturesWall=" + picturesWall +
                ", userDetails=" + userDetails +
                ", userPref=" + userPref +
                '}';
    }
}
