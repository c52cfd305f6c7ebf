/*
 * Sealed root of HTTP call outcomes, so a when over results can be exhaustive.
 */
package fi.melrivia.uutisvahti.common

sealed class HttpResult
