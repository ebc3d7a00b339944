/*
 * Receives download progress and each loaded entity, failed loads included.
 */
package com.garlenix.android.garlenix.data.dao;

public interface EventLoadHandler {

    void onProgressUpdate(Integer[] percentageProgress);
    void onEntityLoaded(Entity model);
}
