package fi.melrivia.uutisvahti.common

import java.io.IOException

/**
 * The request could not be completed: the connection failed or was cut before a response came.
 */
data class ApiFailure(val exception: IOException) : HttpResult()
