package com.prinonix.appquiz

import android.preference.PreferenceManager
import android.widget.Button
import android.widget.TextView
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.model.Question
import com.prinonix.appquiz.sqlite.SQLiteDBHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartPageActivityTest : AppTest() {
    @Test
    fun clearsTheStoredQuizShowsTheVersionAndOpensLogin() {
        SharedPreferencesManager(app).idHistoryQuiz = 7
        SQLiteDBHelper(app).insertListQuestion(listOf(Question(1, 1, "soal", "null", "null", 30)))

        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()

        assertEquals(0, SQLiteDBHelper(app).checkTotalQuestion())
        assertEquals(0, SharedPreferencesManager(app).idHistoryQuiz)
        assertEquals("Version: 1.5.1", activity.findViewById<TextView>(R.id.text_versi).text.toString())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        activity.findViewById<Button>(R.id.button_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aStoredUserIdOpensHome() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefs_id_user", "1").commit()

        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()

        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
