/*
 * Lets a signed-in user view and edit their profile name and, if they choose, change their
 * password, talking to a remote server through Volley string requests. On creation it loads the
 * current profile by the stored user id and fills the form. When the save fields pass validation,
 * the save button sets passwordHandler and then goes through a server-side app version check
 * before the update request is sent. The loading overlay is shown when a request chain starts and
 * hidden when the chain ends; the version check leaves it open on a match so the update request
 * can close it. Failures show a toast and, depending on the handler, add a row to the local SQLite
 * log.
 */
package com.prinonix.appquiz

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.Network
import com.prinonix.appquiz.helper.Params
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.helper.Utils
import com.prinonix.appquiz.sqlite.SQLiteDBHelper
import org.json.JSONException
import org.json.JSONObject

class ProfileActivity : AppCompatActivity() {

    /**
     * Local SQLite store, used here only to add error log rows built in the failure callbacks.
     */
    private lateinit var mDatabase: SQLiteDBHelper
    private lateinit var nisnTxt : TextView
    private lateinit var nameTxt : EditText
    private lateinit var newPasswordTxt : EditText
    private lateinit var buttonSimpan : Button
    private lateinit var buttonBack : ImageButton

    private lateinit var oldPasswordTxt : EditText
    private lateinit var confirmPasswordTxt : EditText
    /**
     * Set from the get-profile response; they are lateinit, so reading them before a successful
     * load would throw.
     */
    private lateinit var nameStudent : String
    private lateinit var numberStudent : String

    // 1 when the password is being changed along with the profile
    var passwordHandler = 0
    /**
     * Name as loaded from the server, kept for comparison with the field at save time; it stays
     * empty if the load fails.
     */
    var namaTemp = ""

    lateinit var mSharedPref : SharedPreferencesManager
    private lateinit var mNetwork : Network
    private lateinit var mUtils : Utils

    private var TAG = ProfileActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // Must run before getProfile, because the request and its callbacks use mNetwork,
        // mSharedPref, mUtils and mDatabase, which are lateinit and would throw if still unset.
        initData()
        // The request is sent before the views below are bound. This works because Volley delivers
        // the response on the main thread through a posted message, so the callback that writes to
        // nameTxt and nisnTxt runs only after onCreate has returned.
        getProfile()
        nameTxt = findViewById<EditText>(R.id.input_name_user)
        nisnTxt = findViewById<TextView>(R.id.text_number_id_student)
        oldPasswordTxt = findViewById<EditText>(R.id.input_old_password)
        newPasswordTxt = findViewById<EditText>(R.id.input_new_password)
        confirmPasswordTxt = findViewById<EditText>(R.id.input_confirm_password)
        buttonSimpan = findViewById<Button>(R.id.buttonSimpan)
        buttonSimpan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val session = SharedPreferencesManager(this@ProfileActivity)
                // Whitespace-only entries count as empty here. A form whose three password fields
                // are all blank or spaces is treated as a name-only save, and the password checks
                // are skipped.
                if (oldPasswordTxt.text.toString().trim().length <= 0 &&
                        newPasswordTxt.text.toString().trim().length <= 0 &&
                        confirmPasswordTxt.text.toString().trim().length <= 0) {
                    // The name is not trimmed, so a name of only spaces passes this check and is
                    // sent as is.
                    if (nameTxt.text.toString() == "") {
                        nameTxt.setError("Nama tidak boleh kosong")
                        nameTxt.requestFocus()
                    } else {
                        // Reset to 0 so that an earlier password attempt on this screen does not
                        // make updateProfile send kata_sandi or overwrite the session password.
                        passwordHandler = 0
                        if (nameTxt.text.toString() != namaTemp) {
                            checkAppVersion()
                        } else {
                            checkAppVersion()
                        }
                    }
                } else {
                    // Checks run in this order and stop at the first failing field, which gets the
                    // error text and focus. For example, old "abc" matching the stored password,
                    // new "abc" and confirm "abc" pass the empty checks and the stored-password
                    // check, then fail at the same-as-old check on the new field.
                    if (nameTxt.text.toString() == "") {
                        nameTxt.setError("Nama tidak boleh kosong")
                        nameTxt.requestFocus()
                    } else if (oldPasswordTxt.text.toString().trim().length == 0) {
                        oldPasswordTxt.setError("Kolom tidak boleh kosong")
                        oldPasswordTxt.requestFocus()
                    } else if (newPasswordTxt.text.toString() == "") {
                        newPasswordTxt.setError("Kolom tidak boleh kosong")
                        newPasswordTxt.requestFocus()
                    } else if (confirmPasswordTxt.text.toString() == "") {
                        confirmPasswordTxt.setError("Kolom tidak boleh kosong")
                        confirmPasswordTxt.requestFocus()
                    } else if (oldPasswordTxt.text.toString() != session.userPassword) {
                        oldPasswordTxt.setError("Password lama salah")
                        oldPasswordTxt.requestFocus()
                    } else if (newPasswordTxt.text.toString() == oldPasswordTxt.text.toString()) {
                        newPasswordTxt.setError("Password baru anda sama dengan password lama")
                        newPasswordTxt.requestFocus()
                    } else if (newPasswordTxt.text.toString() != confirmPasswordTxt.text.toString()) {
                        confirmPasswordTxt.setError("Konfirmasi password baru salah")
                        confirmPasswordTxt.requestFocus()
                    } else {
                        // The flag is read later by getParams and by the success handler of
                        // updateProfile, so it must be set before the version check starts.
                        passwordHandler = 1
                        checkAppVersion()
                    }
                }
            }
        })
        buttonBack= findViewById<ImageButton>(R.id.buttonBack)
        buttonBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                super@ProfileActivity.onBackPressed()
            }
        })
    }

    /**
     * Creates the helper objects bound to this activity; the requests, callbacks and log writes
     * below use these instances.
     */
    private fun initData() {
        mSharedPref = SharedPreferencesManager(this@ProfileActivity)
        mNetwork = Network(this@ProfileActivity)
        mUtils = Utils(this@ProfileActivity)
        mDatabase = SQLiteDBHelper(this@ProfileActivity)
    }

    private fun dialogEditProfile() {
        val inflater = this@ProfileActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout_dialog = inflater
                .inflate(R.layout.popup_update_profile, null)
        val alertdialog = AlertDialog.Builder(this@ProfileActivity)
        alertdialog.setView(layout_dialog)
        val dialogShown = alertdialog.create()
        val buttonYa = layout_dialog
                .findViewById<Button>(R.id.buttonYa)
        val buttonTidak = layout_dialog
                .findViewById<Button>(R.id.buttonTidak)
        buttonYa.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkAppVersion()
                dialogShown.dismiss()
            }
        })
        buttonTidak.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialogShown.dismiss()
            }
        })
        dialogShown.show()
    }

    /**
     * Gates every save: it fetches the server's configured version and calls updateProfile only
     * when that equals Params.APP_VERSION; otherwise it shows the mismatch dialog and stops.
     */
    private fun checkAppVersion() {
        // The overlay stays visible across the version check and the update that follows. It is
        // hidden here only on the mismatch, rejected and error paths, and by updateProfile's
        // callbacks when the versions match.
        openLoading()
        val stringRequest = object : StringRequest(Request.Method.GET, AppUrls.URL_CEK_VERSION,
                object : com.android.volley.Response.Listener<String> {
                    override fun onResponse(response: String?) {
                        Log.d(TAG, "Check app version response: $response")
                        try {
                            val jsonObject = JSONObject(response)
                            val success = jsonObject.getBoolean("sukses")
                            if (success) {
                                // Expects a non-empty "data" array. A missing "sukses" or "data"
                                // key, or an empty array, makes the getters throw JSONException,
                                // which lands in the catch below.
                                val data = jsonObject.getJSONArray("data")
                                val dataObj = data.getJSONObject(0)
                                val appversion = dataObj.getString("isi_pengaturan")
                                // Exact string match, so for example "1.0" against "1.0.0" counts
                                // as a mismatch and no update is sent.
                                if (appversion == Params.APP_VERSION) {
                                    updateProfile()
                                } else {
                                    closeLoading()
                                    dialogAppVersion()
                                }
                            } else {
                                closeLoading()
                                Toast.makeText(applicationContext,
                                        jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                            }
                        }
                        catch (e: JSONException) {
                            closeLoading()
                            // Log rows are keyed by a generated id and timestamp from Utils, with
                            // the user's email and id embedded in the message text.
                            val idLog = mUtils.idLog()
                            val dateLog = mUtils.datetimeLog()
                            val toLog = "User " + mSharedPref.userEmail +
                                    " (id: " + mSharedPref.userId + ") " +
                                    "cek app version pada get profil, " +
                                    "error response --> " + e + ")"
                            mDatabase.insertLog(idLog, dateLog, toLog)
                            Toast.makeText(applicationContext,
                                    resources.getString(R.string.error_server_response),
                                    Toast.LENGTH_LONG).show()
                            e.printStackTrace()
                        }
                    }
                },
                object : com.android.volley.Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError?) {
                        // A row is written only when the server sent a response body. Errors with
                        // no network response skip the log and only show the connection toast.
                        if (error?.networkResponse != null) {
                            val errorResponse = error.networkResponse
                            if (errorResponse != null && errorResponse.data != null) {
                                val errorString = String(errorResponse?.data!!)
                                Log.d(TAG, "get report quiz schedule error response --->>  $errorString")
                                val idLog = mUtils.idLog()
                                val dateLog = mUtils.datetimeLog()
                                val toLog = "User " + mSharedPref.userEmail +
                                        " (id: " + mSharedPref.userId + ") " +
                                        "cek app version pada get profil, " +
                                        "error response --> " + errorString + ")"
                                mDatabase.insertLog(idLog, dateLog, toLog)
                            }
                        }
                        closeLoading()
                        Toast.makeText(applicationContext,
                                resources.getString(R.string.error_cannot_connect_server),
                                Toast.LENGTH_LONG).show()
                    }
                }
        ){}
        // Each call builds its own queue and stops it once its single request finishes, so no
        // queue outlives its request.
        val requestQueue = Volley.newRequestQueue(this@ProfileActivity)
        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
        stringRequest.setRetryPolicy(mNetwork.volleyConfig())
        requestQueue.add(stringRequest)
    }

    /**
     * Shown when the server's version differs from the app's. Back or an outside touch cannot
     * dismiss it, only its button can, and that button just closes it and leaves the user on the
     * form without saving.
     */
    private fun dialogAppVersion() {
        val dialog = Dialog(this@ProfileActivity)
        dialog.setContentView(R.layout.dialog_warning)
        dialog.setCancelable(false)
        dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, // Width
                ViewGroup.LayoutParams.WRAP_CONTENT // Height
        )
        dialog.window!!.setGravity(Gravity.CENTER)
        val textMessageDialog = dialog.findViewById<TextView>(R.id.text_message_dialog)
        val buttonOKExit = dialog.findViewById<Button>(R.id.button_ok)
        textMessageDialog.setText(resources.getString(R.string.message_app_version_not_match))
        buttonOKExit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Sends the edited name as a form POST keyed by the stored user id, adding the new password
     * only when passwordHandler is 1. On success it updates the session password if that changed
     * and closes the screen.
     */
    private fun updateProfile() {
        val session = SharedPreferencesManager(this@ProfileActivity)
        // Field values are captured when the request is built, but passwordHandler is read inside
        // getParams when Volley encodes the body.
        val namaUser = nameTxt.text.toString()
        val newPassword = newPasswordTxt.text.toString()
        val stringRequest = object : StringRequest(Request.Method.POST, AppUrls.URL_UPDATE_PROFILE,
                object : com.android.volley.Response.Listener<String> {
                    override fun onResponse(response: String?) {
                        Log.d(TAG, "Update profile response: $response")
                        try {
                            // Closes the overlay left open by checkAppVersion before parsing, so
                            // the overlay is hidden on both the success and the server-rejected
                            // paths.
                            closeLoading()
                            val jsonObject = JSONObject(response)
                            val success = jsonObject.getBoolean("sukses")
                            if (success) {
                                if (passwordHandler == 1) {
                                    // Keeps the session copy in step with the server, so the next
                                    // old-password check on this device compares against the new
                                    // password.
                                    session.userPassword = newPasswordTxt.text.toString()
                                }
                                Toast.makeText(applicationContext,
                                        resources.getString(R.string.message_save_success),
                                        Toast.LENGTH_LONG).show()
                                // Leaves the screen after a successful save; on a rejected save
                                // the form stays open and the server's message is shown.
                                onBackPressed()
                            } else {
                                Toast.makeText(applicationContext,
                                        jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                            }
                        }
                        catch (e: JSONException) {
                            closeLoading()
                            val idLog = mUtils.idLog()
                            val dateLog = mUtils.datetimeLog()
                            val toLog = "User " + mSharedPref.userEmail +
                                    " (id: " + mSharedPref.userId + ") " +
                                    "update profil, " +
                                    "error response --> " + e + ")"
                            mDatabase.insertLog(idLog, dateLog, toLog)
                            Toast.makeText(applicationContext,
                                    resources.getString(R.string.error_server_response),
                                    Toast.LENGTH_LONG).show()
                            e.printStackTrace()
                        }
                    }
                },
                object : com.android.volley.Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError?) {
                        // Same rule as the version check: only failures that carry a response body
                        // are logged, while the connection toast is shown for every error.
                        if (error?.networkResponse != null) {
                            val errorResponse = error.networkResponse
                            if (errorResponse != null && errorResponse.data != null) {
                                val errorString = String(errorResponse?.data!!)
                                Log.d(TAG, "get report quiz schedule error response --->>  $errorString")
                                val idLog = mUtils.idLog()
                                val dateLog = mUtils.datetimeLog()
                                val toLog = "User " + mSharedPref.userEmail +
                                        " (id: " + mSharedPref.userId + ") " +
                                        "update profil, " +
                                        "error response --> " + errorString + ")"
                                mDatabase.insertLog(idLog, dateLog, toLog)
                            }
                        }
                        closeLoading()
                        Toast.makeText(applicationContext,
                                resources.getString(R.string.error_cannot_connect_server),
                                Toast.LENGTH_LONG).show()
                    }
                }
        ){
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                // `!!` throws NullPointerException if no user id is stored, so this request
                // assumes a signed-in session.
                params.put("id_pengguna", mSharedPref.userId!!)
                params.put("nama_pengguna", namaUser)
                // For example, a name-only save sends two fields, id_pengguna and nama_pengguna,
                // while a password change adds kata_sandi as a third.
                if (passwordHandler == 1) {
                    params.put("kata_sandi", newPassword)
                }
                return params
            }
        }
        val requestQueue = Volley.newRequestQueue(this@ProfileActivity)
        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
        stringRequest.setRetryPolicy(mNetwork.volleyConfig())
        requestQueue.add(stringRequest)
    }

    /**
     * Loads the name and identity number for the stored user id and fills the form. A failed load
     * leaves the name field empty and namaTemp at its initial empty value.
     */
    private fun getProfile() {
        openLoading()
        val stringRequest = object : StringRequest(Request.Method.POST, AppUrls.URL_GET_PROFILE,
                object : com.android.volley.Response.Listener<String> {
                    override fun onResponse(response: String?) {
                        Log.d(TAG, "Get profile response: $response")
                        try {
                            val jsonObject = JSONObject(response)
                            val success = jsonObject.getBoolean("sukses")
                            // On success "data" must be an object holding nama_pengguna and
                            // no_identitas; missing keys throw and go to the catch.
                            if (success) {
                                val data = jsonObject.getJSONObject("data")
                                nameStudent = data.getString("nama_pengguna")
                                numberStudent = data.getString("no_identitas")
                                nameTxt.setText(nameStudent)
                                // Taken from the field after setText rather than straight from the
                                // response, so namaTemp matches exactly what the field shows.
                                namaTemp = nameTxt.text.toString()
                                nisnTxt.setText(numberStudent)
                            } else {
                                Toast.makeText(applicationContext,
                                        jsonObject.getString("message"), Toast.LENGTH_LONG).show()
                            }
                            // Reached on both the success and the server-rejected branch, so the
                            // overlay opened at the start of getProfile is hidden either way; the
                            // catch closes it separately.
                            closeLoading()
                        }
                        catch (e: JSONException) {
                            val idLog = mUtils.idLog()
                            val dateLog = mUtils.datetimeLog()
                            val toLog = "User " + mSharedPref.userEmail +
                                    " (id: " + mSharedPref.userId + ") " +
                                    "get profil, " +
                                    "error response --> " + e + ")"
                            mDatabase.insertLog(idLog, dateLog, toLog)
                            closeLoading()
                            Toast.makeText(applicationContext,
                                    resources.getString(R.string.error_server_response),
                                    Toast.LENGTH_LONG).show()
                            e.printStackTrace()
                        }
                    }
                },
                object : com.android.volley.Response.ErrorListener {
                    // Unlike the save handlers, this one always writes a log row. It prefers the
                    // response body, falls back to the exception message, and logs an empty reason
                    // when neither exists.
                    override fun onErrorResponse(error: VolleyError?) {
                        var errorMessage = ""
                        val errorResponse = error?.networkResponse
                        if (errorResponse != null && errorResponse.data != null) {
                            errorMessage = String(errorResponse.data)
                        } else if (error?.message != null) {
                            errorMessage = error.message!!
                        }
                        Log.d(TAG, "get profile error response --->>  $errorMessage")
                        val idLog = mUtils.idLog()
                        val dateLog = mUtils.datetimeLog()
                        val toLog = "User " + mSharedPref.userEmail +
                                " (id: " + mSharedPref.userId + ") " +
                                "get profil, " +
                                "error response --> " + errorMessage + ")"
                        mDatabase.insertLog(idLog, dateLog, toLog)
                        closeLoading()
                        Toast.makeText(applicationContext,
                                resources.getString(R.string.error_cannot_connect_server),
                                Toast.LENGTH_LONG).show()
                    }
                }
        ){
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params.put("id_pengguna", mSharedPref.userId!!)
                return params
            }
        }
        val requestQueue = Volley.newRequestQueue(this@ProfileActivity)
        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
        stringRequest.setRetryPolicy(mNetwork.volleyConfig())
        requestQueue.add(stringRequest)
    }

    /**
     * Looks up the overlay on every call instead of caching it; both helpers only change
     * visibility, so repeated opens or closes have no extra effect.
     */
    private fun openLoading() {
        val layoutLoading = findViewById<View>(R.id.layout_loading)
        layoutLoading.visibility = View.VISIBLE
    }

    private fun closeLoading() {
        val layoutLoading = findViewById<View>(R.id.layout_loading)
        layoutLoading.visibility = View.GONE
    }
}
