/*
 * Collects small helpers used across the app: a connectivity check, id and timestamp values for
 * log rows, a reset of the locally stored quiz, screen size lookup, date formatting and email
 * validation. Each call builds what it needs from the held context and keeps nothing between
 * calls; resetData opens its own database and preference helpers.
 */
package com.prinonix.appquiz.helper

import android.content.Context
import android.net.ConnectivityManager
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.WindowManager

import com.prinonix.appquiz.sqlite.SQLiteDBHelper

import java.text.SimpleDateFormat
import java.util.Calendar

class Utils(private val mContext: Context) {
    private var TAG = Utils::class.java.simpleName

    fun checkConectivity(): Boolean {
        val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // True whenever the system reports an active network, whatever that network's state.
        return cm.activeNetworkInfo != null
    }

    fun idLog(): String {
        // Epoch milliseconds written in decimal; LifecyleApp uses it as the id of each log row.
        return System.currentTimeMillis().toString()
    }

    fun datetimeLog(): String {
        return getDatetimeNowToString("yyyy-MM-dd HH:mm:ss")
    }

    fun resetData() {
        val database = SQLiteDBHelper(mContext)
        val sharedPref = SharedPreferencesManager(mContext)

        // Clears the three quiz tables, then sets the four quiz preferences to the same defaults
        // their getters return when unset, so afterwards those reads match a fresh install.
        database.clearTableQuestion()
        database.clearTableAnswer()
        database.clearTableQuestionDone()

        sharedPref.idHistoryQuiz = 0
        sharedPref.idQuiz = "0"
        sharedPref.minimumScoreQuiz = "0.00"
        sharedPref.numberQuizQuestion = 1
    }

    /**
     * Reads the metrics of the default display through the given context, not through mContext.
     */
    fun getWidthScreen(context: Context): Int {
        val displayMetrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.getMetrics(displayMetrics)

        return displayMetrics.widthPixels
    }

    fun getHeightScreen(context: Context): Int {
        val displayMetrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.getMetrics(displayMetrics)

        return displayMetrics.heightPixels
    }

    fun getDatetimeNowToString(format: String): String {
        // Neither locale nor time zone is given, so the device defaults apply to both the calendar
        // and the formatting.
        val dateFormat = SimpleDateFormat(format)

        val cal = Calendar.getInstance()
        return dateFormat.format(cal.time)
    }

    fun changeDateTimeFormat(date: String, fromFormat: String, toFormat: String): String {
        val dateFormat = SimpleDateFormat(fromFormat)
        // parse throws ParseException when date does not match fromFormat, and nothing here
        // catches it.
        val parsedDate = dateFormat.parse(date)

        // The same formatter is reused by swapping its pattern, so yyyy-MM-dd to dd/MM/yyyy only
        // reorders the parsed day, month and year fields.
        dateFormat.applyPattern(toFormat)
        return dateFormat.format(parsedDate)
    }

    fun validEmailFormat(email: String): Boolean {
        // The whole string must match Android's built-in address pattern, so leading or trailing
        // spaces make it fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
