/*
 * Plain mutable holder with no logic; every property is a String except remidi, which is an Int,
 * so callers convert any other numeric or time values themselves.
 */
package com.prinonix.appquiz.model

class ReportQuiz (var idRiwayat:String,
                  var idKuis:String,
                  var judulKuis:String,
                  var nilaiRemidi:String,
                  var idKategori:String,
                  var namaKategori:String,
                  var deskripsi:String,
                  var waktuInput:String,
                  var waktuAktif:String,
                  var waktuNonAktif:String,
                  var idPenggunaGuru:String,
                  var hapus:String,
                  var idPenggunaMurid:String,
                  var nilai:String,
                  var tanggalPengerjaan:String,
                  var totalLamaPengerjaan:String,
                  var remidi:Int)
