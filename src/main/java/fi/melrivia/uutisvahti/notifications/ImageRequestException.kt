/*
 * Image failure raised when no request can be built from a URL.
 */
package fi.melrivia.uutisvahti.notifications

class ImageRequestException(message: String) : ImageException(message)
