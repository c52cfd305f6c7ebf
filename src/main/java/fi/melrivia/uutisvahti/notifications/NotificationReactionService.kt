/*
 * Handles thumb reactions from news notifications: each start command reads the reaction from the
 * intent, records analytics, and then either opens the article directly or redraws the
 * notification with the new thumb state. The reaction arrives as a ThumbReaction ordinal, so
 * senders and this service must use the same enum order. All work runs synchronously in
 * onStartCommand, after which the service stops itself, and binding is not supported.
 */
package fi.melrivia.uutisvahti.notifications

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import fi.melrivia.uutisvahti.MainApplication

class NotificationReactionService : Service() {
  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Without an intent there is no reaction to read, so the call returns without doing any work.
    if (intent == null) {
      return Service.START_NOT_STICKY
    }

    // The default of -1 matches no ordinal, so a missing extra leads to unknownReaction.
    val reaction = intent.getIntExtra("NOTIFICATION_REACTION", -1)

    when (reaction) {
      ThumbReaction.THUMB_UP.ordinal,
      ThumbReaction.THUMB_DOWN.ordinal -> {
        thumb(intent)
      }
      else -> {
        unknownReaction(intent)
      }
    }

    // stopSelf(startId) stops the service only if no newer start command has arrived since this
    // one.
    stopSelf(startId)
    return Service.START_NOT_STICKY
  }

  private fun thumb(intent: Intent) {
    // Parse parameters
    val reaction = intent.getIntExtra("NOTIFICATION_REACTION", -1)

    // Missing string extras become empty strings and a missing update time becomes -1; reactions
    // other than up or down would map to ThumbState.NONE.
    val parameters =
        NewsNotificationParameters(
            articleId = intent.getStringExtra("ARTICLE_ID") ?: "",
            articleUpdatedAt = intent.getLongExtra("ARTICLE_UPDATED_AT", -1),
            title = intent.getStringExtra("ARTICLE_TITLE") ?: "",
            lead = intent.getStringExtra("ARTICLE_LEAD"),
            imageUrl = intent.getStringExtra("ARTICLE_IMAGE_URL"),
            typeNameLocalized = intent.getStringExtra("NOTIFICATION_TYPE_NAME") ?: "",
            abTestGroup = intent.getStringExtra("AB_TEST_GROUP"),
            thumbState =
                when (reaction) {
                  ThumbReaction.THUMB_UP.ordinal -> ThumbState.UP
                  ThumbReaction.THUMB_DOWN.ordinal -> ThumbState.DOWN
                  else -> ThumbState.NONE
                })

    // Application analytics
    val analytics = (applicationContext as MainApplication).analytics
    // Analytics get an empty group when the intent has no AB_TEST_GROUP extra.
    if (parameters.thumbState == ThumbState.UP) {
      analytics.trackThumbUp(parameters.articleId, parameters.abTestGroup.orEmpty())
    }
    if (parameters.thumbState == ThumbState.DOWN) {
      analytics.trackThumbDown(parameters.articleId, parameters.abTestGroup.orEmpty())
    }

    // Handle actions
    val manufacturer = Build.MANUFACTURER
    // On API 21 or on a device whose manufacturer is Huawei, matched case-insensitively, the
    // article opens instead of the notification being updated.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || "huawei".equals(manufacturer, ignoreCase = true)) {
      // Closing system dialogs collapses the notification shade, and the cancel call uses
      // articleId.hashCode() as the id, so it removes only a notification posted under that same
      // id.
      try {
        // On Android 5 and Huawei devices, open the article directly
        applicationContext.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        // Remove the notification
        (applicationContext as MainApplication).notificationManager.cancel(
            parameters.articleId.hashCode())

        // Start activity
        val intentArticle =
            buildArticleIntent(
                application,
                NotificationType(NotificationKind.SmartNotification.value),
                parameters,
                when (intent.getIntExtra("NOTIFICATION_REACTION", -1)) {
                  ThumbReaction.THUMB_UP.ordinal -> OpenMethod.THUMB_UP
                  ThumbReaction.THUMB_DOWN.ordinal -> OpenMethod.THUMB_DOWN
                  else -> OpenMethod.NONDESCRIPT
                })
        // Needed because the activity is started from a service context rather than from an
        // activity.
        intentArticle.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        startActivity(intentArticle)
      } catch (e: PendingIntent.CanceledException) {}
    } else {
      // Otherwise show the news notification with the new thumb state
      val notificationType = NotificationType(NotificationKind.SmartNotification.value)
      // The parameters carry the new thumb state, and on this path the type and representation are
      // always the smart-notification ones.
      showNewsNotification(
          applicationContext as MainApplication,
          notificationType,
          NotificationRepresentation.SmartNotification,
          parameters)
    }
  }

  /**
   * Only logs; onStartCommand does not use the Int returned by Log.e.
   */
  private fun unknownReaction(intent: Intent): Int =
      Log.e("Notifications", "Encountered unknown notification reaction")
}
