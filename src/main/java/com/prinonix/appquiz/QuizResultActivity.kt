/*
 * Scores the quiz answers stored in the local SQLite database, shows the result, and posts every
 * answer to the server, which sends back the saved history with a per-question breakdown. onCreate
 * runs initData and then getScoreQuiz, which computes totalScore and then calls inputResultQuiz;
 * the upload button runs that same pair again. inputResultQuiz sends one Volley POST built from
 * listAnswerDoneQuiz and totalScore. On success it shows the server's score and fills a two-column
 * grid of Result rows. On failure it writes a local log entry and shows an error panel, whose
 * warning icon opens a dialog with messageError, the text shared by both response paths.
 */
package com.prinonix.appquiz

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.prinonix.appquiz.adapter.QuizResultAdapter
import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.Network
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.helper.Utils
import com.prinonix.appquiz.model.QuestionDone
import com.prinonix.appquiz.model.Result
import com.prinonix.appquiz.sqlite.SQLiteDBHelper

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_quiz_result.*

import org.json.JSONException
import org.json.JSONObject

class QuizResultActivity : AppCompatActivity() {

    private var TAG = QuizResultActivity::class.java.simpleName

    private lateinit var mNetwork : Network
    private lateinit var mDatabase: SQLiteDBHelper
    private lateinit var mSharedPref: SharedPreferencesManager
    private lateinit var mUtils: Utils

    private lateinit var textTotalScore: TextView
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var recyclerViewAnswer: RecyclerView
    private lateinit var listResultAnswer: MutableList<Result>

    /**
     * Set by getScoreQuiz before each upload. getParams reads it only when Volley encodes the
     * body, so it must be filled before the request is queued.
     */
    private lateinit var listAnswerDoneQuiz: ArrayList<QuestionDone>
    /**
     * Percentage of correct answers, from 0 to 100, computed locally and sent as "nilai".
     */
    var totalScore : Double = 0.0

    /**
     * Holds the last server message or error text. The dialog reads it when it opens, so it always
     * shows the latest failure.
     */
    private var messageError = "-"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_result)

        // initData must run first because getScoreQuiz uses mDatabase, mSharedPref and
        // textTotalScore.
        initData()
        getScoreQuiz()

        button_finish.setOnClickListener {
            val mIntent = Intent(this@QuizResultActivity, HomeActivity::class.java)
            // Clearing the task means Back from HomeActivity cannot return to this result screen.
            mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(mIntent)
        }

        button_upload.setOnClickListener {
            // Retrying reads the database again, recomputes the score and resends the whole
            // request.
            getScoreQuiz()
        }

    }

    private fun initData(){
        mDatabase = SQLiteDBHelper(this)
        mNetwork = Network(this)
        mSharedPref = SharedPreferencesManager(this)
        mUtils = Utils(this)

        textTotalScore = findViewById(R.id.text_total_score)
        recyclerViewAnswer = findViewById(R.id.recycler_view_answer)
        gridLayoutManager = GridLayoutManager(this, 2)
        recyclerViewAnswer.layoutManager = gridLayoutManager


        // Reused across uploads; the success path clears it before refilling it.
        listResultAnswer = mutableListOf()
    }

    private fun inputResultQuiz(){

        // Resets the message so that a successful upload leaves "-" rather than an older error.
        messageError = "-"
        openLoading()
        // Read once here and captured by getParams for the "total_lama_pengerjaan" field.
        val waktuQuiz = intent.getStringExtra("waktuTotal")

        val requestUpdateHistoryQuiz = object : StringRequest(Request.Method.POST, AppUrls.URL_UPDATE_HISTORY_QUIZ_USER, Response.Listener { response ->
            Log.d(TAG, "Update history quiz response --> " + response)
            try{

                // The catch block also closes the loading view, so it is hidden whether or not
                // parsing throws.
                closeLoading()
                val mJsonResponse = JSONObject(response)
                if (mJsonResponse.getBoolean("sukses")) {

                    // Without this, a second successful upload would append the rows twice.
                    listResultAnswer.clear()

                    val valueScoreData = mJsonResponse.getJSONObject("riwayat")
                    textTotalScore.text = valueScoreData.getString("nilai")
                    // The server's score replaces the local one before this check against the
                    // stored minimum. For example, "60.00" against a minimum of "70" gets the red
                    // background.
                    if(java.lang.Double.parseDouble(textTotalScore.text.toString()) < java.lang.Double.parseDouble(mSharedPref.minimumScoreQuiz!!)){
                        textTotalScore.background = ContextCompat.getDrawable(this,R.drawable.button_red_rect)
                    }

                    val jsonArrayListAnswerQuiz = mJsonResponse.getJSONArray("detail")
                    for (i in 0 until jsonArrayListAnswerQuiz.length()) {

                        val mJsonObject = jsonArrayListAnswerQuiz.getJSONObject(i)
                        // Positions are 1-based and follow the order of the "detail" array.
                        val questionPosition = (i + 1).toString()
                        val idHistoryQuiz = mJsonObject.getString("id_riwayat")
                        val questionId = mJsonObject.getString("id_soal")
                        val answerSelectedId = mJsonObject.getString("id_jawaban_pengguna")
                        val answerSelectedAlphabet = mJsonObject.getString("urutan_jawaban_pengguna")
                        val answerCorrectId = mJsonObject.getString("id_jawaban_benar")
                        val answerCorrectAlphabet = mJsonObject.getString("urutan_jawaban_benar")
                        val duration = mJsonObject.getString("lama_pengerjaan")

                        listResultAnswer.add(Result(
                                questionPosition,
                                idHistoryQuiz,
                                questionId,
                                answerSelectedId,
                                answerSelectedAlphabet,
                                answerCorrectId,
                                answerCorrectAlphabet,
                                duration
                        ))
                    }

                    // A new adapter is set on each success, bound to the refilled list.
                    val adapterResultAnswer = QuizResultAdapter(this, listResultAnswer)
                    recyclerViewAnswer.adapter = adapterResultAnswer

                    uploadResultQuizSucces()
                }
                else{
                    messageError = mJsonResponse.getString("message")
                    Toast.makeText(applicationContext, messageError, Toast.LENGTH_LONG).show()

                    uploadResultQuizFailed()
                }
            }
            catch (e: JSONException) {

                // Adds the user's email, id and history id to the exception text and stores it in
                // the local log table with a generated id and timestamp. The same text becomes
                // messageError for the dialog.
                messageError = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") menyimpan hasil kuis id history " + mSharedPref.idHistoryQuiz + ", error response --> " + e + ")"
                mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), messageError)

                closeLoading()
                Toast.makeText(applicationContext, resources.getString(R.string.error_server_response), Toast.LENGTH_LONG).show()
                e.printStackTrace()

                uploadResultQuizFailed()

            }

        }, Response.ErrorListener { error ->

            messageError = if(error.networkResponse == null || error.networkResponse.data == null){
                // The server's response body is preferred when present. Otherwise the exception
                // message is used, or its toString when the message is null.
                error.message ?: error.toString()
            }else{
                String(error.networkResponse.data)
            }
            Log.d(TAG, "save quiz result error response --->>  " + messageError)

            closeLoading()

            // Only the log entry gets the user and history context; messageError keeps the raw
            // error text.
            var messageLog = "User " + mSharedPref.userEmail + " (id: " + mSharedPref.userId + ") menyimpan hasil kuis id history " + mSharedPref.idHistoryQuiz + ", error response --> " + messageError + ")"
            mDatabase.insertLog(mUtils.idLog(), mUtils.datetimeLog(), messageLog)

            Toast.makeText(applicationContext, resources.getString(R.string.error_cannot_connect_server), Toast.LENGTH_LONG).show()

            uploadResultQuizFailed()

        })

        {
            // Volley calls this to build the form body. Indexed keys such as "id_soal[0]" and
            // "id_soal[1]" carry one entry per answered row.
            override fun getParams(): Map<String, String> {
                val paramsUpdateHistoryQuiz = HashMap<String, String>()
                paramsUpdateHistoryQuiz["id_riwayat"] = mSharedPref.idHistoryQuiz.toString()

                // The default locale may format 66.666… as "66,67"; the replace turns it into
                // "66.67".
                val valueScore : String = String.format("%.2f", totalScore).replace(",",".")
                paramsUpdateHistoryQuiz["nilai"] = valueScore
                paramsUpdateHistoryQuiz["total_lama_pengerjaan"] = waktuQuiz

                // The index follows the list order, so every field of one answer shares the same
                // index from 0 to n-1.
                var i = 0
                for(data in listAnswerDoneQuiz) {

                    paramsUpdateHistoryQuiz["urutan_soal[$i]"] = data.question_position.toString()
                    paramsUpdateHistoryQuiz["id_soal[$i]"] = data.question_id.toString()
                    paramsUpdateHistoryQuiz["urutan_jawaban_pengguna[$i]"] = data.answer_selected_alphabet
                    paramsUpdateHistoryQuiz["id_jawaban_benar[$i]"] = data.answer_correct_id.toString()
                    paramsUpdateHistoryQuiz["urutan_jawaban_benar[$i]"] = data.answer_correct_alphabet
                    paramsUpdateHistoryQuiz["lama_pengerjaan[$i]"] = data.duration.toString()
                    // an unanswered question is sent with an empty answer id
                    if(data.answer_selected_id == 0){
                        paramsUpdateHistoryQuiz["id_jawaban_pengguna[$i]"] = ""
                    }else{  paramsUpdateHistoryQuiz["id_jawaban_pengguna[$i]"] = data.answer_selected_id.toString()
                    }
                    i++
                }

                return paramsUpdateHistoryQuiz
            }
        }

        // A new queue is made for each upload. The listener stops it once the request finishes,
        // whether it succeeds or fails, so its worker threads end.
        val queue = Volley.newRequestQueue(this)
        queue.addRequestFinishedListener<String> { queue.stop() }
        // The timeout and retry settings come from Network.volleyConfig.
        requestUpdateHistoryQuiz.retryPolicy = mNetwork.volleyConfig()
        queue.add(requestUpdateHistoryQuiz)

    }

    private fun getScoreQuiz(){
        // Loads the answers saved during the quiz, one QuestionDone per question.
        listAnswerDoneQuiz = mDatabase.selectDataAnswerQuiz()

        var score = 0
        listAnswerDoneQuiz.forEach {
            // An unanswered question (id 0) never counts, even where no right answer is known (also 0).
            if(it.answer_selected_id != 0 && it.answer_selected_id == it.answer_correct_id){
                score += 1
            }
        }

        // For example, 3 correct out of 4 gives 75.0. With no rows this is 0/0, which is NaN: the
        // comparison below is false, and the formatted score becomes "NaN".
        totalScore = (score.toDouble()/listAnswerDoneQuiz.count().toDouble())*100

        // Marks a failing score locally before the server replies; the success path checks it
        // again against the server's value.
        if(totalScore < java.lang.Double.parseDouble(mSharedPref.minimumScoreQuiz!!)){
            textTotalScore.background = ContextCompat.getDrawable(this,R.drawable.button_red_rect)
        }

        // Scoring always leads straight into an upload attempt.
        inputResultQuiz()

    }


    private fun openLoading(){
        layout_loading.visibility = View.VISIBLE
    }

    private fun closeLoading(){
        layout_loading.visibility = View.GONE
    }

    private fun uploadResultQuizSucces(){
        layout_view_nilai.visibility = View.VISIBLE
        layout_view_error.visibility = View.GONE
    }

    private fun uploadResultQuizFailed(){
        layout_view_nilai.visibility = View.GONE
        layout_view_error.visibility = View.VISIBLE
        // The listener is set again on each failure, and the dialog reads messageError only when
        // clicked.
        image_warning.setOnClickListener{
            dialogErrorMessage()
        }
    }


    private fun dialogErrorMessage(){

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_warning)
        // The dialog cannot be cancelled, so only the OK button closes it.
        dialog.setCancelable(false)

        val width = WindowManager.LayoutParams.MATCH_PARENT
        val height = WindowManager.LayoutParams.WRAP_CONTENT
        // The dialog is as wide as the screen and as tall as its content.
        dialog.window!!.setLayout(width, height)

        dialog.window!!.setGravity(Gravity.CENTER)

        val textMessage : TextView = dialog.findViewById(R.id.text_message_dialog)
        val buttonOK : Button = dialog.findViewById(R.id.button_ok)

        textMessage.text = messageError

        buttonOK.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })

        dialog.show()
    }
}
