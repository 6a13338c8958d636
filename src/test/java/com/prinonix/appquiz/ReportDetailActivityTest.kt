/*
 * Opens ReportDetailActivity for history row 1, passing the scores as string extras. It checks the
 * score badge and the per-question answer grid filled from the server's getRiwayatDetail reply. It
 * also checks that a request that times out shows the connection-error toast and appends a line to
 * the local SQLite log.
 */
package com.prinonix.appquiz

import android.content.Intent
import android.view.View
import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.sqlite.SQLiteDBHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ReportDetailActivityTest : AppTest() {
    private fun detail() = Robolectric.buildActivity(ReportDetailActivity::class.java, Intent(app, ReportDetailActivity::class.java)
        .putExtra("idRiwayat", "1").putExtra("nilai", "50.00").putExtra("nilaiRemidi", "75.00")).setup().get().loaded()

    @Test
    fun showsTheScoreAndTheAnswerGrid() {
        logIn()
        val activity = detail()

        assertEquals("50.00", activity.text(R.id.text_total_score))
        // A score of 50.00 against a nilaiRemidi of 75.00 is expected to get the red background.
        assertEquals(R.drawable.button_red_rect, resourceOf(activity.findViewById<View>(R.id.text_total_score).background))
        // Question 2 has no chosen answer, so it shows "-" and is paired with the red drawable,
        // while the matching answer on question 1 gets green.
        assertEquals(listOf(
            listOf("1.", "A", "A", false, R.drawable.button_hijau),
            listOf("2.", "-", "B", true, R.drawable.button_merah)), activity.answerGrid())

        activity.click(R.id.button_back)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRequestThatTimesOutIsToastedAndLogged() {
        logIn()
        timingOut(AppUrls::URL_GET_DETAILS_REPORT) { detail() }

        assertEquals(string(R.string.error_cannot_connect_server), waitForToast())
        // The logged line carries the logged-in user's email and id and the Volley error class.
        assertEquals(listOf("User budi@sekolah.test (id: 1) get details laporan quiz, error response --> com.android.volley.TimeoutError)"),
            SQLiteDBHelper(app).selectListLog().map { it.message })
    }
}
