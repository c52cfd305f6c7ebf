/*
 * Image failure raised when the pipeline delivers a null bitmap.
 */
package fi.melrivia.uutisvahti.notifications

class EmptyImageException(message: String) : ImageException(message)
