/*
 * Home screen that puts the quiz, report and profile buttons behind a server version check, and
 * offers logout. On create it reads the stored user id, shows the app version and starts
 * SyncLogService. Each menu button stores its choice in BUTTON_CLICKED, then checkAppVersion sends
 * a GET. Only when the server's version string equals Params.APP_VERSION does handlerNextPage open
 * the screen for the stored choice. Logout asks for confirmation and posts the user id; on success
 * it clears saved credentials and the answered-quiz list, then opens LoginActivity in a fresh
 * task.
 */
package com.prinonix.appquiz

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.Network
import com.prinonix.appquiz.helper.Params
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.helper.TinyDB
import com.prinonix.appquiz.helper.Utils
import com.prinonix.appquiz.service.SyncLogService

import org.json.JSONException
import org.json.JSONObject

class HomeActivity : AppCompatActivity() {

    private lateinit var mUtils: Utils
    private lateinit var mNetwork: Network
    private lateinit var sharedPref: SharedPreferencesManager
    /**
     * Read from preferences with !! in initData, so onCreate throws if no user id is stored;
     * logout later posts this value as id_pengguna.
     */
    private lateinit var userId : String

    private var TAG = HomeActivity::class.java.simpleName
    /**
     * Set before the asynchronous version check so that handlerNextPage, running later in the
     * response callback, knows which screen to open; 0 matches none of the three constants.
     */
    private var BUTTON_CLICKED : Int = 0
    private var CLICK_START_QUIZ : Int = 1
    private var CLICK_REPORT : Int = 2
    private var CLICK_PROFILE : Int = 3

    /**
     * Only used by logout, as a scratch list for emptying the stored "kuisTerjawab" list.
     */
    lateinit var dataKuisTerjawabArr: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // The listeners use mNetwork, which initData assigns, but no click can arrive before
        // onCreate returns, so this order still works.
        initButtonAction()
        initData()

    }

    private fun initData() {
        mNetwork = Network(this)
        sharedPref = SharedPreferencesManager(this)
        mUtils = Utils(this)

        mUtils.resetData()
        dataKuisTerjawabArr = ArrayList()
        userId = sharedPref.userId!!

        val textVersi = findViewById<TextView>(R.id.text_versi)
        textVersi.text = "Version: "+Params.APP_VERSION

        val serviceIntent = Intent(this, SyncLogService::class.java)
        // Runs on every creation of this screen, so recreating the activity issues another
        // startService call.
        startService(serviceIntent)
    }

    private fun initButtonAction() {
        val btnMulai = findViewById<Button>(R.id.buttonMulai)
        btnMulai.setOnClickListener {
            BUTTON_CLICKED = CLICK_START_QUIZ
            checkAppVersion()
        }

        val btnLaporan = findViewById<Button>(R.id.buttonLaporan)
        btnLaporan.setOnClickListener {
            BUTTON_CLICKED = CLICK_REPORT
            checkAppVersion()
        }

        val btnProfil = findViewById<Button>(R.id.buttonProfile)
        btnProfil.setOnClickListener {
            BUTTON_CLICKED = CLICK_PROFILE
            checkAppVersion()
        }

        val btnKeluar = findViewById<Button>(R.id.buttonKeluar)
        btnKeluar.setOnClickListener {
            dialogLogout()
        }
    }

    private fun openLoading() {
        val layoutLoading = findViewById<View>(R.id.layout_loading)
        layoutLoading.visibility = View.VISIBLE
    }

    private fun closeLoading() {
        val layoutLoading = findViewById<View>(R.id.layout_loading)
        layoutLoading.visibility = View.GONE
    }

    private fun dialogLogout() {
        val dialogLogout = Dialog(this)
        dialogLogout.setContentView(R.layout.dialog_confirmation)
        // Not cancelable, so only the Yes or No button closes the dialog.
        dialogLogout.setCancelable(false)
        dialogLogout.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialogLogout.window!!.setGravity(Gravity.CENTER)

        val txtMessage = dialogLogout.findViewById<TextView>(R.id.text_message_dialog)
        val buttonYes = dialogLogout.findViewById<Button>(R.id.button_yes)
        val buttonNo = dialogLogout.findViewById<Button>(R.id.button_no)
        txtMessage.text = resources.getString(R.string.message_confirmation_logout)

        buttonYes.setOnClickListener {
            // logout only starts a request, so the dialog closes at once and the loading overlay
            // shows while the server answers.
            logout()
            dialogLogout.dismiss()
        }
        buttonNo.setOnClickListener {
            dialogLogout.dismiss()
        }
        dialogLogout.show()
    }

    private fun dialogAppVersion() {
        val dialogVersion = Dialog(this)
        dialogVersion.setContentView(R.layout.dialog_warning)
        dialogVersion.setCancelable(false)
        dialogVersion.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialogVersion.window!!.setGravity(Gravity.CENTER)

        val txtMessage = dialogVersion.findViewById<TextView>(R.id.text_message_dialog)
        val buttonOk = dialogVersion.findViewById<Button>(R.id.button_ok)
        txtMessage.text = resources.getString(R.string.message_app_version_not_match)

        buttonOk.setOnClickListener {
            dialogVersion.dismiss()
        }

        dialogVersion.show()
    }

    private fun checkAppVersion() {
        openLoading()

        // The anonymous subclass overrides nothing here, unlike the logout request, which adds
        // form parameters.
        val stringReq : StringRequest = object : StringRequest(Method.GET, AppUrls.URL_CEK_VERSION,
                Response.Listener { response ->
                    Log.d(TAG, "Check app version response: " + response)
                    try {
                        val jsonResponse = JSONObject(response)
                        // Expected shape: "sukses" true with "data" as an array whose first object
                        // holds "isi_pengaturan". An empty array makes getJSONObject(0) throw
                        // JSONException, which the catch below handles.
                        if (jsonResponse.getBoolean("sukses")) {
                            val arrData = jsonResponse.getJSONArray("data")
                            val data = arrData.getJSONObject(0)
                            val versionApp = data.getString("isi_pengaturan")
                            // Exact string comparison, so a server value of "1.2" against a local
                            // "1.2.0" counts as a mismatch and shows the warning dialog.
                            if (versionApp == Params.APP_VERSION) {
                                handlerNextPage()
                            } else {
                                dialogAppVersion()
                            }
                        } else {
                            Toast.makeText(applicationContext, jsonResponse.getString("message"), Toast.LENGTH_LONG).show()
                        }
                        // Runs after startActivity as well, so the overlay is already hidden when
                        // the user comes back to this screen.
                        closeLoading()
                    } catch (e : JSONException) {
                        // Every failure path hides the overlay too; otherwise it would stay
                        // visible over the buttons.
                        closeLoading()
                        Toast.makeText(applicationContext, resources.getString(R.string.error_server_response), Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(applicationContext, resources.getString(R.string.error_cannot_connect_server), Toast.LENGTH_LONG).show()
                    closeLoading()
                }) {


        }

        // A new queue is made for each request; the finished listener stops it once this single
        // request completes, whether it succeeded or failed.
        val queue = Volley.newRequestQueue(this)
        queue.addRequestFinishedListener<String> { queue.stop() }
        // Timeout and retry settings come from Network and apply to both requests on this screen.
        stringReq.retryPolicy = mNetwork.volleyConfig()
        queue.add(stringReq)
    }

    private fun handlerNextPage() {

        // open the page of the clicked menu
        if (BUTTON_CLICKED == CLICK_START_QUIZ) {
            // The three branches map CLICK_START_QUIZ, CLICK_REPORT and CLICK_PROFILE to their
            // screens; this activity stays on the back stack below them.
            val intent = Intent(this, QuizScheduleActivity::class.java)
            startActivity(intent)

        } else if (BUTTON_CLICKED == CLICK_REPORT) {
            val intent = Intent(this, ReportQuizActivity::class.java)
            startActivity(intent)

        } else if (BUTTON_CLICKED == CLICK_PROFILE) {
            val intent = Intent(this, ProfileActivity::class.java)
            startActivity(intent)
        } else {
            print("condition doesn't match")
        }

    }

    fun logout() {
        openLoading()

        val stringReq : StringRequest = object : StringRequest(Method.POST, AppUrls.URL_LOGOUT,
                Response.Listener { response ->
                    Log.d(TAG, "Logout response: " + response)
                    try {
                        val jsonResponse = JSONObject(response)
                        if (jsonResponse.getBoolean("sukses")) {

                            // reset session
                            val prefsSession = SharedPreferencesManager(this@HomeActivity)
                            // Credentials are overwritten with empty strings, not removed, so a
                            // later read of userId gets "" and not null.
                            prefsSession.userId = ""
                            prefsSession.userPassword = ""


                            // reset tiny db
                            val db = TinyDB(this@HomeActivity)
                            // Loads the saved list, empties it and writes it back, so the stored
                            // "kuisTerjawab" list ends up empty but still present.
                            dataKuisTerjawabArr = db.getListString("kuisTerjawab")
                            dataKuisTerjawabArr.clear()
                            db.putListString("kuisTerjawab", dataKuisTerjawabArr)


                            val intent = Intent(this@HomeActivity, LoginActivity::class.java)
                            // NEW_TASK together with CLEAR_TASK removes this screen and every
                            // other activity in the task, so Back cannot return to logged-in
                            // screens.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)

                        } else {
                            // When "sukses" is false, the session stays as it is and the server's
                            // message is shown.
                            Toast.makeText(applicationContext, jsonResponse.getString("message"), Toast.LENGTH_LONG).show()
                        }
                        closeLoading()
                    } catch (e : JSONException) {
                        closeLoading()
                        Toast.makeText(applicationContext, resources.getString(R.string.error_server_response), Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(applicationContext, resources.getString(R.string.error_cannot_connect_server), Toast.LENGTH_LONG).show()
                    closeLoading()
                }) {

            // Supplies the POST form body, for example id_pengguna=42 when the stored user id is
            // "42".
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["id_pengguna"] = userId

                return params
            }

        }

        val queue = Volley.newRequestQueue(this)
        queue.addRequestFinishedListener<String> { queue.stop() }
        stringReq.retryPolicy = mNetwork.volleyConfig()
        queue.add(stringReq)
    }
}
