package tun.app.som.model;

import com.google.gson.annotations.Expose;

public class UserPref {

    /**
     * Nothing keeps age_min at or below age_max. Both are stored exactly as received.
     */
    @Expose
    private int age_max;

    @Expose
    private int age_min;

    /**
     * is_pratikan and origine use the same JSON keys as particantIndex and originIndex in
     * UserDeatils.
     */
    @Expose
    private int is_pratikan;

    @Expose
    private int location;

    @Expose
    private int origine;

    /**
     *
     * @return
     * The age_max
     */
    public int getAge_max() {
        return age_max;
    }

    /**
     *
     * @param age_max
     * The age_max
     */
    public void setAge_max(int age_max) {
        this.age_max = age_max;
    }

    /**
     *
     * @return
     * The age_min
     */
    public int getAge_min() {
        return age_min;
    }

    /**
     *
     * @param age_min
     * The age_min
     */
    public void setAge_min(int age_min) {
        this.age_min = age_min;
    }

    /**
     *
     * @return
     * The is_pratikan
     */
    public int getIs_pratikan() {
        return is_pratikan;
    }

    /**
     *
     * @param is_pratikan
     * The is_pratikan
     */
    public void setIs_pratikan(int is_pratikan) {
        this.is_pratikan = is_pratikan;
    }

    /**
     *
     * @return
     * The location
     */
    public int getLocation() {
        return location;
    }

    /**
     *
     * @param location
     * The location
     */
    public void setLocation(int location) {
        this.location = location;
    }

    /**
     *
     * @return
     * The origine
     */
    public int getOrigine() {
        return origine;
    }

    /**
     *
     * @param origine
     * The origine
     */
    public void setOrigine(int origine) {
        this.origine = origine;
    }

}
