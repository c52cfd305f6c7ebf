/*
 * Wraps the raw notification type id that arrives with a push.
 */
package fi.melrivia.uutisvahti.notifications

data class NotificationType(val notificationTypeId: String)
