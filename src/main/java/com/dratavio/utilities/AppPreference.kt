/*
 * Keeps strings in one private SharedPreferences file; writes go through apply, so they reach disk
 * asynchronously, and a missing key reads as null.
 */
package com.dratavio.utilities

import android.content.Context

object AppPreference {
    private fun preferences(context: Context) = context.getSharedPreferences("app_preference", Context.MODE_PRIVATE)

    fun savePreference(context: Context, key: String, value: String) =
        preferences(context).edit().putString(key, value).apply()

    fun getPreferenceValueByKey(context: Context, key: String): String? = preferences(context).getString(key, null)
}
