package com.garlenix.android.garlenix.manager.configuration;

/**
 * Application-wide settings.
 */
public class ApplicationConfiguration {

    private static ApplicationConfiguration configuration;

    /**
     * Base URL of the API, with its trailing slash: the API server stand-in on this machine.
     */
    private String apiBaseUrl = "http://localhost:8089/api/";

    /** Pattern of an event's standard date, such as "Friday 5 May, 22:00". */
    private String eventsStdDateFormat = "EEEE d MMMM, HH:mm";

    public static synchronized ApplicationConfiguration GET_CONFIGURATION() {
        if (configuration == null) {
            configuration = new ApplicationConfiguration();
        }
        return configuration;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public String getEventsStdDateFormat() {
        return eventsStdDateFormat;
    }
}
