package tun.app.som.model;

import com.google.gson.annotations.Expose;

/**
 * Pairs a UserInfo with a SoMessage. Both date fields are kept as unparsed strings.
 */
public class SoMUser {

    @Expose
    private String id;
    @Expose
    private String date;
    @Expose
    private String dateLastMessage;
    @Expose
    private UserInfo user;
    @Expose
    private SoMessage message;

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date The date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return The dateLastMessage
     */
    public String getDateLastMessage() {
        return dateLastMessage;
    }

    /**
     * @param dateLastMessage The dateLastMessage
     */
    public void setDateLastMessage(String dateLastMessage) {
        this.dateLastMessage = dateLastMessage;
    }

    /**
     * @return The user
     */
    public UserInfo getUser() {
        return user;
    }

    /**
     * @param user The user
     */
    public void setUser(UserInfo user) {
        this.user = user;
    }

    /**
     * @return The message
     */
    public SoMessage getMessage() {
        return message;
    }

    /**
     * @param message The message
     */
    public void setMessage(SoMessage message) {
        this.message = message;
    }

    /**
     * Only id and message are wrapped in quotes. The dates print bare, and user and message use
     * their own toString.
     */
    @Override
    public String toString() {
        return "SoMUser{" +
                "id='" + id + '\'' +
                ", date=" + date +
                ", dateLastMessage=" + dateLastMessage +
                ", user=" + user +
                ", message='" + message + '\'' +
                '}';
    }
}
