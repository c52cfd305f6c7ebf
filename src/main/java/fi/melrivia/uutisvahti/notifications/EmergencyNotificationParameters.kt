/*
 * Data for an emergency notification: its id, Finnish and Swedish titles, and localized type name
 * and title.
 */
package fi.melrivia.uutisvahti.notifications

data class EmergencyNotificationParameters(
    val emergencyId: String,
    val titleFI: String,
    val titleSV: String,
    val typeNameLocalized: String,
    val titleLocalized: String
)
