/*
 * Converts date strings between two patterns and turns amounts held in hundredths into decimal
 * strings. Both methods keep no state and build new formatters on each call.
 */
package com.cymezo.idPhotoVerify.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FormatUtils {
    fun convertDateFormat(src: String, srcFormat: String, dstFormat: String): String {
        val srcSdf = SimpleDateFormat(srcFormat, Locale.getDefault())
        val dstSdf = SimpleDateFormat(dstFormat, Locale.getDefault())
        // A parse failure is logged and returns an empty string instead of throwing, so callers
        // must treat "" as failure.
        val inputDate: Date = try {
            srcSdf.parse(src)
        } catch (e: ParseException) {
            LogHelper.instance.logAndroid(e.localizedMessage)
            return ""
        }
        return dstSdf.format(inputDate)
    }

    /**
     * With needDecimal, 1234 gives "12.34" and 5 gives "0.05". Without it, the value is rounded
     * half up to two places and trailing zeros are stripped, so 1200 gives "12" and 1250 gives
     * "12.5". Zero short-circuits to "0".
     */
    @JvmOverloads
    fun fmt(price: Long, needDecimal: Boolean = true): String = if (needDecimal) {
        DecimalFormat("######0.00").format(price / 100.0)
    } else {
        if (price == 0L) "0"
        else price.toBigDecimal().divide(
            BigDecimal("100"),
            2,
            RoundingMode.HALF_UP
        ).stripTrailingZeros().toPlainString()
    }
}
