package com.prinonix.appquiz.sqlite

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.prinonix.appquiz.helper.SharedPreferencesManager
import com.prinonix.appquiz.helper.Utils
import com.prinonix.appquiz.model.Answer
import com.prinonix.appquiz.model.LogActivity
import com.prinonix.appquiz.model.Question
import com.prinonix.appquiz.model.QuestionDone
import com.prinonix.appquiz.sqlite.SQLiteInits.DATABASE_NAME
import com.prinonix.appquiz.sqlite.SQLiteInits.DATABASE_VERSION
import com.prinonix.appquiz.sqlite.SQLiteInits.TableAnswer
import com.prinonix.appquiz.sqlite.SQLiteInits.TableLog
import com.prinonix.appquiz.sqlite.SQLiteInits.TableQuestion
import com.prinonix.appquiz.sqlite.SQLiteInits.TableQuestionDone
import com.prinonix.appquiz.sqlite.SQLiteTableManagement.CreateTable
import com.prinonix.appquiz.sqlite.SQLiteTableManagement.DeleteTable

class SQLiteDBHelper(val context: Context?) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    private val TAG = SQLiteDBHelper::class.java.simpleName


    override fun onCreate(db: SQLiteDatabase) {
        // membuat semua table yang diperlukan
        db.execSQL(CreateTable.CREATE_TABLE_QUESTION)
        db.execSQL(CreateTable.CREATE_TABLE_ANSWER)
        db.execSQL(CreateTable.CREATE_TABLE_QUESTION_DONE)
        db.execSQL(CreateTable.CREATE_TABLE_LOG)

    }

    /**
     * Raising DATABASE_VERSION drops every table, logs included, and recreates them empty. No
     * stored row survives an upgrade.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(DeleteTable.DELETE_TABLE_QUESTION)
        db.execSQL(DeleteTable.DELETE_TABLE_ANSWER)
        db.execSQL(DeleteTable.DELETE_TABLE_QUESTION_DONE)
        db.execSQL(DeleteTable.DELETE_TABLE_LOG)
        onCreate(db)
    }
    /**
     * A downgrade takes the same path, so any version change wipes all stored data instead of
     * failing to open the database.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onUpgrade(db, oldVersion, newVersion)
    }

    /**
     * This is the same millisecond timestamp as Utils.idLog, so two logs written in the same second
     * keep their own ids.
     */
    private fun idLog(): String {
        return Utils(context!!).idLog()
    }

    private fun datetimeLog(): String {
        return Utils(context!!).datetimeLog()
    }

    @Throws(SQLiteConstraintException::class)
    fun insertListQuestion(listQuestion : List<Question>) {
        // fungsi ini digunakan untuk memasukkan/menambahkan data list pertanyaan

        val sharedPref = SharedPreferencesManager(context!!)
        val db = writableDatabase
        // Every insert in the loop belongs to one transaction. If any row fails, the exception is
        // caught, setTransactionSuccessful is skipped, and endTransaction rolls back the whole
        // list, so the table never holds part of it. The catch ends the transaction before it logs,
        // so the log row is not rolled back with the list.
        db.beginTransaction()

        try {
            // proses insert dilakukan dengan looping berdasarkan list yang diterima
            val values = ContentValues()
            // The same ContentValues is reused. Each pass puts every column, so no value from the
            // previous question carries over; a column set only for some questions would leak into
            // later rows.
            for (question in listQuestion) {
                values.put(TableQuestion.NUMBER, question.number)
                values.put(TableQuestion.ID, question.id)
                values.put(TableQuestion.TEXT, question.question_text)
                values.put(TableQuestion.IMAGE, question.question_image)
                values.put(TableQuestion.VIDEO, question.question_video)
                values.put(TableQuestion.DURATION, question.duration)

                // The table has no key or unique constraint, so inserting the same list twice
                // stores each question twice. Clear the table before loading a new quiz.
                db.insertOrThrow(TableQuestion.TABLE_NAME, null, values)

                Log.d(TAG, "Insert question "+question.id+" success.")
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            db.endTransaction()
            val message = "User ${sharedPref.userEmail} (id: ${sharedPref.userId}), " +
                    "sqlite error menyimpan data list pertanyaan saat memulai kuis id " +
                    "${sharedPref.idQuiz}, error --> $e)"
            insertLog(idLog(), datetimeLog(), message)
        } finally {
            if (db.inTransaction()) db.endTransaction()
        }
    }

    fun clearTableQuestion() {
        // fungsi ini digunakan untuk menghapus data pada table question
        val db = this.writableDatabase
        db.delete(TableQuestion.TABLE_NAME, null, null)
        db.close()
        Log.d(TAG, "Clear table question success")
    }

    /**
     * All rows are loaded only to read their count. A result of 0 means no questions are stored.
     */
    fun checkTotalQuestion(): Int {
        // fungsi ini digunakan untuk pengecekan ada atau tidaknya data pada tablel question
        var count = 0
        val db = writableDatabase
        val cursor = db.rawQuery("SELECT * FROM ${TableQuestion.TABLE_NAME}", null)
        count = cursor.count
        cursor.close()
        return count
    }

    fun selectQuestionByNumber(questionNumber : Int) : Question? {
        // fungsi ini digunakan untuk mengambil data pertanyaan berdasarkan nomor soal kuis
        // proses dilakukan dengan melakukan query select
        var question : Question? = null
        // The number is quoted, but the INTEGER column's affinity turns the literal back into a
        // number, so '3' matches 3.
        val query = "SELECT * FROM  ${TableQuestion.TABLE_NAME} WHERE ${TableQuestion.NUMBER}='$questionNumber'"
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, null)
        // Only the first matching row is read. If several rows share the number the rest are
        // ignored, and if none match the result is null.
        if (cursor.moveToFirst()) {
            val number = cursor.getInt(cursor.getColumnIndex(TableQuestion.NUMBER))
            val id = cursor.getInt(cursor.getColumnIndex(TableQuestion.ID))
            val text = cursor.getString(cursor.getColumnIndex(TableQuestion.TEXT))
            val image = cursor.getString(cursor.getColumnIndex(TableQuestion.IMAGE))
            val video = cursor.getString(cursor.getColumnIndex(TableQuestion.VIDEO))
            val duration = cursor.getInt(cursor.getColumnIndex(TableQuestion.DURATION))
            question = Question(number, id, text, image, video, duration)
        }
        cursor.close()
        // After close, the next readableDatabase or writableDatabase call opens the connection
        // again.
        db.close()
        return question
    }

    fun insertListAnswer(listAnswer: List<Answer>) {
        // fungsi ini digunakan untuk memasukkan/menambahkan data list jawaban

        val sharedPref = SharedPreferencesManager(context!!)
        val db = this.writableDatabase
        // This uses the same all-or-nothing transaction as insertListQuestion. Answers are tied to
        // questions only by the stored QUESTION_ID value, with no foreign key.
        db.beginTransaction()

        try {
            // proses insert dilakukan dengan looping berdasarkan list yang diterima
            val values = ContentValues()
            for (answer in listAnswer) {
                values.put(TableAnswer.ID, answer.answer_id)
                values.put(TableAnswer.QUESTION_ID, answer.question_id)
                values.put(TableAnswer.TEXT, answer.answer_text)
                values.put(TableAnswer.IMAGE, answer.answer_image)
                values.put(TableAnswer.IS_ANSWER_CORRECT, answer.is_correct_answer)
                values.put(TableAnswer.POSITION, answer.position)

                db.insertOrThrow(TableAnswer.TABLE_NAME, null, values)
                Log.d(TAG, "Insert Answer id " +answer.answer_id+" success.")
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            db.endTransaction()
            val message = "User ${sharedPref.userEmail} (id: ${sharedPref.userId}), " +
                    "sqlite error menyimpan data list jawaban saat memulai kuis id " +
                    "${sharedPref.idQuiz}, error --> $e)"
            insertLog(idLog(), datetimeLog(), message)
        } finally {
            if (db.inTransaction()) db.endTransaction()
        }
    }

    fun clearTableAnswer() {
        // fungsi ini digunakan untuk menghapus data table answer
        val db = this.writableDatabase
        db.delete(TableAnswer.TABLE_NAME, null, null)
        db.close()
        Log.d(TAG, "Clear table answer success")
    }

    fun selectAnswerByQuestionId(questionId : Int): ArrayList<Answer> {
        // fungsi ini digunakan untuk mengambil data jawaban berdasarkan id pertanyaan kuis
        // proses dilakukan dengan melakukan query select
        val listAnswers = ArrayList<Answer>()
        // Rows come back in table order, not sorted by POSITION. An id with no answers gives an
        // empty list.
        val query = "SELECT * FROM  ${TableAnswer.TABLE_NAME} WHERE ${TableAnswer.QUESTION_ID}='$questionId'"
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, null)
        while (cursor.moveToNext()) {
            if (cursor.count > 0) {
                val id = cursor.getInt(cursor.getColumnIndex(TableAnswer.ID))
                val questionId = cursor.getInt(cursor.getColumnIndex(TableAnswer.QUESTION_ID))
                val text = cursor.getString(cursor.getColumnIndex(TableAnswer.TEXT))
                val image = cursor.getString(cursor.getColumnIndex(TableAnswer.IMAGE))
                val isCorrectAnswer = cursor.getInt(cursor.getColumnIndex(TableAnswer.IS_ANSWER_CORRECT))
                val position = cursor.getInt(cursor.getColumnIndex(TableAnswer.POSITION))
                listAnswers.add(Answer(id, questionId, text, image, isCorrectAnswer, position))
            }
        }
        cursor.close()
        db.close()
        return listAnswers
    }

    fun insertQuestionDone(question_id : Int, question_position: Int, answer_correct_id : Int,
                           answer_correct_alphabet : String, answer_selected_id : Int,
                           answer_selected_alphabet : String, duration: Int) {
        // fungsi ini digunakan untuk memasukkan/menambahkan data hasil yang sudah diperbuat user
        // proses dilakukan dengan  melakukan query insert
        // fungsi ini dilakukan untuk menyimpan hasil sementara
        val sharedPref = SharedPreferencesManager(context!!)
        // This runs without a transaction. A failed insert is logged and not rethrown, so the
        // caller cannot tell whether the answer was saved.
        try {
            val db = this.writableDatabase

            val values = ContentValues()
            values.put(TableQuestionDone.QUESTION_ID, question_id)
            values.put(TableQuestionDone.QUESTION_POSITION, question_position)
            values.put(TableQuestionDone.ANSWER_CORRECT_ID, answer_correct_id)
            values.put(TableQuestionDone.ANSWER_CORRECT_ALPHABET, answer_correct_alphabet)
            values.put(TableQuestionDone.ANSWER_SELECTED_ID, answer_selected_id)
            values.put(TableQuestionDone.ANSWER_SELECTED_ALPHABET, answer_selected_alphabet)
            values.put(TableQuestionDone.DURATION, duration)
            db.insertOrThrow(TableQuestionDone.TABLE_NAME, null, values)
            Log.d(TAG, "Insert question number $question_position done success.")
        } catch (e: Exception) {
            val message = "User ${sharedPref.userEmail} (id: ${sharedPref.userId}), " +
                    "sqlite error menyimpan data jawaban yang dipilih siswa dengan nomor soal " +
                    "$question_id saat memulai kuis id ${sharedPref.idQuiz}, error --> $e)"
            insertLog(idLog(), datetimeLog(), message)
        }
    }

    fun clearTableQuestionDone() {
        // fungsi ini digunakan untuk menghapus data table question done
        val db = this.writableDatabase
        db.delete(TableQuestionDone.TABLE_NAME, null, null)
        db.close()
        Log.d(TAG, "Clear table question done success")
    }

    fun selectDataAnswerQuiz() : ArrayList<QuestionDone> {
        // fungsi ini digunakan untuk mengambil data yang telah diperbuat user
        // proses dilakukan dengan melakukan query select
        val listQuestionDone = ArrayList<QuestionDone>()
        val db = readableDatabase
        // Rows come in table order, and an empty table gives an empty list.
        val cursor = db.rawQuery("SELECT * FROM ${TableQuestionDone.TABLE_NAME}", null)
        while (cursor.moveToNext()) {
            if (cursor.count > 0) {
                val question_id = cursor.getInt(cursor.getColumnIndex(TableQuestionDone.QUESTION_ID))
                val question_position = cursor.getInt(cursor.getColumnIndex(TableQuestionDone.QUESTION_POSITION))
                val answer_correct_id = cursor.getInt(cursor.getColumnIndex(TableQuestionDone.ANSWER_CORRECT_ID))
                val answer_correct_alphabet = cursor.getString(cursor.getColumnIndex(TableQuestionDone.ANSWER_CORRECT_ALPHABET))
                val answer_selected_id = cursor.getInt(cursor.getColumnIndex(TableQuestionDone.ANSWER_SELECTED_ID))
                val answer_selected_alphabet = cursor.getString(cursor.getColumnIndex(TableQuestionDone.ANSWER_SELECTED_ALPHABET))
                val answer_duration = cursor.getInt(cursor.getColumnIndex(TableQuestionDone.DURATION))
                listQuestionDone.add(QuestionDone(question_id, question_position, answer_correct_id,
                    answer_correct_alphabet, answer_selected_id,answer_selected_alphabet, answer_duration))
            }
        }
        cursor.close()
        db.close()
        return listQuestionDone
    }

    /**
     * Only rows whose chosen answer is the right one are counted, and an unanswered row (id 0)
     * never is. An empty table gives 0.
     */
    fun checkTotalCorrectAnswer() : Int {
        // proses dilakukan dengan melakukan query select
        // cara kerja fungsi ini adalah data dari table di hitung
        var total = 0
        val db = readableDatabase
        val cursor = db.rawQuery("SELECT COUNT(*) FROM ${TableQuestionDone.TABLE_NAME} WHERE " +
                "${TableQuestionDone.ANSWER_SELECTED_ID} = ${TableQuestionDone.ANSWER_CORRECT_ID} AND " +
                "${TableQuestionDone.ANSWER_SELECTED_ID} != ?", arrayOf("0"))
        if (cursor.moveToFirst()) {
            total = cursor.getInt(0)
        }
        cursor.close()
        return total
    }

    fun insertLog(id: String, datetime: String, message: String) {
        // fungsi ini digunakan untuk memasukkan/menambahkan data log
        // proses dilakukan dengan  melakukan query insert
        val db = writableDatabase
        val values = ContentValues()
        values.put(TableLog.ID, id)
        values.put(TableLog.DATETIME, datetime)
        values.put(TableLog.MESSAGE, message)
        // Unlike insertOrThrow, insert reports failure by returning -1 rather than throwing, so a
        // failed log write does not raise an exception back into the catch blocks that call this.
        db.insert(TableLog.TABLE_NAME, null, values)
        Log.d(TAG, "Insert log $message.")
    }

    fun selectListLog(): ArrayList<LogActivity> {
        // fungsi ini digunakan untuk mengambil data log yang telah disimpan
        // proses dilakukan dengan melakukan query select
        val listLog = ArrayList<LogActivity>()
        val db = readableDatabase
        val cursor = db.rawQuery("SELECT * FROM ${TableLog.TABLE_NAME}", null)
        while (cursor.moveToNext()) {
            if (cursor.count > 0) {
                val id = cursor.getString(cursor.getColumnIndex(TableLog.ID))
                val date = cursor.getString(cursor.getColumnIndex(TableLog.DATETIME))
                val message = cursor.getString(cursor.getColumnIndex(TableLog.MESSAGE))
                listLog.add(LogActivity(id, date, message))
            }
        }
        cursor.close()
        db.close()
        return listLog
    }

    fun deleteLogById(id: String) {
        // fungsi ini digunakan untuk menghapus data log berdasarkan id logessage
        // proses dilakukan dengan melakukan query delete
        val query = TableLog.ID+"=?"
        val db = this.writableDatabase
        // Every row with that id is removed, and nothing happens if none matches.
        db.delete(TableLog.TABLE_NAME, query, arrayOf(id))
        db.close()
        Log.d(TAG, "Delete LogActivity id $id")
    }

    fun updateLog(id: String, datetime: String, message: String) {
        // fungsi ini digunakan untuk mengubah data log
        // proses dilakukan dengan melakukan query update
        val query = TableLog.ID+"=?"
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(TableLog.DATETIME, datetime)
        values.put(TableLog.MESSAGE, message)
        // Only datetime and message change, and the id is the match key. An unknown id updates
        // nothing.
        db.update(TableLog.TABLE_NAME, values, query, arrayOf(id))
        db.close()
        Log.d(TAG, "Update log success id : $id")
    }
}
