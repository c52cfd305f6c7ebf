/*
 * Delivers push payloads that each lack a required key. It checks that nothing is posted and that
 * Sentry receives a NotificationException with the expected message and every payload entry as an
 * extra. A second test shows that an unreadable update time is only reported, and the news is
 * still shown.
 */
package fi.melrivia.uutisvahti;

import static org.junit.Assert.assertEquals;

import fi.melrivia.uutisvahti.notifications.NotificationException;

import io.sentry.SentryEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadPayloadTest {
    /**
     * A complete emergency payload. Each case below removes one key from it, so exactly that key
     * causes the failure.
     */
    private static final Map<String, String> EMERGENCY = Map.of(
            "notification-type-id", "emergency-notification",
            "id", "e1",
            "title", "Vaaratiedote",
            "title-fi", "Vaaratiedote",
            "notification-type", "Hätätiedote");

    private static Map<String, String> without(Map<String, String> payload, String key) {
        Map<String, String> changed = new HashMap<>(payload);
        changed.remove(key);
        return changed;
    }

    @Test
    public void payloadsMissingWhatTheyNeedAreReportedWithTheirDataAndNotShown() throws Exception {
        List<SentryEvent> reports = Harness.reports();
        // Keys are payloads, and values are the exact exception message each must produce. The
        // iteration order of Map.of is unspecified, and each case starts from a cleared report
        // list.
        Map<Map<String, String>, String> cases = Map.of(
                Map.of("id", "42", "title", "Otsikko"),
                "notification type id was null, not creating notification",
                Map.of("notification-type-id", "news", "id", "42"),
                "Failed to create push notification due to missing articleId or title",
                without(EMERGENCY, "id"),
                "null or empty emergency id, not creating notification",
                without(EMERGENCY, "title-fi"),
                "null or empty localized title in emergency notification, not creating notification",
                without(EMERGENCY, "notification-type"),
                "null or empty localized notification type name in emergency notification, not creating notification");

        for (Map.Entry<Map<String, String>, String> badPayload : cases.entrySet()) {
            // Clearing the list makes index 0 below this payload's own event.
            reports.clear();
            Harness.deliver(badPayload.getKey());
            // posted(0) returns after one main-looper pass, since any size is at least 0. So this
            // checks that nothing was posted, without waiting.
            assertEquals(0, Harness.posted(0).size());
            SentryEvent report = reports.get(0);
            assertEquals(NotificationException.class, report.getThrowable().getClass());
            assertEquals(badPayload.getValue(), report.getThrowable().getMessage());
            // Each data entry appears as an extra named notification_data__ plus its key; for
            // example, notification_data__id holds 42.
            badPayload.getKey().forEach((key, value) -> assertEquals(value, report.getExtra("notification_data__" + key)));
        }
    }

    @Test
    public void anUnparseableUpdateTimeIsReportedAndTheNewsStillShown() throws Exception {
        List<SentryEvent> reports = Harness.reports();
        Harness.deliver(Map.of("notification-type-id", "news", "notification-type", "Tuoreimmat",
                "id", "42", "title", "Otsikko", "updated-at", "eilen"));
        assertEquals(1, Harness.posted(1).size());
        assertEquals("Failed to parse datetime from updated-at key with value eilen",
                reports.get(reports.size() - 1).getThrowable().getMessage());
    }
}
