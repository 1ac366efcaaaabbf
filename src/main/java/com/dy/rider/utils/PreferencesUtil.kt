package com.dy.rider.utils

import android.content.Context
import android.content.SharedPreferences
import com.dy.rider.App

/**
 * One SharedPreferences file for the app. The type of each value follows the default (getValue)
 * or the value (putValue): Int or String.
 */
object PreferencesUtil {
    private const val FILE_NAME = "rider_preferences"

    private val preferences: SharedPreferences
        get() = App.mInstance.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String, default: T): T = with(preferences) {
        when (default) {
            is Int -> getInt(key, default)
            else -> getString(key, default?.toString())
        } as T
    }

    fun <T> putValue(key: String, value: T) = with(preferences.edit()) {
        when (value) {
            is Int -> putInt(key, value)
            else -> putString(key, value?.toString())
        }.apply()
    }

    fun clear() = preferences.edit().clear().apply()
}
