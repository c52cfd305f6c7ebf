package fi.melrivia.uutisvahti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import fi.melrivia.uutisvahti.notifications.UvFirebaseMessagingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Delivers push data payloads as FCM does and reads back what the app posted.
 */
public final class Pushes {
    private Pushes() {
    }

    public static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    public static void deliver(Map<String, String> data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("uutisvahti@fcm.googleapis.com");
        data.forEach(message::addData);
        Robolectric.buildService(UvFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    /**
     * Runs the main looper, where news notifications are built, until count notifications are
     * posted or ten seconds have passed; an image load finishes on other threads.
     */
    public static List<Notification> posted(int count) throws InterruptedException {
        List<Notification> notifications = new ArrayList<>();
        for (int i = 0; i < 200 && notifications.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            notifications = shadowOf(app().getNotificationManager()).getAllNotifications();
            if (notifications.size() < count) {
                Thread.sleep(50);
            }
        }
        return notifications;
    }

    public static View inflate(RemoteViews views) {
        return views.apply(app(), null);
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
