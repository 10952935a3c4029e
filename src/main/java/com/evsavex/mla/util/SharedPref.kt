package com.evsavex.mla.util

import android.content.Context

/**
 * Strings kept in the app's SharedPreferences, so they outlive the screens that store them.
 */
class SharedPref {
    companion object {
        private const val PREFERENCES = "shared_pref"

        /**
         * Returns null when nothing is stored under the key.
         */
        fun getString(context: Context, key: String): String? {
            return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null)
        }

        fun putString(context: Context, key: String, value: String) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply()
        }

        fun clearStringData(context: Context, key: String) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(key).apply()
        }
    }
}
