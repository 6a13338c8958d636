/*
 * Drives LoginActivity against the server. A right login stores the user and opens HomeActivity,
 * while a wrong password or a version mismatch stores nothing. Bad fields are caught on the form
 * and open no screen.
 */
package com.prinonix.appquiz

import com.prinonix.appquiz.helper.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginActivityTest : AppTest() {
    /**
     * Each call builds a fresh LoginActivity, types both fields, taps login and returns the
     * activity so its errors can be read.
     */
    private fun login(email: String, password: String) = Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
        type(R.id.input_email, email)
        type(R.id.input_password, password)
        click(R.id.button_login)
    }

    @Test
    fun logsInStoresTheUserAndOpensHome() {
        login("budi@sekolah.test", "rahasia1")

        assertOpened(HomeActivity::class.java, waitForStart())
        val prefs = SharedPreferencesManager(app)
        assertEquals("1", prefs.userId)
        assertEquals("Budi Santoso", prefs.userName)
        assertEquals("budi@sekolah.test", prefs.userEmail)
        assertEquals("rahasia1", prefs.userPassword)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        login("budi@sekolah.test", "salah")

        // The toast text is the message the server sent.
        assertEquals("Email atau kata sandi salah", waitForToast())
        // userId stays empty, so nothing was stored.
        assertEquals("", SharedPreferencesManager(app).userId)
    }

    @Test
    fun aVersionMismatchShowsTheWarning() {
        server.table("pengaturan")[0].put("isi_pengaturan", "1.6.0")
        login("budi@sekolah.test", "rahasia1")

        assertEquals(string(R.string.message_app_version_not_match), waitForDialog().text(R.id.text_message_dialog))
        assertEquals("", SharedPreferencesManager(app).userId)
    }

    @Test
    fun eachFieldCheckSetsItsErrorAndRegisterOpensRegistration() {
        // An empty email, an empty password and an email without a valid format each set an error
        // on their own field.
        login("", "rahasia1").apply { assertEquals(string(R.string.error_email_empty), error(R.id.input_email)) }
        login("budi@sekolah.test", "").apply { assertEquals(string(R.string.error_password_empty), error(R.id.input_password)) }
        val activity = login("budi.sekolah", "rahasia1")
        assertEquals(string(R.string.error_email_invalid_format), activity.error(R.id.input_email))
        // None of the three opened a screen.
        assertNull(shadowOf(app).peekNextStartedActivity())

        activity.click(R.id.button_register)
        // Register starts its screen at once, with no server reply to wait for.
        assertOpened(RegistrationActivity::class.java, shadowOf(app).nextStartedActivity)
    }
}
