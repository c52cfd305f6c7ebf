package fi.melrivia.uutisvahti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;

import fi.melrivia.uutisvahti.notifications.NotificationsKt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startMakesTheDefaultChannelAndHandsReactNativeTheModules() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getNotificationManager();
        assertEquals("Uutisilmoitukset", manager.getNotificationChannel("default").getName());

        manager.createNotificationChannel(new NotificationChannel("old", "Old", NotificationManager.IMPORTANCE_LOW));
        NotificationsKt.createNotificationChannel(app);
        assertNull(manager.getNotificationChannel("old"));
        assertEquals(1, manager.getNotificationChannels().size());

        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        ReactApplicationContext context = new ReactApplicationContext(app);
        List<?> packages = (List<?>) getPackages.invoke(app.getReactNativeHost());
        assertTrue(packages.get(0) instanceof MainReactPackage);
        List<String> names = new ArrayList<>();
        for (Object reactPackage : packages.subList(1, packages.size())) {
            for (NativeModule module : ((ReactPackage) reactPackage).createNativeModules(context)) {
                names.add(module.getName());
            }
        }
        assertEquals(List.of("UvPushNotifications", "UserIdentifier"), names);
    }
}
