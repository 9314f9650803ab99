// Stand-in for the Facebook Audience Network's Ad (an ad service that can't be had here):
// what an ad listener is told about.
package com.facebook.ads;

public interface Ad {
}
