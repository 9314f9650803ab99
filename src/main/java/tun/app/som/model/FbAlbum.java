package tun.app.som.model;

import com.google.gson.annotations.Expose;

/**
 * A Facebook album as the Graph API lists it: id, name and number of pictures.
 */
public class FbAlbum {

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private int count;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
