/*
 * Outcome of an HTTP call whose response status was not successful.
 */
package fi.melrivia.uutisvahti.common

data class HttpError(val code: Int, val body: String) : HttpResult()
