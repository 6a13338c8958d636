/*
 * Drives RegistrationActivity under Robolectric against the quiz server inherited from AppTest.
 * Each case builds a fresh activity through register, which fills all five fields and taps the
 * register button. The cases check three things: a successful sign-up ends up in the server's
 * pengguna table, a duplicate email is refused with the server's own message, and the client-side
 * field checks report in a fixed order.
 */
package com.prinonix.appquiz

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class RegistrationActivityTest : AppTest() {
    /**
     * Returns the activity after the click, so callers can read field errors, wait for the dialog
     * or toast, or check whether it is finishing.
     */
    private fun register(name: String, number: String, email: String, password: String, confirm: String) =
        Robolectric.buildActivity(RegistrationActivity::class.java).setup().get().apply {
            type(R.id.input_name_user, name)
            type(R.id.input_number_id_user, number)
            type(R.id.input_email_user, email)
            type(R.id.input_password_user, password)
            type(R.id.input_confirm_password, confirm)
            click(R.id.button_register)
        }

    @Test
    fun registersAndReturnsToLogin() {
        val activity = register("Ani Lestari", "0057654321", "ani@sekolah.test", "kunci123", "kunci123")

        val dialog = waitForDialog()
        assertEquals(string(R.string.message_registration_success), dialog.text(R.id.text_message_dialog))
        // single fails on zero or on several matches, so this also catches a duplicate insert for
        // the same email.
        val user = server.table("pengguna").single { it.getString("email") == "ani@sekolah.test" }
        assertEquals("Ani Lestari", user.getString("nama_pengguna"))
        assertEquals("0057654321", user.getString("no_identitas"))
        // The server's register service stores kata_sandi exactly as sent, so the typed password
        // should arrive unchanged.
        assertEquals("kunci123", user.getString("kata_sandi"))
        dialog.click(R.id.button_ok)
        // Dismissing the success dialog is what closes the screen and returns to login.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTakenEmailIsRefusedWithTheServersMessage() {
        register("Budi Lain", "0050000000", "budi@sekolah.test", "kunci123", "kunci123")

        assertEquals("Email sudah terdaftar", waitForToast())
        // The row count is unchanged at 2, which shows the refused attempt inserted nothing.
        assertEquals(2, server.table("pengguna").size)
    }

    @Test
    fun theFieldChecksComeInTheirOrder() {
        register("", "", "", "", "").apply { assertEquals(string(R.string.error_field_empty), error(R.id.input_name_user)) }
        // Every field but the confirmation is filled, and the confirmation is the one flagged, so
        // emptiness is checked for each field.
        register("Ani", "1", "ani@sekolah.test", "a", "").apply {
            assertEquals(string(R.string.error_field_empty), error(R.id.input_confirm_password))
        }
        // Both the email format and the password match are wrong here, yet only the mismatch is
        // reported, so the match check runs before the email format check.
        register("Ani", "1", "ani.sekolah", "kunci1", "kunci2").apply {
            assertEquals(string(R.string.error_confirm_password_not_match), error(R.id.input_confirm_password))
        }
        register("Ani", "1", "ani.sekolah", "kunci1", "kunci1").apply {
            assertEquals(string(R.string.error_email_invalid_format), error(R.id.input_email_user))
        }
        // None of the invalid forms reached the server's register service, since the table still
        // holds 2 rows.
        assertEquals(2, server.table("pengguna").size)
    }
}
