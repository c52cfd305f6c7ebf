/*
 * Checks what MainApplication sets up at start: the named default notification channel, and the
 * removal of any other channel when the channel setup runs again. It also checks the app's native
 * modules, in package order.
 */
package fi.melrivia.uutisvahti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.facebook.react.bridge.NativeModule;

import fi.melrivia.uutisvahti.notifications.NotificationsKt;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startMakesTheDefaultChannelAndHandsReactNativeTheModules() throws Exception {
        MainApplication app = Harness.app();
        NotificationManager manager = app.getNotificationManager();
        assertEquals("Uutisilmoitukset", manager.getNotificationChannel("default").getName());

        // A stray channel added after start is gone once createNotificationChannel runs again,
        // leaving only the default.
        manager.createNotificationChannel(new NotificationChannel("old", "Old", NotificationManager.IMPORTANCE_LOW));
        NotificationsKt.createNotificationChannel(app);
        assertNull(manager.getNotificationChannel("old"));
        assertEquals(1, manager.getNotificationChannels().size());

        List<String> names = new ArrayList<>();
        for (NativeModule module : Harness.nativeModules()) {
            names.add(module.getName());
        }
        // These are the names the JavaScript looks the modules up by. Their order follows
        // getPackages.
        assertEquals(List.of("UvPushNotifications", "UserIdentifier"), names);
    }
}
