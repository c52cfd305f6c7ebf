/*
 * Maps each kind of push to the string id that its payload carries.
 */
package fi.melrivia.uutisvahti.notifications

/**
 * findNotificationKind looks a kind up by comparing its value with the incoming type id, so each
 * value must be unique.
 */
enum class NotificationKind(val value: String) {
    ArticleSubscription("article-subscription"),
    EmergencyNotification("emergency-notification"),
    SmartNotification("smart-notification"),

    OtherNotification("some-other-unspecified-notification-type-id")
}
