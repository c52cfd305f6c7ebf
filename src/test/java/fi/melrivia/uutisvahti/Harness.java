/*
 * Gives tests the application that Robolectric has already started, and drives the app through its
 * real entry points. It reflects into the ReactNativeHost for native modules and calls
 * onMessageReceived directly on a freshly created messaging service. posted idles the main looper
 * and then polls the shadow NotificationManager. reports swaps Sentry's options so that events
 * land in a list, while inflate and texts turn RemoteViews into views and read their text.
 */
package fi.melrivia.uutisvahti;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.google.firebase.messaging.RemoteMessage;

import fi.melrivia.uutisvahti.notifications.UvFirebaseMessagingService;

import io.sentry.Sentry;
import io.sentry.SentryEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Reaches the app as Android, FCM and React Native do, and reads back what it posted and reported.
 */
public final class Harness {
    private Harness() {
    }

    public static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * The native modules of the app's own packages, as its ReactNativeHost hands them to React Native.
     */
    public static List<NativeModule> nativeModules() throws ReflectiveOperationException {
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        // getPackages is protected, so it is opened by reflection; invoking the base method still
        // runs MainApplication's override.
        getPackages.setAccessible(true);
        List<?> packages = (List<?>) getPackages.invoke(app().getReactNativeHost());
        assertTrue(packages.get(0) instanceof MainReactPackage);
        List<NativeModule> modules = new ArrayList<>();
        // subList(1, ...) skips MainReactPackage, so only the app's own modules are returned, as
        // new instances on every call.
        for (Object reactPackage : packages.subList(1, packages.size())) {
            modules.addAll(((ReactPackage) reactPackage).createNativeModules(new ReactApplicationContext(app())));
        }
        return modules;
    }

    public static void deliver(Map<String, String> data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("uutisvahti@fcm.googleapis.com");
        data.forEach(message::addData);
        // create runs the service's onCreate, and the message is then handed over on the test
        // thread, bypassing FCM.
        Robolectric.buildService(UvFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    /**
     * Runs the main looper, where news notifications are built, until count notifications are
     * posted or ten seconds have passed; an image load finishes on other threads.
     */
    public static List<Notification> posted(int count) throws InterruptedException {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Notification> notifications = shadowOf(app().getNotificationManager()).getAllNotifications();
            // A count of 0 returns on the first pass. Otherwise the loop gives up at i equal to
            // 200, after 200 sleeps of 50 ms, and returns whatever is posted, so callers assert
            // the size.
            if (notifications.size() >= count || i == 200) {
                return notifications;
            }
            Thread.sleep(50);
        }
    }

    /**
     * Sentry as the app's JavaScript would start it, keeping each event instead of sending it.
     */
    public static List<SentryEvent> reports() {
        // Copy-on-write, because events can be added from background threads, such as the
        // coordinator's IO coroutines, while the test reads the list.
        List<SentryEvent> events = new CopyOnWriteArrayList<>();
        Sentry.init(options -> {
            // A DSN is needed or Sentry stays disabled. Each call initialises Sentry again, so
            // only the latest list receives events.
            options.setDsn("https://key@localhost/1");
            options.setBeforeSend((event, hint) -> {
                events.add(event);
                // Returning null from before-send drops the event, so nothing leaves the test.
                return null;
            });
        });
        return events;
    }

    public static View inflate(RemoteViews views) {
        // A null parent inflates the layout as its own root.
        return views.apply(app(), null);
    }

    public static List<String> texts(View view) {
        // Texts are collected depth-first in layout order, so tests index into the list by
        // position.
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
