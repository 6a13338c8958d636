// Stand-in for the view accessor that the Kotlin Android Extensions compiler plugin generates for
// layout popup_soal_video; the plugin runs only under the Android Gradle plugin. Only the property
// PopupSoalVideo uses, finding the view of that id.
package kotlinx.android.synthetic.main.popup_soal_video

import android.app.Activity
import android.widget.VideoView
import com.prinonix.appquiz.R

val Activity.videoSoal: VideoView get() = findViewById(R.id.videoSoal)
