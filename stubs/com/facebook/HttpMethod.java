// Stand-in for the Facebook SDK's HttpMethod (the Facebook Graph service can't be had here):
// the HTTP method GraphRequest uses.
package com.facebook;

public enum HttpMethod {
    GET
}
