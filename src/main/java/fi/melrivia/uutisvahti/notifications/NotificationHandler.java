/*
 * Turns the string map of an incoming push message into a shown notification. handleNotification
 * first copies every pair to the error reporter as extras. It then requires a type id and either
 * sends emergency messages to their own checks or builds news parameters from article fields.
 * Localized fields are looked up as "<key>-<language>" using the saved language, falling back to
 * the plain key. A missing required field is reported as a NotificationException, and the message
 * is dropped without showing anything.
 */
package fi.melrivia.uutisvahti.notifications;

import android.text.TextUtils;

import fi.melrivia.uutisvahti.ErrorReporter;
import fi.melrivia.uutisvahti.MainApplication;
import fi.melrivia.uutisvahti.common.IsoDates;
import fi.melrivia.uutisvahti.common.LanguageResolver;

import java.util.Date;
import java.util.Map;

public class NotificationHandler {
    private final MainApplication app;

    public NotificationHandler(MainApplication app) {
        this.app = app;
    }

    /**
     * The id, the localized title, the Finnish title and the localized type name must all be
     * non-empty. The Swedish title may be null.
     */
    private void handleEmergencyNotification(Map<String, String> data) {
        String language = LanguageResolver.getSavedLanguage(app.getApplicationContext()).getCode();

        String emergencyId = data.get("id");
        String titleFi = data.get("title-fi");
        String titleSv = data.get("title-sv");

        String title = localizeValue(language, data, "title");
        String kindName = localizeValue(language, data, "notification-type");

        // A null id and an empty id only differ in the message they report; both stop here.
        if (emergencyId == null) {
            reportError("null or empty emergency id, not creating notification");
            return;
        } else if (emergencyId.isEmpty()) {
            reportError("empty emergency id");
            return;
        }

        if (title == null || title.isEmpty()) {
            reportError("null or empty localized title in emergency notification, not creating notification");
            return;
        }

        // The Finnish title is required even when the localized title came from another language
        // key.
        if (titleFi == null || titleFi.isEmpty()) {
            reportError("null or empty localized title in emergency notification, not creating notification");
            return;
        }

        if (kindName == null || kindName.isEmpty()) {
            reportError("null or empty localized notification type name in emergency notification, not creating notification");
            return;
        }

        EmergencyNotificationParameters params = new EmergencyNotificationParameters(
                emergencyId,
                titleFi,
                titleSv,
                kindName,
                title
        );

        NotificationsKt.showEmergencyNotification(app, params);
    }

    /**
     * For example, key "title" with language "sv" looks up "title-sv". If that key is present, its
     * value is returned even when it is null or empty; otherwise the value of "title" is used.
     */
    private static String localizeValue(String language, Map<String, String> data, String key) {
        String original = data.get(key);
        String localizedKey = String.format("%s-%s", key, language);

        return data.containsKey(localizedKey) ? data.get(localizedKey) : original;
    }

    /**
     * A new reporter is created for each call, and the exception is captured, not thrown, so the
     * caller must return on its own.
     */
    private void reportError(String message) {
        ErrorReporter errorReporter = app.createCrashReporter();
        NotificationException e = new NotificationException(message);

        errorReporter.captureException(e);
    }

    /**
     * Returns -1 for a null value and for a string that IsoDates cannot parse.
     */
    private static long parseDateMillis(String updatedAtValue) {
        if (updatedAtValue == null) {
            return -1;
        }

        Date parsed = IsoDates.parse(updatedAtValue);

        return parsed != null ? parsed.getTime() : -1;
    }

    private long parseUpdatedAt(Map<String, String> data) {
        String keyName = "updated-at";
        String value = data.get(keyName);
        long millis = parseDateMillis(value);

        // An absent or empty value gives -1 silently; only a non-empty value that fails to parse
        // is reported. Either way, -1 is still returned and goes into the notification.
        if (!TextUtils.isEmpty(value) && millis == -1) {
            String errorMessage = String.format(
                    "Failed to parse datetime from %s key with value %s",
                    keyName,
                    value
            );

            reportError(errorMessage);
        }

        return millis;
    }

    /**
     * Each pair becomes an extra named "notification_data__<key>", with null values shown as
     * "[empty]". A ClassCastException is ignored, so the notification is still processed.
     */
    private void logNotificationData(Map<String, String> data) {
        try {
            ErrorReporter errorReporter = app.createCrashReporter();

            for (String key : data.keySet()) {
                String value = data.get(key);

                if (value == null) {
                    value = "[empty]";
                }

                errorReporter.setExtra("notification_data__" + key, value);
            }

        } catch (ClassCastException e) {

        }
    }

    public void handleNotification(Map<String, String> data) {
        logNotificationData(data);

        String notificationTypeId = data.get("notification-type-id");

        if (notificationTypeId == null) {
            reportError("notification type id was null, not creating notification");
            return;
        }

        NotificationKind kind = NotificationsKt.findNotificationKind(notificationTypeId);
        NotificationType notificationType = new NotificationType(notificationTypeId);

        // Emergency messages return here, so the flockler flag, updated-at and analytics never
        // apply to them.
        if (kind == NotificationKind.EmergencyNotification) {
            handleEmergencyNotification(data);
            return;
        }

        String isFlockler = data.get("flockler");

        // Boolean.parseBoolean yields true only for "true" in any case; an absent key gives null
        // and so false.
        NotificationRepresentation representation = NotificationsKt.getRepresentation(
                kind,
                Boolean.parseBoolean(isFlockler)
        );

        String articleId = data.get("id");

        String title = data.get("title");
        String lead = data.get("lead");
        String url = data.get("image-url");
        String abTestGroup = data.get("ab-test-group");

        long updatedAt = parseUpdatedAt(data);

        String language = LanguageResolver.getSavedLanguage(app.getApplicationContext()).getCode();
        String kindName = localizeValue(language, data, "notification-type");

        // Analytics is logged before the id and title check, so it is recorded even when the
        // notification is then dropped, possibly with a null articleId.
        if (kind == NotificationKind.SmartNotification) {
            app.getAnalytics().logSmartNotification(articleId, abTestGroup);
        }

        // Only id and title are required; lead, image-url, ab-test-group and the type name may be
        // null.
        if (articleId == null || title == null) {
            reportError("Failed to create push notification due to missing articleId or title");
            return;
        }

        // Every news notification is built with ThumbState.NONE.
        NewsNotificationParameters params = new NewsNotificationParameters(
                articleId,
                updatedAt,
                title,
                lead,
                url,
                kindName,
                abTestGroup,
                ThumbState.NONE
        );

        NotificationsKt.showNewsNotification(
                app,
                notificationType,
                representation,
                params
        );
    }
}
