/*
 * Lists quiz schedules in a RecyclerView and, when a row is tapped, runs a chain of Volley
 * requests that ends by opening AnswerQuizActivity. The tap stores the schedule in quizSelected,
 * then the app version is checked against the server; on a match a remedy or regular quiz check
 * runs, a confirmation dialog follows, the questions and answers are downloaded into SQLite, and a
 * history record is posted before the activity starts. Each step starts the next only from its
 * success callback, so the order is fixed. Every step reads quizSelected and the helper fields
 * that ViewHolder init assigns. Failures hide the loading overlay or progress dialog and show a
 * toast, and most failure paths also write a line to the SQLite log table.
 */
package com.prinonix.appquiz.adapter

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.prinonix.appquiz.AnswerQuizActivity
import com.prinonix.appquiz.R
import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.Network
import com.prinonix.appquiz.helper.Params
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.helper.Utils
import com.prinonix.appquiz.model.Answer
import com.prinonix.appquiz.model.Question
import com.prinonix.appquiz.model.QuizSchedule
import com.prinonix.appquiz.sqlite.SQLiteDBHelper
import org.json.JSONException
import org.json.JSONObject

/**
 * loadingLayout is the overlay shown during the version check and the quiz or remedy check, and
 * list is the fixed set of rows; getItemCount returns its size.
 */
class QuizScheduleAdapter(val context: Context, val loadingLayout: View,
                          val list: List<QuizSchedule>)
    : RecyclerView.Adapter<QuizScheduleAdapter.ViewHolder>() {

    /**
     * Assigned on each tap before any request is sent, and read by every callback and getParams
     * that follows. Reading it before the first tap throws UninitializedPropertyAccessException. A
     * second tap while a chain is still running replaces it, so the later steps of the first chain
     * read the newer schedule.
     */
    private lateinit var quizSelected: QuizSchedule

    private var TAG: String = QuizScheduleAdapter::class.java.simpleName
    /**
     * The helpers below are assigned in ViewHolder init, not in the adapter constructor. They
     * exist only once RecyclerView has created at least one holder, which has always happened
     * before a row can be tapped.
     */
    private lateinit var mDatabase: SQLiteDBHelper
    private lateinit var mNetwork: Network
    private lateinit var mSharedPref: SharedPreferencesManager
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mUtils: Utils
    /**
     * Copied from shared preferences with !!, so creating a holder throws NullPointerException
     * when no user id is stored.
     */
    private lateinit var idUser: String
    /**
     * Filled by getQuizQuestion and then written to SQLite. clearDataQuiz empties it before each
     * download so that a second start does not append to the previous quiz's questions.
     */
    private lateinit var listAllQuestion: ArrayList<Question>
    /**
     * Holds the answers of all questions in one flat list. Each Answer keeps its own id_soal, so
     * an answer is tied to its question by that id and not by its position in the list.
     */
    private lateinit var listAllAnswer : ArrayList<Answer>
    lateinit var dataKuisTerjawabArr: ArrayList<String>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizScheduleAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself; passing parent
        // still lets the layout's own layout params apply.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_quiz_schedule, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: QuizScheduleAdapter.ViewHolder, position: Int) {
        // mItem is replaced on every bind, so the click listener below always reads the schedule
        // the recycled holder is showing now, not the one it showed when it was created.
        holder.mItem = list[position]
        holder.textTitle.text = holder.mItem.namaKategori
        holder.textDesc.text = holder.mItem.judulKuis
        holder.textClass.text = holder.mItem.namaKelas

        // Only the exact string "1" shows the remedies label; any other value, including an empty
        // string, hides it. Both branches are needed because a recycled holder keeps whatever
        // visibility its previous row left.
        val isRemidi = holder.mItem.jadwalRemidi
        if(isRemidi == "1") {
            holder.textRemedies.visibility = View.VISIBLE
        } else {
            holder.textRemedies.visibility = View.GONE
        }

        // Stores the schedule and its quiz id before the version check starts. addHistoryQuizUser
        // writes idQuiz again once the attempt is recorded.
        holder.itemView.setOnClickListener {
            quizSelected = holder.mItem
            mSharedPref.idQuiz = holder.mItem.idKuis
            cekAppVersion()
        }
    }

    /**
     * Declared inner so that its init block can assign the adapter's fields. RecyclerView creates
     * several holders, so each new holder replaces the shared helpers and resets the three lists,
     * and the fields end up pointing at the objects built by the last holder created.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var mItem: QuizSchedule
        lateinit var textTitle: TextView
        lateinit var textDesc: TextView
        lateinit var textClass: TextView
        lateinit var textRemedies: TextView

        init {
            textTitle = itemView.findViewById(R.id.text_title)
            textDesc = itemView.findViewById(R.id.text_description)
            textClass = itemView.findViewById(R.id.text_class)
            textRemedies = itemView.findViewById(R.id.text_label_remedies)

            // Not cancelable, so the user cannot dismiss it while questions download and the
            // history record is posted. Only those two requests' callbacks close it.
            mProgressDialog = ProgressDialog(context, R.style.ProgressTheme)
            mProgressDialog.setCancelable(false)
            mUtils = Utils(context)
            mNetwork = Network(context)
            mDatabase = SQLiteDBHelper(context)
            mSharedPref = SharedPreferencesManager(context)

            idUser = mSharedPref.userId!!
            dataKuisTerjawabArr = ArrayList()
            listAllQuestion = ArrayList()
            listAllAnswer = ArrayList()
        }
    }

    /**
     * Shown when the server's version setting differs from Params.APP_VERSION. It is not
     * cancelable, its OK button only dismisses it, and nothing else runs, so the quiz does not
     * start.
     */
    private fun dialogAppVersion() {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_warning)
        dialog.setCancelable(false)

        val layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT
        val layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT

        val window = dialog.window
        // Dialog.window has a nullable type, so !! is used to reach it. The window is widened to
        // the full screen width while its height follows the content.
        window!!.setLayout(layoutWidth, layoutHeight)
        window.setGravity(Gravity.CENTER)

        val textMessage: TextView = dialog.findViewById(R.id.text_message_dialog)
        val buttonOke: Button = dialog.findViewById(R.id.button_ok)

        textMessage.text = context.resources.getString(R.string.message_app_version_not_match)

        buttonOke.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Sends a GET with no parameters. The overlay shown here stays visible on the success path and
     * is hidden by the callback of checkRemedy or checkQuiz, so it covers both requests.
     */
    private fun cekAppVersion() {
        openLoading()

        val stringRequest: StringRequest = object : StringRequest(
                Request.Method.GET, AppUrls.URL_CEK_VERSION,
                Response.Listener { response ->

                    Log.d(TAG, "Check app version response: $response")

                    try {
                        val jsonRootObject = JSONObject(response)

                        if (jsonRootObject.getBoolean("sukses")) {

                            val jsonArray = jsonRootObject.getJSONArray("data")
                            // Only the first element of data is read. An empty array makes
                            // getJSONObject throw JSONException, which the catch below handles as
                            // a bad server response.
                            val jsonObject = jsonArray.getJSONObject(0)

                            // Compared as exact strings, so a version string that differs only in
                            // whitespace or case is treated as a mismatch.
                            if (jsonObject.getString("isi_pengaturan") == Params.APP_VERSION) {
                                // The same "1" test as in onBindViewHolder: a remedy schedule goes
                                // through checkRemedy and every other value goes through
                                // checkQuiz.
                                when (quizSelected.jadwalRemidi) {
                                    "1" -> {
                                        checkRemedy()
                                    }
                                    else -> {
                                        checkQuiz()
                                    }
                                }
                            } else {
                                closeLoading()
                                dialogAppVersion()
                            }

                        } else {
                            closeLoading()
                            Toast.makeText(context, jsonRootObject.getString("message"), Toast.LENGTH_LONG).show()
                        }

                    } catch (e: JSONException) {
                        // A body that is not JSON, or that is missing sukses, data or
                        // isi_pengaturan, ends here. The raw response is stored with the user's
                        // email and id and the quiz id, using ids and timestamps from Utils.
                        val log = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") melakukan cek versi app saat memulai kuis id " + quizSelected.idKuis + ", response --> " + response + ")"
                        mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)

                        closeLoading()
                        Toast.makeText(context, context.resources.getString(R.string.error_server_response), Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error: VolleyError? ->

            error?.networkResponse?.data?.let { String(it) }?.let {

                // A body is logged only when Volley received a network response with data, for
                // example an HTTP error status. Errors without one, such as a timeout, skip this
                // block and only hide the overlay and show the toast.
                Log.d(TAG, "Check app version error response --->>  $it")

                val log = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") melakukan cek versi app saat memulai kuis id " + quizSelected.idKuis + ", error response --> $it)"
                mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)
            }

            closeLoading()
            Toast.makeText(context, context.resources.getString(R.string.error_cannot_connect_server), Toast.LENGTH_LONG).show()

        }) {
        }

        // Each request builds its own queue and stops it once that request finishes, so no queue
        // outlives its single request. The retry policy comes from Network.volleyConfig.
        val rQueue = Volley.newRequestQueue(context)
        rQueue.addRequestFinishedListener<String> { rQueue.stop() }
        stringRequest.retryPolicy = mNetwork.volleyConfig()
        rQueue.add(stringRequest)
    }

    /**
     * Posts the user id and quiz id. If sukses is true, the overlay is hidden and the confirmation
     * dialog opens. If sukses is false, the server's message is shown and the full response is
     * logged.
     */
    fun checkQuiz() {

        val stringRequest: StringRequest = object : StringRequest(Method.POST, AppUrls.URL_CHECK_QUIZ,
                Response.Listener { response ->
                    Log.d(TAG, "Check quiz (id => " + quizSelected.idKuis + ") response: " + response)

                    try {
                        val jsonRootObject = JSONObject(response)

                        if (jsonRootObject.getBoolean("sukses")) {
                            closeLoading()
                            dialogStartQuiz()

                        } else {
                            closeLoading()
                            Toast.makeText(context, jsonRootObject.getString("message"), Toast.LENGTH_LONG).show()

                            val log = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") check kuis id " + quizSelected.idKuis + ", response --> " + response + ")"
                            mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)
                        }
                    } catch (e: JSONException) {
                        val log = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") melakukan cek kuis id " + quizSelected.idKuis + ", response --> " + response + ")"
                        mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)

                        closeLoading()
                        Toast.makeText(context, context.resources.getString(R.string.error_server_response), Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            error?.networkResponse?.data?.let { String(it) }?.let {
                Log.d(TAG, "Check quiz (id => " + quizSelected.idKuis + ") response --->>  $it")

                val log = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") melakukan cek kuis id " + quizSelected.idKuis + ", error response --> $it)"
                mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)
            }

            closeLoading()
            Toast.makeText(context, context.resources.getString(R.string.error_cannot_connect_server), Toast.LENGTH_LONG).show()

        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["id_pengguna"] = idUser
                params["id_kuis"] = quizSelected.idKuis
                return params
            }
        }
        val rQueue = Volley.newRequestQueue(context)
        rQueue.addRequestFinishedListener<String> { rQueue.stop() }
        stringRequest.retryPolicy = mNetwork.volleyConfig()
        rQueue.add(stringRequest)
    }

    /**
     * Works like checkQuiz, but for a remedy schedule. It also sends the schedule's minimum score
     * as nilai_minimum and the schedule id, and on success it opens the same confirmation dialog.
     */
    fun checkRemedy() {

        Log.d(TAG, "Id Jadwal kuis: " + quizSelected.idJadwalKuis)

        val stringRequest: StringRequest = object : StringRequest(Method.POST, AppUrls.URL_CHECK_REMEDY,
                Response.Listener { response ->
                    Log.d(TAG, "Check remedy response: $response")

                    try {
                        val jsonRootObject = JSONObject(response)

                        if (jsonRootObject.getBoolean("sukses")) {
                            closeLoading()
                            dialogStartQuiz()

                        } else {
                            closeLoading()
                            Toast.makeText(context, jsonRootObject.getString("message"), Toast.LENGTH_LONG).show()

                            val log = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") check remidi kuis id " + quizSelected.idKuis + ", response --> " + response + ")"
                            mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)
                        }
                    } catch (e: JSONException) {
                        val log = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") melakukan cek kuis remidi id " + quizSelected.idKuis + ", response --> " + response + ")"
                        mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)

                        closeLoading()
                        Toast.makeText(context, context.resources.getString(R.string.error_server_response), Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            error?.networkResponse?.data?.let { String(it) }?.let {
                Log.d(TAG, "Check kuis remidi (id => " + quizSelected.idKuis + ") response --->>  $it")

                val log = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") melakukan cek kuis remidi id " + quizSelected.idKuis + ", error response --> $it)"
                mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)
            }

            closeLoading()
            Toast.makeText(context, context.resources.getString(R.string.error_cannot_connect_server), Toast.LENGTH_LONG).show()
            closeLoading()

        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["nilai_minimum"] = quizSelected.batasNilaiRemidi
                params["id_pengguna"] = idUser
                params["id_kuis"] = quizSelected.idKuis
                params["id_jadwal_kuis"] = quizSelected.idJadwalKuis
                return params
            }
        }
        val rQueue = Volley.newRequestQueue(context)
        rQueue.addRequestFinishedListener<String> { rQueue.stop() }
        stringRequest.retryPolicy = mNetwork.volleyConfig()
        rQueue.add(stringRequest)
    }

    /**
     * The last step before any local data changes. Yes calls getQuizQuestion and then dismisses
     * the dialog. No only dismisses it, so the SQLite tables stay as they were.
     */
    private fun dialogStartQuiz() {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_confirmation)
        dialog.setCancelable(false)

        val layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT
        val layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT

        val window = dialog.window
        window!!.setLayout(layoutWidth, layoutHeight)
        window.setGravity(Gravity.CENTER)

        val textMessage: TextView = dialog.findViewById(R.id.text_message_dialog)
        val buttonYes: Button = dialog.findViewById(R.id.button_yes)
        val buttonNo: Button = dialog.findViewById(R.id.button_no)

        textMessage.text = context.resources.getString(R.string.message_confirmation_start_quiz)

        buttonYes.setOnClickListener {
            getQuizQuestion()
            dialog.dismiss()
        }

        buttonNo.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun getQuizQuestion() {
        // The overlay has already been hidden by the check callback, so from here on the progress
        // dialog blocks input. It stays open through addHistoryQuizUser.
        mProgressDialog.setTitle("Mohon Tunggu")
        mProgressDialog.setMessage("Menyiapkan kuis...")
        openProgressDialog()

        // The local tables are wiped before the request is sent, so on any failure they stay empty
        // rather than holding the previous quiz.
        clearDataQuiz()

        val stringRequest: StringRequest = object : StringRequest(Method.POST, AppUrls.URL_GET_QUIZ_QUESTION,
                Response.Listener { response: String? ->
                    Log.d(TAG, "Get quiz question response: $response")

                    try {
                        val jsonRootObject = JSONObject(response!!)
                        if (jsonRootObject.getBoolean("sukses")) {
                            val jsonArray = jsonRootObject.getJSONArray("data")
                            // For example, three entries in data become questions numbered 1, 2
                            // and 3, whatever their id_soal values are.
                            for (i in 0 until jsonArray.length()) {
                                val jsonObject = jsonArray.getJSONObject(i)

                                // questions are numbered starting from 1
                                listAllQuestion.add(Question(
                                        i + 1,
                                        jsonObject.getInt("id_soal"),
                                        jsonObject.getString("teks_soal"),
                                        jsonObject.getString("gambar_soal"),
                                        jsonObject.getString("video_soal"),
                                        jsonObject.getInt("durasi"))
                                )

                                // A missing key anywhere throws JSONException partway through the
                                // loop. The lists are then partly filled, but nothing is inserted,
                                // because the database writes come only after both loops finish.
                                val jsonAnswer = jsonObject.getJSONObject("jawaban")
                                val jsonArrayAnswer = jsonAnswer.getJSONArray("data_jawaban")
                                for (a in 0 until jsonArrayAnswer.length()) {
                                    val jsonObjectAnswer = jsonArrayAnswer.getJSONObject(a)

                                    listAllAnswer.add(Answer(
                                            jsonObjectAnswer.getInt("id_jawaban"),
                                            jsonObjectAnswer.getInt("id_soal"),
                                            jsonObjectAnswer.getString("teks_jawaban"),
                                            jsonObjectAnswer.getString("gambar_jawaban"),
                                            jsonObjectAnswer.getInt("jawaban_benar"),
                                            jsonObjectAnswer.getInt("urutan"))
                                    )
                                }
                            }

                            // The progress dialog is not closed here. addHistoryQuizUser closes it
                            // on every outcome.
                            mDatabase.insertListQuestion(listAllQuestion)
                            mDatabase.insertListAnswer(listAllAnswer)
                            mDatabase.clearTableQuestionDone()

                            // The attempt is recorded only after the questions and answers are
                            // stored locally.
                            addHistoryQuizUser()

                        } else {
                            closeProgressDialog()
                            Toast.makeText(context, jsonRootObject.getString("message"), Toast.LENGTH_LONG).show()
                        }
                    } catch (e: JSONException) {
                        val log = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") get soal kuis id " + quizSelected.idKuis + " untuk disimpan pada sqlite, response --> $response)"
                        mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)

                        closeProgressDialog()
                        Toast.makeText(context, context.resources.getString(R.string.error_server_response), Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            error?.networkResponse?.data?.let { String(it) }?.let {
                Log.d(TAG, "get soal (id => " + quizSelected.idKuis + ") response --->>  $it")

                val log = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") get soal kuis id " + quizSelected.idKuis + " untuk disimpan pada sqlite, error response --> $it)"
                mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)
            }

            closeProgressDialog()
            Toast.makeText(context, context.resources.getString(R.string.error_cannot_connect_server), Toast.LENGTH_LONG).show()
        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String?>? {
                val params: MutableMap<String, String> = HashMap()
                params["id_kuis"] = quizSelected.idKuis
                return params
            }
        }

        val rQueue = Volley.newRequestQueue(context)
        rQueue.addRequestFinishedListener<String> { rQueue.stop() }
        stringRequest.retryPolicy = mNetwork.volleyConfig()
        rQueue.add(stringRequest)
    }

    /**
     * Clears the question, answer and completed-question tables together with both in-memory
     * lists, so the tables and lists start the download empty.
     */
    private fun clearDataQuiz() {
        mDatabase.clearTableQuestion()
        mDatabase.clearTableAnswer()
        mDatabase.clearTableQuestionDone()

        listAllQuestion.clear()
        listAllAnswer.clear()
    }

    /**
     * Posts the remedy flag, quiz id, schedule id, user id and the current time formatted as
     * yyyy-MM-dd HH:mm:ss. On success, the returned id_riwayat, the quiz id and the minimum score
     * are saved to shared preferences before the activity starts, so they are already stored when
     * it opens.
     */
    private fun addHistoryQuizUser() {
        val stringRequest: StringRequest = object : StringRequest(Method.POST, AppUrls.URL_ADD_HISTORY_QUIZ_USER,
                Response.Listener { response: String? ->
                    Log.d(TAG, "add history quiz user response: $response")

                    try {
                        val jsonRootObject = JSONObject(response!!)
                        if (jsonRootObject.getBoolean("sukses")) {
                            mSharedPref.idHistoryQuiz = jsonRootObject.getInt("id_riwayat")
                            mSharedPref.idQuiz = quizSelected.idKuis
                            mSharedPref.minimumScoreQuiz = quizSelected.batasNilaiRemidi

                            // Dismissed directly rather than through closeProgressDialog. The
                            // isShowing guard is not needed because the dialog has been open since
                            // getQuizQuestion.
                            mProgressDialog.dismiss()
                            val log = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") mulai mengerjakan kuis id " + quizSelected.idKuis + ", response --> " + response + ")"
                            mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)

                            // Started from the adapter's context. The downloaded questions are
                            // already in SQLite and the history id is already in shared
                            // preferences.
                            val intent = Intent(context, AnswerQuizActivity::class.java)
                            context.startActivity(intent)

                        } else {
                            // When sukses is false, the questions downloaded earlier stay in
                            // SQLite, but no history id is saved.
                            closeProgressDialog()
                            Toast.makeText(context, jsonRootObject.getString("message"), Toast.LENGTH_LONG).show()

                            val log = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") add riwayat mengerjakan kuis id " + quizSelected.idKuis + ", response --> " + response + ")"
                            mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)
                        }
                    } catch (e: JSONException) {
                        val log = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") add riwayat mengerjakan kuis id " + quizSelected.idKuis + ", response --> " + response + ")"
                        mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)

                        closeProgressDialog()
                        Toast.makeText(context, context.resources.getString(R.string.error_server_response), Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error: VolleyError? ->
            error?.networkResponse?.data?.let { String(it) }?.let {
                Log.d(TAG, "add history (id => " + quizSelected.idKuis + ") response --->>  $it")

                val log = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") add riwayat mengerjakan kuis id " + quizSelected.idKuis + ", error response --> $it)"
                mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), log)
            }

            closeProgressDialog()
            Toast.makeText(context, context.resources.getString(R.string.error_cannot_connect_server), Toast.LENGTH_LONG).show()
        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["remidi"] = quizSelected.jadwalRemidi
                params["id_kuis"] = quizSelected.idKuis
                params["id_jadwal_kuis"] = quizSelected.idJadwalKuis
                params["id_pengguna"] = idUser
                params["tanggal_pengerjaan"] = mUtils.getDatetimeNowToString("yyyy-MM-dd HH:mm:ss")
                return params
            }
        }
        val requestQueue = Volley.newRequestQueue(context)
        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
        stringRequest.retryPolicy = mNetwork.volleyConfig()
        requestQueue.add(stringRequest)
    }

    /**
     * Showing only when the dialog is hidden avoids showing it again while it is already open.
     */
    private fun openProgressDialog() {
        if (!mProgressDialog.isShowing) {
            mProgressDialog.show()
        }
    }

    /**
     * Dismissing only when the dialog is showing means error callbacks can call this without
     * checking its state first.
     */
    private fun closeProgressDialog() {
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
    }

    /**
     * The overlay covers the version and check requests, while the progress dialog covers the
     * download and history requests.
     */
    private fun openLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    private fun closeLoading() {
        loadingLayout.visibility = View.GONE
    }
}
