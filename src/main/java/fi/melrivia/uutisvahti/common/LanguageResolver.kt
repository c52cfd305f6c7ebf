/*
 * Resolves the app language from a saved preference, falling back to the device's first locale and
 * then to Finnish.
 */
@file:JvmName("LanguageResolver")

package fi.melrivia.uutisvahti.common

import android.content.Context
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat

fun detectDeviceLanguage(context: Context): Language {
  val locales: LocaleListCompat = ConfigurationCompat.getLocales(context.resources.configuration)
  val currentLocaleLanguage = locales.get(0)!!.language
  // Only the first locale counts, so a device set to English finds no match and yields Finnish.
  return Language.values().firstOrNull { it.code == currentLocaleLanguage } ?: Language.Finnish
}

fun getSavedLanguage(context: Context): Language {
  val sharedPreferences = context.getSharedPreferences("uutisvahti_preferences", Context.MODE_PRIVATE)
  val savedLanguage = sharedPreferences.getString("language_id", null)
  val deviceLanguage = detectDeviceLanguage(context).code
  // A missing key or the value systemDefault follows the device; any other stored code is used as
  // is, so an unknown code such as en ends as Finnish below.
  val finalLanguage =
      when (savedLanguage) {
        "systemDefault",
        null -> deviceLanguage
        else -> savedLanguage
      }
  return Language.values().firstOrNull { it.code == finalLanguage } ?: Language.Finnish
}
