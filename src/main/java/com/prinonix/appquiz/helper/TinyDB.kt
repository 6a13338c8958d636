package com.prinonix.appquiz.helper

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import org.json.JSONArray

/**
 * Keeps lists of strings in the app's default SharedPreferences, each list stored under its key as
 * one JSON array.
 */
class TinyDB(context: Context) {
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getListString(key: String): ArrayList<String> {
        val array = JSONArray(preferences.getString(key, "[]"))
        val list = ArrayList<String>()
        for (i in 0 until array.length()) {
            list.add(array.getString(i))
        }
        return list
    }

    fun putListString(key: String, list: ArrayList<String>) {
        preferences.edit().putString(key, JSONArray(list).toString()).apply()
    }
}
