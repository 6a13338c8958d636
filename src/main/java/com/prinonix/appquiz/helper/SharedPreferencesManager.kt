package com.prinonix.appquiz.helper

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class SharedPreferencesManager(context: Context) {
    private val preferences: SharedPreferences

    init {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    // Values are read once when the manager is created; setters only write to the preferences
    var userId: String? = preferences.getString(ID_USER, "")
        set(idUser) = preferences.edit().putString(ID_USER, idUser).apply()

    var userEmail: String? = preferences.getString(EMAIL, "")
        set(email) = preferences.edit().putString(EMAIL, email).apply()

    var userPassword: String? = preferences.getString(PASSWORD, "")
        set(password) = preferences.edit().putString(PASSWORD, password).apply()

    var userName: String? = preferences.getString(NAME_USER, "")
        set(name) = preferences.edit().putString(NAME_USER, name).apply()

    var idHistoryQuiz: Int = preferences.getInt(ID_HISTROY_QUIZ, 0)
        set(idHistoryQuiz) = preferences.edit().putInt(ID_HISTROY_QUIZ, idHistoryQuiz).apply()

    var idQuiz: String? = preferences.getString(ID_QUIZ, "0")
        set(idQuiz) = preferences.edit().putString(ID_QUIZ, idQuiz).apply()

    var minimumScoreQuiz: String? = preferences.getString(MINIMUM_SCORE_QUIZ, "0.00")
        set(minimumScoreQuiz) = preferences.edit().putString(MINIMUM_SCORE_QUIZ, minimumScoreQuiz).apply()

    var numberQuizQuestion: Int = preferences.getInt(NUMBER_QUIZ_QUESTION, 1)
        set(numberQuizQuestion) = preferences.edit().putInt(NUMBER_QUIZ_QUESTION, numberQuizQuestion).apply()

    companion object {
        const val DEVELOP_MODE = false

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
