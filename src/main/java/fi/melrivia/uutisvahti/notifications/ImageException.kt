/*
 * Base type for image loading failures, so callers can catch all of them together.
 */
package fi.melrivia.uutisvahti.notifications

open class ImageException(message: String) : Exception(message)
