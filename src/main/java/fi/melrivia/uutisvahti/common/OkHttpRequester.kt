/*
 * Implements HttpRequester on OkHttp by sending JSON bodies synchronously and turning each
 * response or I/O failure into an HttpResult.
 */
package fi.melrivia.uutisvahti.common

import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class OkHttpRequester : HttpRequester {
  /**
   * One client serves all calls made through this instance.
   */
  private val client = OkHttpClient()

  override fun post(url: String, body: String): HttpResult {
    val request = Request.Builder()
        .url(url)
        .post(body.toRequestBody("application/json".toMediaType()))
        .build()
    return execute(request)
  }

  override fun put(url: String, body: String): HttpResult {
    val request = Request.Builder()
        .url(url)
        .put(body.toRequestBody("application/json".toMediaType()))
        .build()
    return execute(request)
  }

  /**
   * Blocks the calling thread until the response arrives; use closes the response after its body
   * is read, and only IOException is mapped to ApiFailure, so errors raised while building the
   * request in post or put propagate.
   */
  private fun execute(request: Request): HttpResult =
      try {
        client.newCall(request).execute().use {
          // isSuccessful means a 2xx code; a missing body becomes an empty string for HttpOk but a
          // placeholder text for HttpError.
          if (it.isSuccessful) {
            HttpOk(it.code, it.body?.string().orEmpty())
          } else {
            HttpError(it.code, it.body?.string() ?: "null response.body()")
          }
        }
      } catch (e: IOException) { ApiFailure(e) }
}
