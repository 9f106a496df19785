package com.prirorel.kickoff.common.utilities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class Constant {

    /**
     * The event's own time zone: every date and time in the app is shown in it.
     */
    public static final String TIME_ZONE = "America/Vancouver";

    public static final SimpleDateFormat longestDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
    public static final SimpleDateFormat timeFormat12Hours = new SimpleDateFormat("h:mm a", Locale.US);

    static {
        longestDateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
        timeFormat12Hours.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
    }

    /**
     * The system property "kickoff.api.url" points both API bases at another server, such as the
     * stand-in in stubs/apiserver.
     */
    public static final String API_URL_PROPERTY = "kickoff.api.url";

    public static String apiUrl() {
        return System.getProperty(API_URL_PROPERTY, "https://backend.example/api/");
    }

    public static String usersApiUrl() {
        return System.getProperty(API_URL_PROPERTY, "https://kickoff-api.example/api/");
    }
}
