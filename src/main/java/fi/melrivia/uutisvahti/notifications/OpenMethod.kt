/*
 * Lists the ways an article can be opened from a notification.
 */
package fi.melrivia.uutisvahti.notifications

enum class OpenMethod {
    NONDESCRIPT,
    THUMB_UP,
    THUMB_DOWN,
}
