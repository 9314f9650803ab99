package tun.app.som.model;

import com.google.gson.annotations.Expose;

/**
 * A push notification's data: its text and its type, such as "MATCH".
 */
public class SoNotif {

    @Expose
    private String message;
    @Expose
    private String type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }
}
