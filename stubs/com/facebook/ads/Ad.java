/*
 * Stand-in for the ad service, which is not rebuilt here: it serves no ad.
 */
package com.facebook.ads;

public interface Ad {
}
