/*
 * Holds a user's profile details for Gson. @SerializedName maps the JSON key description to
 * presentation, and origine, fit and is_pratikan to the three index fields. The fields birthday,
 * origin, shape, particant and sizeIndex have no @Expose, so a Gson that skips unexposed fields
 * leaves them to be set in code. The getters and setters only store values.
 */
package tun.app.som.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

    public class UserDeatils {

        @SerializedName("description")
        @Expose
        private String presentation;

        private String birthday;

        /**
         * An int, so a JSON number outside the int range cannot be read into it.
         */
        @Expose
        private int birthTimeStamp;

        private String origin;

        @SerializedName("origine")
        @Expose
        private int originIndex;

        private String shape; // Silhouette

        @SerializedName("fit")
        @Expose
        private int shapeIndex;

        private String particant; // Partitant

        @SerializedName("is_pratikan")
        @Expose
        private int particantIndex;

        @Expose
        private String size;

        private int sizeIndex;

        /**
         * Defaults to -1, not 0 like the other int fields. It keeps that value when the JSON has
         * no description_state key, because Gson builds the object through the implicit
         * no-argument constructor, which runs this initializer.
         */
        @Expose
        private int description_state =-1;

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public int getBirthTimeStamp() {
            return birthTimeStamp;
        }

        public void setBirthTimeStamp(int birthTimeStamp) {
            this.birthTimeStamp = birthTimeStamp;
        }


        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public int getOriginIndex() {
            return originIndex;
        }

        public void setOriginIndex(int originIndex) {
            this.originIndex = originIndex;
        }


        public String getShape() {
            return shape;
        }

        public void setShape(String shape) {
            this.shape = shape;
        }

        public int getShapeIndex() {
            return shapeIndex;
        }

        public void setShapeIndex(int shapeIndex) {
            this.shapeIndex = shapeIndex;
        }


        public String getParticant() {
            return particant;
        }

        public void setParticant(String particant) {
            this.particant = particant;
        }

        public int getParticantIndex() {
            return particantIndex;
        }

        public void setParticantIndex(int particantIndex) {
            this.particantIndex = particantIndex;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public int getSizeIndex() {
            return sizeIndex;
        }

        public void setSizeIndex(int sizeIndex) {
            this.sizeIndex = sizeIndex;
        }

    public String getPresentation() {
        return presentation;
    }

    public void setPresentation(String presentation) {
        this.presentation = presentation;
    }

    /**
     * @return The description_state
     */
    public int getDescription_state() {
        return description_state;
    }

    /**
     * @param description_state The description_state
     */
    public void setDescription_state(int description_state) {
        this.description_state = description_state;
    }
}
