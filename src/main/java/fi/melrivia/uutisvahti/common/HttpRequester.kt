/*
 * Sends a string body to a URL by POST or PUT and returns an HttpResult.
 */
package fi.melrivia.uutisvahti.common

interface HttpRequester {
  fun post(url: String, body: String): HttpResult
  fun put(url: String, body: String): HttpResult
}
