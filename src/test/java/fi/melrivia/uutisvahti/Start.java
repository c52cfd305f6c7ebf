/*
 * Reads a flat JSON object from disk and turns it into the string map that a data message carries.
 * It hands that map to Harness for delivery, then reports each posted notification's title, text,
 * sub text, expanded-view text and the URI its tap opens.
 */
package fi.melrivia.uutisvahti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and does FCM's part: delivers the push data payload in the JSON
 * file named by -Dpayload to UvFirebaseMessagingService, then prints each notification posted.
 * See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void deliverPayload() throws Exception {
        // The payload system property must name a readable file, or the test fails before any
        // delivery.
        JSONObject payload = new JSONObject(Files.readString(Paths.get(System.getProperty("payload"))));
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each value is read as a string, because data-message values arrive as strings.
            data.put(key, payload.getString(key));
        }
        Harness.deliver(data);

        for (Notification notification : Harness.posted(1)) {
            System.out.println("title:    " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            System.out.println("text:     " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            System.out.println("sub text: " + notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
            // Only notifications with an expanded layout have a bigContentView, so the others skip
            // the inflate step.
            if (notification.bigContentView != null) {
                System.out.println("expanded: " + Harness.texts(Harness.inflate(notification.bigContentView)));
            }
            // The shadow exposes the Intent wrapped by the PendingIntent, and its data is the deep
            // link the tap would open.
            System.out.println("opens:    " + shadowOf(notification.contentIntent).getSavedIntent().getData());
        }
    }
}
