/*
 * Checks that sending the app to the background and back during a quiz writes minimize and
 * maximize log rows. These rows appear only once the quiz history and quiz ids are set.
 */
package com.prinonix.appquiz

import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.model.Answer
import com.prinonix.appquiz.model.Question
import com.prinonix.appquiz.sqlite.SQLiteDBHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class LifecyleAppTest : AppTest() {
    @Test
    fun goingToTheBackgroundAndBackDuringAQuizIsLogged() {
        logIn()
        val database = SQLiteDBHelper(app)
        database.insertListQuestion(listOf(Question(1, 1, "Jika 2x + 3 = 11, berapakah x?", "null", "null", 30)))
        // Question 1 gets five answers, and only the third is flagged 1.
        database.insertListAnswer((1..5).map { Answer(it, 1, "$it", "null", if (it == 3) 1 else 0, it) })
        val quiz = Robolectric.buildActivity(AnswerQuizActivity::class.java).setup()
        // Matches both minimize and maximize messages.
        fun logs() = database.selectListLog().map { it.message }.filter { it.contains("imize") }

        quiz.pause().stop()
        // Lets posted main-looper work run before the logs are read.
        idleFor(1)
        quiz.restart().resume()
        // Without a history id nothing is logged.
        assertEquals(emptyList<String>(), logs())

        SharedPreferencesManager(app).apply { idHistoryQuiz = 2; idQuiz = "1" }
        quiz.pause().stop()
        idleFor(1)
        assertEquals(listOf("User budi@sekolah.test (id: 1) minimize aplikasi saat menjawab kuis id 1)"), logs())
        assertEquals(string(R.string.message_aplication_minimize), ShadowToast.getTextOfLatestToast())
        quiz.restart().resume()
        assertEquals("User budi@sekolah.test (id: 1) maximize aplikasi saat menjawab kuis id 1)", logs().last())
    }
}
