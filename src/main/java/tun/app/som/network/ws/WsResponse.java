/*
 * Envelope that the converter fills from a web-service reply, holding an untyped data payload and
 * an error object.
 */
package tun.app.som.network.ws;

public class WsResponse {

	private Object data;
	private WsError error;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public WsError getError() {
		return error;
	}

	public void setError(WsError error) {
		this.error = error;
	}

}
