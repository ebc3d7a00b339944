/*
 * Wraps one FirebaseAnalytics instance and turns button clicks and login outcomes into logged
 * events, each built as a Bundle of Firebase parameters and passed to logEvent under an action
 * name. The instance sits in a single field set by the constructor or the setter. The click and
 * login methods read it through the getter at call time, so a replacement set later is used by the
 * next event.
 */
package com.garlenix.android.garlenix.manager.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsManager
{
    private FirebaseAnalytics fireBaseAnalyticsInstance;

    //BUTTONS
    public final static String ANALYTICS_BUTTON_ID_TAKE_A_PICTURE = "take_a_picture_button";

    public final static String ACHIEVEMENT_ID_SHARE_INTENTION = "share_intention";

    public final static String ACTION_BUTTON_CLICK = "CLICK_ON_BUTTON";

    public final static String ACTION_LOG_IN = "LOG_IN";

    public final static String ACTION_VALUE_LOGIN_SUCCESS = "SUCCESS";

    public final static String ACTION_VALUE_LOGIN_FAIL = "FAIL";

    public final static String ACTION_ID_BUTTON_CLICK = "BUTTON_CLICK";

    public final static String ACTION_ID_LOGIN = "LOG_IN";

    public AnalyticsManager(FirebaseAnalytics fireBaseAnalyticsInstance)
    {
        setFireBaseAnalyticsInstance(fireBaseAnalyticsInstance);
    }

    /**
     * Delegates with a null achievement id, so the logged bundle carries only the item id.
     */
    public void registerButtonClickEvent(String buttonId)
    {
        registerButtonClickEvent(buttonId, null);
    }

    public void registerButtonClickEvent(String buttonId, String achievementId)
    {
        // cada evento es una actividad contenida en los eventos que queremos trackear
        // podemos agregar N eventos.
        FirebaseAnalytics eventTracker = getFireBaseAnalyticsInstance();
        // recordar que el FirebaseAnalytics es un manager para todos los eventos que queremos trackear.
        Bundle eventBundle = new Bundle();
        // The achievement id is added only when given:
        // registerButtonClickEvent("take_a_picture_button", "share_intention") logs
        // CLICK_ON_BUTTON with ACHIEVEMENT_ID and ITEM_ID, while the one-argument form logs
        // ITEM_ID alone.
        if (achievementId != null)
        {
            eventBundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievementId);
        }
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, buttonId); // el ID de toda accion que queremos trackear

        eventTracker.logEvent(ACTION_BUTTON_CLICK, eventBundle); //le damos una accion al evento.
    }

    public void registerLoginEvent(boolean loginSuccessful)
    {
        FirebaseAnalytics eventTracker = getFireBaseAnalyticsInstance();
        Bundle eventBundle = new Bundle();
        // LOG_IN serves as both this event's name and its achievement id; the outcome goes in
        // VALUE as SUCCESS when loginSuccessful is true, otherwise FAIL.
        eventBundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, ACTION_LOG_IN);
        eventBundle.putString(FirebaseAnalytics.Param.VALUE, loginSuccessful ? ACTION_VALUE_LOGIN_SUCCESS : ACTION_VALUE_LOGIN_FAIL);

        eventTracker.logEvent(ACTION_LOG_IN, eventBundle);
    }

    public void registerUploadEventImage(boolean publishProcessFinished, int eventId)
    {
        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, ACTION_LOG_IN);
    }

    public FirebaseAnalytics getFireBaseAnalyticsInstance()
    {
        return fireBaseAnalyticsInstance;
    }

    public void setFireBaseAnalyticsInstance(FirebaseAnalytics fireBaseAnalyticsInstance)
    {
        this.fireBaseAnalyticsInstance = fireBaseAnalyticsInstance;
    }

}
