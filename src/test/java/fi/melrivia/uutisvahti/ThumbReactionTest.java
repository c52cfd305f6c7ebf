package fi.melrivia.uutisvahti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import fi.melrivia.uutisvahti.notifications.NotificationReactionService;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/**
 * Delivers one smart-notification payload, clicks thumb up and thumb down in its expanded view,
 * and captures the service intents those clicks start. It then runs NotificationReactionService
 * with each intent. Thumb up reposts the notification with the thumb-up layout. Thumb down on a
 * HUAWEI build closes system dialogs, removes the notification and opens the article in
 * MainActivity. A reaction value of 7 only logs an error. Analytics events recorded by
 * ShadowFirebaseAnalytics are checked along the way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseAnalytics.class)
public class ThumbReactionTest {
    @Test
    public void thumbsRepostTheNotificationOrOpenTheArticleOnHuawei() throws Exception {
        // The events list is static, so entries left by an earlier test would shift the indices
        // checked below.
        ShadowFirebaseAnalytics.events.clear();
        Harness.deliver(Map.of(
                "notification-type-id", "smart-notification",
                "notification-type", "Tuoreimmat",
                "id", "42",
                "title", "Otsikko",
                "lead", "Ingressi",
                "ab-test-group", "B",
                "updated-at", "2026-12-15T07:30:00+0200"));
        View expanded = Harness.inflate(Harness.posted(1).get(0).bigContentView);
        expanded.findViewById(R.id.smart_notification_thumb_up).performClick();
        expanded.findViewById(R.id.smart_notification_thumb_down).performClick();
        // Started services come back in click order and each call consumes one, so the first is
        // thumb up and the second thumb down.
        Intent thumbUp = shadowOf(Harness.app()).getNextStartedService();
        Intent thumbDown = shadowOf(Harness.app()).getNextStartedService();
        // 07:30 at +02:00 is 05:30Z, so the updated-at offset must be applied when it becomes
        // epoch milliseconds.
        assertEquals(Instant.parse("2026-12-15T05:30:00Z").toEpochMilli(), thumbUp.getLongExtra("ARTICLE_UPDATED_AT", 0));

        assertEquals(Service.START_NOT_STICKY, react(thumbUp));
        Notification reposted = Harness.posted(1).get(0);
        assertEquals(R.layout.notification_big_layout_smart_thumb_up, reposted.bigContentView.getLayoutId());
        List<String> texts = Harness.texts(Harness.inflate(reposted.bigContentView));
        // Only indices 1, 3 and 4 of the inflated texts are compared here.
        assertEquals(List.of("Tuoreimmat", "Otsikko", "Ingressi"), List.of(texts.get(1), texts.get(3), texts.get(4)));

        // Set after the thumb-up reaction so that only thumb down runs with the HUAWEI
        // manufacturer.
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals(Service.START_NOT_STICKY, react(thumbDown));
        // Index 0 holds an event logged before the reactions, so the two reaction events are the
        // second and third.
        assertEquals(List.of("thumb_up 42 B", "thumb_down 42 B"), ShadowFirebaseAnalytics.events.subList(1, 3));
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, shadowOf(Harness.app()).getBroadcastIntents().get(0).getAction());
        assertTrue(Harness.posted(0).isEmpty());
        Intent opened = shadowOf(Harness.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("uutisvahtirn://navigate/article/42/notinterested", opened.getDataString());

        thumbUp.putExtra("NOTIFICATION_REACTION", 7);
        // With reaction 7 the service still returns START_NOT_STICKY, but the event count stays at
        // 3 and an error appears on the Notifications tag.
        assertEquals(Service.START_NOT_STICKY, react(thumbUp));
        assertEquals(3, ShadowFirebaseAnalytics.events.size());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("Notifications").get(0).type);
    }

    /**
     * Builds and creates a new service for every call, then invokes onStartCommand directly with
     * flags 0 and start id 1, returning its start mode.
     */
    private static int react(Intent intent) {
        return Robolectric.buildService(NotificationReactionService.class, intent).create().get()
                .onStartCommand(intent, 0, 1);
    }
}
