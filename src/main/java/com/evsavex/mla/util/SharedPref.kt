package com.evsavex.mla.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Strings kept in the app's SharedPreferences, so they outlive the screens that store them.
 */
class SharedPref {
    companion object {
        private fun preferences(context: Context): SharedPreferences {
            return context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE)
        }

        /**
         * Returns null when nothing is stored under the key.
         */
        fun getString(context: Context, key: String): String? {
            return preferences(context).getString(key, null)
        }

        fun putString(context: Context, key: String, value: String) {
            preferences(context).edit().putString(key, value).apply()
        }

        fun clearStringData(context: Context, key: String) {
            preferences(context).edit().remove(key).apply()
        }
    }
}
