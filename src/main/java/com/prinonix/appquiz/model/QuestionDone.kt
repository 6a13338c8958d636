/*
 * Pairs one question's correct and selected answers, each as an Int id plus String alphabet.
 */
package com.prinonix.appquiz.model

class QuestionDone(
    var question_id: Int,
    var question_position: Int,
    var answer_correct_id: Int,
    var answer_correct_alphabet: String,
    var answer_selected_id: Int,
    var answer_selected_alphabet: String,
    var duration: Int
) {
}
