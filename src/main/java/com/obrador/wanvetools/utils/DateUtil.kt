/*
 * Formats, parses and compares dates using the legacy Date, Calendar and SimpleDateFormat types
 * alongside java.time. Parsing goes through toCalender. The two fixed eight-hour shift methods
 * chain it with getDateToString and use the same pattern both ways, so the output keeps the
 * input's layout. Formatting and parsing failures are swallowed and reported as an empty string or
 * null rather than thrown.
 */
package com.obrador.wanvetools.utils

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date

object DateUtil {

    //年月日时分秒时间戳
    private const val patternStamp = "yyyyMMddHHmmss"
    private const val patternDay = "yyyy-MM-dd"

    @JvmStatic
    @JvmOverloads
    fun getDateToString(date: Date = Date(), pattern: String = patternStamp): String {
        // An invalid pattern makes SimpleDateFormat throw, and that is turned into an empty
        // string.
        return try {
            val format = SimpleDateFormat(pattern)
            format.format(date)
        } catch (e: Exception) {
            ""
        }
    }

    @JvmOverloads
    fun getDateToString(time: Long, formatStr: String = patternStamp): String {
        // Zero or negative millisecond values give an empty string instead of the epoch; any other
        // value becomes a Date and is formatted with the pattern.
        return if (time <= 0) "" else getDateToString(Date().also { it.time = time }, formatStr)
    }
    /**
     * 将LocalDateTime转为年月日时分秒的字符串
     * @param formatStr 转成字符串后的格式
     */
    @JvmStatic
    @JvmOverloads
    fun getLocalDateToString(
        date: LocalDateTime = LocalDateTime.now(),
        formatStr: String = patternStamp
    ): String {
        // Also returns an empty string when the pattern is invalid or asks for a field
        // LocalDateTime lacks, such as a zone.
        return try {
            DateTimeFormatter.ofPattern(formatStr).format(date)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 是否是同一天
     */
    @JvmStatic
    fun isToday(date: Date): Boolean {
        // Both days are read in the device's default time zone. The year is checked too, because
        // the day-of-year number alone repeats every year.
        val calendar = Calendar.getInstance()
        val today = calendar[Calendar.DAY_OF_YEAR]
        val todayYear = calendar[Calendar.YEAR]
        calendar.time = date
        val otherDay = calendar[Calendar.DAY_OF_YEAR]
        val otherDayYear = calendar[Calendar.YEAR]
        return today == otherDay && todayYear == otherDayYear
    }

    /**
     * 是否是同一天
     */
    @JvmStatic
    fun isToday(date: LocalDateTime): Boolean {
        val now = LocalDateTime.now()
        return now.toLocalDate().isEqual(date.toLocalDate())
    }

    @JvmStatic
    fun getDayLong(date: Date): Long {
        // Rebuilds the Date from its year, month and day only, so the result is the millisecond
        // time of local midnight at the start of that day.
        return Date(date.year, date.month, date.date).time
    }

    @JvmStatic
    fun convToUIDuration(diffSeconds: Int): String {
        // Under an hour shows minutes and seconds, otherwise hours as well; for example 125 gives
        // 02:05 and 3725 gives 01:02:05.
        return if (diffSeconds < 60 * 60) {
            String.format("%1$02d:%2$02d", diffSeconds / 60, diffSeconds % 60)
        } else {
            String.format(
                "%1$02d:%2$02d:%3$02d",
                diffSeconds / 3600,
                diffSeconds % 3600 / 60,
                diffSeconds % 60
            )
        }
    }

    @JvmStatic
    fun toCalender(
        date: String,
        formatStr: String
    ): Calendar? {
        var calendar: Calendar? = null
        if (!TextUtils.isEmpty(date)) {
            try {
                // An empty pattern falls back to a full date-and-time layout; a blank date or a
                // parse error leaves the result null.
                val dateFormat = SimpleDateFormat(if (TextUtils.isEmpty(formatStr)) "yyyy-MM-dd HH:mm:ss" else formatStr)
                val instance = Calendar.getInstance()
                instance.time = dateFormat.parse(date)
                calendar = instance
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return calendar
    }

    /**
     * 北京时间转为当前零时区时间：时间-8小时（文本）
     */
    @JvmStatic
    fun dataTimeToUTC(dateStr: String, formatStr: String): String {
        if (TextUtils.isEmpty(dateStr)) return ""
        val calendar = toCalender(dateStr, formatStr)
        if (calendar == null) {
            return ""
        } else {
            // Moves the wall-clock value back a fixed eight hours with no zone lookup; reusing
            // formatStr keeps the output in the input's layout.
            calendar.add(Calendar.HOUR, -8)
            return getDateToString(calendar.time, formatStr)
        }
    }

    /**
     * 当前零时区时间转为北京时间：时间+8小时（文本）
     */
    @JvmStatic
    fun uTCToLocalTime(utcStr: String, formatStr: String): String {
        if (TextUtils.isEmpty(utcStr)) return ""
        val calendar = toCalender(utcStr, formatStr)
        if (calendar == null) {
            return ""
        } else {
            // Mirrors dataTimeToUTC by adding the same fixed eight hours.
            calendar.add(Calendar.HOUR, 8)
            return getDateToString(calendar.time, formatStr)
        }
    }

    /**
     * 将2017-08-28T19:56:00.000+08:00转化格式，后面的+08:00表示东八区
     */
    @JvmStatic
    fun formatGMT8(gmt8: String): Date? {
        if (TextUtils.isEmpty(gmt8)) {
            return null
        }
        var date: Date? = null
        // Only the +08:00 suffix is accepted, and read as the zone offset.
        if (gmt8.indexOf("T") > 0 && gmt8.indexOf("+08:00") > 0) {
            val format =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
            try {
                date = format.parse(gmt8)
            } catch (e: Exception) {
            }
        }
        return date
    }

}
