/*
 * Holds the custom C2D messaging permission name as a string constant.
 */
package tun.app.som;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "tun.app.som.gcm.permission.C2D_MESSAGE";
    }
}
