/*
 * Declares the two outcomes of a notification permission request: an answer, granted or not, or a
 * failure.
 */
package com.dexterous.flutterlocalnotifications

/** Listens for the reply to a notification permission request. */
interface PermissionRequestListener {
    fun complete(granted: Boolean)
    fun fail()
}
