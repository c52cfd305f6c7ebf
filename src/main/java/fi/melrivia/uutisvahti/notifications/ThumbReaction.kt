/*
 * Lists the reactions whose ordinal is sent to the reaction service.
 */
package fi.melrivia.uutisvahti.notifications

enum class ThumbReaction {
    THUMB_UP,
    THUMB_DOWN,
}
