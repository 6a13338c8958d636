/*
 * Drives QuizScheduleActivity for the logged-in student. It covers listing and refreshing
 * schedules, starting a quiz through the confirmation dialog, and refusing one already taken. It
 * also covers remedial rows, a version mismatch, and errors and timeouts that are toasted and
 * written to the local log.
 */
package com.prinonix.appquiz

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.prinonix.appquiz.adapter.QuizScheduleAdapter
import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.sqlite.SQLiteDBHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class QuizScheduleActivityTest : AppTest() {
    @Test
    fun listsTheStudentsSchedulesAndRefreshesWithoutDuplicates() {
        logIn()
        val activity = schedule()
        val list = activity.findViewById<RecyclerView>(R.id.recylerView)
        // Each laid-out row as its title, description and class, plus whether the remedial label
        // shows.
        fun shown() = list.rows().map {
            listOf(it.text(R.id.text_title), it.text(R.id.text_description), it.text(R.id.text_class),
                (it.findViewById<View>(R.id.text_label_remedies).visibility == View.VISIBLE).toString())
        }
        // There are two schedules, and only the second is remedial.
        val expected = listOf(listOf("Matematika", "Persamaan Linear", "X IPA 1", "false"), listOf("Fisika", "Gerak Lurus", "X IPA 1", "true"))
        assertEquals("budi@sekolah.test", activity.text(R.id.text_user_email))
        assertEquals(expected, shown())

        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list_quiz)
        // pull only calls the listener, so the flag is set by hand; the wait ends when the app
        // clears it after the reply.
        swipe.isRefreshing = true
        swipe.pull()
        waitFor { !swipe.isRefreshing }
        // The same two rows appear after the refresh, so the list is not appended to.
        assertEquals(expected, shown())
    }

    @Test
    fun startingAQuizStoresItsQuestionsAndHistoryThenOpensIt() {
        assertOpened(AnswerQuizActivity::class.java, startQuiz(0))

        val database = SQLiteDBHelper(app)
        // Starting stores quiz 1's three questions and their answers in SQLite.
        assertEquals(3, database.checkTotalQuestion())
        assertEquals(listOf("2", "3", "4", "5", "7"), database.selectAnswerByQuestionId(1).map { it.answer_text })
        val history = server.table("riwayat").last()
        assertEquals("1", history.getString("id_kuis"))
        val prefs = SharedPreferencesManager(app)
        // The session holds the history id the server created, the quiz id and the quiz's minimum
        // score.
        assertEquals(history.getInt("id_riwayat"), prefs.idHistoryQuiz)
        assertEquals("1", prefs.idQuiz)
        assertEquals("70.00", prefs.minimumScoreQuiz)
    }

    @Test
    fun aQuizAlreadyTakenIsRefusedWithTheServersMessage() {
        startQuiz(0)
        // A second tap on the same row after the quiz was started.
        tapSchedule(schedule(), 0)

        assertEquals("Anda sudah mengikuti kuis ini", waitForToast())
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun aRemedialRowIsCheckedAsARemedialThenStarts() {
        assertOpened(AnswerQuizActivity::class.java, startQuiz(1))
        // Row 1 starts quiz 2, with its history row marked remidi 1.
        assertEquals("2", server.table("riwayat").last().getString("id_kuis"))
        assertEquals(1, server.table("riwayat").last().getInt("remidi"))
    }

    @Test
    fun aVersionMismatchStopsTheQuizWithTheWarning() {
        logIn()
        val activity = schedule()
        // The version changes after the list has loaded, so the check runs at tap time, and no
        // history row for quiz 1 is created.
        server.table("pengaturan")[0].put("isi_pengaturan", "1.6.0")
        tapSchedule(activity, 0)

        assertEquals(string(R.string.message_app_version_not_match), waitForDialog().text(R.id.text_message_dialog))
        assertEquals(0, server.table("riwayat").count { it.getString("id_kuis") == "1" })
    }

    @Test
    fun aServerErrorIsToastedAndLogged() {
        logIn()
        // The list URL points at a path the server does not serve, so the log keeps the server's
        // error body.
        withUrl(AppUrls::URL_GET_QUIZ_SCHEDULE, AppUrls.HOST + "/tidakAda") { schedule() }

        assertEquals(string(R.string.error_cannot_connect_server), waitForToast())
        assertEquals(listOf("User budi@sekolah.test (id: 1) get jadwal kuis, error response --> " +
            "{\"sukses\":false,\"message\":\"Layanan tidak ditemukan\"})"), SQLiteDBHelper(app).selectListLog().map { it.message })
    }

    @Test
    fun aRequestThatTimesOutIsToastedAndLogged() {
        logIn()
        // A timeout is logged with the Volley error's class name.
        timingOut(AppUrls::URL_GET_QUIZ_SCHEDULE) { schedule() }

        assertEquals(string(R.string.error_cannot_connect_server), waitForToast())
        assertEquals(listOf("User budi@sekolah.test (id: 1) get jadwal kuis, error response --> com.android.volley.TimeoutError)"),
            SQLiteDBHelper(app).selectListLog().map { it.message })
    }

    @Test
    fun aRefreshThatFailsLeavesNoStaleRows() {
        logIn()
        val activity = schedule()
        val list = activity.findViewById<RecyclerView>(R.id.recylerView)
        // Both rows are laid out before the refresh.
        assertEquals(2, list.childCount)
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list_quiz)
        withUrl(AppUrls::URL_GET_QUIZ_SCHEDULE, AppUrls.HOST + "/tidakAda") {
            swipe.isRefreshing = true
            swipe.pull()
            waitFor { !swipe.isRefreshing }
        }
        // Lets pending main-looper work run before the row count is read.
        idleFor(1)

        // A failed refresh leaves the list empty instead of showing the old rows.
        assertEquals(0, list.childCount)
    }

    @Test
    fun aRowRecycledFromARemedialScheduleLosesTheLabel() {
        logIn()
        val list = schedule().findViewById<RecyclerView>(R.id.recylerView)
        val adapter = list.adapter as QuizScheduleAdapter
        // One holder is bound first to the remedial row 1 and then to row 0, as recycling would
        // do.
        val row = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(row, 1)
        adapter.onBindViewHolder(row, 0)

        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.text_label_remedies).visibility)
    }
}
