/*
 * Maps each thumb state to the path segment used in smart-article links.
 */
package fi.melrivia.uutisvahti.notifications

enum class ThumbInterest(val thumbState: ThumbState) {
    interested(ThumbState.UP),
    notinterested(ThumbState.DOWN),
    nointeraction(ThumbState.NONE),
}
