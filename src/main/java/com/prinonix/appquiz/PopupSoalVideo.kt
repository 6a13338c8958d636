/*
 * Plays a looping video and closes itself after a countdown taken from the launching intent.
 * onCreate reads the seconds, starts a one-second handler loop, then sets up the video view, and
 * the two run independently. The pending tick is removed on back press and on destroy so that no
 * tick fires after the screen is gone.
 */
package com.prinonix.appquiz

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.MediaController
import android.widget.VideoView
import com.prinonix.appquiz.helper.AppUrls
import kotlinx.android.synthetic.main.popup_soal_video.*

class PopupSoalVideo : AppCompatActivity() {

    private var mediaController: MediaController? = null

    var waktuCountdown = 0
    private lateinit var mHandlerWaktuCountdown: Handler
    private lateinit var mRunnableWaktuCountDown: Runnable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popup_soal_video)

        mHandlerWaktuCountdown = Handler()

        // The extra must be a numeric string, or this line throws. With "3" this stores 2, and the
        // loop below closes the screen about 3 seconds later, after ticks at 0, 1, 2 and 3
        // seconds.
        waktuCountdown = intent.getStringExtra("waktuCountdown").toInt() - 1

        hitungWaktuCountdown()

        configureVideoView()

    }

    fun hitungWaktuCountdown() {
        mRunnableWaktuCountDown = object : Runnable {
            override fun run() {
                // Each tick counts down once and reposts itself after 1000 ms. The screen closes
                // on the first tick that finds a negative value.
                if (waktuCountdown >= 0) {
                    waktuCountdown--
                    mHandlerWaktuCountdown.postDelayed(mRunnableWaktuCountDown, 1000)
                } else {
                    mHandlerWaktuCountdown.removeCallbacks(mRunnableWaktuCountDown)
                    // This calls the base back handling directly and skips this class's override.
                    super@PopupSoalVideo.onBackPressed()
                    overridePendingTransition(0, 0)
                }
            }
        }

        // The first tick runs at once, not after a second.
        mHandlerWaktuCountdown.postDelayed(mRunnableWaktuCountDown, 0)
    }

    private fun configureVideoView() {

        // Set the path of video file to be read on video view
        videoSoal.setVideoPath(AppUrls.ASSET + intent.getStringExtra("linkVideo"))

        // Initialize a new media controller for video view
        mediaController = MediaController(this)
        mediaController?.setAnchorView(videoSoal)

        // Apply the media controller for video player view
        videoSoal.setMediaController(mediaController)

        videoSoal.setOnPreparedListener(object :  MediaPlayer.OnPreparedListener{
            override fun onPrepared(mp: MediaPlayer?) {
                // Loop the video once it is ready to play
                mp!!.isLooping = true

                //video kalo bisa play maka Log ini muncul, gabisa play ga berfungsi
                Log.d("video", "Duration = " + videoSoal.duration)
            }
        })

        videoSoal.start()
    }

    override fun onBackPressed() {
        // The loop is stopped before finishing so that a pending tick cannot close the screen a
        // second time.
        mHandlerWaktuCountdown.removeCallbacks(mRunnableWaktuCountDown)
        super.onBackPressed()
        overridePendingTransition(0,0)
    }

    override fun onDestroy() {
        mHandlerWaktuCountdown.removeCallbacks(mRunnableWaktuCountDown)
        super.onDestroy()
    }
}
