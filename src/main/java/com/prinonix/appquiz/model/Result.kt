/*
 * Plain holder of eight mutable String properties; it has no methods, defaults or validation.
 */
package com.prinonix.appquiz.model

class Result (var nomorSoal:String,
        var idRiwayat:String,
        var idSoal:String,
        var idJawabanPengguna:String,
        var urutanJawabanPengguna:String,
        var idJawabanBenar:String,
        var urutanJawabanBenar:String,
        var lamaPengerjaan:String) {
}
