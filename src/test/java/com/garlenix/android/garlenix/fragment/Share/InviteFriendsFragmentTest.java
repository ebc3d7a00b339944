/*
 * Robolectric tests for the invite screen, which shares a fixed text plus link through Twitter,
 * WhatsApp, email, any app, or Facebook's web share page. openInviteFriends opens it from the side
 * menu, builds the expected message and clears ShadowLog, so that only this test's
 * FirebaseAnalytics log lines are counted. share clicks a row and returns an intent that the click
 * started.
 */
package com.garlenix.android.garlenix.fragment.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.activity.LateralBarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsFragmentTest {

    private LateralBarActivity activity;
    private String message;

    @Before
    public void openInviteFriends() {
        activity = Robolectric.buildActivity(LateralBarActivity.class).setup().get();
        activity.selectMenuItemById(R.id.invite_friends);
        shadowOf(Looper.getMainLooper()).idle();
        message = activity.getString(R.string.share_garlenix_text) + " http://www.partyshare.example";
        ShadowLog.clear();
    }

    private Intent share(int rowId) {
        activity.findViewById(rowId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String lastAnalyticsEvent() {
        // Reads the message of the newest FirebaseAnalytics log line; it throws when there is
        // none, because the index is then -1.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").get(ShadowLog.getLogsForTag("FirebaseAnalytics").size() - 1).msg;
    }

    @Test
    public void eachRowSharesTheTextAndUrlAndRecordsTheClick() {
        Intent twitter = share(R.id.share_by_twitter_row);
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals("text/plain", twitter.getType());
        assertEquals(message, twitter.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("CLICK_ON_BUTTON achievement_id=share_intention item_id=twitter_button", lastAnalyticsEvent());

        Intent whatsapp = share(R.id.share_by_whatsapp_row);
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(message, whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        Intent email = share(R.id.share_by_email_row);
        assertEquals("text/html", email.getType());
        assertNull(email.getPackage());
        assertEquals(activity.getString(R.string.share_garlenix_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("CLICK_ON_BUTTON achievement_id=share_intention item_id=email_button", lastAnalyticsEvent());

        Intent any = share(R.id.share_by_any_row);
        assertEquals("text/plain", any.getType());
        assertEquals(message, any.getStringExtra(Intent.EXTRA_TEXT));
        // Four share rows gave four analytics lines; the Facebook share below leaves the count at
        // 4, so it records none.
        assertEquals(4, ShadowLog.getLogsForTag("FirebaseAnalytics").size());

        // The link goes in the u parameter and the full message in quote, the way the ShareDialog
        // stub builds its web share page.
        Uri facebook = share(R.id.share_by_facebook_row).getData();
        assertEquals("www.facebook.com", facebook.getHost());
        assertEquals("http://www.partyshare.example", facebook.getQueryParameter("u"));
        assertEquals(message, facebook.getQueryParameter("quote"));
        assertEquals(4, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
    }

    @Test
    public void aMissingAppToasts() {
        // checkActivities(true) makes startActivity throw when no activity can handle the intent,
        // imitating a device without WhatsApp; the screen is expected to toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.share_by_whatsapp_row).performClick();

        assertEquals(activity.getString(R.string.share_garlenix_error_platform_not_found), ShadowToast.getTextOfLatestToast());
    }
}
