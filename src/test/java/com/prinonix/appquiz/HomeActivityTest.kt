/*
 * Checks HomeActivity for a logged-in user. Starting it starts SyncLogService, and each menu
 * button opens its screen only after the version check answers. A version mismatch shows a dialog
 * instead, and log out clears the session.
 */
package com.prinonix.appquiz

import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.helper.TinyDB
import com.prinonix.appquiz.service.SyncLogService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HomeActivityTest : AppTest() {
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    @Test
    fun eachMenuOpensItsScreenAfterTheVersionCheckAndSyncStarts() {
        logIn()
        val activity = home()
        assertEquals(SyncLogService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // waitForStart lets the looper run until the server's version reply leads to the start.
        activity.click(R.id.buttonMulai)
        assertOpened(QuizScheduleActivity::class.java, waitForStart())
        activity.click(R.id.buttonLaporan)
        assertOpened(ReportQuizActivity::class.java, waitForStart())
        activity.click(R.id.buttonProfile)
        assertOpened(ProfileActivity::class.java, waitForStart())
    }

    @Test
    fun aVersionMismatchShowsTheWarningInsteadOfTheScreen() {
        logIn()
        // Setting the server's first setting to a version the app does not match triggers the
        // warning.
        server.table("pengaturan")[0].put("isi_pengaturan", "1.6.0")
        home().click(R.id.buttonProfile)

        assertEquals(string(R.string.message_app_version_not_match), waitForDialog().text(R.id.text_message_dialog))
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun logOutClearsTheSessionAndAnsweredQuizzesThenOpensLogin() {
        logIn()
        // Seeds a list of answered quiz ids, which log out must clear.
        TinyDB(app).putListString("kuisTerjawab", arrayListOf("1", "2"))
        home().click(R.id.buttonKeluar)
        val dialog = waitForDialog()
        assertEquals(string(R.string.message_confirmation_logout), dialog.text(R.id.text_message_dialog))
        dialog.click(R.id.button_yes)

        assertOpened(LoginActivity::class.java, waitForStart())
        val prefs = SharedPreferencesManager(app)
        // Log out empties the id and the password but keeps the email.
        assertEquals("", prefs.userId)
        assertEquals("", prefs.userPassword)
        assertEquals("budi@sekolah.test", prefs.userEmail)
        assertEquals(emptyList<String>(), TinyDB(app).getListString("kuisTerjawab"))
    }
}
