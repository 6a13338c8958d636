/*
 * Builds every endpoint address from one server root: ASSET and HOST are derived from SERVER, and
 * each URL_ value appends its own path to HOST.
 */
package com.prinonix.appquiz.helper

object AppUrls {
    // The JVM system property appquiz.server, where set, points the app at another server.
    private val SERVER = System.getProperty("appquiz.server", "https://quizserver.example/app/school/")
    public val ASSET = SERVER + "assets/"
    val HOST = SERVER + "api/index.php/services/"
    /**
     * All these values are computed once, when the object is first used, so setting the system
     * property after that point changes none of them.
     */
    var URL_CEK_VERSION = HOST + "/cekversi"
    var URL_LOGOUT = HOST + "/logout"
    var URL_LOGIN = HOST + "/login"
    var URL_REGISTER = HOST + "/register"
    var URL_GET_PROFILE = HOST + "/getprofilebyid"
    var URL_UPDATE_PROFILE = HOST + "/updateprofile"
    var URL_GET_QUIZ_SCHEDULE = HOST + "/getKuis"
    var URL_GET_QUIZ_QUESTION = HOST + "/getSoal"
    var URL_GET_REPORT_QUIZ = HOST + "/getRiwayat"
    var URL_GET_DETAILS_REPORT = HOST + "/getRiwayatDetail"
    var URL_CHECK_REMEDY = HOST + "/cekBisaRemidi"
    var URL_CHECK_QUIZ = HOST + "/cekBisaMengikuti"
    var URL_ADD_HISTORY_QUIZ_USER = HOST + "/addRiwayat"
    var URL_UPDATE_HISTORY_QUIZ_USER = HOST + "/updateRiwayat"
    var URL_UPLOAD_LOG = HOST + "/uploadLog"
}
