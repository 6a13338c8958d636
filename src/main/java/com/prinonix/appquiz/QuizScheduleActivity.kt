/*
 * Fetches the signed-in user's quiz schedules from the server and shows them in a pull-to-refresh
 * list. onCreate wires the views and helpers, shows the loading overlay, then posts the stored
 * user id. The response listener turns each JSON array element into a QuizSchedule, appends it to
 * listQuiz, binds a new adapter and hides the loading indicators. A refresh clears the same
 * listQuiz before fetching again, so results from different fetches are not mixed. Malformed JSON
 * and network errors are recorded through mDatabase.insertLog with the user's email and id, then
 * reported in a toast.
 */
package com.prinonix.appquiz

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.prinonix.appquiz.adapter.QuizScheduleAdapter
import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.Network
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.helper.Utils
import com.prinonix.appquiz.model.QuizSchedule
import com.prinonix.appquiz.sqlite.SQLiteDBHelper

import org.json.JSONException
import org.json.JSONObject

class QuizScheduleActivity : AppCompatActivity() {
    private var TAG = QuizScheduleActivity::class.java.simpleName
    private lateinit var mSharedPref: SharedPreferencesManager
    private lateinit var mNetwork: Network
    private lateinit var mUtils: Utils
    private lateinit var mDatabase: SQLiteDBHelper

    /**
     * The same list instance is passed to every adapter built in getQuizSchedule. It is cleared on
     * refresh and appended to by each successful response.
     */
    private lateinit var listQuiz: MutableList<QuizSchedule>
    private lateinit var recyclerViewQuiz: RecyclerView
    private lateinit var swipeRefreshListQuiz: SwipeRefreshLayout
    private lateinit var userId: String
    private lateinit var userEmail: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_schedule)
        init()
        openLoading()
        getQuizSchedule()
    }

    private fun init() {
        mSharedPref = SharedPreferencesManager(this)
        mNetwork = Network(this)
        mUtils = Utils(this)
        mDatabase = SQLiteDBHelper(this)
        // The `!!` throws if no user id or email is stored, so this screen needs a saved session
        // before it starts.
        userId = mSharedPref.userId!!
        userEmail = mSharedPref.userEmail!!

        recyclerViewQuiz = findViewById(R.id.recylerView)
        swipeRefreshListQuiz = findViewById(R.id.swipe_refresh_list_quiz)
        listQuiz = mutableListOf()

        val textUserEmail = findViewById<TextView>(R.id.text_user_email)
        textUserEmail.text = userEmail

        // Clearing first keeps a refetch from appending duplicates. The `?.` skips the notify
        // while no response has bound an adapter yet.
        swipeRefreshListQuiz.setOnRefreshListener {
            listQuiz.clear()
            recyclerViewQuiz.adapter?.notifyDataSetChanged()
            getQuizSchedule()
        }

        val buttonBack: ImageButton = findViewById(R.id.button_back)
        buttonBack.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })

    }

    private fun getQuizSchedule() {
        val getJson = object : StringRequest(
            Request.Method.POST,
            AppUrls.URL_GET_QUIZ_SCHEDULE,
            Response.Listener<String> { response ->
                try {
                    Log.d(TAG, "Get quiz schedule: $response")
                    val jsonObject = JSONObject(response)
                    // getBoolean throws JSONException if "sukses" is missing, which leads to the
                    // catch below. When it is false, the list stays empty after a refresh, but an
                    // adapter is still bound further down.
                    if (jsonObject.getBoolean("sukses")) {
                        val jsonArray = jsonObject.getJSONArray("data")
                        // Each element must hold all fifteen keys, read in the constructor's
                        // positional order. A missing key throws partway through the loop, and
                        // items added before it stay in listQuiz.
                        for (i in 0 until jsonArray.length()) {
                            val data = jsonArray.getJSONObject(i)
                            listQuiz.add(
                                QuizSchedule(
                                    data.getString("id_kuis"),
                                    data.getString("judul_kuis"),
                                    data.getString("id_kategori"),
                                    data.getString("nama_kategori"),
                                    data.getString("deskripsi"),
                                    data.getString("nilai_minimum"),
                                    data.getString("waktu_input"),
                                    data.getString("id_jadwal_kuis"),
                                    data.getString("waktu_aktif"),
                                    data.getString("waktu_nonaktif"),
                                    data.getString("id_pengguna"),
                                    data.getString("id_kelas"),
                                    data.getString("nama_kelas"),
                                    data.getString("jadwal_remidi"),
                                    data.getString("hapus")
                                )
                            )

                        }
                    } else {
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                    }

                    // A new adapter is created for every response and is handed the loading
                    // overlay view along with the list.
                    val mQuizScheduleAdapter = QuizScheduleAdapter(this, findViewById<View>(R.id.layout_loading), listQuiz)
                    recyclerViewQuiz.adapter = mQuizScheduleAdapter
                    mQuizScheduleAdapter.notifyDataSetChanged()
                    closeLoading()
                    swipeRefreshListQuiz.isRefreshing = false
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // The email and id are read again from preferences rather than from the cached
                    // fields.
                    val msg = "User " + mSharedPref.userEmail +
                            " (id: " + mSharedPref.userId +
                            ") get jadwal kuis, error response --> " + e + ")"
                    // The parse failure is stored locally with a generated log id and timestamp,
                    // just like the network error path below.
                    mDatabase.insertLog(
                        mUtils.idLog(), mUtils.datetimeLog(), msg
                    )
                    closeLoading()
                    Toast.makeText(applicationContext, resources.getString(R.string.error_server_response), Toast.LENGTH_LONG).show()
                    swipeRefreshListQuiz.isRefreshing = false
                }
            },
            Response.ErrorListener { error ->
                val errorResponse = if (error.networkResponse != null && error.networkResponse.data != null) {
                    // The raw response body is preferred, decoded as UTF-8 by Kotlin's
                    // String(ByteArray). Without it, the error message or, last of all, its
                    // toString is used.
                    String(error.networkResponse.data)
                } else {
                    error.message ?: error.toString()
                }
                Log.d(TAG, "get quiz schedule error response --->>  $errorResponse" )

                val msg = "User " + mSharedPref.userEmail +
                        " (id: " + mSharedPref.userId +
                        ") get jadwal kuis, error response --> " + errorResponse + ")"
                mDatabase.insertLog(
                    mUtils.idLog(), mUtils.datetimeLog(), msg
                )
                closeLoading()
                Toast.makeText(applicationContext, resources.getString(R.string.error_cannot_connect_server), Toast.LENGTH_LONG).show()
                swipeRefreshListQuiz.isRefreshing = false
            }) {
            // The POST form body carries only id_pengguna, taken from the userId read in init.
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["id_pengguna"] = userId


                return params
            }
        }
        // A new request queue is created on each fetch, including every refresh, and stopped once
        // its request finishes.
        val requestQueue = Volley.newRequestQueue(this)
        // The listener is registered before the request is added, so the queue's threads stop once
        // this single request completes or fails.
        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
        // Timeout and retry settings come from the Network helper instead of Volley's defaults.
        getJson.retryPolicy = mNetwork.volleyConfig()
        requestQueue.add(getJson)
    }

    /**
     * This shows the overlay looked up by id. Every response and error branch calls closeLoading
     * to hide it again.
     */
    fun openLoading() {
        findViewById<View>(R.id.layout_loading).visibility = View.VISIBLE
    }

    fun closeLoading() {
        findViewById<View>(R.id.layout_loading).visibility = View.GONE
    }
}
