package rain.forest.tech.util

import rain.forest.tech.Constants

class DatetimeUtil {
    companion object {
        /**
         * Turns a stored "dd-MM-yyyy" date into the form the date picker shows, "5 March, 1990".
         * Null gives an empty string, and any other form is returned as it is.
         */
        fun getPrettyDate(date: String?): String {
            val parts = date?.split("-") ?: return ""
            return try {
                "${parts[0].toInt()} ${Constants.getMonthName(parts[1].toInt())}, ${parts[2]}"
            } catch (e: Exception) {
                date
            }
        }
    }
}
