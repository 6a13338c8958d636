/*
 * Exposes the app's default SharedPreferences as typed properties for the signed-in user and the
 * quiz attempt in progress. Each getter falls back to a fixed default when its key is absent. Each
 * setter writes through apply, which saves to disk in the background while the new value is
 * already visible to reads in the same process.
 */
package com.prinonix.appquiz.helper

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class SharedPreferencesManager(context: Context) {
    private val preferences: SharedPreferences

    init {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    // Each value is read from the preferences whenever it is asked for, so every instance sees the
    // latest write, whichever instance made it.
    var userId: String?
        get() = preferences.getString(ID_USER, "")
        set(idUser) = preferences.edit().putString(ID_USER, idUser).apply()

    var userEmail: String?
        get() = preferences.getString(EMAIL, "")
        set(email) = preferences.edit().putString(EMAIL, email).apply()

    var userPassword: String?
        get() = preferences.getString(PASSWORD, "")
        set(password) = preferences.edit().putString(PASSWORD, password).apply()

    var userName: String?
        get() = preferences.getString(NAME_USER, "")
        set(name) = preferences.edit().putString(NAME_USER, name).apply()

    /**
     * Defaults to 0 when unset; LifecyleApp and Utils.resetData both treat 0 as no attempt in
     * progress.
     */
    var idHistoryQuiz: Int
        get() = preferences.getInt(ID_HISTROY_QUIZ, 0)
        set(idHistoryQuiz) = preferences.edit().putInt(ID_HISTROY_QUIZ, idHistoryQuiz).apply()

    /**
     * Stored as a string rather than an int, with "0" as the default that Utils.resetData also
     * restores.
     */
    var idQuiz: String?
        get() = preferences.getString(ID_QUIZ, "0")
        set(idQuiz) = preferences.edit().putString(ID_QUIZ, idQuiz).apply()

    /**
     * Kept as a decimal string such as "0.00"; this class never parses it into a number.
     */
    var minimumScoreQuiz: String?
        get() = preferences.getString(MINIMUM_SCORE_QUIZ, "0.00")
        set(minimumScoreQuiz) = preferences.edit().putString(MINIMUM_SCORE_QUIZ, minimumScoreQuiz).apply()

    /**
     * Defaults to 1 rather than 0, the same value Utils.resetData restores.
     */
    var numberQuizQuestion: Int
        get() = preferences.getInt(NUMBER_QUIZ_QUESTION, 1)
        set(numberQuizQuestion) = preferences.edit().putInt(NUMBER_QUIZ_QUESTION, numberQuizQuestion).apply()

    companion object {
        // Compile-time constant; nothing in this class reads it.
        const val DEVELOP_MODE = false

        // Changing any of these key strings makes values saved earlier unreachable, because the
        // getters would look under the new key and return their defaults.
        private val ID_USER = "prefs_id_user"
        private val EMAIL = "prefs_email"
        private val PASSWORD = "prefs_password"
        private val NAME_USER = "prefs_name_user"
        private val ID_HISTROY_QUIZ = "prefs_id_history_quiz"
        private val ID_QUIZ = "prefs_id_quiz"
        private val MINIMUM_SCORE_QUIZ = "prefs_minimum_score"
        private val NUMBER_QUIZ_QUESTION = "prefs_number_quiz_question"
    }

}
