/*
 * Holds the notification channel ids the app registers with Android.
 */
package fi.melrivia.uutisvahti.notifications

enum class NotificationChannelType(val channelId: String) {
    Default("default")
}
