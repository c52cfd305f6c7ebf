/*
 * Turns each notification event into one Firebase Analytics event that carries the article id and
 * the test group. All three public calls go through logEvent.
 */
package fi.melrivia.uutisvahti

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs the notification events to Firebase Analytics, each with the article id and A/B test group.
 */
class Analytics(context: Context) {
  private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

  /**
   * Unlike the thumb calls, this one takes nulls. A null id or group is still put into the bundle
   * under its key.
   */
  fun logSmartNotification(articleId: String?, abTestGroup: String?) =
      logEvent("smart_notification", articleId, abTestGroup)

  fun trackThumbUp(articleId: String, abTestGroup: String) = logEvent("thumb_up", articleId, abTestGroup)

  fun trackThumbDown(articleId: String, abTestGroup: String) = logEvent("thumb_down", articleId, abTestGroup)

  private fun logEvent(name: String, articleId: String?, abTestGroup: String?) {
    // For example, trackThumbUp("42", "B") logs thumb_up with article_id 42 and ab_test_group B.
    val parameters = Bundle()
    parameters.putString("article_id", articleId)
    parameters.putString("ab_test_group", abTestGroup)
    firebaseAnalytics.logEvent(name, parameters)
  }
}
