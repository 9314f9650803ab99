package tun.app.som.model;

import com.google.gson.annotations.Expose;

/**
 * One chat message. date is Unix seconds as a string, and isseen is "0" until the recipient has
 * read the message, then "1".
 */
public class SoMessage {

    @Expose
    private String message;
    @Expose
    private String isseen;
    @Expose
    private String touserid;
    @Expose
    private String image_name;
    @Expose
    private String date;

    public String getMessage() {
        return message;
    }

    public String isseen() {
        return isseen;
    }

    public String getTouserid() {
        return touserid;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getDate() {
        return date;
    }
}
