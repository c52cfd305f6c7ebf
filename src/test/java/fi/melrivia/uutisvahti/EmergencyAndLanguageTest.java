/*
 * Shows that an emergency push is built from the fields of the saved language. It also shows how
 * the saved language is chosen: the device language when unset or set to systemDefault, and
 * Finnish when the code is unknown.
 */
package fi.melrivia.uutisvahti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import fi.melrivia.uutisvahti.common.Language;
import fi.melrivia.uutisvahti.common.LanguageResolver;
import fi.melrivia.uutisvahti.notifications.FirebaseTokenStore;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmergencyAndLanguageTest {
    @Test
    public void emergencyPushShowsTheSavedLanguage() throws Exception {
        // language_id in the shared preferences chooses the -sv fields below over the plain ones.
        FirebaseTokenStore.getPreferences(Harness.app()).edit().putString("language_id", "sv").commit();
        Harness.deliver(Map.of(
                "notification-type-id", "emergency-notification",
                "id", "e1",
                "title", "Vaaratiedote",
                "title-fi", "Vaaratiedote",
                "title-sv", "Faromeddelande",
                "notification-type", "Hätätiedote",
                "notification-type-sv", "Nödmeddelande"));
        Notification notification = Harness.posted(1).get(0);

        // The title is the localized notification type name, and the text is the localized title.
        assertEquals("Nödmeddelande", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Faromeddelande", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Nyhetsvakt, Nödmeddelande, Faromeddelande", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        // BigTextStyle lets the whole localized title show when the notification is expanded.
        assertEquals(NotificationCompat.BigTextStyle.class,
                NotificationCompat.Style.extractStyleFromNotification(notification).getClass());
        assertEquals("Faromeddelande", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        // The tap link carries the id and two titles, with the localized one last.
        assertEquals("uutisvahtirn://navigate/emergency/e1/Vaaratiedote/Faromeddelande",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void savedLanguageFollowsTheDeviceOnlyWhenUnsetOrSystemDefault() {
        // Sets the device locale to Swedish for this test.
        RuntimeEnvironment.setQualifiers("sv");
        Context app = Harness.app();
        assertEquals(Language.Swedish, LanguageResolver.getSavedLanguage(app));
        FirebaseTokenStore.getPreferences(Harness.app()).edit().putString("language_id", "systemDefault").commit();
        // systemDefault is treated like no setting at all and follows the device.
        assertEquals(Language.Swedish, LanguageResolver.getSavedLanguage(app));
        FirebaseTokenStore.getPreferences(Harness.app()).edit().putString("language_id", "fi").commit();
        assertEquals(Language.Finnish, LanguageResolver.getSavedLanguage(app));
        FirebaseTokenStore.getPreferences(Harness.app()).edit().putString("language_id", "de").commit();
        // An unsupported code gives Finnish, not the device's Swedish.
        assertEquals(Language.Finnish, LanguageResolver.getSavedLanguage(app));
    }
}
