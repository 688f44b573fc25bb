/*
 * Turns date and duration values from profile items into display text.
 */
package velrato.android.common.domain.conversion

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

class DateFormatter {
    /**
     * Expects an ISO yyyy-MM-dd string and throws DateTimeParseException otherwise; the result
     * follows the default locale's medium date style.
     */
    fun format(isoDate: String): String =
        LocalDate.parse(isoDate).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
}

class DurationFormatter {
    /**
     * Values below 60 stay in minutes; 65 gives 65 / 60 = 1 and 65 % 60 = 5, shown as 1 h 05 min.
     */
    fun format(minutes: Int) = if (minutes < 60) "$minutes min" else "%d h %02d min".format(minutes / 60, minutes % 60)
}
