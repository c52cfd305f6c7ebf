/*
 * Registers the device's push token with the backend through a single PUT request. The caller
 * supplies the base URL and HTTP client; the repository owns a Job-backed scope on the given
 * dispatcher that runs each call. A successful HTTP response is reported as true, and an HTTP
 * error or API failure as false, so callers only learn whether registration succeeded.
 */
package fi.melrivia.uutisvahti.notifications

import fi.melrivia.uutisvahti.common.ApiFailure
import fi.melrivia.uutisvahti.common.HttpError
import fi.melrivia.uutisvahti.common.HttpOk
import fi.melrivia.uutisvahti.common.HttpRequester
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class PushTokenRemoteRepository(
        coroutineDispatcher: CoroutineDispatcher,
        private val httpClient: HttpRequester,
        private val baseUrl: String
) {
    private val job = Job()
    private val scope = CoroutineScope(coroutineDispatcher + job)

    /**
     * The request runs on the repository's dispatcher and Job, and the caller suspends until it
     * returns. The user and device ids go into the path unencoded.
     */
    suspend fun registerPushToken(userId: String, deviceId: String, pushToken: String): Boolean = withContext(scope.coroutineContext) {
        val deviceType = "android"
        val url = "${baseUrl}/v5/registration/pushtoken/${userId}/${deviceId}?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY"
        val body = """{"devicetype":"${deviceType}","pushtoken":"${pushToken}"}"""
        val result = httpClient.put(url, body)
        // The when covers the three HTTP result types and returns true only for HttpOk.
        when (result) {
            is HttpOk -> true
            is HttpError -> false
            is ApiFailure -> false
        }
    }

}
