package com.garlenix.android.garlenix.manager.api;

/**
 * Receives, on the main thread, the progress and the parsed response of an APICommunication.
 */
public interface APICommunicationHandler {

    void setResponse(APIResponse response);

    void onProgressUpdate(Integer[] progress);
}
