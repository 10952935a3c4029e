/*
 * Maps month numbers 1 to 12 to English month names; any other number throws an
 * index-out-of-bounds exception.
 */
package rain.forest.tech

class Constants {
    companion object {
        private val MONTHS = arrayOf(
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"
        )

        /**
         * Month 1 is January.
         */
        fun getMonthName(month: Int): String {
            return MONTHS[month - 1]
        }
    }
}
