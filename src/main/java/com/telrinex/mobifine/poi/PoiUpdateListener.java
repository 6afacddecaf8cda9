/*
 * Callback that SynchRatingsTask invokes once favourite ratings are refreshed.
 */
package com.telrinex.mobifine.poi;

public interface PoiUpdateListener {
    void notifyPoiChanged();
}
