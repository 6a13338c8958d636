/*
 * Shows a question image and closes itself once a countdown, read from the "waktuCountdown" string
 * extra, runs out. A handler runnable ticks once per second, and back press and destroy remove its
 * pending callbacks.
 */
package com.prinonix.appquiz

import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

class PopupSoalImage : AppCompatActivity(){
    private lateinit var mHandlerWaktuCountdown: Handler
    private lateinit var mRunnableWaktuCountDown: Runnable
    var waktuCountdown: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_show_image_question)

        mHandlerWaktuCountdown = Handler()

        // A missing or non-numeric extra throws here. For example, "5" gives 4, and the runnable
        // then counts 4, 3, 2, 1, 0, -1 one second apart and closes on the next tick, about five
        // seconds after opening.
        waktuCountdown = Integer.parseInt(intent.getStringExtra("waktuCountdown")!!) - 1

        hitungWaktuCountdown()
    }

    fun hitungWaktuCountdown(){
        mRunnableWaktuCountDown = object : Runnable {
            override fun run() {
                if(waktuCountdown >=0){
                    waktuCountdown--
                    mHandlerWaktuCountdown.postDelayed(mRunnableWaktuCountDown, 1000)
                }
                else{
                    mHandlerWaktuCountdown.removeCallbacks(mRunnableWaktuCountDown)
                    // Calls the base implementation directly, bypassing this class's override,
                    // since the callback was just removed.
                    super@PopupSoalImage.onBackPressed()
                    overridePendingTransition(0, 0)
                }
            }
        }
        mHandlerWaktuCountdown.postDelayed(mRunnableWaktuCountDown, 0)
    }

    override fun onBackPressed() {
        mHandlerWaktuCountdown.removeCallbacks(mRunnableWaktuCountDown)
        super.onBackPressed()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        mHandlerWaktuCountdown.removeCallbacks(mRunnableWaktuCountDown)
        super.onDestroy()
    }
}
