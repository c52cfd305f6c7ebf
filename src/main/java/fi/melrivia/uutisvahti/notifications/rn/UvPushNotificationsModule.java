/*
 * Exposes one method to React Native JavaScript that passes a push token on to the app's
 * notification coordinator.
 */
package fi.melrivia.uutisvahti.notifications.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import fi.melrivia.uutisvahti.MainApplication;

public class UvPushNotificationsModule extends ReactContextBaseJavaModule {
    private static final String TAG = UvPushNotificationsModule.class.getCanonicalName();

    @Override
    public String getName() {
        // JavaScript finds the module in NativeModules by this exact name, so renaming it breaks
        // callers.
        return "UvPushNotifications";
    }

    UvPushNotificationsModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void updatePushTokenIfNeeded(final String pushToken) {
        // The application context must be the MainApplication instance for this cast to work. The
        // method returns void, so JavaScript gets no result.
        MainApplication mainApplication =
            (MainApplication) getReactApplicationContext().getApplicationContext();

        mainApplication.getNotificationCoordinator().updatePushTokenIfNeeded(pushToken);
    }
}
