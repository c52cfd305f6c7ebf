/*
 * Bridges a Fresco image data source to a coroutine Deferred, completing it with a copied bitmap
 * or an exception.
 */
package fi.melrivia.uutisvahti.notifications

import android.graphics.Bitmap
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun DataSource<CloseableReference<CloseableImage>>.bitmapResultAsync(
    ioCoroutineDispatcher: CoroutineDispatcher
): Deferred<Bitmap> {
  val deferredBitmap = CompletableDeferred<Bitmap>()
  // The scope has its own Job, so cancelling the caller's coroutine does not cancel this
  // subscription, and the Deferred is returned before subscribing has happened.
  CoroutineScope(ioCoroutineDispatcher + Job()).launch {
    // CallerThreadExecutor runs the callbacks on whichever thread delivers the result.
    subscribe(
        object : BaseBitmapDataSubscriber() {
          override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            // A failure without a cause still fails the Deferred, using a generic ImageException.
            val errorCause = dataSource.failureCause
                ?: ImageException("Failed to fetch image, unknown cause")
            deferredBitmap.completeExceptionally(errorCause)
          }

          // Only the first completion of the Deferred takes effect; later results are ignored.
          override fun onNewResultImpl(bitmap: Bitmap?) {
            if (bitmap === null) {
              deferredBitmap.completeExceptionally(EmptyImageException("Result was loading image was null"))
              return
            }
            // Complete with a copy of the bitmap
            val newBitmap = bitmap.copy(bitmap.config!!, false)
            deferredBitmap.complete(newBitmap)
          }
        },
        CallerThreadExecutor.getInstance(),
    )
  }
  return deferredBitmap
}
