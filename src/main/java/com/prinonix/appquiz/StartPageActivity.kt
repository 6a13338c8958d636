/*
 * Entry screen that first resets data through Utils. It then jumps straight to HomeActivity when a
 * user id is stored, and otherwise offers a login button and shows the app version.
 */
package com.prinonix.appquiz

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.prinonix.appquiz.helper.Params
import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.helper.Utils

class StartPageActivity : AppCompatActivity() {
    private lateinit var mUtils: Utils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_page)

        val mSharedPref = SharedPreferencesManager(this)
        mUtils = Utils(this)

        mUtils.resetData()

        // Any stored id other than the empty string counts as signed in. startActivity does not
        // return from onCreate, so the setup below still runs.
        if (mSharedPref.userId != "") {
            val intent = Intent(this, HomeActivity::class.java)
            // Together these flags clear the existing task, so pressing back from HomeActivity
            // does not return here.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        val buttonLogin = findViewById<Button>(R.id.button_login)
        buttonLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@StartPageActivity, LoginActivity::class.java)
                // Same flags, so LoginActivity starts a fresh task without this page behind it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })

        val textVersion = findViewById<TextView>(R.id.text_versi)
        textVersion.text = "Version: " + Params.APP_VERSION
    }
}
