/*
 * Checks StartPageActivity's launch behaviour. With no user stored, it clears any quiz left in
 * SharedPreferences and SQLite, shows the version, and waits for the login button. With a stored
 * user id, it opens HomeActivity straight away.
 */
package com.prinonix.appquiz

import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.model.Question
import com.prinonix.appquiz.sqlite.SQLiteDBHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartPageActivityTest : AppTest() {
    @Test
    fun clearsTheStoredQuizShowsTheVersionAndOpensLogin() {
        SharedPreferencesManager(app).idHistoryQuiz = 7
        // A stored history id and question are seeded so the test can show that starting the
        // screen wipes both.
        SQLiteDBHelper(app).insertListQuestion(listOf(Question(1, 1, "soal", "null", "null", 30)))

        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()

        assertEquals(0, SQLiteDBHelper(app).checkTotalQuestion())
        assertEquals(0, SharedPreferencesManager(app).idHistoryQuiz)
        assertEquals("Version: 1.5.1", activity.text(R.id.text_versi))
        // No activity may start before the tap when no user is stored.
        assertNull(shadowOf(app).peekNextStartedActivity())
        activity.click(R.id.button_login)
        assertOpened(LoginActivity::class.java, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aStoredUserIdOpensHome() {
        logIn()

        // Only setup is needed here: a logged-in user is sent on to Home without any tap.
        Robolectric.buildActivity(StartPageActivity::class.java).setup()

        assertOpened(HomeActivity::class.java, shadowOf(app).nextStartedActivity)
    }
}
