package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog (no Facebook SDK here): it opens Facebook's web
 * share page for the content's link, with the content's text as the quote.
 */
public final class ShareDialog {
    private static final String SHARER_URL = "https://www.facebook.com/sharer/sharer.php";

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        Uri.Builder page = Uri.parse(SHARER_URL).buildUpon();
        if (content.contentUrl != null) {
            page.appendQueryParameter("u", content.contentUrl.toString());
        }
        if (content.contentDescription != null) {
            page.appendQueryParameter("quote", content.contentDescription);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page.build()));
    }
}
