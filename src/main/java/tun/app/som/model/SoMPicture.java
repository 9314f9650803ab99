package tun.app.som.model;

import com.google.gson.annotations.Expose;

/**
 * A picture of a user. The server addresses it by name; url is relative to ws_url_img.
 */
public class SoMPicture {

    @Expose
    private String name;
    @Expose
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
