/*
 * Successful outcome of an HTTP call, holding the status code and response body.
 */
package fi.melrivia.uutisvahti.common

data class HttpOk(val code: Int, val body: String) : HttpResult()
