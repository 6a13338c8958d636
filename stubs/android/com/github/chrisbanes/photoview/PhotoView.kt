// Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry here serves. The app
// only inflates it in dialog_show_image_question and has Picasso load the question image into it,
// so a plain ImageView does that work; pinch zoom is not rebuilt.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs)
