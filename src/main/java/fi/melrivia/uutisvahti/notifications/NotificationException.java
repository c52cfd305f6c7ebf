package fi.melrivia.uutisvahti.notifications;

/**
 * Reported through the error reporter when a push notification can't be shown.
 */
public class NotificationException extends RuntimeException {
    /**
     * Carries only a message; no cause is attached.
     */
    public NotificationException(String message) {
        super(message);
    }
}
