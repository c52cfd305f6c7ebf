/*
 * Under Robolectric, replaces FirebaseAnalytics.logEvent with a call that records each event as
 * text in a static list.
 */
package fi.melrivia.uutisvahti;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps the events that the app logs to Firebase Analytics, for a test to read; a test clears them.
 */
@Implements(FirebaseAnalytics.class)
public class ShadowFirebaseAnalytics {
    public static final List<String> events = new ArrayList<>();

    @Implementation
    public void logEvent(String name, Bundle parameters) {
        // Each entry is the name, article id and group joined by spaces, and a missing value shows
        // as null.
        events.add(name + " " + parameters.getString("article_id") + " " + parameters.getString("ab_test_group"));
    }
}
