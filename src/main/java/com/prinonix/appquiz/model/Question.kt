/*
 * Holds one question's text, image, video and Int duration as mutable fields.
 */
package com.prinonix.appquiz.model

class Question(
    var number: Int,
    var id: Int,
    var question_text: String,
    var question_image: String,
    var question_video: String,
    var duration: Int
) {
}
