/*
 * Supported languages, each keyed by the code compared with locale and saved preference values.
 */
package fi.melrivia.uutisvahti.common

enum class Language(val code: String) {
    Finnish("fi"),
    Swedish("sv")
}
