package com.prinonix.appquiz.sqlite

import android.provider.BaseColumns

object SQLiteInits {
    // inisialisasi daatabase
    const val DATABASE_NAME = "sqlite_app_quiz.db"
    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade, which drop all
     * four tables and every stored row.
     */
    const val DATABASE_VERSION = 1

    // class TableQuestion digunakan sebagai inisialisasi table question
    class TableQuestion: BaseColumns {
        companion object {
            const val TABLE_NAME = "tb_question"
            /**
             * selectQuestionByNumber searches on this column. ID is stored alongside it but is not
             * queried in SQLiteDBHelper.
             */
            const val NUMBER = "question_number" // untuk menyimpan nomor soal kuis
            const val ID = "question_id" // untuk menyimpan id soal kuis
            const val TEXT = "question_text" // untuk menyimpan teks pertanyaan
            const val IMAGE = "question_image" // untuk menyimpan gambar pertanyaan
            const val VIDEO = "question_video" // untuk menyimpan video pertanyaan
            const val DURATION = "question_duration" // untuk menyimpan durasi pertanyaan
        }
    }

    // class TableAnswer digunakan sebagai inisialisasi table answer
    class TableAnswer: BaseColumns {
        companion object {
            const val TABLE_NAME = "tb_answer"
            const val ID = "answer_id" // untuk menyimpan id pilihan jawaban
            const val QUESTION_ID = "answer_question_id" // untuk menyimpan id soal kuis
            const val TEXT = "answer_text" // untuk menyimpan teks pilihan jawaban
            const val IMAGE = "answer_image" // untuk menyimpan gambar pilihan jawaban
            const val IS_ANSWER_CORRECT = "is_answer_correct" // untuk menyimpan status ini adalah jawaban benar atau bukan
            const val POSITION = "answer_position" // untuk menyimpan posisi/urutan
        }
    }

    // class TableQuestionDone digunakan sebagai inisialisasi table question done
    class TableQuestionDone: BaseColumns {
        companion object {
            const val TABLE_NAME = "tb_question_done"
            /**
             * This shares its column name with TableQuestion.ID but lives in a different table. No
             * query here joins the two.
             */
            const val QUESTION_ID = "question_id"  // untuk menyimpan nomor/id soal kuis
            const val QUESTION_POSITION = "question_position" // untuk menyimpan position soal kuis
            const val ANSWER_CORRECT_ID = "answer_correct_id" // untuk menyimpan id pilihan jawaban yang benar
            const val ANSWER_CORRECT_ALPHABET = "answer_correct_alphabet" // untuk menyimpan urutan alphabet pilihan jawaban yang benar
            const val ANSWER_SELECTED_ID = "answer_selected_id" // untuk menyimpan id pilihan jawaban yang dipilih user
            const val ANSWER_SELECTED_ALPHABET = "answer_selected_alphabet" // untuk menyimpan urutan alphabet pilihan jawaban yang dipilih user
            const val DURATION = "answer_duration" // untuk menyimpan durasi jawaban
        }
    }

    // class TableLog digunakan sebagai inisialisasi table log
    class TableLog: BaseColumns {
        companion object {
            const val TABLE_NAME = "tb_log"
            /**
             * Holds the millisecond timestamp from idLog as text, which deleteLogById and
             * updateLog match as a string.
             */
            const val ID = "log_id" // untuk menyimpan id pesan/log
            const val DATETIME = "log_datetime" // untuk menyimpan waktu dan tanggal saat pesan/log dibuat
            const val MESSAGE = "log_message" // untuk menyimpan pesan/log
        }
    }
}
