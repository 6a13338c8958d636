/*
 * Builds the SQL that creates and drops the four quiz tables, taking each table and column name
 * from SQLiteInits so the statements match the queries in SQLiteDBHelper. SQLiteDBHelper.onCreate
 * runs the four create strings. onUpgrade, and onDowngrade through it, runs the four drop strings
 * and then onCreate, so any change of DATABASE_VERSION discards all stored questions, answers,
 * results and logs. Every value is a const string assembled at compile time.
 */
package com.prinonix.appquiz.sqlite

import android.provider.BaseColumns
import com.prinonix.appquiz.sqlite.SQLiteInits.TableAnswer
import com.prinonix.appquiz.sqlite.SQLiteInits.TableLog
import com.prinonix.appquiz.sqlite.SQLiteInits.TableQuestion
import com.prinonix.appquiz.sqlite.SQLiteInits.TableQuestionDone

/**
 * Holds no state; its nested classes only group the statement constants by purpose.
 */
object SQLiteTableManagement {

    // class CreateTable digunakan untuk membuat table yang diperlukan
    class CreateTable: BaseColumns {
        /**
         * Columns declare only a type, with no key, NOT NULL or UNIQUE, so inserting the same
         * question or answer id twice stores two rows and insertOrThrow does not fail on it. IF
         * NOT EXISTS lets these statements run again on a database that already has the tables.
         * Log ids are TEXT because they are stored and matched as strings.
         */
        companion object {
            // membuat table question
            const val CREATE_TABLE_QUESTION = "CREATE TABLE IF NOT EXISTS " +
                    "${TableQuestion.TABLE_NAME} (" +
                    "${TableQuestion.NUMBER} INTEGER," +
                    "${TableQuestion.ID} INTEGER," +
                    "${TableQuestion.TEXT} TEXT," +
                    "${TableQuestion.IMAGE} TEXT," +
                    "${TableQuestion.VIDEO} TEXT," +
                    "${TableQuestion.DURATION} INTEGER)"

            // membuat table answer
            const val CREATE_TABLE_ANSWER = "CREATE TABLE IF NOT EXISTS " +
                    "${TableAnswer.TABLE_NAME} (" +
                    "${TableAnswer.ID} INTEGER," +
                    "${TableAnswer.QUESTION_ID} INTEGER," +
                    "${TableAnswer.TEXT} TEXT," +
                    "${TableAnswer.IMAGE} TEXT," +
                    "${TableAnswer.IS_ANSWER_CORRECT} INTEGER," +
                    "${TableAnswer.POSITION} INTEGER)"

            // membuat table question done
            const val CREATE_TABLE_QUESTION_DONE = "CREATE TABLE IF NOT EXISTS " +
                    "${TableQuestionDone.TABLE_NAME} (" +
                    "${TableQuestionDone.QUESTION_ID} INTEGER," +
                    "${TableQuestionDone.QUESTION_POSITION} INTEGER," +
                    "${TableQuestionDone.ANSWER_CORRECT_ID} INTEGER," +
                    "${TableQuestionDone.ANSWER_CORRECT_ALPHABET} TEXT," +
                    "${TableQuestionDone.ANSWER_SELECTED_ID} INTEGER," +
                    "${TableQuestionDone.ANSWER_SELECTED_ALPHABET} TEXT," +
                    "${TableQuestionDone.DURATION} INTEGER)"

            // membuat table log
            const val CREATE_TABLE_LOG = "CREATE TABLE IF NOT EXISTS " +
                    "${TableLog.TABLE_NAME} (" +
                    "${TableLog.ID} TEXT," +
                    "${TableLog.DATETIME} TEXT," +
                    "${TableLog.MESSAGE} TEXT)"
        }
    }

    // class DeleteTable digunakan untuk menghapus table
    class DeleteTable: BaseColumns {
        /**
         * IF EXISTS keeps onUpgrade from failing when a table is absent, and since no table refers
         * to another, the drop order does not matter.
         */
        companion object {
            // hapus table question
            const val DELETE_TABLE_QUESTION = "DROP TABLE IF EXISTS " +
                    TableQuestion.TABLE_NAME

            // hapus table answer
            const val DELETE_TABLE_ANSWER = "DROP TABLE IF EXISTS " +
                    TableAnswer.TABLE_NAME

            // hapus table question done
            const val DELETE_TABLE_QUESTION_DONE = "DROP TABLE IF EXISTS " +
                    TableQuestionDone.TABLE_NAME

            // hapus table log
            const val DELETE_TABLE_LOG = "DROP TABLE IF EXISTS " +
                    TableLog.TABLE_NAME
        }
    }
}
