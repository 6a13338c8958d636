/*
 * Drives AnswerQuizActivity through quiz 1 of the server's seed data, reached by startQuiz. It
 * checks what each question shows, how taps, timeouts and the back key are handled, and what rows
 * the quiz leaves in SQLite when it ends. Time is moved with idleFor on the main looper, so
 * question timers fire without real waiting.
 */
package com.prinonix.appquiz

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.prinonix.appquiz.sqlite.SQLiteDBHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AnswerQuizActivityTest : AppTest() {
    private val options = listOf(R.id.layout_option_a, R.id.layout_option_b, R.id.layout_option_c, R.id.layout_option_d, R.id.layout_option_e)

    /**
     * An option counts as chosen when its background was made from edit_text_jawaban; the list
     * keeps the A to E order.
     */
    private fun AnswerQuizActivity.selected() = options.filter {
        resourceOf(findViewById<View>(it).background) == R.drawable.edit_text_jawaban
    }

    @Test
    fun answersEveryQuestionInOrderThenOpensTheResult() {
        val activity = Robolectric.buildActivity(AnswerQuizActivity::class.java, startQuiz(0)).setup().get()
        assertEquals("1 / 3", activity.text(R.id.text_pagination_number))
        assertEquals("Jika 2x + 3 = 11, berapakah x?", activity.text(R.id.text_question_quiz))
        assertEquals(listOf("2", "3", "4", "5", "7"),
            listOf(R.id.text_answer_option_a, R.id.text_answer_option_b, R.id.text_answer_option_c, R.id.text_answer_option_d,
                R.id.text_answer_option_e).map { activity.text(it) })

        // Next with nothing chosen only toasts and stays on question 1.
        activity.click(R.id.button_next)
        assertEquals("Anda harus menjawab soal ini", ShadowToast.getTextOfLatestToast())
        assertEquals("1 / 3", activity.text(R.id.text_pagination_number))
        // Tapping C then B leaves just B chosen, so a tap replaces the earlier choice.
        activity.click(R.id.layout_option_c)
        activity.click(R.id.layout_option_b)
        assertEquals(listOf(R.id.layout_option_b), activity.selected())
        // These idle seconds count toward the duration stored for question 1, which is checked at
        // the end.
        idleFor(3)
        activity.click(R.id.button_next)

        assertEquals("2 / 3", activity.text(R.id.text_pagination_number))
        // Question 2 opens with no option chosen, and option A shows an image while its text view
        // is gone.
        assertEquals(emptyList<Int>(), activity.selected())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.button_show_image).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.image_answer_option_a).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.text_answer_option_a).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.text_answer_option_c).visibility)
        activity.click(R.id.button_show_image)
        assertTrue(waitForDialog().findViewById<View>(R.id.image_question) != null)
        // No answer is given, so 32 seconds let question 2's time run out. That moves to question
        // 3 and stores answer 0 with an empty letter.
        idleFor(32)

        assertEquals("3 / 3", activity.text(R.id.text_pagination_number))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.button_show_video).visibility)
        activity.click(R.id.button_show_video)
        val video = waitForStart()
        assertOpened(PopupSoalVideo::class.java, video)
        assertEquals("penjelasan.mp4", video.getStringExtra("linkVideo"))
        // Back is refused with a toast while the quiz runs.
        activity.onBackPressed()
        assertEquals("Anda harus menyelesaikan kuis ini", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.click(R.id.layout_option_d)
        activity.click(R.id.button_next)

        // Answering the last question starts QuizResultActivity and finishes this one.
        val result = waitForStart()
        assertOpened(QuizResultActivity::class.java, result)
        assertEquals("36", result.getStringExtra("waktuTotal"))
        assertTrue(activity.isFinishing)
        val done = SQLiteDBHelper(app).selectDataAnswerQuiz()
        // There is one row per question, in order, holding the chosen id and letter, the right
        // letter and the seconds spent.
        assertEquals(listOf(1, 2, 3), done.map { it.question_position })
        assertEquals(listOf(2, 0, 14), done.map { it.answer_selected_id })
        assertEquals(listOf("B", "", "D"), done.map { it.answer_selected_alphabet })
        assertEquals(listOf("C", "B", "D"), done.map { it.answer_correct_alphabet })
        assertEquals(listOf(4, 32, 1), done.map { it.duration })
    }

    @Test
    fun aQuestionWithFewerThanFiveOptionsTakesNoAnswerAndScoresNothing() {
        // Moving answers 9 and 10 to question 99 leaves question 2 with fewer than five options.
        server.table("jawaban").filter { it.getInt("id_jawaban") in 9..10 }.forEach { it.put("id_soal", 99) }
        val activity = Robolectric.buildActivity(AnswerQuizActivity::class.java, startQuiz(0)).setup().get()
        activity.click(R.id.layout_option_c)
        activity.click(R.id.button_next)

        assertEquals("2 / 3", activity.text(R.id.text_pagination_number))
        activity.click(R.id.layout_option_e)
        activity.click(R.id.layout_option_a)
        // With fewer than five options, taps on E and A choose nothing.
        assertEquals(emptyList<Int>(), activity.selected())
        idleFor(32)
        activity.click(R.id.layout_option_d)
        activity.click(R.id.button_next)

        val done = SQLiteDBHelper(app).selectDataAnswerQuiz()[1]
        // The stored row for question 2 has zero ids and empty letters for both the right and the
        // chosen answer.
        assertEquals(listOf(0, "", 0, ""), listOf(done.answer_correct_id, done.answer_correct_alphabet, done.answer_selected_id, done.answer_selected_alphabet))
        val result = Robolectric.buildActivity(QuizResultActivity::class.java, waitForStart()).setup().get()
        waitFor { result.text(R.id.text_total_score).isNotEmpty() }
        // Two right out of three gives 66.67, which is uploaded once the result screen loads.
        assertEquals("66.67", server.table("riwayat").last().getString("nilai"))
    }

    @Test
    fun aQuizClosedMidwayStopsItsTimers() {
        // The activity is destroyed before any answer, and 100 idle seconds give any timer left
        // running time to fire.
        Robolectric.buildActivity(AnswerQuizActivity::class.java, startQuiz(0)).setup().pause().stop().destroy()
        idleFor(100)

        // Nothing stored and nothing started shows that no timer fired after destroy.
        assertTrue(SQLiteDBHelper(app).selectDataAnswerQuiz().isEmpty())
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun theVideoPopupClosesWhenTheQuestionsTimeRunsOut() {
        // The countdown arrives as a string extra of seconds. The popup must still be open after 2
        // seconds and finishing after 3.
        val intent = Intent(app, PopupSoalVideo::class.java).putExtra("waktuCountdown", "3").putExtra("linkVideo", "penjelasan.mp4")
        val popup = Robolectric.buildActivity(PopupSoalVideo::class.java, intent).setup().get()
        idleFor(2)
        assertFalse(popup.isFinishing)
        idleFor(1)
        assertTrue(popup.isFinishing)
    }
}
