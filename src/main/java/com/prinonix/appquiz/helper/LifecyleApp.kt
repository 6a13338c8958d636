/*
 * Watches the whole process go to the background and come back, and while a quiz attempt is in
 * progress records each move as a log row in the local database; leaving also shows a warning
 * toast. onCreate registers the application with ProcessLifecycleOwner, whose ON_STOP and ON_START
 * events call the two handlers. Each handler rebuilds its helpers through initData before reading
 * the stored quiz state.
 */
package com.prinonix.appquiz.helper

import android.app.Application
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ProcessLifecycleOwner
import android.widget.Toast

import com.prinonix.appquiz.R
import com.prinonix.appquiz.sqlite.SQLiteDBHelper

class LifecyleApp : Application(), LifecycleObserver {
    private var TAG = LifecyleApp::class.java.simpleName

    // Instances
    private lateinit var mSharedPref: SharedPreferencesManager
    private lateinit var mDatabase: SQLiteDBHelper
    private lateinit var mUtils: Utils

    override fun onCreate() {
        super.onCreate()

        // Observing the process owner rather than single activities means moving between the app's
        // own screens raises no event; only leaving or returning to the app as a whole does.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        // Initialization Data
        initData()

        // The lateinit fields are set only in initData, so that call must come before any field is
        // read. A positive idHistoryQuiz marks an attempt in progress, and Utils.resetData sets it
        // back to 0, which stops this logging.
        if (mSharedPref.idHistoryQuiz > 0) {
            // Log Action
            val detailsAction = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") minimize aplikasi saat menjawab kuis id " + mSharedPref.idQuiz + ")"
            // The row id is the current epoch milliseconds and its time is formatted as yyyy-MM-dd
            // HH:mm:ss, both taken from Utils.
            mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), detailsAction)

            // The toast is built from the application context, since this class holds no activity.
            Toast.makeText(applicationContext, resources.getString(R.string.message_aplication_minimize), Toast.LENGTH_LONG).show()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        // Initialization Data
        initData()

        // Returning only writes a log row with no toast, so coming back to the app is recorded
        // silently.
        if (mSharedPref.idHistoryQuiz > 0) {
            // Log Action
            val detailsAction = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") maximize aplikasi saat menjawab kuis id " + mSharedPref.idQuiz + ")"
            mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), detailsAction)
        }
    }

    private fun initData() {
        // Instances
        mSharedPref = SharedPreferencesManager(this)
        mDatabase = SQLiteDBHelper(this)

        // Utils
        mUtils = Utils(this)
    }

}
