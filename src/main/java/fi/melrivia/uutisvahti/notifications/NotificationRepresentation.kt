package fi.melrivia.uutisvahti.notifications

/**
 * Only NewsNotification and SmartNotification have an expanded layout; the others make
 * showNewsNotificationSuspend throw.
 */
enum class NotificationRepresentation {
    NewsNotification,
    SubscribableNewsNotification,
    SubscribedArticleNotification,
    SmartNotification,
}
