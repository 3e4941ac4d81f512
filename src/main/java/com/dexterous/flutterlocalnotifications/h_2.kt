package com.dexterous.flutterlocalnotifications

/** Listens for the reply to a notification permission request. */
interface h_2 {
    fun B(value: Boolean)
    fun W()
}
