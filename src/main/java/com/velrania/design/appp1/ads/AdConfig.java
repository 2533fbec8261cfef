/*
 * One placement, CONTENT, which AdLoader.loadAd receives and does not read.
 */
package com.velrania.design.appp1.ads;

/** Where an ad is placed. */
public enum AdConfig {
    CONTENT
}
