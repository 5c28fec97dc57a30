/*
 * Stand-in for the ad service, which is not rebuilt here: it serves no ad.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50, BANNER_HEIGHT_90, RECTANGLE_HEIGHT_250
}
