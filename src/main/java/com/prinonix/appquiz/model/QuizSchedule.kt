/*
 * Holds fifteen mutable String fields, idKuis through hapus, in one flat object; as a plain class,
 * not a data class, equality compares references.
 */
package com.prinonix.appquiz.model

class QuizSchedule(
    var idKuis: String,
    var judulKuis: String,
    var idKategori: String,
    var namaKategori: String,
    var deskripsi: String,
    var batasNilaiRemidi: String,
    var waktuInput: String,
    var idJadwalKuis: String,
    var waktuAktif: String,
    var waktuNonAktif: String,
    var idPengguna: String,
    var idKelas: String,
    var namaKelas: String,
    var jadwalRemidi: String,
    var hapus: String
) {
}
