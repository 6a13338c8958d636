package com.prinonix.appquiz

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ReportDetailActivityTest : AppTest() {
    @Test
    fun showsTheScoreAndTheAnswerGrid() {
        logIn()
        val intent = Intent(app, ReportDetailActivity::class.java)
            .putExtra("idRiwayat", "1").putExtra("nilai", "50.00").putExtra("nilaiRemidi", "75.00")
        val activity = Robolectric.buildActivity(ReportDetailActivity::class.java, intent).setup().get().loaded()

        assertEquals("50.00", activity.text(R.id.text_total_score))
        assertEquals(R.drawable.button_red_rect, resourceOf(activity.findViewById<View>(R.id.text_total_score).background))
        assertEquals(listOf(
            listOf("1.", "A", "A", false, R.drawable.button_hijau),
            listOf("2.", "-", "B", true, R.drawable.button_merah)), activity.answerGrid())

        activity.click(R.id.button_back)
        assertTrue(activity.isFinishing)
    }
}
