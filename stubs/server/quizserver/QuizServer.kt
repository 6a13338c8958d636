// Stand-in for the school's quiz server, which can't be had here: a small working replacement on the
// JDK's own HTTP server, on a loopback port. It answers every service that helper.AppUrls names
// (.../api/index.php/services/<name>, form fields in, JSON out, every reply with "sukses" and a
// "message" where it refuses) and serves the files under .../assets/ from stubs/server/assets.
// Its data starts as stubs/server/seed.json and lives in memory.
package quizserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date

class QuizServer(private val home: File = File("stubs/server"), port: Int = 0) {
    private lateinit var db: JSONObject
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The base URL the app's setting takes; AppUrls adds "api/index.php/services/" and "assets/". */
    val url get() = "http://127.0.0.1:${http.address.port}/app/school/"

    init {
        reset()
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
    }

    /** Back to the seed data. */
    @Synchronized
    fun reset() {
        db = JSONObject(File(home, "seed.json").readText())
    }

    @Synchronized
    fun table(name: String): List<JSONObject> = db.getJSONArray(name).let { a -> List(a.length()) { a.getJSONObject(it) } }

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        // The app's URLs join HOST and the path with a doubled slash.
        val path = exchange.requestURI.path.replace(Regex("/+"), "/")
        if (path.contains("/assets/")) {
            val file = File(home, "assets/" + path.substringAfter("/assets/"))
            val bytes = if (file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (bytes != null) 200 else 404, bytes?.size?.toLong() ?: -1)
            bytes?.let { exchange.responseBody.write(it) }
            return
        }
        val form = parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val reply = synchronized(this) { service(path.substringAfterLast("/services/", ""), form) }
        val bytes = (reply ?: refuse("Layanan tidak ditemukan")).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.responseHeaders.add("Cache-Control", "no-store")
        exchange.sendResponseHeaders(if (reply != null) 200 else 404, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun service(name: String, p: Map<String, String>): JSONObject? = when (name) {
        "cekversi" -> ok().put("data", JSONArray().put(table("pengaturan").first { it.getString("nama_pengaturan") == "versi_aplikasi" }))
        "login" -> {
            val user = find("pengguna", "email", p["email"])
            if (user == null || user.getString("kata_sandi") != p["kata_sandi"]) refuse("Email atau kata sandi salah")
            else ok().put("data", profile(user))
        }
        "register" -> when {
            listOf("email", "kata_sandi", "nama_pengguna", "no_identitas").any { p[it].isNullOrBlank() } -> refuse("Data belum lengkap")
            find("pengguna", "email", p["email"]) != null -> refuse("Email sudah terdaftar")
            else -> {
                insert("pengguna", "id_pengguna", JSONObject().put("nama_pengguna", p["nama_pengguna"]).put("email", p["email"])
                    .put("kata_sandi", p["kata_sandi"]).put("no_identitas", p["no_identitas"]).put("id_kelas", JSONObject.NULL)
                    .put("level", "murid"))
                ok().put("message", "Registrasi berhasil")
            }
        }
        "logout" -> user(p) { ok() }
        "getprofilebyid" -> user(p) { ok().put("data", profile(it)) }
        "updateprofile" -> user(p) { user ->
            if (p["nama_pengguna"].isNullOrBlank()) refuse("Nama tidak boleh kosong") else {
                user.put("nama_pengguna", p["nama_pengguna"])
                p["kata_sandi"]?.let { user.put("kata_sandi", it) }
                ok()
            }
        }
        "getKuis" -> user(p) { user ->
            val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
            val rows = table("jadwal_kuis").filter {
                it.optString("id_kelas") == user.optString("id_kelas") && it.getString("waktu_aktif") <= now &&
                    now <= it.getString("waktu_nonaktif") && find("kuis", "id_kuis", it.getString("id_kuis"))!!.getString("hapus") == "0"
            }.map { schedule ->
                val quiz = quiz(schedule.getString("id_kuis"))
                copy(quiz, schedule, find("kelas", "id_kelas", schedule.getString("id_kelas"))!!)
                    .put("id_pengguna", quiz.get("id_pengguna"))
            }
            if (rows.isEmpty()) refuse("Belum ada jadwal kuis") else ok().put("data", JSONArray(rows))
        }
        "cekBisaMengikuti" ->
            if (attempts(p, remedial = false).isNotEmpty()) refuse("Anda sudah mengikuti kuis ini") else ok()
        "cekBisaRemidi" -> {
            val scores = attempts(p, remedial = false).filter { !it.isNull("nilai") }.map { it.getString("nilai").toDouble() }
            val minimum = find("kuis", "id_kuis", p["id_kuis"])?.getString("nilai_minimum")?.toDouble()
            when {
                scores.isEmpty() || minimum == null -> refuse("Anda belum mengikuti kuis ini")
                scores.max() >= minimum -> refuse("Nilai Anda sudah memenuhi nilai minimum")
                attempts(p, remedial = true).any { it.optString("id_jadwal_kuis") == p["id_jadwal_kuis"] } ->
                    refuse("Anda sudah mengikuti remidi ini")
                else -> ok()
            }
        }
        "getSoal" -> {
            val questions = table("soal").filter { it.optString("id_kuis") == p["id_kuis"] }.map { question ->
                val answers = table("jawaban").filter { it.optString("id_soal") == question.getString("id_soal") }
                    .sortedBy { it.getInt("urutan") }
                copy(question).put("jawaban", JSONObject().put("data_jawaban", JSONArray(answers)))
            }
            if (questions.isEmpty()) refuse("Soal kuis tidak ditemukan") else ok().put("data", JSONArray(questions))
        }
        "addRiwayat" ->
            if (find("pengguna", "id_pengguna", p["id_pengguna"]) == null || find("kuis", "id_kuis", p["id_kuis"]) == null) {
                refuse("Kuis atau pengguna tidak ditemukan")
            } else {
                val id = insert("riwayat", "id_riwayat", JSONObject().put("id_kuis", p["id_kuis"]!!.toInt())
                    .put("id_jadwal_kuis", p["id_jadwal_kuis"]?.toInt()).put("id_pengguna", p["id_pengguna"]!!.toInt())
                    .put("remidi", p["remidi"]?.toIntOrNull() ?: 0).put("tanggal_pengerjaan", p["tanggal_pengerjaan"])
                    .put("nilai", JSONObject.NULL).put("total_lama_pengerjaan", JSONObject.NULL))
                ok().put("id_riwayat", id)
            }
        "updateRiwayat" -> {
            val history = find("riwayat", "id_riwayat", p["id_riwayat"])
            if (history == null || p["nilai"]?.toDoubleOrNull() == null) refuse("Riwayat kuis tidak ditemukan") else {
                history.put("nilai", p["nilai"]).put("total_lama_pengerjaan", p["total_lama_pengerjaan"])
                val rows = db.getJSONArray("riwayat_detail")
                for (i in rows.length() - 1 downTo 0) {
                    if (rows.getJSONObject(i).optString("id_riwayat") == p["id_riwayat"]) rows.remove(i)
                }
                val details = generateSequence(0) { it + 1 }.takeWhile { p.containsKey("id_soal[$it]") }.map { i ->
                    JSONObject().put("id_riwayat", history.get("id_riwayat")).also { detail ->
                        listOf("urutan_soal", "id_soal", "id_jawaban_pengguna", "urutan_jawaban_pengguna", "id_jawaban_benar",
                            "urutan_jawaban_benar", "lama_pengerjaan").forEach { detail.put(it, p["$it[$i]"] ?: "") }
                    }
                }.toList()
                details.forEach { rows.put(it) }
                ok().put("riwayat", history).put("detail", JSONArray(details))
            }
        }
        "getRiwayat" -> user(p) { user ->
            val rows = table("riwayat").filter { it.optString("id_pengguna") == user.getString("id_pengguna") && !it.isNull("nilai") }
                .map { history ->
                    val quiz = quiz(history.getString("id_kuis"))
                    val schedule = find("jadwal_kuis", "id_jadwal_kuis", history.optString("id_jadwal_kuis")) ?: JSONObject()
                    copy(quiz, history).put("waktu_aktif", schedule.opt("waktu_aktif") ?: JSONObject.NULL)
                        .put("waktu_nonaktif", schedule.opt("waktu_nonaktif") ?: JSONObject.NULL)
                        .put("id_pengguna_guru", quiz.get("id_pengguna")).put("id_pengguna_murid", history.get("id_pengguna"))
                        .put("remidi", history.getInt("remidi"))
                }
            if (rows.isEmpty()) refuse("Belum ada riwayat kuis") else ok().put("data", JSONArray(rows))
        }
        "getRiwayatDetail" -> {
            val rows = table("riwayat_detail").filter { it.optString("id_riwayat") == p["id_riwayat"] }
                .sortedBy { it.getString("urutan_soal").toInt() }.map { detail ->
                    val question = find("soal", "id_soal", detail.getString("id_soal"))!!
                    val chosen = find("jawaban", "id_jawaban", detail.getString("id_jawaban_pengguna"))
                    val right = find("jawaban", "id_jawaban", detail.getString("id_jawaban_benar"))
                    copy(question, detail).put("id_jawaban_pengguna", chosen?.get("id_jawaban") ?: JSONObject.NULL)
                        .put("teks_jawaban_pengguna", chosen?.get("teks_jawaban") ?: JSONObject.NULL)
                        .put("urutan_jawaban_pengguna", if (chosen == null) JSONObject.NULL else detail.get("urutan_jawaban_pengguna"))
                        .put("teks_jawaban_benar", right?.get("teks_jawaban") ?: JSONObject.NULL)
                }
            if (rows.isEmpty()) refuse("Detail riwayat tidak ditemukan") else ok().put("data", JSONArray(rows))
        }
        "uploadLog" ->
            if (p["value"].isNullOrBlank() || p["created_at"].isNullOrBlank()) refuse("Log kosong") else {
                insert("log", "id_log", JSONObject().put("created_at", p["created_at"]).put("value", p["value"]))
                ok()
            }
        else -> null
    }

    private fun ok() = JSONObject().put("sukses", true)

    private fun refuse(message: String) = JSONObject().put("sukses", false).put("message", message)

    private fun find(table: String, key: String, value: String?) = table(table).firstOrNull { it.optString(key) == value }

    private fun user(p: Map<String, String>, reply: (JSONObject) -> JSONObject) =
        find("pengguna", "id_pengguna", p["id_pengguna"])?.let(reply) ?: refuse("Pengguna tidak ditemukan")

    private fun profile(user: JSONObject) = copy(user).apply { remove("kata_sandi") }

    /** A quiz joined with its category. */
    private fun quiz(id: String) = find("kuis", "id_kuis", id)!!.let { copy(it, find("kategori", "id_kategori", it.getString("id_kategori"))!!) }

    private fun attempts(p: Map<String, String>, remedial: Boolean) = table("riwayat").filter {
        it.optString("id_pengguna") == p["id_pengguna"] && it.optString("id_kuis") == p["id_kuis"] && (it.getInt("remidi") == 1) == remedial
    }

    private fun copy(vararg rows: JSONObject) = JSONObject().apply { rows.forEach { row -> row.keys().forEach { put(it, row.get(it)) } } }

    private fun insert(table: String, key: String, row: JSONObject): Int {
        val id = (table(table).maxOfOrNull { it.getInt(key) } ?: 0) + 1
        db.getJSONArray(table).put(row.put(key, id))
        return id
    }

    private fun parseForm(body: String) = body.split("&").filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
    }

    companion object {
        /** The JVM system property that points helper.AppUrls at a server. */
        const val SETTING = "appquiz.server"
        private var running: QuizServer? = null

        /** Starts the stand-in once and points the app at it, before the app first reads AppUrls. */
        @Synchronized
        fun startForApp(): QuizServer = running ?: QuizServer().also {
            running = it
            System.setProperty(SETTING, it.url)
        }
    }
}
