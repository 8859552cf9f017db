/*
 * Reads and writes settings in the private SharedPreferences file "babyw", fetched anew from
 * App.sContext on each access, so App.sContext must be set before any call.
 */
package com.welrerel.babyw.utils

import android.content.Context
import android.content.SharedPreferences
import com.welrerel.babyw.App

object PreferencesUtil {
    private val prefs: SharedPreferences
        get() = App.sContext!!.getSharedPreferences("babyw", Context.MODE_PRIVATE)

    fun saveValue(key: String, value: Any) {
        val editor = prefs.edit()
        // Booleans, Longs and Ints keep their types; anything else is stored as its toString, e.g.
        // a Float 1.5f becomes "1.5", so read it back with getString.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Int -> editor.putInt(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)
}
