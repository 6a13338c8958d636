/*
 * Holds fifteen String fields, pairing idJawabanPengguna, teksJawabanPengguna and
 * urutanJawabanPengguna with their Benar counterparts; numeric values such as durasi stay text and
 * callers must parse them.
 */
package com.prinonix.appquiz.model

class DetailNilaiModel(
    var nomorSoal: String,
    var idRiwayat: String,
    var idSoal: String,
    var idKuis: String,
    var teksSoal: String,
    var gambarSoal: String,
    var videoSoal: String,
    var durasi: String,
    var idJawabanPengguna: String,
    var teksJawabanPengguna: String,
    var urutanJawabanPengguna: String,
    var idJawabanBenar: String,
    var teksJawabanBenar: String,
    var urutanJawabanBenar: String,
    var lamaPengerjaan: String
)
