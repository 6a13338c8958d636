// Stand-in for the view accessors that the Kotlin Android Extensions compiler plugin generates for
// layout activity_quiz_result; the plugin runs only under the Android Gradle plugin. Only the
// properties QuizResultActivity uses, each finding the view of that id.
package kotlinx.android.synthetic.main.activity_quiz_result

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.prinonix.appquiz.R

val Activity.button_finish: Button get() = findViewById(R.id.button_finish)
val Activity.button_upload: Button get() = findViewById(R.id.button_upload)
val Activity.layout_loading: View get() = findViewById(R.id.layout_loading)
val Activity.layout_view_nilai: View get() = findViewById(R.id.layout_view_nilai)
val Activity.layout_view_error: View get() = findViewById(R.id.layout_view_error)
val Activity.image_warning: ImageView get() = findViewById(R.id.image_warning)
