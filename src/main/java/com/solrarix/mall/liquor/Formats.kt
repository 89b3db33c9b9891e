/*
 * Top-level helpers for number text, parsing server time strings, formatting epoch milliseconds
 * and reading asset files. Every date pattern uses Locale.CHINA and the device time zone.
 */
package com.solrarix.mall.liquor

import android.content.Context
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Plain decimal, at most two places, no trailing zeros and no exponent: 8.5 -> "8.5", 10.0 -> "10". */
fun formatDouble(value: Double?): String =
        if (value == null || value.isNaN() || value.isInfinite()) "0"
        else BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

/**
 * Both forms compile to a static method taking a Double, so this one needs its own JVM name to
 * avoid a clash; the same holds for the other Ext names.
 */
@JvmName("formatDoubleExt")
fun Double?.formatDouble(): String = formatDouble(this)

/** Server time ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd") to epoch ms; 0 when unreadable. */
fun getTimeStamp(time: String?): Long {
    if (time.isNullOrBlank()) return 0
    // Longest pattern first: parse ignores trailing text, so trying the date-only pattern first
    // would accept a full timestamp and drop its time of day.
    for (pattern in arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
        try {
            // A failed parse throws and moves on to the next pattern; if all three fail the result
            // is 0.
            return SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim())?.time ?: continue
        } catch (e: Exception) {
        }
    }
    return 0
}

@JvmName("getTimeStampExt")
fun String?.getTimeStamp(): Long = getTimeStamp(this)

/** Publish time relative to now: 刚刚, x分钟前, x小时前, x天前, else the date. */
fun getTimeFormatDynamic(time: Long): String {
    // A future time gives a negative difference and shows 刚刚; divisions truncate, so 2.5 hours
    // becomes 2小时前.
    val diff = System.currentTimeMillis() - time
    return when {
        diff < 60_000L -> "刚刚"
        diff < 3_600_000L -> "${diff / 60_000L}分钟前"
        diff < 86_400_000L -> "${diff / 3_600_000L}小时前"
        diff < 30 * 86_400_000L -> "${diff / 86_400_000L}天前"
        else -> format("yyyy-MM-dd", time)
    }
}

@JvmName("getTimeFormatDynamicExt")
fun Long.getTimeFormatDynamic(): String = getTimeFormatDynamic(this)

private fun format(pattern: String, time: Long) = SimpleDateFormat(pattern, Locale.CHINA).format(Date(time))

fun Long.getTimeFormat1(): String = format("yyyy-MM-dd", this)

fun getTimeFormat2(time: Long): String = format("MM月dd日 HH:mm", time)

fun getTimeFormat3(time: Long): String = format("yyyy-MM-dd HH:mm:ss", time)

fun getTimeFormat4(time: Long): String = format("HH", time)

fun getTimeFormat5(time: Long): String = format("yyyy.MM.dd", time)

fun getTimeFormat6(time: Long): String = format("MM月dd日", time)

fun Long.getTimeFormat7(): String = format("yyyyMMdd_HHmmss", this)

/** An asset file as text. */
fun Context.getFromAssets(fileName: String): String = assets.open(fileName).bufferedReader().use { it.readText() }
