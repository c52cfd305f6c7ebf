/*
 * Declares an empty public class with no fields or methods.
 */
package fi.melrivia.uutisvahti.notifications;

public class NotificationsPlaceholder {}
