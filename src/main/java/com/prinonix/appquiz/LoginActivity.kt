/*
 * Collects an email and password, checks them locally, then asks the server for the current app
 * version, and only when it matches the local version sends the login request. Control runs from
 * checkFormLogin to checkAppVersion to login. userEmail and userPassword are set in the form check
 * and read later by login's parameters and response handler. The loading overlay is shown when the
 * version check starts and hidden in each handled outcome of either request. On success the user
 * id, name and typed credentials are stored and the home screen opens in a cleared task.
 */
package com.prinonix.appquiz

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.Network
import com.prinonix.appquiz.helper.Params
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.helper.Utils

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    private var TAG = LoginActivity::class.java.simpleName
    private val sRegexEmail = Patterns.EMAIL_ADDRESS.toRegex()
    private lateinit var sharedPref: SharedPreferencesManager
    /**
     * Assigned only in checkFormLogin, so checkAppVersion and login must run after it; reading
     * either field before that throws UninitializedPropertyAccessException.
     */
    private lateinit var userEmail : String
    private lateinit var userPassword : String
    private lateinit var mUtils: Utils
    lateinit var dataKuisTerjawabArr: ArrayList<String>
    private lateinit var mNetwork: Network

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        initData()
        initButtonAction()
    }

    /**
     *
     * Inisialiasi data dan saat pertama kali berjalan
     */
    private fun initData() {
        mNetwork = Network(this)
        sharedPref = SharedPreferencesManager(this)
        mUtils = Utils(this)
        dataKuisTerjawabArr = ArrayList()

        val textVersi = findViewById<TextView>(R.id.text_versi)
        textVersi.text = "Version: " + Params.APP_VERSION

        val inputEmail = findViewById<EditText>(R.id.input_email)
        // Prefills the email saved by the last successful login, so a returning user only types
        // the password.
        inputEmail.setText(sharedPref.userEmail)
    }

    /**
     *
     * Aksi saat tombol diklik
     */
    private fun initButtonAction(){
        findViewById<Button>(R.id.button_register).setOnClickListener{
            startActivity(Intent(this, RegistrationActivity::class.java))
        }
        findViewById<Button>(R.id.button_login).setOnClickListener { checkFormLogin() }
    }

    /**
     *
     * Cek form login, apakah sudah lengkap atau belum
     */
    private fun checkFormLogin(){
        // Both fields are trimmed, so input made only of spaces counts as empty, and the trimmed
        // password is what gets sent and stored.
        userEmail = findViewById<EditText>(R.id.input_email).text.toString().trim()
        userPassword = findViewById<EditText>(R.id.input_password).text.toString().trim()

        if(userEmail.length > 0 && userPassword.length > 0 && mUtils.validEmailFormat(userEmail))
            checkAppVersion()
        else {
            // Errors are checked in a fixed order and only one is shown: with both fields empty,
            // only the email error appears. The final branch is reached only when both fields are
            // filled but validEmailFormat rejects the email.
            if (userEmail.isEmpty()) {
                findViewById<EditText>(R.id.input_email).error = resources.getString(R.string.error_email_empty)
                findViewById<EditText>(R.id.input_email).requestFocus()
            } else if (userPassword.isEmpty()) {
                findViewById<EditText>(R.id.input_password).error = resources.getString(R.string.error_password_empty)
                findViewById<EditText>(R.id.input_password).requestFocus()
            }
            else{
                findViewById<EditText>(R.id.input_email).error = resources.getString(R.string.error_email_invalid_format)
                findViewById<EditText>(R.id.input_email).requestFocus()
            }
        }
    }

    /**
     * Setalah form terisi semua, pegecekan app version ke server.
     * Jika sama, berjalan ke login.
     * Jika tidak, muncul pemberitahuan bahwa terdapat versi baru.
     */
    fun checkAppVersion() {
        // The overlay stays visible through the login request when versions match, because login's
        // handlers are the ones that hide it in that case.
        openLoading()
        val stringRequest = object : StringRequest(Request.Method.GET, AppUrls.URL_CEK_VERSION, Response.Listener { response ->
            Log.d(TAG, "Check app version response: $response")

            try {
                val jsonObj = JSONObject(response)
                val success = jsonObj.getBoolean("sukses")
                if (success) {
                    val data = jsonObj.getJSONArray("data")
                    // Only the first element of "data" is read. An empty array throws
                    // JSONException, which the catch below turns into the server-response error.
                    val jsonObject: JSONObject = data.getJSONObject(0)
                    val dataIsi = jsonObject.getString("isi_pengaturan")

                    // The version must equal Params.APP_VERSION exactly as a string. Any other
                    // value, even one with a different format, opens the new-version dialog
                    // instead of logging in.
                    if(dataIsi == Params.APP_VERSION){
                        // closeLoading is deliberately not called here, so the overlay covers the
                        // gap between the two requests.
                        login()
                    }
                    else{
                        closeLoading()
                        dialogAppVersion()
                    }
                } else {
                    Toast.makeText(applicationContext, jsonObj.getString("message"), Toast.LENGTH_LONG).show()
                    closeLoading()
                }
            } catch (e: JSONException) {
                closeLoading()
                Toast.makeText(applicationContext, resources.getString(R.string.error_server_response), Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            Toast.makeText(applicationContext, resources.getString(R.string.error_cannot_connect_server), Toast.LENGTH_LONG).show()
            closeLoading()
        }) {
        }

        // A new queue is built for each request, and the finished-listener stops it once its one
        // request completes, so no queue is left running.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
        // The retry policy must be set before the request is added to the queue.
        stringRequest.retryPolicy = mNetwork.volleyConfig()
        requestQueue.add(stringRequest)
    }

    /**
     *
     * Dialog jika versi app tidak sama dengan DB
     */
    private fun dialogAppVersion() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_warning)
        // Not cancelable, so it can only be closed with the OK button. Closing it just returns to
        // the form and does not retry the check.
        dialog.setCancelable(false)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setGravity(Gravity.CENTER)

        val textMessage = dialog.findViewById<TextView>(R.id.text_message_dialog)
        val button = dialog.findViewById<Button>(R.id.button_ok)

        textMessage.text = resources.getString(R.string.message_app_version_not_match)
        button.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Proses login dengan mengirim parameter dan cek eksekusi
     * Jika benar, arahkan ke home.
     * Jika salah, munculkan pemberitahuan kesalahan.
     */
    fun login() {
        val stringRequest = object : StringRequest(Request.Method.POST, AppUrls.URL_LOGIN, Response.Listener { response ->
            Log.d(TAG, "Login response: $response")

            try {
                val jsonObj = JSONObject(response)
                val success = jsonObj.getBoolean("sukses")
                if (success) {
                    val jsonObject: JSONObject = jsonObj.getJSONObject("data")
                    sharedPref.userId = jsonObject.getString("id_pengguna")
                    sharedPref.userName = jsonObject.getString("nama_pengguna")
                    // The typed email and password are stored, not values from the server
                    // response. Storing the email is what lets initData prefill it next time.
                    sharedPref.userEmail = userEmail
                    sharedPref.userPassword = userPassword

                    closeLoading()

                    val intent = Intent(this, HomeActivity::class.java)
                    // Clearing the task removes this screen, so pressing back on the home screen
                    // does not return to login.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                } else {
                    Toast.makeText(applicationContext, jsonObj.getString("message"), Toast.LENGTH_LONG).show()
                    closeLoading()
                }
            } catch (e: JSONException) {
                closeLoading()
                Toast.makeText(applicationContext, resources.getString(R.string.error_server_response), Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            Toast.makeText(applicationContext, resources.getString(R.string.error_cannot_connect_server), Toast.LENGTH_LONG).show()
            closeLoading()
        }) {

            // Volley reads these at request time and sends them as the form-encoded POST body,
            // using whatever userEmail and userPassword hold at that moment.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["email"] = userEmail
                params["kata_sandi"] = userPassword

                return params
            }
        }

        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
        stringRequest.retryPolicy = mNetwork.volleyConfig()
        requestQueue.add(stringRequest)
    }

    /**
     *
     * Memunculkan view loading
     */
    private fun openLoading(){
        val layout_loading = findViewById<View>(R.id.layout_loading)
        layout_loading.visibility = View.VISIBLE
    }

    /**
     *
     * Menghilakan view loading
     */
    private fun closeLoading(){
        val layout_loading = findViewById<View>(R.id.layout_loading)
        // GONE instead of INVISIBLE also drops the overlay from the layout.
        layout_loading.visibility = View.GONE
    }

}
