/*
 * Drives ProfileActivity for user 1. The screen loads the profile from the server, saves a new
 * name, saves a new password, and rejects bad password entries. Results are read back from the
 * server's pengguna table and from the stored session.
 */
package com.prinonix.appquiz

import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ProfileActivityTest : AppTest() {
    /**
     * Waits until the loading layout is gone, so the profile has arrived.
     */
    private fun profile() = Robolectric.buildActivity(ProfileActivity::class.java).setup().get().loaded()

    /**
     * single throws unless exactly one row has id 1.
     */
    private fun user() = server.table("pengguna").single { it.getString("id_pengguna") == "1" }

    /** Fills the three password fields and taps save. */
    private fun ProfileActivity.savePassword(old: String, new: String, confirm: String) = apply {
        type(R.id.input_old_password, old)
        type(R.id.input_new_password, new)
        type(R.id.input_confirm_password, confirm)
        click(R.id.buttonSimpan)
    }

    @Test
    fun loadsTheProfileAndSavesANewName() {
        logIn()
        val activity = profile()
        assertEquals("Budi Santoso", activity.text(R.id.input_name_user))
        assertEquals("0051234567", activity.text(R.id.text_number_id_student))

        activity.type(R.id.input_name_user, "Budi S.")
        activity.click(R.id.buttonSimpan)

        assertEquals(string(R.string.message_save_success), waitForToast())
        // A successful save finishes the screen.
        assertTrue(activity.isFinishing)
        assertEquals("Budi S.", user().getString("nama_pengguna"))
        // Saving only a name leaves the password as it was.
        assertEquals("rahasia1", user().getString("kata_sandi"))
    }

    @Test
    fun savesANewPassword() {
        logIn()
        profile().savePassword("rahasia1", "baru4567", "baru4567")

        assertEquals(string(R.string.message_save_success), waitForToast())
        assertEquals("baru4567", user().getString("kata_sandi"))
        // A new password is saved both on the server and in the session.
        assertEquals("baru4567", SharedPreferencesManager(app).userPassword)
    }

    @Test
    fun aNameSavedAfterAFailedPasswordChangeKeepsThePassword() {
        logIn()
        val activity = profile()
        // The update URL points at a path the server does not serve, so the password save fails;
        // withUrl restores the URL afterwards.
        withUrl(AppUrls::URL_UPDATE_PROFILE, AppUrls.HOST + "/tidakAda") {
            activity.savePassword("rahasia1", "baru4567", "baru4567")
            assertEquals(string(R.string.error_cannot_connect_server), waitForToast())
        }
        activity.type(R.id.input_name_user, "Budi S.")
        // All password fields are empty, so this save changes only the name.
        activity.savePassword("", "", "")

        waitFor { activity.isFinishing }
        assertEquals("Budi S.", user().getString("nama_pengguna"))
        assertEquals("rahasia1", user().getString("kata_sandi"))
        // The failed change left no new password in the session either.
        assertEquals("rahasia1", SharedPreferencesManager(app).userPassword)
    }

    @Test
    fun thePasswordChecksComeInTheirOrder() {
        logIn()
        val activity = profile()
        // Each call types all three fields again. The checks run in this order and stop at the
        // first that fails: empty fields, wrong old password, new password same as the old one,
        // and confirmation not matching.
        assertEquals("Kolom tidak boleh kosong", activity.savePassword("", "baru4567", "baru4567").error(R.id.input_old_password))
        assertEquals("Kolom tidak boleh kosong", activity.savePassword("rahasia1", "", "baru4567").error(R.id.input_new_password))
        assertEquals("Kolom tidak boleh kosong", activity.savePassword("rahasia1", "baru4567", "").error(R.id.input_confirm_password))
        assertEquals("Password lama salah", activity.savePassword("salah", "baru4567", "baru4567").error(R.id.input_old_password))
        assertEquals("Password baru anda sama dengan password lama",
            activity.savePassword("rahasia1", "rahasia1", "rahasia1").error(R.id.input_new_password))
        assertEquals("Konfirmasi password baru salah", activity.savePassword("rahasia1", "baru4567", "baru").error(R.id.input_confirm_password))
        // No rejected entry reached the server.
        assertEquals("rahasia1", user().getString("kata_sandi"))
    }
}
