package com.garlenix.android.garlenix.util;

import android.location.Location;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Date, distance and link helpers.
 */
public final class Util {

    private Util() {
    }

    /**
     * @return to − from in the given unit, truncated
     */
    public static long getDateDiff(Calendar from, Calendar to, TimeUnit timeUnit) {
        long diffInMillis = to.getTimeInMillis() - from.getTimeInMillis();
        return timeUnit.convert(diffInMillis, TimeUnit.MILLISECONDS);
    }

    public static float distanceBetweenCoordinatesInMeters(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    public static String getStrDateByCal(Calendar cal, String pattern) {
        return new SimpleDateFormat(pattern).format(cal.getTime());
    }

    /**
     * Adds http:// to a link that has no scheme, so that it can be viewed.
     * @return the link to view, or null when there is no link
     */
    public static String convertUrlToHttpIfRequired(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        url = url.trim();
        return Uri.parse(url).getScheme() == null ? "http://" + url : url;
    }
}
