/*
 * Receives Firebase Cloud Messaging callbacks and forwards them into the application object.
 * Message data goes to the app's NotificationHandler, and new registration tokens go to the
 * notification coordinator.
 */
package fi.melrivia.uutisvahti.notifications;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fi.melrivia.uutisvahti.MainApplication;

import io.sentry.Sentry;

public class UvFirebaseMessagingService extends FirebaseMessagingService {
    private static final String LOG_TAG = UvFirebaseMessagingService.class.getCanonicalName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The cast requires the Application to be a MainApplication, and a failure here is not
        // caught, unlike in onNewToken.
        MainApplication mainApplication = (MainApplication) getApplication();
        NotificationHandler notificationHandler = mainApplication.getNotificationHandler();
        notificationHandler.handleNotification(remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Token update failures are logged and sent to Sentry instead of being thrown, so the
        // callback itself does not fail.
        try {
            MainApplication mainApplication = (MainApplication) getApplication();
            mainApplication.getNotificationCoordinator().updateToken(token);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Failed to update token", e);
            Sentry.captureException(e);
        }

    }
}
