/*
 * Keeps one session in a static field shared by the whole process and loads it lazily from local
 * storage on first access. Saving and removing both change storage first and then reload the
 * field, so the cache follows what storage holds.
 */
package com.garlenix.android.garlenix.manager.session;

import android.content.Context;

import com.garlenix.android.garlenix.manager.api.APISessionResponse;
import com.garlenix.android.garlenix.manager.data.DataManager;

/**
 * Session manager. Defines de methods to use sessions
 */
public class SessionManager {

    /**
     * Null means nothing was loaded, so later accesses try storage again.
     */
    private static APISessionResponse apiSession = null;

    public static boolean existsSession(Context currentActivityContext) {
        initSessionManager(currentActivityContext);
        return apiSession != null;
    }

    private static void initSessionManager(Context currentActivityContext) {
        if (apiSession == null) recoverSession(currentActivityContext);
    }

    public static APISessionResponse getSession(Context currentActivityContext) {
        initSessionManager(currentActivityContext);
        return apiSession;
    }

    public static void recoverSession(Context currentActivityContext) {
        apiSession = APISessionResponse.recoverPreviousSession(currentActivityContext);
    }

    public static void saveNewSession(Context currentActivityContext, APISessionResponse newSession) {
        newSession.saveInFileSystem(currentActivityContext);
        // The cache is reloaded from storage rather than set to newSession directly.
        recoverSession(currentActivityContext);
    }

    public static void removeLocalSession(Context currentActivityContext) {
        DataManager dM = new DataManager(currentActivityContext);
        dM.removeSession();
        // Reloading stops the cache from keeping the removed session.
        recoverSession(currentActivityContext);
    }

}
