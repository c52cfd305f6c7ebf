/*
 * Holds a smart notification's reaction state, which picks its expanded layout.
 */
package fi.melrivia.uutisvahti.notifications

enum class ThumbState {
    NONE,
    UP,
    DOWN,
}
