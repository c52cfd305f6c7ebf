package fi.melrivia.uutisvahti.notifications

/**
 * Only SmartNotification has its own expanded layouts; the others share the news layout.
 */
enum class NotificationRepresentation {
    NewsNotification,
    SubscribableNewsNotification,
    SubscribedArticleNotification,
    SmartNotification,
}
