package tun.app.som.model;

/**
 * The "status" object of a UserReponse. Nothing reads it, so it keeps no fields.
 */
public class Status {

}
