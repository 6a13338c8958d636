/*
 * Mutable holder for one answer row; is_correct_answer is stored as Int, not Boolean.
 */
package com.prinonix.appquiz.model

class Answer(
    var answer_id: Int,
    var question_id: Int,
    var answer_text: String,
    var answer_image: String,
    var is_correct_answer: Int,
    var position: Int
) {
}
