/*
 * Shows the signed-in user's quiz report list. On creation and on each pull-to-refresh it POSTs
 * the stored user id to the report endpoint with Volley. It then turns the "data" array of the
 * JSON reply into ReportQuiz rows for a RecyclerView. listReport is the shared state: it is
 * cleared before each request, filled in the response callback, and then handed to a freshly built
 * ReportQuizAdapter. The swipe layout's spinner is the only loading indicator; openLoading starts
 * it and every outcome stops it. Failures, whether a bad reply or a network error, are written to
 * the local SQLite log and shown as a toast.
 */
package com.prinonix.appquiz

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.prinonix.appquiz.adapter.ReportQuizAdapter
import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.Network
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.helper.Utils
import com.prinonix.appquiz.model.ReportQuiz
import com.prinonix.appquiz.sqlite.SQLiteDBHelper

import org.json.JSONException
import org.json.JSONObject

class ReportQuizActivity : AppCompatActivity() {
    private lateinit var mSharedPref: SharedPreferencesManager
    private lateinit var mNetwork: Network
    private lateinit var mDatabase: SQLiteDBHelper
    private lateinit var mUtils: Utils
    private var TAG: String = ReportQuizActivity::class.java.simpleName
    private lateinit var listReport: MutableList<ReportQuiz>
    private lateinit var swipeRefreshReport: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_quiz)
        // initData must run before getReportQuiz, because the request path uses the lateinit
        // listReport and swipeRefreshReport that initData assigns.
        initData()
        getReportQuiz()
    }

    private fun initData(){
        mSharedPref = SharedPreferencesManager(this)
        mNetwork = Network(this)
        mUtils = Utils(this)
        mDatabase = SQLiteDBHelper(this)

        val buttonBack = findViewById<Button>(R.id.button_back)
        buttonBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Calls the AppCompatActivity back handling directly, so this button behaves like
                // the system back key on this screen.
                super@ReportQuizActivity.onBackPressed()
            }
        })

        swipeRefreshReport = findViewById(R.id.swipe_refresh_report)
        // A pull gesture empties the list and reloads it from the server; the spinner the gesture
        // shows is switched off by closeLoading when the reply or error arrives.
        swipeRefreshReport.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                listReport.clear()
                getReportQuiz()

            }

        })

        listReport = mutableListOf()


        val textName = findViewById<TextView>(R.id.text_name_user)
        textName.text = mSharedPref.userName
    }

    private fun getReportQuiz(){
        openLoading()
        // Emptying the list first keeps rows from a previous load from being doubled, since the
        // response handler only appends.
        listReport.clear()
        val requestReportQuiz = object : StringRequest(Request.Method.POST, AppUrls.URL_GET_REPORT_QUIZ,
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {
                    try {
                        Log.d(TAG, "Get report quiz response: $response")
                        val jsonObjectAll = JSONObject(response)
                        // Rows are parsed only when "sukses" is true. Otherwise the server's
                        // "message" is toasted, or the fixed fallback text if the reply has no
                        // message.
                        if (jsonObjectAll.getBoolean("sukses")) {
                            val arrayReport = jsonObjectAll.getJSONArray("data")
                            // For an empty array the range 0..-1 has no elements, so no rows are
                            // added and the list shows empty.
                            for (i in 0..(arrayReport.length() - 1)) {
                                val jO = arrayReport.getJSONObject(i)
                                // Every field is read by key. A missing key or a non-integer
                                // "remidi" throws JSONException and lands in the catch below.
                                listReport.add(
                                    ReportQuiz(
                                        jO.getString("id_riwayat"),
                                        jO.getString("id_kuis"),
                                        jO.getString("judul_kuis"),
                                        jO.getString("nilai_minimum"),
                                        jO.getString("id_kategori"),
                                        jO.getString("nama_kategori"),
                                        jO.getString("deskripsi"),
                                        jO.getString("waktu_input"),
                                        jO.getString("waktu_aktif"),
                                        jO.getString("waktu_nonaktif"),
                                        jO.getString("id_pengguna_guru"),
                                        jO.getString("hapus"),
                                        jO.getString("id_pengguna_murid"),
                                        jO.getString("nilai"),
                                        jO.getString("tanggal_pengerjaan"),
                                        jO.getString("total_lama_pengerjaan"),
                                        jO.getInt("remidi")
                                    )
                                )
                            }
                        } else {
                            /*jika gagal*/
                            if (jsonObjectAll.has("message")) {
                                Toast.makeText(
                                    applicationContext,
                                    jsonObjectAll.getString("message"),
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                Toast.makeText(
                                    applicationContext,
                                    "Tidak ada data",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        // Reached on both the success and the failure branch, so a rejected
                        // request still rebinds the RecyclerView, now to an empty list.
                        val adapterReporQuiz = ReportQuizAdapter(this@ReportQuizActivity, listReport)
                        val recylerviewReportQuiz =
                            findViewById<RecyclerView>(R.id.recylerview_report_quiz)
                        recylerviewReportQuiz.adapter = adapterReporQuiz
                        adapterReporQuiz.notifyDataSetChanged()
                        closeLoading()
                    } catch (e: JSONException){
                        closeLoading()
                        /*saat menyimpan log di database sqlite*/
                        val log = "User " + mSharedPref.userEmail+" (id: "+mSharedPref.userId+") " +
                                "get laporan quiz, " +
                                "error response --> $e)"
                        mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)
                        Toast.makeText(
                            applicationContext,
                            resources.getString(R.string.error_server_response),
                            Toast.LENGTH_LONG
                        ).show()
                        e.printStackTrace()
                    }
                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    // Prefers the raw HTTP body when the server answered with one. Otherwise it
                    // falls back to the error message, or to the error's toString when the message
                    // is null.
                    val errorResponse = if (error!!.networkResponse != null && error
                            .networkResponse.data != null
                    ) {
                        String(error.networkResponse.data)
                    } else {
                        error.message ?: error.toString()
                    }

                    Log.d(TAG, "get report quiz error response --->>  " + errorResponse)
                    /*saat menyimpan log di database sqlite*/
                    val log = "User " + mSharedPref.userEmail+" (id: "+mSharedPref.userId+") " +
                            "get laporan quiz, " +
                            "error response --> $errorResponse)"
                    mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)
                    closeLoading()
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.error_cannot_connect_server),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }) {
            // Volley sends these as form parameters in the POST body. userId is asserted non-null,
            // so a null stored id throws a NullPointerException.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["id_pengguna"] = mSharedPref.userId!!
                return params
            }
        }
        // Each load builds its own queue and stops it once this request finishes, so the queue
        // does not outlive the call.
        val queue: RequestQueue = Volley.newRequestQueue(this)
        queue.addRequestFinishedListener<String> { queue.stop() }
        // Timeout and retry settings come from mNetwork.
        requestReportQuiz.retryPolicy = mNetwork.volleyConfig()
        queue.add(requestReportQuiz)
    }

    /**
     * This is the same spinner the pull gesture shows, so these two methods hold all of the
     * screen's loading state.
     */
    private fun openLoading(){
        swipeRefreshReport.isRefreshing = true
    }

    private fun closeLoading(){
        swipeRefreshReport.isRefreshing = false
    }
}
