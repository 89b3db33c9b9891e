/*
 * Provides linear interpolation for animations: one function for plain numbers, and one for ARGB
 * colors interpolated channel by channel.
 */
package com.solrarix.mall.liquor

object ValueUtil {

    fun evalute(percent: Float, startValue: Number, endValue: Number): Float {
        val startFloat = startValue.toFloat()
        val endFloat = endValue.toFloat()
        // For example, percent 0.5 from 10 to 20 gives 10 + 0.5 × 10 = 15. Percent is not clamped,
        // so values outside 0..1 extrapolate.
        return startFloat + percent * (endFloat - startFloat)
    }

    /**
     * Both values must be boxed Ints, or the cast throws. Each 8-bit channel is interpolated on
     * its own and truncated by toInt. For example, at fraction 0.5, an alpha going from 0x00 to
     * 0xFF gives (0.5 × 255).toInt() = 127 = 0x7F.
     */
    fun evaluateColor(fraction: Float, startValue: Any,
                      endValue: Any): Any {
        val startInt = startValue as Int
        val startA = startInt shr 24 and 0xff
        val startR = startInt shr 16 and 0xff
        val startG = startInt shr 8 and 0xff
        val startB = startInt and 0xff

        val endInt = endValue as Int
        val endA = endInt shr 24 and 0xff
        val endR = endInt shr 16 and 0xff
        val endG = endInt shr 8 and 0xff
        val endB = endInt and 0xff

        return (startA + (fraction * (endA - startA)).toInt() shl 24
                or (startR + (fraction * (endR - startR)).toInt() shl 16)
                or (startG + (fraction * (endG - startG)).toInt() shl 8)
                or startB + (fraction * (endB - startB)).toInt())
    }
}
