/*
 * Uploads locally stored activity logs to the server, and stores a new log when the app's task is
 * removed while a quiz is in progress. Each start rebuilds the helpers and, if connected, posts
 * every stored log in its own Volley request; a row is deleted only after the server replies with
 * sukses true. Upload failures are written back as new local logs, so they go up on a later start.
 * The helpers are set only in onStartCommand, so onTaskRemoved needs an earlier start.
 */
package com.prinonix.appquiz.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import android.widget.Toast

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.prinonix.appquiz.R
import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.Network
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.helper.Utils
import com.prinonix.appquiz.model.LogActivity
import com.prinonix.appquiz.sqlite.SQLiteDBHelper

import org.json.JSONException
import org.json.JSONObject

@SuppressLint("LongLogTag")
class SyncLogService : Service() {

    private lateinit var mNetwork:Network
    private lateinit var mDatabase: SQLiteDBHelper
    private var TAG = SyncLogService::class.java.simpleName
    private lateinit var mSharedPref:SharedPreferencesManager
    private lateinit var mUtils:Utils

    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    /**
     * Helpers are rebuilt on every start, replacing any from an earlier one.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        mDatabase = SQLiteDBHelper(this)
        mUtils = Utils(this)
        mSharedPref = SharedPreferencesManager(this)
        mNetwork = Network(this)
        if (mUtils.checkConectivity()){
            val allLog = mDatabase.selectListLog()
            allLog.forEach {
                uploadLog(it)
            }
        }
        // The system does not recreate the service after killing it, so remaining logs wait for
        // the next explicit start.
        return START_NOT_STICKY

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        // A log is written only while idHistoryQuiz is positive. It is stored locally and
        // uploaded on a later start.
        if (mSharedPref.idHistoryQuiz > 0){
            val message = "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId} menutup aplikasi saat menjawab kuis id ${mSharedPref.idQuiz})"
            mDatabase.insertLog(mUtils.idLog(),
                mUtils.datetimeLog(), message)
            Toast.makeText(applicationContext, resources.getString(R.string.message_aplication_minimize), Toast.LENGTH_LONG).show()
        }
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Each log gets its own request queue, which is stopped once its single request finishes.
     */
    private fun uploadLog(log: LogActivity) {
        val stringRequest = object :StringRequest(Method.POST, AppUrls.URL_UPLOAD_LOG, Response.Listener<String>{
                response ->  Log.d(TAG, "Upload log response: $response")
            try {
                val jsonObject = JSONObject(response)
                // A false sukses leaves the row for a later start; a missing or non-boolean sukses
                // throws JSONException.
                if (jsonObject.getBoolean("sukses")){
                    mDatabase.deleteLogById(log.id)
                }
            }catch (e: JSONException){
                val message = "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId}) upload log, error response --> $e)"
                mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), message)
                Toast.makeText(applicationContext, resources.getString(R.string.error_server_response), Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }
        }, Response.ErrorListener {
                error ->
            error.networkResponse?.let {
                if (it.data != null) {
                    val responseBody = String(it.data)
                    Log.d(TAG, "upload log error response --->>  $responseBody")
                    val message = "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId}) upload log, error response --> $responseBody)"
                    mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), message)
                }
            }
        }){
            // Posted as form fields: the row's stored datetime and message.
            override fun getParams(): MutableMap<String, String>? =
                hashMapOf("created_at" to log.datetime,
                    "value" to log.message)
            }
        val mRequestQueue = Volley.newRequestQueue(this)
        mRequestQueue.addRequestFinishedListener<String> { mRequestQueue.stop() }
        stringRequest.retryPolicy = mNetwork.volleyConfig()
        mRequestQueue.add(stringRequest)
    }
}
