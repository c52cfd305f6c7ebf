/*
 * Fields of a news notification, including the article update time, an optional lead and image,
 * the A/B test group and the current thumb state.
 */
package fi.melrivia.uutisvahti.notifications

data class NewsNotificationParameters(
    val articleId: String,
    val articleUpdatedAt: Long,
    val title: String,
    val lead: String?,
    val imageUrl: String?,
    val typeNameLocalized: String,
    val abTestGroup: String?,
    val thumbState: ThumbState
)
