/*
 * Tests SyncLogService as HomeActivity starts it. Stored log rows are uploaded to the server's
 * uploadLog service and deleted locally once accepted. A reply that is not JSON gets logged in
 * turn. With no network, nothing is sent. Removing the task logs a line only while a quiz is in
 * progress.
 */
package com.prinonix.appquiz

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.android.volley.NetworkDispatcher
import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.service.SyncLogService
import com.prinonix.appquiz.sqlite.SQLiteDBHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SyncLogServiceTest : AppTest() {
    /**
     * A getter, so each use builds a new helper over the same database.
     */
    private val database get() = SQLiteDBHelper(app)

    private fun storeLogs() {
        database.insertLog("1001", "2026-12-01 08:00:00", "log satu")
        database.insertLog("1002", "2026-12-01 08:05:00", "log dua")
    }

    /** Home starts the service; the host then runs it. */
    private fun startFromHome(): SyncLogService {
        logIn()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val intent = shadowOf(app).nextStartedService
        assertEquals(SyncLogService::class.java.name, intent.component!!.className)
        // The service is built from the exact intent Home started, then created and given one
        // start command (flags 0, start id 1).
        return Robolectric.buildService(SyncLogService::class.java, intent).create().startCommand(0, 1).get()
    }

    /**
     * Counts live Volley dispatcher threads, so a test can tell when the service's request queue
     * has shut down.
     */
    private fun volleyThreads() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }

    @Test
    fun uploadsEveryStoredLogAndDeletesEachAccepted() {
        storeLogs()
        val threads = volleyThreads()
        startFromHome()

        waitFor { database.selectListLog().isEmpty() }
        // Waiting for the count to fall back to the baseline shows that the dispatchers started
        // for the uploads have ended.
        waitFor { volleyThreads() <= threads }
        // Sorted by time, because the two uploads can reach the server in either order.
        assertEquals(listOf("2026-12-01 08:00:00" to "log satu", "2026-12-01 08:05:00" to "log dua"),
            server.table("log").map { it.getString("created_at") to it.getString("value") }.sortedBy { it.first })
    }

    @Test
    fun aReplyThatDoesNotParseIsItselfLogged() {
        database.insertLog("1001", "2026-12-01 08:00:00", "log satu")
        // The upload URL is pointed at a PNG asset, which the server returns as file bytes rather
        // than JSON, so parsing the reply fails.
        withUrl(AppUrls::URL_UPLOAD_LOG, AppUrls.ASSET + "grafik.png") {
            startFromHome()
            assertEquals(string(R.string.error_server_response), waitForToast())
        }
        val logs = database.selectListLog()
        assertEquals("log satu", logs[0].message)
        // The original log stays, because it was never accepted, and the JSONException failure is
        // appended after it.
        assertTrue(logs[1].message.contains("upload log, error response --> org.json.JSONException"))
    }

    @Test
    fun withNoConnectionNothingIsSent() {
        storeLogs()
        // Clearing the active network makes the service skip uploading, and the test checks that
        // both rows stay and the server's log table stays empty.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        startFromHome()
        idleFor(1)

        assertEquals(2, database.selectListLog().size)
        assertTrue(server.table("log").isEmpty())
    }

    @Test
    fun removingTheTaskDuringAQuizLogsIt() {
        val service = startFromHome()
        service.onTaskRemoved(Intent())
        // With no quiz in progress, removing the task writes nothing.
        assertTrue(database.selectListLog().isEmpty())

        // A non-zero history id together with a quiz id marks a quiz as being answered.
        SharedPreferencesManager(app).apply { idHistoryQuiz = 2; idQuiz = "1" }
        service.onTaskRemoved(Intent())

        assertEquals(listOf("User budi@sekolah.test (id: 1 menutup aplikasi saat menjawab kuis id 1)"),
            database.selectListLog().map { it.message })
        assertEquals(string(R.string.message_aplication_minimize), ShadowToast.getTextOfLatestToast())
    }
}
