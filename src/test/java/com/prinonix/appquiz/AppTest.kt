package com.prinonix.appquiz

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import com.prinonix.appquiz.example.Host
import com.prinonix.appquiz.helper.Params
import com.prinonix.appquiz.helper.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import quizserver.QuizServer
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlin.reflect.KMutableProperty0

/** Runs the app as its host does, against a fresh copy of the stand-in server's seed data. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: QuizServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() {
        server = Host.start()
        server.reset()
    }

    /** Lets the main looper run until the condition holds, as replies arrive from the server. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun waitForStart(): Intent {
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    fun waitForToast(): String {
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    fun waitForDialog(): Dialog {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    fun assertOpened(activity: Class<out Activity>, intent: Intent) = assertEquals(activity.name, intent.component!!.className)

    fun logIn(id: String = "1", email: String = "budi@sekolah.test", password: String = "rahasia1") {
        SharedPreferencesManager(app).apply {
            userId = id
            userEmail = email
            userPassword = password
            userName = "Budi Santoso"
        }
    }

    /** Opens the schedule as the logged-in student and taps a row; yes in the dialog starts the quiz. */
    fun startQuiz(row: Int = 0): Intent {
        logIn()
        tapSchedule(schedule(), row)
        waitForDialog().click(R.id.button_yes)
        return waitForStart()
    }

    fun schedule() = Robolectric.buildActivity(QuizScheduleActivity::class.java).setup().get().loaded()

    /** Waits until the screen hides its loading layout, once the server's reply is shown. */
    fun <T : Activity> T.loaded() = also { waitFor { findViewById<View>(R.id.layout_loading).visibility == View.GONE } }

    fun tapSchedule(activity: Activity, row: Int) = activity.findViewById<RecyclerView>(R.id.recylerView).rows()[row].performClick()

    /** Runs the block with one of the app's server URLs pointed elsewhere, then puts it back. */
    fun withUrl(url: KMutableProperty0<String>, value: String, block: () -> Unit) {
        val given = url.get()
        url.set(value)
        try {
            block()
        } finally {
            url.set(given)
        }
    }

    /** Runs the block with a server URL pointed at a port that takes connections and never answers, so requests time out. */
    fun timingOut(url: KMutableProperty0<String>, block: () -> Unit) = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use {
        val timeout = Params.VOLLEY_TIMEOUT_MS
        Params.VOLLEY_TIMEOUT_MS = 1000
        try {
            withUrl(url, "http://127.0.0.1:${it.localPort}/", block)
        } finally {
            Params.VOLLEY_TIMEOUT_MS = timeout
        }
    }

    fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The rows a list shows, once laid out on a phone-sized screen. */
    fun RecyclerView.rows(): List<View> {
        measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
        return List(childCount) { getChildAt(it) }
    }

    /** The answer grid of the result and detail screens: number, answer, right answer, right shown, answer's colour. */
    fun Activity.answerGrid() = findViewById<RecyclerView>(R.id.recycler_view_answer).rows().map {
        listOf(it.text(R.id.nomor), it.text(R.id.jawabanUser), it.text(R.id.jawabanSebenarnya),
            it.findViewById<View>(R.id.boxJawabanSebenarnya).visibility == View.VISIBLE,
            resourceOf(it.findViewById<View>(R.id.boxJawabanUser).background))
    }

    /** What a pull on the list does: SwipeRefreshLayout calls its listener. */
    fun SwipeRefreshLayout.pull() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** The drawable resource a background was made from. */
    fun resourceOf(drawable: Drawable?) = shadowOf(drawable).createdFromResId

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()
    fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    fun string(id: Int) = app.getString(id)
}
