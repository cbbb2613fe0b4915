/*
 * Formats epoch-millisecond timestamps as a 24-hour time or a day-month-year date, using the
 * default locale and time zone and a new formatter on each call.
 */
package com.melnemex.flashcall.utils

import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {

    fun getTime(timestamp: Long): String {
        val dateFormat = SimpleDateFormat("HH:mm")
        val date = Date()
        date.time = timestamp
        return dateFormat.format(date)
    }

    fun getDate(timestamp: Long): String {
        val dateFormat = SimpleDateFormat("dd MMM yyyy")
        val date = Date()
        date.time = timestamp
        return dateFormat.format(date)
    }
}
