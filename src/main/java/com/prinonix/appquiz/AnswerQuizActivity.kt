/*
 * Runs one quiz attempt, question by question, from the local SQLite store. onCreate builds the
 * views and helpers, starts the whole-quiz timer and calls showSoal. showSoal loads the question
 * at numberQuestion and its options, and starts a per-question timer and a countdown. Tapping an
 * option stores its id and letter. Pressing Next, or the countdown dropping below zero, calls
 * changeQuestion: it stops both per-question timers, saves the finished question, clears the
 * screen through resetAnswerData, then shows the next question or opens QuizResultActivity. The
 * three timers are Handler runnables that repost themselves each second on the main thread.
 */
package com.prinonix.appquiz

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.helper.Utils
import com.prinonix.appquiz.model.Answer
import com.prinonix.appquiz.model.Question
import com.prinonix.appquiz.sqlite.SQLiteDBHelper
import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 * Back presses are swallowed, and the activity ends itself only through finish() after the last
 * question, so one instance carries the whole attempt from the first question to the result.
 */
class AnswerQuizActivity : AppCompatActivity() {

    //bawaan
    private var TAG: String = AnswerQuizActivity::class.java.simpleName
    /**
     * 1-based position of the shown question. showSoal fetches by it, changeQuestion raises it by
     * one after each answer, and once it exceeds totalQuestion the quiz ends. Example: with 10
     * questions, the tenth answer makes it 11 and opens the result.
     */
    private var numberQuestion: Int = 1
    /**
     * Raised together with numberQuestion, so it holds the same value. It is read only by the
     * progress log in changeQuestion, after it has been raised.
     */
    private var pageNumber: Int = 1
    /**
     * Question count, read once in initData and fixed for the rest of the attempt.
     */
    private var totalQuestion: Int = 0

    /**
     * Seconds counted on the current question by hitungWaktuPerSoal. It is saved with the answer
     * in changeQuestion, then zeroed by resetAnswerData.
     */
    var workTimeToAnswer: Int = 0
    /**
     * Seconds for the whole attempt, counted from onCreate until the last answer stops its
     * runnable. It is sent as text to the result screen.
     */
    var timeTotal: Int = 0
    /**
     * Remaining seconds for the current question. It is set from the question's duration and
     * lowered each tick until it goes below zero.
     */
    var timeCountdown: Int = 0
    /**
     * Id and letter of the option flagged correct among the first five. Both stay 0 and empty when
     * none is flagged.
     */
    private var answerCorrectId: Int = 0
    /**
     * Id and letter of the option tapped last. An id of 0 means nothing is chosen, and the Next
     * button refuses to advance on that.
     */
    private var answerSelectedId: Int = 0
    private var answerCorrectAlphabet = ""
    private var answerSelectedAlphabet = ""
    /**
     * Timestamp from mUtils.datetimeLog, taken once at start. It is passed to the result screen
     * under the extra tanggalPengerjaan.
     */
    var dateNow: String? = null

    //object
    private lateinit var mUtils: Utils
    private lateinit var mDatabase: SQLiteDBHelper
    private lateinit var mSharedPref : SharedPreferencesManager
    /**
     * The question on screen. During changeQuestion it still holds the finished question until
     * showSoal loads the next, so insertQuestionDone and the progress log read the finished one.
     */
    private lateinit var questionShowing: Question
    /**
     * Options of questionShowing in the order the database returns them. Index 0..4 maps to
     * letters A..E on screen.
     */
    private lateinit var listAnswer: ArrayList<Answer>

    /**
     * Assigned in the video dialog's prepared listener, so it is unset until a video has been
     * prepared.
     */
    private lateinit var mediaController: MediaController

    //component
    private lateinit var scrollView: ScrollView
    /**
     * Both buttons are made invisible by resetAnswerData for each question. showSoal shows one
     * again only when the matching path differs from the text "null".
     */
    private lateinit var buttonShowVideo: ImageButton
    private lateinit var buttonShowImage: ImageButton
    /**
     * Each option has a text, an image and a progress spinner inside a tappable layout.
     * resetAnswerData shows the text and hides the other two; showSoal swaps in image plus spinner
     * when the option has an image.
     */
    private lateinit var textAnswerOptionA: TextView
    private lateinit var textAnswerOptionB: TextView
    private lateinit var textAnswerOptionC: TextView
    private lateinit var textAnswerOptionD: TextView
    private lateinit var textAnswerOptionE: TextView
    private lateinit var imageAnswerOptionA: ImageView
    private lateinit var imageAnswerOptionB: ImageView
    private lateinit var imageAnswerOptionC: ImageView
    private lateinit var imageAnswerOptionD: ImageView
    private lateinit var imageAnswerOptionE: ImageView
    /**
     * A spinner stays visible when its image fails to load, because only onSuccess hides it.
     */
    private lateinit var progressOptionA: ProgressBar
    private lateinit var progressOptionB: ProgressBar
    private lateinit var progressOptionC: ProgressBar
    private lateinit var progressOptionD: ProgressBar
    private lateinit var progressOptionE: ProgressBar
    /**
     * The tapped layout gets the edit_text_jawaban background and the other four get
     * shape_rounded_orange.
     */
    private lateinit var layoutAnswerOptionA: ConstraintLayout
    private lateinit var layoutAnswerOptionB: ConstraintLayout
    private lateinit var layoutAnswerOptionC: ConstraintLayout
    private lateinit var layoutAnswerOptionD: ConstraintLayout
    private lateinit var layoutAnswerOptionE: ConstraintLayout

    //handler
    private lateinit var mHandlerTotalAllWorkTime: Handler
    private lateinit var mHandlerQuestionWorkTime: Handler
    private lateinit var mHandlerCountdownTime: Handler
    /**
     * A starter method builds a new runnable each time it runs, and removeCallbacks stops only the
     * one currently stored. The old one must therefore be removed before its starter runs again,
     * as changeQuestion does.
     */
    private lateinit var mRunnableTotalAllWorkTime: Runnable
    private lateinit var mRunnableQuestionWorkTime: Runnable
    private lateinit var mRunnableCountdownTime: Runnable

    //dialog
    private var dialogShowImage: Dialog? = null
    /**
     * Each field holds only the most recently built dialog, and the close helpers dismiss that
     * one.
     */
    private var dialogShowVideo: Dialog? = null
    /**
     * Dismissed on countdown timeout when it is showing; the builder is made in initView.
     */
    var alertDialog: AlertDialog? = null
    var alertDialogBuilder: AlertDialog.Builder? = null

    //log
    private var idLog = "741258963"

    /**
     * Order matters: views first, then the database, utils and preferences helpers that initData
     * uses, then data. The total timer starts before the first question so timeTotal covers it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_quiz)

        initView()
        initFunction()
        initData()
        hitungWaktuTotal()
        showSoal()
    }

    /**
     * Looks up every view once. All later methods use these fields, so this must run before
     * showSoal or resetAnswerData.
     */
    private fun initView(){
        alertDialogBuilder = AlertDialog.Builder(this@AnswerQuizActivity)
        scrollView = findViewById(R.id.scrollView)
        buttonShowVideo = findViewById(R.id.button_show_video)
        buttonShowImage = findViewById(R.id.button_show_image)
        textAnswerOptionA = findViewById(R.id.text_answer_option_a)
        textAnswerOptionB = findViewById(R.id.text_answer_option_b)
        textAnswerOptionC = findViewById(R.id.text_answer_option_c)
        textAnswerOptionD = findViewById(R.id.text_answer_option_d)
        textAnswerOptionE = findViewById(R.id.text_answer_option_e)
        imageAnswerOptionA = findViewById(R.id.image_answer_option_a)
        imageAnswerOptionB = findViewById(R.id.image_answer_option_b)
        imageAnswerOptionC = findViewById(R.id.image_answer_option_c)
        imageAnswerOptionD = findViewById(R.id.image_answer_option_d)
        imageAnswerOptionE = findViewById(R.id.image_answer_option_e)
        progressOptionA = findViewById(R.id.progress_option_a)
        progressOptionB = findViewById(R.id.progress_option_b)
        progressOptionC = findViewById(R.id.progress_option_c)
        progressOptionD = findViewById(R.id.progress_option_d)
        progressOptionE = findViewById(R.id.progress_option_e)
        layoutAnswerOptionA = findViewById(R.id.layout_option_a)
        layoutAnswerOptionB = findViewById(R.id.layout_option_b)
        layoutAnswerOptionC = findViewById(R.id.layout_option_c)
        layoutAnswerOptionD = findViewById(R.id.layout_option_d)
        layoutAnswerOptionE = findViewById(R.id.layout_option_e)
    }

    private fun initFunction(){
        // These helpers are used by initData and by every log call, so they must exist before
        // initData runs.
        mDatabase = SQLiteDBHelper(this@AnswerQuizActivity)
        mUtils = Utils(this@AnswerQuizActivity)
        mSharedPref = SharedPreferencesManager(this@AnswerQuizActivity)
    }

    private fun initData(){
        // Replaces the field's initial value. This same id goes to insertLog here and to every
        // later updateLog.
        idLog = mUtils.idLog()
        dateNow = mUtils.datetimeLog()
        // Handler() with no looper binds to the calling thread's looper, here the main thread, so
        // the runnables update views and counters on that thread.
        mHandlerTotalAllWorkTime = Handler()
        mHandlerQuestionWorkTime = Handler()
        mHandlerCountdownTime = Handler()
        listAnswer = ArrayList()
        totalQuestion = mDatabase.checkTotalQuestion()
        // Opens the session log row with the email, user id and quiz id from shared preferences.
        // Later progress messages are written through updateLog with the same idLog.
        mDatabase.insertLog(idLog, mUtils.datetimeLog(), "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId}) mulai mengerjakan kuis id ${mSharedPref.idQuiz}")
    }

    /**
     * Builds the screen for numberQuestion: starts the timers, fills question text and pagination,
     * loads the options, and wires option taps, the media buttons and Next. From the second
     * question on, it relies on resetAnswerData having cleared the previous one.
     */
    fun showSoal() {
        // Started before the database loads, so loading time also counts toward workTimeToAnswer.
        hitungWaktuPerSoal()
        if (numberQuestion <= totalQuestion) {
            // The !! throws when no row comes back for this number.
            questionShowing = mDatabase.selectQuestionByNumber(numberQuestion)!!
        }
        // The countdown takes the question's duration. hitungWaktuCountdown shows how long that
        // actually lasts.
        timeCountdown = questionShowing.duration
        hitungWaktuCountdown()

        // Paths are compared with the literal text "null", not a Kotlin null, so any other value
        // shows the button.
        if (questionShowing.question_video != "null") {
            buttonShowVideo.visibility = View.VISIBLE
        }
        if (questionShowing.question_image != "null") {
            buttonShowImage.visibility = View.VISIBLE
        }

        val tvQuestion: TextView = findViewById(R.id.text_question_quiz)
        tvQuestion.text = questionShowing.question_text
        val pagination: TextView = findViewById(R.id.text_pagination_number)
        // Example: the third of ten questions reads 3 / 10.
        pagination.text = "$numberQuestion / $totalQuestion"

        // The click listeners below read this field when tapped, so they always use the current
        // question's options.
        listAnswer = mDatabase.selectAnswerByQuestionId(questionShowing.id)
        // With fewer than five options the option views stay as resetAnswerData left them, take no
        // taps, and the option count is written to the session log; more than five options are
        // accepted, but only the first five are shown.
        if (listAnswer.size < 5) {
            layoutAnswerOptionA.setOnClickListener(null)
            layoutAnswerOptionB.setOnClickListener(null)
            layoutAnswerOptionC.setOnClickListener(null)
            layoutAnswerOptionD.setOnClickListener(null)
            layoutAnswerOptionE.setOnClickListener(null)
            Toast.makeText(
                applicationContext,
                "Terjadi kesalahan pada soal ini, silahkan tunggu hingga waktu soal ini habis atau skip soal ini",
                Toast.LENGTH_LONG
            ).show()
            mDatabase.updateLog(idLog, mUtils.datetimeLog(), "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId}) mengerjakan kuis id ${questionShowing.id}, dengan jumlah opasi jawaban ${listAnswer.size}.")
        } else {
            // Only indexes 0..4 are checked. If several options are flagged correct the last one
            // wins: flags on B and D record D.
            for (i in 0..4) {
                if (listAnswer[i].is_correct_answer == 1) {
                    answerCorrectId = listAnswer[i].answer_id
                    when (i) {
                        0 -> answerCorrectAlphabet = "A"
                        1 -> answerCorrectAlphabet = "B"
                        2 -> answerCorrectAlphabet = "C"
                        3 -> answerCorrectAlphabet = "D"
                        4 -> answerCorrectAlphabet = "E"
                    }
                }
            }

            // For an option with an image, the text is hidden and the spinner shown. A load
            // failure adds a log row under a fresh mUtils.idLog() id, not the session idLog.
            // Options B to E repeat this pattern.
            if (listAnswer[0].answer_image != "null") {
                imageAnswerOptionA.visibility = View.VISIBLE
                progressOptionA.visibility = View.VISIBLE
                textAnswerOptionA.visibility = View.GONE
                // The URL joins AppUrls.ASSET directly to the stored path with no separator,
                // unlike the video dialog, which inserts a slash.
                Picasso.get().load(AppUrls.ASSET + listAnswer[0].answer_image)
                    .into(imageAnswerOptionA, object : Callback {
                        override fun onSuccess() {
                            progressOptionA.visibility = View.GONE
                        }

                        override fun onError(e: java.lang.Exception) {
                            mDatabase.insertLog(
                                mUtils.idLog(),
                                mUtils.datetimeLog(),
                                "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId}) menjawab soal ${questionShowing.id}, error menampilkan gambar opsi A --> $e)"
                            )
                        }
                    })
            }
            if (listAnswer[1].answer_image != "null") {
                imageAnswerOptionB.visibility = View.VISIBLE
                progressOptionB.visibility = View.VISIBLE
                textAnswerOptionB.visibility = View.GONE
                Picasso.get().load(AppUrls.ASSET + listAnswer[1].answer_image)
                    .into(imageAnswerOptionB, object : Callback {
                        override fun onSuccess() {
                            progressOptionB.visibility = View.GONE
                        }

                        override fun onError(e: java.lang.Exception) {
                            mDatabase.insertLog(
                                mUtils.idLog(),
                                mUtils.datetimeLog(),
                                "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId}) menjawab soal ${questionShowing.id}, error menampilkan gambar opsi B --> $e)"
                            )
                        }
                    })
            }
            if (listAnswer[2].answer_image != "null") {
                imageAnswerOptionC.visibility = View.VISIBLE
                progressOptionC.visibility = View.VISIBLE
                textAnswerOptionC.visibility = View.GONE
                Picasso.get().load(AppUrls.ASSET + listAnswer[2].answer_image)
                    .into(imageAnswerOptionC, object : Callback {
                        override fun onSuccess() {
                            progressOptionC.visibility = View.GONE
                        }

                        override fun onError(e: java.lang.Exception) {
                            mDatabase.insertLog(
                                mUtils.idLog(),
                                mUtils.datetimeLog(),
                                "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId}) menjawab soal ${questionShowing.id}, error menampilkan gambar opsi C --> $e)"
                            )
                        }
                    })
            }
            if (listAnswer[3].answer_image != "null") {
                imageAnswerOptionD.visibility = View.VISIBLE
                progressOptionD.visibility = View.VISIBLE
                textAnswerOptionD.visibility = View.GONE
                Picasso.get().load(AppUrls.ASSET + listAnswer[3].answer_image)
                    .into(imageAnswerOptionD, object : Callback {
                        override fun onSuccess() {
                            progressOptionD.visibility = View.GONE
                        }

                        override fun onError(e: java.lang.Exception) {
                            mDatabase.insertLog(
                                mUtils.idLog(),
                                mUtils.datetimeLog(),
                                "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId}) menjawab soal ${questionShowing.id}, error menampilkan gambar opsi D --> $e)"
                            )
                        }
                    })
            }
            if (listAnswer[4].answer_image != "null") {
                imageAnswerOptionE.visibility = View.VISIBLE
                progressOptionE.visibility = View.VISIBLE
                textAnswerOptionE.visibility = View.GONE
                Picasso.get().load(AppUrls.ASSET + listAnswer[4].answer_image)
                    .into(imageAnswerOptionE, object : Callback {
                        override fun onSuccess() {
                            progressOptionE.visibility = View.GONE
                        }

                        override fun onError(e: java.lang.Exception) {
                            mDatabase.insertLog(
                                mUtils.idLog(),
                                mUtils.datetimeLog(),
                                "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId}) menjawab soal ${questionShowing.id}, error menampilkan gambar opsi E --> $e)"
                            )
                        }
                    })
            }

            // Texts are set even for image options; they stay hidden until resetAnswerData shows
            // them again.
            textAnswerOptionA.text = listAnswer[0].answer_text
            textAnswerOptionB.text = listAnswer[1].answer_text
            textAnswerOptionC.text = listAnswer[2].answer_text
            textAnswerOptionD.text = listAnswer[3].answer_text
            textAnswerOptionE.text = listAnswer[4].answer_text

            // Tapping again changes the choice, and only the option tapped last is saved when the
            // question ends.
            layoutAnswerOptionA.setOnClickListener{
                answerSelectedId = listAnswer[0].answer_id
                answerSelectedAlphabet = "A"
                layoutAnswerOptionA.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.edit_text_jawaban)
                layoutAnswerOptionB.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionC.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionD.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionE.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
            }
            layoutAnswerOptionB.setOnClickListener{
                answerSelectedId = listAnswer[1].answer_id
                answerSelectedAlphabet = "B"
                layoutAnswerOptionA.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionB.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.edit_text_jawaban)
                layoutAnswerOptionC.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionD.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionE.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
            }
            layoutAnswerOptionC.setOnClickListener{
                answerSelectedId = listAnswer[2].answer_id
                answerSelectedAlphabet = "C"
                layoutAnswerOptionA.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionB.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionC.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.edit_text_jawaban)
                layoutAnswerOptionD.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionE.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
            }
            layoutAnswerOptionD.setOnClickListener{
                answerSelectedId = listAnswer[3].answer_id
                answerSelectedAlphabet = "D"
                layoutAnswerOptionA.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionB.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionC.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionD.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.edit_text_jawaban)
                layoutAnswerOptionE.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
            }
            layoutAnswerOptionE.setOnClickListener{
                answerSelectedId = listAnswer[4].answer_id
                answerSelectedAlphabet = "E"
                layoutAnswerOptionA.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionB.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionC.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionD.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
                layoutAnswerOptionE.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.edit_text_jawaban)
            }

        }

        // Opens a dialog inside this activity, so the countdown keeps running behind it.
        buttonShowImage.setOnClickListener {
            dialogShowImageQuestion()
        }

        // Starts PopupSoalVideo as a separate activity. This activity's Handler timers keep
        // running while it is covered, so the countdown can still move on.
        buttonShowVideo.setOnClickListener {
            showSoalVideo(questionShowing.question_video)
        }

        val btnNext : Button = findViewById(R.id.button_next)
            // Advancing is refused while answerSelectedId is 0. A question with fewer than five
            // options has no tappable options, so only the countdown moves past it.
            btnNext.setOnClickListener {
            if (answerSelectedId == 0) {
                Toast.makeText(
                    applicationContext,
                    "Anda harus menjawab soal ini",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                changeQuestion()
            }
        }

    }

    /**
     * The selection id and its letter are cleared, and so are answerCorrectId and the correct
     * letter, so a question that sets none does not record the previous question's.
     */
    fun resetAnswerData() {
        answerSelectedId = 0
        answerSelectedAlphabet = ""
        answerCorrectId = 0
        answerCorrectAlphabet = ""
        // Zeroed here, after changeQuestion has saved it, so the next question counts from 0.
        workTimeToAnswer = 0
        // Restores the text-only state that showSoal expects before it swaps image options in.
        textAnswerOptionA.text = ""
        textAnswerOptionB.text = ""
        textAnswerOptionC.text = ""
        textAnswerOptionD.text = ""
        textAnswerOptionE.text = ""
        textAnswerOptionA.visibility = View.VISIBLE
        textAnswerOptionB.visibility = View.VISIBLE
        textAnswerOptionC.visibility = View.VISIBLE
        textAnswerOptionD.visibility = View.VISIBLE
        textAnswerOptionE.visibility = View.VISIBLE
        imageAnswerOptionA.visibility = View.GONE
        imageAnswerOptionB.visibility = View.GONE
        imageAnswerOptionC.visibility = View.GONE
        imageAnswerOptionD.visibility = View.GONE
        imageAnswerOptionE.visibility = View.GONE
        progressOptionA.visibility = View.GONE
        progressOptionB.visibility = View.GONE
        progressOptionC.visibility = View.GONE
        progressOptionD.visibility = View.GONE
        progressOptionE.visibility = View.GONE
        // INVISIBLE, unlike GONE, keeps the buttons' space in the layout.
        buttonShowImage.visibility = View.INVISIBLE
        buttonShowVideo.visibility = View.INVISIBLE

        // Removes the previous question's selection highlight.
        layoutAnswerOptionA.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
        layoutAnswerOptionB.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
        layoutAnswerOptionC.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
        layoutAnswerOptionD.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)
        layoutAnswerOptionE.background = ContextCompat.getDrawable(this@AnswerQuizActivity, R.drawable.shape_rounded_orange)

        // Dismisses any image or video dialog from the previous question so it does not stay over
        // the next one.
        closeDialogShowImage()
        closeDialogShowVideo()
    }

    /**
     * The first tick runs at once with delay 0, so timeTotal becomes 1 almost immediately and then
     * rises once per second. Example: finishing after 65.5 s gives 66.
     */
    fun hitungWaktuTotal() {
        mRunnableTotalAllWorkTime = Runnable {
            timeTotal++
            mHandlerTotalAllWorkTime.postDelayed(mRunnableTotalAllWorkTime, 1000)
        }
        mHandlerTotalAllWorkTime.postDelayed(mRunnableTotalAllWorkTime, 0)
    }

    /**
     * Works like the total timer but per question: an answer given 2.5 s after the question
     * appears records 3.
     */
    fun hitungWaktuPerSoal() {
        mRunnableQuestionWorkTime = Runnable {
            workTimeToAnswer++
            mHandlerQuestionWorkTime.postDelayed(mRunnableQuestionWorkTime, 1000)
        }
        mHandlerQuestionWorkTime.postDelayed(mRunnableQuestionWorkTime, 0)
    }

    /**
     * Each tick shows timeCountdown and then lowers it. Example: duration 3 shows 3, 2, 1, 0 at
     * about 0, 1, 2 and 3 s; at about 4 s the value is -1 and changeQuestion runs, so a question
     * lasts duration + 1 seconds.
     */
    fun hitungWaktuCountdown() {
        mRunnableCountdownTime = Runnable {
            if (timeCountdown >= 0) {
                val countdown:TextView = findViewById(R.id.text_countdown_question)
                countdown.text = timeCountdown.toString()
                timeCountdown--
                mHandlerCountdownTime.postDelayed(mRunnableCountdownTime, 1000)
            } else {
                if(alertDialog != null && alertDialog!!.isShowing){
                    alertDialog!!.dismiss()
                }
                // A timeout advances to the next question even when nothing is selected, so the
                // stored answerSelectedId can be 0 and its letter empty.
                changeQuestion()
            }
        }
        mHandlerCountdownTime.postDelayed(mRunnableCountdownTime, 0)
    }

    /**
     * Starts PopupSoalImage with the remaining seconds as text under waktuCountdown and the link
     * under linkGambar. The no-animation flag suppresses the transition.
     */
    fun showSoalGambar(linkGambar: String){
        val intent = Intent(this, PopupSoalImage::class.java)
        intent.putExtra("waktuCountdown", "$timeCountdown")
        intent.putExtra("linkGambar", linkGambar)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
    }

    /**
     * Same extras as showSoalGambar, with the link under linkVideo. The seconds are a snapshot and
     * do not follow the running countdown.
     */
    fun showSoalVideo(linkVideo: String){
        val intent = Intent(this, PopupSoalVideo::class.java)
        intent.putExtra("waktuCountdown", "$timeCountdown")
        intent.putExtra("linkVideo", linkVideo)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
    }

    /**
     * Ends the current question and is reached from Next or from the countdown. The timers stop
     * first so the old runnables are gone before showSoal starts new ones. The save reads
     * questionShowing and the answer fields before resetAnswerData clears them.
     */
    private fun changeQuestion() {
        // Scrolls back to the top for the next question.
        scrollView.fullScroll(View.FOCUS_UP)
        mHandlerQuestionWorkTime.removeCallbacks(mRunnableQuestionWorkTime)
        mHandlerCountdownTime.removeCallbacks(mRunnableCountdownTime)
        pageNumber++
        numberQuestion++
        mDatabase.insertQuestionDone(
            questionShowing.id,
            questionShowing.number,
            answerCorrectId,
            answerCorrectAlphabet,
            answerSelectedId,
            answerSelectedAlphabet,
            workTimeToAnswer
        )
        // Must run after the save; running it earlier would store zero ids, empty letters and zero
        // time.
        resetAnswerData()

        // Past the last question, the total timer stops and the log row is marked finished. The
        // result screen opens with timeTotal as text, and finish() removes this activity from the
        // back stack.
        if (numberQuestion > totalQuestion) {
            mHandlerTotalAllWorkTime.removeCallbacks(mRunnableTotalAllWorkTime)
            mDatabase.updateLog(idLog, mUtils.datetimeLog(), "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId}) telah selesai mengerjakan kuis id ${mSharedPref.idQuiz}.")
            val intentResult = Intent(this, QuizResultActivity::class.java)
            intentResult.putExtra("waktuTotal", timeTotal.toString())
            intentResult.putExtra("tanggalPengerjaan", dateNow)
            startActivity(intentResult)
            finish()
        } else {
            // The message holds pageNumber, already raised, alongside the finished question's id.
            mDatabase.updateLog(idLog, mUtils.datetimeLog(), "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId}) mengerjakan kuis id ${mSharedPref.idQuiz}, sampai nomor $pageNumber (id soal : ${questionShowing.id}).")
            showSoal()
        }
    }

    /**
     * The timers stop with the activity, so a destroyed quiz records no answers and opens no result.
     */
    override fun onDestroy() {
        mHandlerTotalAllWorkTime.removeCallbacks(mRunnableTotalAllWorkTime)
        mHandlerQuestionWorkTime.removeCallbacks(mRunnableQuestionWorkTime)
        mHandlerCountdownTime.removeCallbacks(mRunnableCountdownTime)
        super.onDestroy()
    }

    /**
     * There is no super call, so the back key never closes the quiz and only shows a toast.
     */
    override fun onBackPressed() {
        Toast.makeText(
            applicationContext, "Anda harus menyelesaikan kuis ini",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Shows the layout_loading overlay; closeLoading hides it again with GONE.
     */
    private fun openLoading() {
        val loading = findViewById<View>(R.id.layout_loading)
        loading.visibility = View.VISIBLE
    }

    private fun closeLoading() {
        val loading = findViewById<View>(R.id.layout_loading)
        loading.visibility = View.GONE
    }

    /**
     * Each tap builds a new full-screen dialog and loads the question image into a zoomable
     * PhotoView. Load failures are logged under a fresh log id.
     */
    private fun dialogShowImageQuestion(){
        dialogShowImage = Dialog(this)
        dialogShowImage!!.setContentView(R.layout.dialog_show_image_question)
        dialogShowImage!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialogShowImage!!.window!!.setGravity(Gravity.CENTER)
        val imageIcon : PhotoView = dialogShowImage!!.findViewById(R.id.image_question)
        Picasso.get().load(AppUrls.ASSET + questionShowing.question_image).into(imageIcon,
            object : Callback {
                override fun onSuccess() {
                }

                override fun onError(e: Exception?) {
                    mDatabase.insertLog(
                        mUtils.idLog(),
                        mUtils.datetimeLog(),
                        "User ${mSharedPref.userEmail} (id: ${mSharedPref.userId}) menjawab soal ${questionShowing.id}, error menampilkan gambar --> $e)"
                    )
                }
            }
        )

        dialogShowImage!!.show()
    }

    /**
     * Does nothing when no dialog has been built yet or it is already hidden, so resetAnswerData
     * can call it for every question.
     */
    private fun closeDialogShowImage(){
        if(dialogShowImage != null){
            if(dialogShowImage!!.isShowing){
                dialogShowImage!!.dismiss()
            }
        }
    }

    /**
     * Plays questionShowing's video in a full-screen dialog. The path joins AppUrls.ASSET and the
     * stored path with a slash.
     */
    private fun dialogShowVideoQuestion(){
        dialogShowVideo = Dialog(this)
        dialogShowVideo!!.setContentView(R.layout.popup_soal_video)
        dialogShowVideo!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialogShowVideo!!.window!!.setGravity(Gravity.CENTER)

        val videoQuestion = dialogShowVideo!!.findViewById<VideoView>(R.id.videoSoal)
        val videoViewLayout = dialogShowVideo!!.findViewById<FrameLayout>(R.id.videoViewWrapper)
        videoQuestion.setVideoPath(AppUrls.ASSET + "/" +questionShowing.question_video)
        // Controls are attached only once the player is prepared; the prepared MediaPlayer is set
        // to loop, and playback starts then.
        videoQuestion.setOnPreparedListener {
            mediaController = MediaController(this)
            videoQuestion.setMediaController(mediaController)
            mediaController.setAnchorView(videoQuestion)
            //membuat loop
            it.isLooping = true
            Log.d("video", "Duration = " + videoQuestion.getDuration())
            videoQuestion.start()
        }

        dialogShowVideo!!.show()
    }

    /**
     * Uses the same guards as closeDialogShowImage, for the video dialog.
     */
    private fun closeDialogShowVideo(){
        if(dialogShowVideo != null){
            if(dialogShowVideo!!.isShowing){
                dialogShowVideo!!.dismiss()
            }
        }
    }
}
