/*
 * Runs ReportQuizActivity against the quiz server. It checks the history list from getRiwayat, a
 * pull-to-refresh that picks up server-side changes, and that tapping a row opens the detail
 * screen with the right extras. A second user with no graded history should see the server's
 * refusal as a toast and an empty list.
 */
package com.prinonix.appquiz

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ReportQuizActivityTest : AppTest() {
    /**
     * The first load counts as done once the swipe layout stops refreshing, so every caller sees
     * the rows of the first reply.
     */
    private fun report() = Robolectric.buildActivity(ReportQuizActivity::class.java).setup().get().also { activity ->
        waitFor { !activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_report).isRefreshing }
    }

    private fun ReportQuizActivity.rows() = findViewById<RecyclerView>(R.id.recylerview_report_quiz).rows()

    private fun shown(row: View) = listOf(row.text(R.id.text_title), row.text(R.id.text_sub_title), row.text(R.id.text_score),
        row.text(R.id.text_date_quiz), resourceOf(row.findViewById<View>(R.id.text_score).background))

    @Test
    fun listsTheAttemptsRefreshesAndOpensOne() {
        logIn()
        val activity = report()
        assertEquals("Budi Santoso", activity.text(R.id.text_name_user))
        assertEquals(listOf(listOf("Fisika", "Gerak Lurus", "50.00", "02-11-2026 07:30", R.drawable.button_red_rect)),
            activity.rows().map { shown(it) })

        // table returns the server's own JSONObjects, so this put changes the data the next
        // getRiwayat reply is built from.
        server.table("riwayat")[0].put("remidi", 1).put("nilai", "80.00")
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_report)
        swipe.pull()
        waitFor { !swipe.isRefreshing }
        // With remidi set to 1, the date gains a " (Remidi)" suffix, and the 80.00 score is
        // expected with the green shape instead of red.
        assertEquals(listOf(listOf("Fisika", "Gerak Lurus", "80.00", "02-11-2026 07:30 (Remidi)", R.drawable.shape_rounded_green)),
            activity.rows().map { shown(it) })

        activity.rows()[0].performClick()
        val detail = waitForStart()
        assertOpened(ReportDetailActivity::class.java, detail)
        // All three extras travel as strings, and 75.00 is the remedial threshold passed along to
        // the detail screen.
        assertEquals(listOf("1", "80.00", "75.00"), listOf("idRiwayat", "nilai", "nilaiRemidi").map { detail.getStringExtra(it) })
    }

    @Test
    fun aRefusalShowsTheServersMessage() {
        // The server's getRiwayat keeps only this user's rows with a non-null nilai and refuses
        // with "Belum ada riwayat kuis" when none remain.
        logIn(id = "2", email = "sari@sekolah.test", password = "guru1234")
        val activity = report()

        assertEquals("Belum ada riwayat kuis", waitForToast())
        assertTrue(activity.rows().isEmpty())
    }
}
