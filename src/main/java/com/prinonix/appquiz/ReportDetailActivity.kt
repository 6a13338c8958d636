/*
 * Shows the per-question breakdown of one quiz report. initData reads the report id and two score
 * strings from the launching intent and sets up a two-column grid. getDetailNilai then posts that
 * id with Volley and fills the grid from the JSON array in the reply. A loading layer is shown
 * before the request and hidden in each listener path, and JSON or network failures are written to
 * the local SQLite log and shown as a toast. initData must run before getDetailNilai, because the
 * request parameter and the grid both depend on fields it sets.
 */
package com.prinonix.appquiz

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.prinonix.appquiz.adapter.DetailNilaiAdapter
import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.Network
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.helper.Utils
import com.prinonix.appquiz.model.DetailNilaiModel
import com.prinonix.appquiz.sqlite.SQLiteDBHelper

import kotlin.text.Charsets

import org.json.JSONException
import org.json.JSONObject

class ReportDetailActivity : AppCompatActivity() {
    private var TAG = ReportDetailActivity::class.java.simpleName
    private lateinit var textTotalScore: TextView
    private lateinit var idHistoryReport: String
    private var scoreQuiz = "0.00"
    private var scoreRemedy = "0.00"
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var recyclerView: RecyclerView
    /**
     * Created empty in initData and appended to by the response listener; the adapter is built
     * over this same list.
     */
    var dataDetailNilaiArr : MutableList<DetailNilaiModel>? = null

    private lateinit var mSharedPref: SharedPreferencesManager
    private lateinit var mNetwork: Network
    private lateinit var mUtils: Utils
    private lateinit var mDatabase: SQLiteDBHelper

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_detail)

        initData()
        getDetailNilai()

        // Calls the superclass back handling directly, so the button behaves like the system back
        // key.
        findViewById<Button>(R.id.button_back).setOnClickListener {
            super.onBackPressed()
        }
    }

    private fun initData(){
        mSharedPref = SharedPreferencesManager(this)
        mNetwork = Network(this)
        mUtils = Utils(this)
        mDatabase = SQLiteDBHelper(this)

        // Extra keys must match what the launching screen puts: idRiwayat, nilai and nilaiRemidi.
        idHistoryReport = intent.getStringExtra("idRiwayat")
        scoreQuiz = intent.getStringExtra("nilai")
        scoreRemedy = intent.getStringExtra("nilaiRemidi")

        dataDetailNilaiArr = ArrayList<DetailNilaiModel>()
        textTotalScore = findViewById<TextView>(R.id.text_total_score)
        textTotalScore.text = scoreQuiz
        // Example: nilai "65.00" and nilaiRemidi "70.00" give 65.0 < 70.0, so the score gets the
        // red background; equal or higher scores keep the layout's default background.
        if (scoreQuiz.toDouble() < scoreRemedy.toDouble()){
            textTotalScore.background = ContextCompat.getDrawable(this, R.drawable.button_red_rect)
        }
        recyclerView = findViewById(R.id.recycler_view_answer)
        gridLayoutManager = GridLayoutManager(this, 2)
        recyclerView.layoutManager = gridLayoutManager
    }

    private fun getDetailNilai(){
        // Shown before the request is queued; every listener branch below hides it again.
        openLoading()
        val reqGetDetail = object : StringRequest(Request.Method.POST, AppUrls.URL_GET_DETAILS_REPORT,
            Response.Listener<String> { response ->
                Log.d(TAG, "Get detail quiz response: $response")

                try {
                    // Hidden before parsing starts, so the overlay is gone even when a later line
                    // throws.
                    closeLoading()
                    val jsonResponse = JSONObject(response)

                    // A missing or non-boolean sukses key throws JSONException and goes to the
                    // catch branch.
                    val success = jsonResponse.getBoolean("sukses")
                    if (success) {
                        val dataArray = jsonResponse.getJSONArray("data")

                        // An empty data array adds no rows and sets no adapter, so the grid stays
                        // empty.
                        for (i in 0 until dataArray.length()){
                            val objData = dataArray.getJSONObject(i)
                            // The question number comes from the array position, not the server:
                            // index 0 becomes "1".
                            val nomorSoal = (i + 1).toString()
                            val idRiwayat = objData.getString("id_riwayat")
                            val idSoal = objData.getString("id_soal")
                            val idKuis = objData.getString("id_kuis")
                            val teksSoal = objData.getString("teks_soal")
                            val gbrSoal = objData.getString("gambar_soal")
                            val vdoSoal = objData.getString("video_soal")
                            val durasi = objData.getString("durasi")
                            val idJwbPengguna = objData.getString("id_jawaban_pengguna")
                            val jwbPengguna = objData.getString("teks_jawaban_pengguna")
                            val no_urutJwbPengguna = objData.getString("urutan_jawaban_pengguna")
                            val idJwbBenar = objData.getString("id_jawaban_benar")
                            val jwbBenar = objData.getString("teks_jawaban_benar")
                            val no_urutJwbBenar = objData.getString("urutan_jawaban_benar")
                            val lamaPengerjaan = objData.getString("lama_pengerjaan")

                            val itemDetailNilaiModel = DetailNilaiModel(nomorSoal, idRiwayat, idSoal, idKuis,
                                teksSoal, gbrSoal, vdoSoal, durasi, idJwbPengguna, jwbPengguna, no_urutJwbPengguna,
                                idJwbBenar, jwbBenar, no_urutJwbBenar, lamaPengerjaan)
                            dataDetailNilaiArr!!.add(itemDetailNilaiModel)

                            // A new adapter is set on each pass over the whole list built so far,
                            // so after the loop the grid shows every parsed row.
                            val layoutAnswerAdapter = DetailNilaiAdapter(this@ReportDetailActivity, dataDetailNilaiArr!!)
                            recyclerView.adapter = layoutAnswerAdapter
                        }

                    } else {
                        // When sukses is false, the server's message text is shown as it is.
                        val message = jsonResponse.getString("message")
                        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                    }
                } catch (e: JSONException) {
                    // Records the user's email and id with the exception text; the log id and
                    // timestamp come from Utils.
                    val message = "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId}) get laporan quiz, error response --> $e)"
                    mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), message)
                    closeLoading()
                    Toast.makeText(applicationContext, resources.getString(R.string.error_server_response), Toast.LENGTH_LONG).show()
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                val errMsg = if (error.networkResponse != null && error.networkResponse.data != null) {
                    String(error.networkResponse.data, Charsets.UTF_8)
                } else {
                    error.message ?: error.toString()
                }
                Log.d(TAG, "get details report quiz error response --->>  $errMsg")

                val message = "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId}) get details laporan quiz, error response --> $errMsg)"
                mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), message)
                closeLoading()
                // Network failures use a different string resource from malformed-response
                // failures.
                Toast.makeText(applicationContext, resources.getString(R.string.error_cannot_connect_server), Toast.LENGTH_LONG).show()
            })
        {
            //=== Passing params into String Request
            override fun getParams(): MutableMap<String, String> {
                // Sent as the POST form parameter id_riwayat.
                val params = HashMap<String, String>()
                params["id_riwayat"] = idHistoryReport
                return params
            }
        }

        // A fresh queue is made on each call, and the finished-listener stops it once this request
        // completes, whether it succeeds or fails.
        val queue = Volley.newRequestQueue(this)
        queue.addRequestFinishedListener<String> { queue.stop() }
        // Timeout and retry behaviour come from Network.volleyConfig.
        reqGetDetail.retryPolicy = mNetwork.volleyConfig()
        queue.add(reqGetDetail)
    }

    private fun openLoading(){
        findViewById<View>(R.id.layout_loading).visibility = View.VISIBLE
    }

    private fun closeLoading(){
        // GONE, rather than INVISIBLE, so the hidden overlay takes no layout space.
        findViewById<View>(R.id.layout_loading).visibility = View.GONE
    }
}
