/*
 * Renders a list of Result answers, marking each question as right or wrong. The adapter only
 * inflates list_hasil rows and forwards each position's Result to ViewHolder.bindHasil. bindHasil
 * writes the number and both answers, then styles the user's box. Equal answer ids give a green
 * box with the correct-answer box hidden; otherwise the box is red and the correct answer is
 * shown. Resources come from the row view's own context, so the adapter's context property is not
 * used here.
 */
package com.prinonix.appquiz.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prinonix.appquiz.R
import com.prinonix.appquiz.model.Result

class QuizResultAdapter(val context: Context, val list: List<Result>) : RecyclerView.Adapter<QuizResultAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_hasil,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // All per-row work sits in the holder, so this only picks the item by position.
        holder.bindHasil(list[position])
    }

    /**
     * Nested rather than inner, so the holder holds no adapter reference and gets its Context from
     * itemView.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nomor: TextView = itemView.findViewById(R.id.nomor)
        var jawabanUser: TextView = itemView.findViewById(R.id.jawabanUser)
        var jawabanSebenarnya: TextView = itemView.findViewById(R.id.jawabanSebenarnya)
        var boxJawabanUser = itemView.findViewById<ConstraintLayout>(R.id.boxJawabanUser)
        var boxJawabanSebenarnya = itemView.findViewById<ConstraintLayout>(R.id.boxJawabanSebenarnya)

        fun bindHasil(hasil: Result){
            // A nomorSoal of 5 is shown as "5.".
            nomor.text = "${hasil.nomorSoal}."
            // an unanswered question is shown as a dash
            if (hasil.urutanJawabanPengguna == "") {
                // Here an unanswered question arrives as an empty string, not as the text "null".
                jawabanUser.text = "-"
            } else {
                jawabanUser.text = hasil.urutanJawabanPengguna
            }
            jawabanSebenarnya.text = hasil.urutanJawabanBenar

            if (hasil.idJawabanPengguna == hasil.idJawabanBenar){
                // INVISIBLE keeps the hidden box's space, so rows stay aligned.
                boxJawabanSebenarnya.visibility = View.INVISIBLE
                boxJawabanUser.backgroundTintList = ContextCompat.getColorStateList(itemView.context,R.color.trueDetail)
                boxJawabanUser.background = ContextCompat.getDrawable(itemView.context,R.drawable.button_hijau)
            } else{
                // Each branch resets visibility and tint because recycled holders keep the last
                // row's state.
                boxJawabanSebenarnya.visibility = View.VISIBLE
                boxJawabanUser.backgroundTintList = ContextCompat.getColorStateList(itemView.context,R.color.redDetail)
                boxJawabanUser.background = ContextCompat.getDrawable(itemView.context,R.drawable.button_merah)
            }

        }
    }
}
