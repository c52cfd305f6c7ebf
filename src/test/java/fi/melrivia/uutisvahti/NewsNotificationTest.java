/*
 * Delivers news and smart-notification payloads and inspects the posted notification. It covers
 * the texts of the collapsed and expanded layouts, the article link the notification opens, and
 * replacement by a later push for the same article. It also covers the image in both layouts, a
 * failed image load, and the analytics event that a smart notification logs.
 */
package fi.melrivia.uutisvahti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import io.sentry.SentryEvent;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The shadow replaces FirebaseAnalytics.logEvent, so logged events land in a list instead of
 * reaching Firebase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseAnalytics.class)
public class NewsNotificationTest {
    private static final Map<String, String> NEWS = Map.of(
            "notification-type-id", "news",
            "notification-type", "Tuoreimmat",
            "id", "42",
            "title", "Otsikko",
            "lead", "Ingressi",
            "updated-at", "2026-12-15T07:30:00+0200");

    @Test
    public void newsPushShowsBothLayoutsOpensTheArticleAndIsReplacedByTheNextForItButNotBySubscribedArticle() throws Exception {
        Harness.deliver(NEWS);
        Notification notification = Harness.posted(1).get(0);

        List<String> collapsed = Harness.texts(Harness.inflate(notification.contentView));
        assertEquals(List.of("Uutisvahti", "Tuoreimmat"), collapsed.subList(0, 2));
        // The third text is the time. The pattern accepts a colon or a dot between hours and
        // minutes, and anything after.
        assertTrue(collapsed.get(2).matches("\\d{1,2}[:.]\\d{2}.*"));
        assertEquals("Otsikko", collapsed.get(3));
        // In the expanded layout, the title and lead are the fourth and fifth texts.
        assertEquals(List.of("Otsikko", "Ingressi"), Harness.texts(Harness.inflate(notification.bigContentView)).subList(3, 5));

        // Firing the content intent starts MainActivity with the article's deep link.
        notification.contentIntent.send();
        Intent opened = shadowOf(Harness.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("uutisvahtirn://navigate/article/42", opened.getDataString());

        Map<String, String> update = new HashMap<>(NEWS);
        update.put("title", "Uusi otsikko");
        Harness.deliver(update);
        // posted(1) returns as soon as one notification exists, so a size of 1 here proves the
        // second push replaced the first.
        List<Notification> all = Harness.posted(1);
        assertEquals(1, all.size());
        assertEquals("Uusi otsikko", all.get(0).extras.getString(Notification.EXTRA_TITLE));

        // The same article sent as a subscription push is posted alongside the news notification,
        // not over it.
        update.put("notification-type-id", "article-subscription");
        Harness.deliver(update);
        assertEquals(2, Harness.posted(2).size());
    }

    @Test
    public void imageShowsInBothLayoutsAndAFailedLoadIsReportedWithTheNotificationStillPosted() throws Exception {
        List<SentryEvent> reports = Harness.reports();
        Buffer png = new Buffer();
        // A 7 by 5 PNG, whose size the loop below checks in both layouts.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(png));
            // Responses go out in queue order: the first image request gets the PNG and the second
            // gets a 404.
            server.enqueue(new MockResponse().setResponseCode(404));
            server.start(InetAddress.getLoopbackAddress(), 0);

            Map<String, String> withImage = new HashMap<>(NEWS);
            withImage.put("image-url", server.url("/kuva.png").toString());
            Harness.deliver(withImage);
            Notification notification = Harness.posted(1).get(0);
            for (RemoteViews views : List.of(notification.contentView, notification.bigContentView)) {
                View layout = Harness.inflate(views);
                // Each layout holds its own ImageView, found by the id for its size.
                ImageView image = layout.findViewById(views == notification.contentView ? R.id.notification_small_image : R.id.notification_big_image);
                Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                assertEquals(List.of(7, 5), List.of(bitmap.getWidth(), bitmap.getHeight()));
            }

            // A new id makes this a separate notification. Its image request gets the 404, yet the
            // notification is still posted and exactly one error is reported.
            withImage.put("id", "43");
            withImage.put("image-url", server.url("/puuttuu.png").toString());
            Harness.deliver(withImage);
            assertEquals(2, Harness.posted(2).size());
            assertEquals(1, reports.size());
        }
    }

    @Test
    public void smartNotificationIsLoggedAndHasLabelledThumbs() throws Exception {
        // events is static and outlives a test, so it is emptied first.
        ShadowFirebaseAnalytics.events.clear();
        Map<String, String> smart = new HashMap<>(NEWS);
        smart.put("notification-type-id", "smart-notification");
        smart.put("ab-test-group", "B");
        Harness.deliver(smart);
        Notification notification = Harness.posted(1).get(0);

        // The one entry holds the event name, the payload's id and its ab-test-group value.
        assertEquals(List.of("smart_notification 42 B"), ShadowFirebaseAnalytics.events);
        assertEquals(R.layout.notification_big_layout_smart, notification.bigContentView.getLayoutId());
        // The sixth and seventh texts of the smart layout are the two thumb labels.
        assertEquals(List.of("Kiinnostaa", "Ei kiinnosta"),
                Harness.texts(Harness.inflate(notification.bigContentView)).subList(5, 7));
        // A smart notification's link ends in /nointeraction, unlike the plain article link.
        assertEquals("uutisvahtirn://navigate/article/42/nointeraction",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }
}
