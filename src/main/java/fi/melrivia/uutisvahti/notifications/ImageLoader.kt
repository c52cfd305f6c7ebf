/*
 * Starts a decoded-image fetch on Fresco's global pipeline and exposes the result as a Deferred
 * bitmap.
 */
package fi.melrivia.uutisvahti.notifications

import android.graphics.Bitmap
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred

class ImageLoader(private val coroutineDispatcher: CoroutineDispatcher) {
  fun loadBitmapAsync(url: String): Deferred<Bitmap> {
    // A URL that yields no request gives an already failed Deferred instead of a thrown exception,
    // so callers see every failure through await.
    val imageRequest =
        ImageRequest.fromUri(url)
            ?: return CompletableDeferred<Bitmap>().apply {
              completeExceptionally(ImageRequestException("Failed to create image request for URL $url"))
            }
    val imagePipeline = Fresco.getImagePipeline()
    val dataSource = imagePipeline.fetchDecodedImage(imageRequest, null)
    return dataSource.bitmapResultAsync(coroutineDispatcher)
  }
}
