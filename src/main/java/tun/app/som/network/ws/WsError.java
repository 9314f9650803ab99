package tun.app.som.network.ws;

import com.google.gson.annotations.Expose;

/**
 * The "error" object of a response. Its code is one of the WsConstants values.
 */
public class WsError {

	@Expose
	private String code;

	public String getCode() {
		return code;
	}

}
