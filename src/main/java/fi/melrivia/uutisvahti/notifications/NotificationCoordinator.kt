/*
 * Takes a push token from FCM or from the app's JavaScript and requires a saved user id. It then
 * sends a registration with that user and the device's ANDROID_ID on a background coroutine. The
 * token is saved only after the request succeeds, and updatePushTokenIfNeeded compares against
 * that saved token. So a token that failed or was skipped is tried again on a later call.
 */
package fi.melrivia.uutisvahti.notifications

import android.provider.Settings
import android.util.Log
import fi.melrivia.uutisvahti.MainApplication
import fi.melrivia.uutisvahti.common.OkHttpRequester
import fi.melrivia.uutisvahti.userId.UserIdRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Registers the push token with the push API for the saved user id and this device, off the calling
 * thread, and keeps a token in FirebaseTokenStore only once the push API has taken it.
 */
class NotificationCoordinator(private val application: MainApplication) {
  private val tokenStore = FirebaseTokenStore(application)
  private val userIdRepository = UserIdRepository(application)
  /**
   * SupervisorJob keeps one failed launch from cancelling the scope, so later tokens can still
   * launch.
   */
  private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

  // The push API's base is read on first use, so that a setting saved before then points it elsewhere.
  private val pushTokenRemoteRepository by lazy {
    val baseUrl = FirebaseTokenStore.getPreferences(application).getString("push_api_url", "https://push.example")!!
    PushTokenRemoteRepository(Dispatchers.IO, OkHttpRequester(), baseUrl)
  }

  fun updateToken(token: String) {
    val userId = userIdRepository.userId
    if (userId == null) {
      Log.i(TAG, "No user id yet, push token not registered")
      // Returning here saves nothing, so the same token is not yet stored and a later
      // updatePushTokenIfNeeded call sends it.
      return
    }
    val deviceId = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
    scope.launch {
      try {
        // check throws IllegalStateException on false, and the catch below reports it like a
        // network error, leaving the old token stored.
        check(pushTokenRemoteRepository.registerPushToken(userId, deviceId, token)) { "The push API did not register the token" }
        tokenStore.saveToken(token)
      } catch (e: Exception) {
        Log.w(TAG, "Failed to register push token", e)
        application.createCrashReporter().report(e)
      }
    }
  }

  fun updatePushTokenIfNeeded(token: String) {
    // With token-1 stored, a call with token-1 sends nothing and a call with token-2 goes to
    // updateToken.
    if (token != tokenStore.token) {
      updateToken(token)
    }
  }

  private companion object {
    const val TAG = "NotificationCoordinator"
  }
}
