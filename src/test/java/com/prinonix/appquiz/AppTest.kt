package com.prinonix.appquiz

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.prinonix.appquiz.example.Host
import com.prinonix.appquiz.helper.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import quizserver.QuizServer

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

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()
    fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    fun string(id: Int) = app.getString(id)
}
