/*
 * Builds and posts the app's Android notifications, all on the single default channel. Emergency
 * pushes become a plain big-text notification keyed by emergency id. News pushes go through
 * showNewsNotification, which launches the suspend builder: it picks collapsed and expanded custom
 * layouts by representation, adds thumb-reaction service intents for smart notifications, loads an
 * optional image, and posts under an id derived from the article. Tapping either kind opens
 * MainActivity with an app-scheme deep link. Text comes from resources localized to the saved app
 * language, not the device locale.
 */
package fi.melrivia.uutisvahti.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import fi.melrivia.uutisvahti.MainActivity
import fi.melrivia.uutisvahti.MainApplication
import fi.melrivia.uutisvahti.R
import fi.melrivia.uutisvahti.common.Language
import fi.melrivia.uutisvahti.common.getSavedLanguage
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Formats the time at the moment the notification is built, using the default locale's short time
 * style.
 */
private fun formatCurrentTime(): String {
    val dateFormat: DateFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT)
    return dateFormat.format(java.util.Date())
}

fun createNotificationChannel(context: Context) {
    val notificationManager = NotificationManagerCompat.from(context)

    // Removes every channel other than the default one before the default channel is created, so a
    // device only ever keeps this one channel.
    deleteOtherChannels(notificationManager)

    // High importance lets the posts on this channel appear as heads-up alerts; every builder
    // below posts to this same channel id.
    val channel = NotificationChannel(
            NotificationChannelType.Default.channelId,
            context.getString(R.string.notification_channel_title),
            NotificationManager.IMPORTANCE_HIGH
    )
    channel.enableVibration(true)
    notificationManager.createNotificationChannel(channel)
}

private fun deleteOtherChannels(notificationManager: NotificationManagerCompat) {
    // Delete every notification channel except the default one.
    val oldNotificationChannels = notificationManager.notificationChannels
    oldNotificationChannels.forEach {
        if (it.id != NotificationChannelType.Default.channelId) {
            notificationManager.deleteNotificationChannel(it.id)
        }
    }
}

/**
 * Works on a copy of the configuration so the context's own configuration is not changed. The
 * derived context's resources resolve strings for the language's code, whatever the device locale
 * is.
 */
fun getLocalizedResources(context: Context, language: Language): Resources {
    val configuration = context.resources.configuration
    val newConfiguration = Configuration(configuration)
    newConfiguration.setLocale(Locale(language.code))
    val newContext = context.createConfigurationContext(newConfiguration)

    return newContext.resources
}

/**
 * openMethod is accepted but does not affect the intent that is built.
 */
fun buildArticleIntent(
        context: Context,
        notificationType: NotificationType,
        parameters: NewsNotificationParameters,
        openMethod: OpenMethod
): Intent {
    var articleUri = Uri.parse(
            "uutisvahtirn://navigate/article/${parameters.articleId}"
    )

    val kind = findNotificationKind(notificationType.notificationTypeId)
    if (kind == NotificationKind.SmartNotification) {
         val thumbInterest = toThumbInterest(parameters.thumbState)
         articleUri = articleUri.buildUpon().appendPath(thumbInterest?.name).build()
    }
    val intent = Intent(context, MainActivity::class.java)
    intent.action = Intent.ACTION_VIEW
    intent.data = articleUri
    return intent
}

/**
 * Posts an emergency notification at once, without a coroutine. Its tap intent opens a deep link
 * that carries the id and both the Finnish and Swedish titles.
 */
fun showEmergencyNotification(application: MainApplication, parameters: EmergencyNotificationParameters) {
    val launchIntent = Intent(application, MainActivity::class.java)
    launchIntent.action = Intent.ACTION_VIEW
    // Uri.encode escapes each part, including any slashes, so a title that contains "/" stays
    // within its own path segment.
    launchIntent.data = Uri.parse(
            "uutisvahtirn://navigate/emergency/${Uri.encode(parameters.emergencyId)}/" +
            "${Uri.encode(parameters.titleFI)}/${Uri.encode(parameters.titleSV)}"
    )

    // The saved app language is used only for the app name in the sub text; the title and type
    // come ready-localized in the parameters.
    val localizedResources = getLocalizedResources(
            application,
            getSavedLanguage(application)
    )

    val notificationBuilder = NotificationCompat.Builder(application, NotificationChannelType.Default.channelId)

    notificationBuilder.setSmallIcon(R.drawable.ic_notification)
    notificationBuilder.setColor(ContextCompat.getColor(application , R.color.yle_blue))
    notificationBuilder.setContentIntent(
            getActivityPendingIntent(
                    application,
                    launchIntent,
                    parameters.emergencyId.hashCode(),
                    PendingIntent.FLAG_ONE_SHOT
            )
    )
    notificationBuilder.setAutoCancel(true)

    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
    notificationBuilder.setContentTitle(parameters.typeNameLocalized)
    notificationBuilder.setContentText(parameters.titleLocalized)
    notificationBuilder.setTicker(parameters.typeNameLocalized)
    // The sub text joins the app name, type and title with ", ", e.g. "AppName, Type, Title".
    notificationBuilder.setSubText(localizedResources.getString(R.string.app_name) + ", " + parameters.typeNameLocalized + ", " + parameters.titleLocalized)
    notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    notificationBuilder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
    notificationBuilder.setShowWhen(true)
    notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(parameters.titleLocalized))

    // Posted through the application's own notificationManager rather than
    // NotificationManagerCompat.
    application.notificationManager.notify(parameters.emergencyId.hashCode(), notificationBuilder.build())
}

/**
 * Returns at once; the notification appears later, after the optional image load in
 * showNewsNotificationSuspend finishes. Each call creates its own scope on the main dispatcher, so
 * one failing post does not cancel another.
 */
fun showNewsNotification(
        application: MainApplication,
        notificationType: NotificationType,
        representation: NotificationRepresentation,
        parameters: NewsNotificationParameters
) {
    CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
        showNewsNotificationSuspend(application, notificationType, representation, parameters)
    }
}

suspend fun showNewsNotificationSuspend(
        application: MainApplication,
        notificationType: NotificationType,
        representation: NotificationRepresentation,
        parameters: NewsNotificationParameters
    ) {
    // All three intents are built up front; the two reaction intents are attached only when the
    // representation is SmartNotification.
    val launchIntent = buildArticleIntent(application, notificationType, parameters, OpenMethod.NONDESCRIPT)
    val thumbUpIntent = buildReactionIntent(application, parameters, ThumbReaction.THUMB_UP)
    val thumbDownIntent = buildReactionIntent(application, parameters, ThumbReaction.THUMB_DOWN)

    val localizedResources = getLocalizedResources(application, getSavedLanguage(application))
    val notificationBuilder = NotificationCompat.Builder(application, NotificationChannelType.Default.channelId)

    notificationBuilder.setSmallIcon(R.drawable.ic_notification)

    notificationBuilder.setColor(ContextCompat.getColor(application , R.color.yle_blue))
    // A random request code gives each post its own PendingIntent. Without it, two posts for the
    // same article, with equal intents, could share one PendingIntent.
    notificationBuilder.setContentIntent(
            getActivityPendingIntent(application, launchIntent, Random().nextInt(), PendingIntent.FLAG_ONE_SHOT)
    )
    notificationBuilder.setAutoCancel(true)

    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)

    notificationBuilder.setContentTitle(parameters.title)
    // The lead is copied into a local so the null check smart-casts it; with no lead, no content
    // text is set.
    val lead = parameters.lead
    if (lead != null) {
        notificationBuilder.setContentText(lead)
    }
    notificationBuilder.setTicker(parameters.typeNameLocalized)
    notificationBuilder.setSubText(localizedResources.getString(R.string.app_name) + ", " + parameters.typeNameLocalized + ", " + parameters.title)
    notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    notificationBuilder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
    notificationBuilder.setShowWhen(true)

    // The collapsed layout gets the app name, title, type and build time; the optional image is
    // added further down.
    val notificationSmallLayout = RemoteViews(application.packageName, R.layout.notification_small_layout)
    notificationSmallLayout.setTextViewText(R.id.notification_small_app_name, localizedResources.getString(R.string.app_name))
    notificationSmallLayout.setTextViewText(R.id.notification_small_title, parameters.title)
    notificationSmallLayout.setTextViewText(R.id.notification_small_type, parameters.typeNameLocalized)
    notificationSmallLayout.setTextViewText(R.id.notification_small_time, formatCurrentTime())

    // Subscribable and subscribed-article notifications take the plain news layout.
    val bigContentLayoutId: Int = when(representation) {
        NotificationRepresentation.NewsNotification,
        NotificationRepresentation.SubscribableNewsNotification,
        NotificationRepresentation.SubscribedArticleNotification -> {
            R.layout.notification_big_layout
        }
        NotificationRepresentation.SmartNotification -> {
            when(parameters.thumbState) {
                ThumbState.NONE -> R.layout.notification_big_layout_smart
                ThumbState.UP -> R.layout.notification_big_layout_smart_thumb_up
                ThumbState.DOWN -> R.layout.notification_big_layout_smart_thumb_down
            }
        }
    }
    val notificationBigLayout = RemoteViews(application.packageName, bigContentLayoutId)
    notificationBigLayout.setTextViewText(R.id.notification_big_header_text, parameters.title)
    val bigLead = parameters.lead
    if (bigLead != null) {
        notificationBigLayout.setTextViewText(R.id.notification_big_lead_text, bigLead)
    }
    // The expanded layout fills its app name, type and time with the same view ids that the
    // collapsed layout uses.
    notificationBigLayout.setTextViewText(R.id.notification_small_app_name, localizedResources.getString(R.string.app_name))
    notificationBigLayout.setTextViewText(R.id.notification_small_type, parameters.typeNameLocalized)
    notificationBigLayout.setTextViewText(R.id.notification_small_time, formatCurrentTime())

    if (representation == NotificationRepresentation.SmartNotification) {
        // Both reactions target the same service with no data URI and differ only in their extras.
        // PendingIntent matching ignores extras, so separate random request codes keep the up and
        // down PendingIntents apart.
        notificationBigLayout.setOnClickPendingIntent(R.id.smart_notification_thumb_up, getServicePendingIntent(application, thumbUpIntent, Random().nextInt()))
        notificationBigLayout.setOnClickPendingIntent(R.id.smart_notification_thumb_down, getServicePendingIntent(application, thumbDownIntent, Random().nextInt()))

        notificationBigLayout.setTextViewText(R.id.smart_notification_thumb_up_text, localizedResources.getString(R.string.smart_notification_thumb_up))
        notificationBigLayout.setTextViewText(R.id.smart_notification_thumb_down_text, localizedResources.getString(R.string.smart_notification_thumb_down))
    }

    // The image is optional. If loading it fails, the error is reported and the notification is
    // still posted without a picture.
    val imageUrl = parameters.imageUrl
    if (imageUrl != null) {
        try {
            // await suspends this coroutine until the bitmap is ready, which delays the notify
            // call below.
            val bitmap = application.createImageLoader().loadBitmapAsync(imageUrl).await()
            notificationSmallLayout.setImageViewBitmap(R.id.notification_small_image, bitmap)
            notificationBigLayout.setImageViewBitmap(R.id.notification_big_image, bitmap)
        } catch (error: Throwable) {
            application.createCrashReporter().report(error)
        }
    }

    // Custom layout for the expanded notification.
    notificationBuilder.setCustomBigContentView(notificationBigLayout)
    // Custom layout for the collapsed notification.
    notificationBuilder.setCustomContentView(notificationSmallLayout)

    // Create notification with notificationId. This will replace the existing notification.
    val notificationId = when (representation) {
        // Subscribed-article notifications are keyed by article and title, so a changed title
        // posts alongside the old one. Every other representation is keyed by article alone, so a
        // newer push replaces the old one. The Int sum wraps silently on overflow.
        NotificationRepresentation.SubscribedArticleNotification -> parameters.articleId.hashCode() + parameters.title.hashCode()
        else -> parameters.articleId.hashCode()
    }

    application.notificationManager.notify(notificationId, notificationBuilder.build())
}

private fun buildReactionIntent(context: Context, parameters: NewsNotificationParameters, reaction: ThumbReaction): Intent {
    val intent = Intent(context, NotificationReactionService::class.java)
    // The reaction is sent as its ordinal (THUMB_UP 0, THUMB_DOWN 1), so reordering ThumbReaction
    // changes what the service receives.
    intent.putExtra("NOTIFICATION_REACTION", reaction.ordinal)
    intent.putExtra("ARTICLE_ID", parameters.articleId)
    intent.putExtra("ARTICLE_TITLE", parameters.articleId)
    intent.putExtra("ARTICLE_LEAD", parameters.lead)
    intent.putExtra("ARTICLE_IMAGE_URL", parameters.imageUrl)
    // putExtra replaces the earlier value for the same key, so ARTICLE_TITLE ends up holding the
    // title.
    intent.putExtra("ARTICLE_TITLE", parameters.title)
    intent.putExtra("NOTIFICATION_TYPE_NAME", parameters.typeNameLocalized)
    intent.putExtra("AB_TEST_GROUP", parameters.abTestGroup)
    intent.putExtra("ARTICLE_UPDATED_AT", parameters.articleUpdatedAt)
    return intent
}

fun getActivityPendingIntent(context: Context, intent: Intent, requestCode: Int, flags: Int): PendingIntent {
    return PendingIntent.getActivity(context, requestCode, intent, flags)
}

private fun getServicePendingIntent(context: Context, intent: Intent, requestCode: Int): PendingIntent {
    // FLAG_ONE_SHOT makes each reaction PendingIntent usable only once.
    return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT)
}

/**
 * The checks run in order: an ArticleSubscription kind wins over subscribable, and subscribable
 * wins over SmartNotification. For example, SmartNotification with subscribable true gives
 * SubscribableNewsNotification, which gets no thumb buttons. A null kind with subscribable false
 * gives NewsNotification.
 */
fun getRepresentation(kind: NotificationKind?, subscribable: Boolean): NotificationRepresentation {
    return if (kind == NotificationKind.ArticleSubscription) {
        NotificationRepresentation.SubscribedArticleNotification
    } else if (subscribable) {
        NotificationRepresentation.SubscribableNewsNotification
    } else if (kind == NotificationKind.SmartNotification) {
        NotificationRepresentation.SmartNotification
    } else {
        NotificationRepresentation.NewsNotification
    }
}

fun toThumbInterest(thumbState: ThumbState): ThumbInterest? {
    // Returns the first ThumbInterest with a matching state. Every current ThumbState has one, so
    // null comes back only if ThumbState gains an unmapped value.
    return ThumbInterest.values().find { it.thumbState == thumbState }
}

fun findNotificationKind(id: String?): NotificationKind? {
    // A null id or any id not listed in NotificationKind gives null.
    return NotificationKind.values().find { it.value == id }
}
