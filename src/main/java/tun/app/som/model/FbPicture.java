package tun.app.som.model;

import com.google.gson.annotations.Expose;

/**
 * A Facebook album photo as the Graph API lists it: its name and the link to its image.
 */
public class FbPicture {

    @Expose
    private String name;
    @Expose
    private String source;

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }
}
