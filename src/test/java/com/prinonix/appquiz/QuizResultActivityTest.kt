/*
 * Checks QuizResultActivity after quiz 1. finishQuiz starts the quiz, which creates a history row
 * on the server, then writes the three answered questions into SQLite and builds the result
 * screen. That screen uploads the score and answers and shows them in a grid. A failed upload
 * shows an error view whose warning icon opens the reason.
 */
package com.prinonix.appquiz

import android.content.Intent
import android.view.View
import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.sqlite.SQLiteDBHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class QuizResultActivityTest : AppTest() {
    /** Starts quiz 1 and stores the answers chosen for its three questions as AnswerQuizActivity does. */
    private fun finishQuiz(chosen: List<Pair<Int, String>>, beforeResult: () -> Unit = {}): QuizResultActivity {
        startQuiz(0)
        // Runs after the server has created the history row and before the result screen uploads
        // to it.
        beforeResult()
        // The right answer id and letter for questions 1 to 3, matching the seed data.
        val right = listOf(3 to "C", 7 to "B", 14 to "D")
        val durations = listOf(4, 32, 1)
        val database = SQLiteDBHelper(app)
        for (i in 0..2) {
            database.insertQuestionDone(i + 1, i + 1, right[i].first, right[i].second, chosen[i].first, chosen[i].second, durations[i])
        }
        // The total time arrives as a string extra and is uploaded as given.
        val intent = Intent(app, QuizResultActivity::class.java).putExtra("waktuTotal", "36")
        return Robolectric.buildActivity(QuizResultActivity::class.java, intent).setup().get()
    }

    private fun QuizResultActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun uploadsTheScoreWithEveryAnswerAndShowsTheGrid() {
        val activity = finishQuiz(listOf(2 to "B", 0 to "", 14 to "D"))
        waitFor { activity.visible(R.id.layout_view_nilai) && activity.text(R.id.text_total_score).isNotEmpty() }

        // One right answer out of three gives 33.33, shown on a red background.
        assertEquals("33.33", activity.text(R.id.text_total_score))
        assertEquals(R.drawable.button_red_rect, resourceOf(activity.findViewById<View>(R.id.text_total_score).background))
        // A missing answer shows as a dash. The right answer box is shown only on wrong rows, and
        // wrong rows are red.
        assertEquals(listOf(
            listOf("1.", "B", "C", true, R.drawable.button_merah),
            listOf("2.", "-", "B", true, R.drawable.button_merah),
            listOf("3.", "D", "D", false, R.drawable.button_hijau)), activity.answerGrid())
        val history = server.table("riwayat").last()
        assertEquals("33.33", history.getString("nilai"))
        assertEquals("36", history.getString("total_lama_pengerjaan"))
        val details = server.table("riwayat_detail").filter { it.getString("id_riwayat") == history.getString("id_riwayat") }
        // There is one detail row per question, with an empty id for the unanswered one.
        assertEquals(listOf("2", "", "14"), details.map { it.getString("id_jawaban_pengguna") })
        assertEquals(listOf("4", "32", "1"), details.map { it.getString("lama_pengerjaan") })

        activity.click(R.id.button_finish)
        assertOpened(HomeActivity::class.java, waitForStart())
    }

    @Test
    fun aFailedUploadShowsWhyAndUploadTriesAgain() {
        // Changing the last history row's id to 99 makes the upload fail, and the server's reason
        // is shown in a dialog.
        val activity = finishQuiz(listOf(3 to "C", 7 to "B", 14 to "D")) { server.table("riwayat").last().put("id_riwayat", 99) }
        waitFor { activity.visible(R.id.layout_view_error) }
        assertEquals(false, activity.visible(R.id.layout_view_nilai))
        activity.click(R.id.image_warning)
        assertEquals("Riwayat kuis tidak ditemukan", waitForDialog().text(R.id.text_message_dialog))

        // Giving the row back the id the app stored lets the upload succeed, and all three right
        // gives 100.00 on green.
        server.table("riwayat").last().put("id_riwayat", SharedPreferencesManager(app).idHistoryQuiz)
        activity.click(R.id.button_upload)
        waitFor { activity.visible(R.id.layout_view_nilai) }
        assertEquals("100.00", activity.text(R.id.text_total_score))
        assertEquals(R.drawable.shape_rounded_green, resourceOf(activity.findViewById<View>(R.id.text_total_score).background))
    }

    /**
     * The upload URL points at a socket that never answers, with a one-second timeout, so the
     * dialog shows the error's class name.
     */
    @Test
    fun anUploadThatTimesOutShowsTheErrorView() = timingOut(AppUrls::URL_UPDATE_HISTORY_QUIZ_USER) {
        val activity = finishQuiz(listOf(3 to "C", 7 to "B", 14 to "D"))
        waitFor { activity.visible(R.id.layout_view_error) }

        assertEquals(string(R.string.error_cannot_connect_server), waitForToast())
        activity.click(R.id.image_warning)
        assertEquals("com.android.volley.TimeoutError", waitForDialog().text(R.id.text_message_dialog))
    }
}
