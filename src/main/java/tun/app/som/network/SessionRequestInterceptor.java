/*
 * Implements Retrofit's RequestInterceptor with an empty intercept, so every request passes
 * through unchanged.
 */
package tun.app.som.network;

import retrofit.RequestInterceptor;

public class SessionRequestInterceptor implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade request) {
    }

}
