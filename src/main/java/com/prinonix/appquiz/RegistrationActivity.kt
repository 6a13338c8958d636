/*
 * Collects five registration fields from the screen, checks them locally, and posts them to a
 * registration endpoint with Volley. A button click runs validationFormRegistration, which copies
 * the trimmed inputs into the lateinit fields and then either flags the first failing field or
 * calls register. register shows a loading layout, sends the fields as form parameters, and on
 * reply hides the loading layout and shows either a success dialog or a toast. The OK button on
 * the success dialog leaves the screen through onBackPressed.
 */
package com.prinonix.appquiz

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.prinonix.appquiz.helper.AppUrls
import com.prinonix.appquiz.helper.Network
import com.prinonix.appquiz.helper.Utils

import org.json.JSONException
import org.json.JSONObject

class RegistrationActivity : AppCompatActivity() {

    private var TAG = RegistrationActivity::class.java.simpleName
    /**
     * Set in initData from onCreate; reading either before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mUtils: Utils
    private lateinit var mNetwork: Network
    private lateinit var buttonRegister: Button
    /**
     * These five are assigned only in validationFormRegistration, and getParams reads them when
     * the request is built, so register must never run before validation has filled them.
     */
    private lateinit var nameUser: String
    private lateinit var nisnUser: String
    private lateinit var emailUser: String
    private lateinit var passwordUser: String
    private lateinit var confirmPasswordUser: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registrasi)

        // initData runs before the click listener is attached, so mUtils already exists when a
        // click reaches the email format check.
        initData()

        findViewById<Button>(R.id.button_register).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                validationFormRegistration()
            }
        })
    }

    private fun initData() {
        mUtils = Utils(this)
        mNetwork = Network(this)
    }

    private fun validationFormRegistration() {
        val inputName = findViewById<EditText>(R.id.input_name_user)
        nameUser = inputName.text.toString().trim()

        val inputNisn = findViewById<EditText>(R.id.input_number_id_user)
        nisnUser = inputNisn.text.toString().trim()

        val inputEmail = findViewById<EditText>(R.id.input_email_user)
        emailUser = inputEmail.text.toString().trim()

        val inputPass = findViewById<EditText>(R.id.input_password_user)
        passwordUser = inputPass.text.toString().trim()

        val inputConfirmPass = findViewById<EditText> (R.id.input_confirm_password)
        confirmPasswordUser = inputConfirmPass.text.toString().trim()


        // Registration runs only if every check passes. Because the inputs are trimmed, a field
        // holding only spaces counts as empty. The password comparison is exact and
        // case-sensitive.
        if (nameUser.length > 0
            && nisnUser.length > 0
            &&emailUser.length > 0
            && passwordUser.length > 0
            && confirmPasswordUser.length > 0
            && passwordUser == confirmPasswordUser
            && mUtils.validEmailFormat(emailUser)
        ) {
            register()
        } else {
            // The else-if chain marks only the first failure in field order. For example, an empty
            // name together with mismatched passwords marks only the name field. The final else is
            // reached only when all fields are filled and the passwords match, so by elimination
            // the email format check must have failed.
            if (nameUser.length == 0) {
                findViewById<EditText>(R.id.input_name_user).error =
                    resources.getString(R.string.error_field_empty)
                findViewById<EditText>(R.id.input_name_user).requestFocus()
            } else  if (nisnUser.length == 0) {
                findViewById<EditText>(R.id.input_number_id_user).error =
                    resources.getString(R.string.error_field_empty)
                findViewById<EditText>(R.id.input_number_id_user).requestFocus()
            } else if (emailUser.length == 0) {
                findViewById<EditText>(R.id.input_email_user).error =
                    resources.getString(R.string.error_field_empty)
                findViewById<EditText>(R.id.input_email_user).requestFocus()
            } else if (passwordUser.length == 0) {
                findViewById<EditText>(R.id.input_password_user).error =
                    resources.getString(R.string.error_field_empty)
                findViewById<EditText>(R.id.input_password_user).requestFocus()
            } else if (confirmPasswordUser.length == 0) {
                findViewById<EditText>(R.id.input_confirm_password).error =
                    resources.getString(R.string.error_field_empty)
                findViewById<EditText>(R.id.input_confirm_password).requestFocus()
            } else if (passwordUser != confirmPasswordUser) {
                findViewById<EditText>(R.id.input_confirm_password).error =
                    resources.getString(R.string.error_confirm_password_not_match)
                findViewById<EditText>(R.id.input_confirm_password).requestFocus()
            } else {
                findViewById<EditText>(R.id.input_email_user).error =
                    resources.getString(R.string.error_email_invalid_format)
                findViewById<EditText>(R.id.input_email_user).requestFocus()
            }
        }

    }

    private fun register() {

        // Every listener path below calls closeLoading, so the loading layout is hidden after
        // success, after a server-reported failure, after a parse error and after a network error.
        openLoading()

        val strReq =
            object : StringRequest(Request.Method.POST, AppUrls.URL_REGISTER, object :
                Response.Listener<String> {
                override fun onResponse(response: String) {
                    try {
                        // Hiding the loading layout before parsing means it is also hidden if
                        // JSONObject or getBoolean throws.
                        closeLoading()
                        val jObj = JSONObject(response)
                        // The "sukses" flag picks the outcome: true opens the success dialog, and
                        // false shows the server's "message" text. If the flag is missing or not a
                        // boolean, org.json throws JSONException, which the catch below turns into
                        // a generic server error toast.
                        val isSuccess = jObj.getBoolean("sukses")
                        if (isSuccess) {
                            dialogRegistrationSuccess()
                        } else {
                            Toast.makeText(
                                applicationContext,
                                jObj.getString("message"),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (e: JSONException) {
                        closeLoading()
                        Toast.makeText(
                            applicationContext,
                            resources.getString(R.string.error_server_response),
                            Toast.LENGTH_LONG
                        ).show()
                        e.printStackTrace()
                    }

                }
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.error_cannot_connect_server),
                        Toast.LENGTH_LONG
                    ).show()
                    closeLoading()
                }
            }) {
                // Builds the POST form body. The keys are the field names the server expects, and
                // the values come from the trimmed inputs stored during validation.
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["email"] = emailUser
                    params["kata_sandi"] = passwordUser
                    params["nama_pengguna"] = nameUser
                    params["no_identitas"] = nisnUser


                    return params
                }
            }
        // A new queue is created for each registration attempt. The finished listener stops it
        // once this request completes, on success or error, so the queue does not stay running.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
        // The retry policy is attached before the request is queued, so it applies from the first
        // attempt.
        strReq.retryPolicy = mNetwork.volleyConfig()
        requestQueue.add(strReq)
    }

    private fun dialogRegistrationSuccess() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_warning)
        // Back presses and outside taps cannot close the dialog, so OK is the only way out. OK
        // dismisses the dialog and then leaves the activity.
        dialog.setCancelable(false)
        // Stretches the dialog to the full screen width while letting its height fit the content.
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setGravity(Gravity.CENTER)

        val textMessageDialog = dialog.findViewById<TextView>(R.id.text_message_dialog)
        val buttonOk = dialog.findViewById<Button>(R.id.button_ok)

        textMessageDialog.text = resources.getString(R.string.message_registration_success)
        buttonOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
                onBackPressed()
            }
        })
        dialog.show()
    }

    private fun openLoading() {
        // Shows the loading layout while the request is in flight.
        findViewById<View>(R.id.layout_loading).visibility = View.VISIBLE
    }

    private fun closeLoading() {
        // GONE hides the loading layout and also removes it from the layout, so it takes up no
        // space.
        findViewById<View>(R.id.layout_loading).visibility = View.GONE
    }
    }
