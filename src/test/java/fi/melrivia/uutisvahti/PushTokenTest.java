/*
 * Points the coordinator at a MockWebServer and drives token changes from FCM's onNewToken and
 * from the JavaScript module. It checks the PUT that is sent and that only a token the server
 * accepted is stored. It also checks that failures are reported to Sentry, that nothing is sent
 * without a user id, and that a token equal to the stored one is not sent again.
 */
package fi.melrivia.uutisvahti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import fi.melrivia.uutisvahti.notifications.FirebaseTokenStore;
import fi.melrivia.uutisvahti.notifications.UvFirebaseMessagingService;
import fi.melrivia.uutisvahti.notifications.rn.UvPushNotificationsModule;
import fi.melrivia.uutisvahti.userId.UserIdentifierModule;

import io.sentry.SentryEvent;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private final MockWebServer pushApi = new MockWebServer();
    private final FirebaseTokenStore tokenStore = new FirebaseTokenStore(Harness.app());

    @Before
    public void pointThePushApiHere() throws Exception {
        pushApi.start(InetAddress.getLoopbackAddress(), 0);
        String baseUrl = pushApi.url("/").toString();
        // The base is saved without the trailing slash that url("/") returns. The coordinator
        // reads it on first use, so it applies even though MainApplication built the coordinator
        // already.
        FirebaseTokenStore.getPreferences(Harness.app()).edit().putString("push_api_url", baseUrl.substring(0, baseUrl.length() - 1)).commit();
        // Sets the device id that the request path carries.
        Settings.Secure.putString(Harness.app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopThePushApi() throws Exception {
        pushApi.shutdown();
    }

    /**
     * Returns the first native module of that type, freshly built by Harness.nativeModules.
     */
    private static <T> T module(Class<T> type) throws ReflectiveOperationException {
        return type.cast(Harness.nativeModules().stream().filter(type::isInstance).findFirst().get());
    }

    private static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, because registration and saving run on a
        // background coroutine.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void tokenRefreshRegistersForTheSavedUserAndKeepsOnlyATokenThePushApiTook() throws Exception {
        List<SentryEvent> reports = Harness.reports();
        // setUserId stores user_id in the shared preferences, and the registration path below
        // carries it.
        module(UserIdentifierModule.class).setUserId("user-1");
        assertEquals("user-1", FirebaseTokenStore.getPreferences(Harness.app()).getString("user_id", null));
        UvFirebaseMessagingService service = Robolectric.buildService(UvFirebaseMessagingService.class).create().get();

        // An empty 200 response counts as accepted.
        pushApi.enqueue(new MockResponse());
        service.onNewToken("token-1");
        RecordedRequest request = pushApi.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("PUT", request.getMethod());
        assertTrue(request.getPath().startsWith("/v5/registration/pushtoken/user-1/device-1?app_id="));
        assertEquals("{\"devicetype\":\"android\",\"pushtoken\":\"token-1\"}", request.getBody().readUtf8());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        awaitTrue(() -> "token-1".equals(tokenStore.getToken()));

        // A 500 makes the registration fail: one report is sent, and token-2 is not stored.
        pushApi.enqueue(new MockResponse().setResponseCode(500));
        service.onNewToken("token-2");
        awaitTrue(() -> reports.size() == 1);
        // With the server down, the request cannot connect, which gives a second report.
        pushApi.shutdown();
        service.onNewToken("token-3");
        awaitTrue(() -> reports.size() == 2);
        assertEquals("token-1", tokenStore.getToken());
    }

    @Test
    public void withNoUserIdNothingIsSent() {
        Robolectric.buildService(UvFirebaseMessagingService.class).create().get().onNewToken("token-1");
        // Without a user id nothing was launched, so the request count can be read at once.
        assertEquals(0, pushApi.getRequestCount());
    }

    @Test
    public void javaScriptRegistersOnlyATokenThatDiffersFromTheStoredOne() throws Exception {
        module(UserIdentifierModule.class).setUserId("user-1");
        UvPushNotificationsModule pushNotifications = module(UvPushNotificationsModule.class);
        pushApi.enqueue(new MockResponse());
        pushNotifications.updatePushTokenIfNeeded("token-1");
        awaitTrue(() -> "token-1".equals(tokenStore.getToken()));
        // This token equals the stored one, so no request is made and the count stays 1.
        pushNotifications.updatePushTokenIfNeeded("token-1");
        assertEquals(1, pushApi.getRequestCount());
    }
}
