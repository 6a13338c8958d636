/*
 * Shows a per-question review list that compares the user's answer with the correct one, one row
 * per DetailNilaiModel in a list fixed at construction. onCreateViewHolder inflates a
 * list_detail_nilai row and caches its views in a ViewHolder. onBindViewHolder stores the model
 * for the position on the holder and fills the number, both answer labels and the box styling.
 * Matching answer ids turn the user's box green and hide the correct-answer box; otherwise the box
 * turns red and the correct answer shows. The adapter's context supplies the colour and drawable
 * resources.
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
import com.prinonix.appquiz.model.DetailNilaiModel

class DetailNilaiAdapter(val context: Context, val list: List<DetailNilaiModel>) : RecyclerView.Adapter<DetailNilaiAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_detail_nilai,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mItem = list[position]
        // The question number gets a trailing period, so nomorSoal 3 displays as "3.".
        holder.nomor.text = "${holder.mItem.nomorSoal}."

        // an unanswered question is shown as a dash
        if (holder.mItem.urutanJawabanPengguna == "null") {
            // The check is against the four-letter text "null", not a null reference, so only that
            // exact string becomes "-".
            holder.jawabanUser.text = "-"
        } else {
            holder.jawabanUser.text = holder.mItem.urutanJawabanPengguna
        }

        holder.jawabanSebenarnya.text = holder.mItem.urutanJawabanBenar

        // Both branches set visibility and background, because a recycled holder still carries the
        // previous row's styling.
        if (holder.mItem.idJawabanPengguna == holder.mItem.idJawabanBenar){
            // INVISIBLE keeps the box's space in the layout, so correct and wrong rows keep the
            // same shape.
            holder.boxJawabanSebenarnya.visibility = View.INVISIBLE
            holder.boxJawabanUser.backgroundTintList = ContextCompat.getColorStateList(context,R.color.trueDetail)
            holder.boxJawabanUser.background = ContextCompat.getDrawable(context,R.drawable.button_hijau)
        } else{
            holder.boxJawabanSebenarnya.visibility = View.VISIBLE
            holder.boxJawabanUser.backgroundTintList = ContextCompat.getColorStateList(context,R.color.redDetail)
            holder.boxJawabanUser.background = ContextCompat.getDrawable(context,R.drawable.button_merah)
        }


    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var TAG = DetailNilaiAdapter::class.java.simpleName
        /**
         * Assigned at the start of every onBindViewHolder before any field reads it.
         */
        lateinit var mItem: DetailNilaiModel
        /**
         * The lookups run once per inflated row and are reused on every later bind of that holder.
         */
        var nomor: TextView = itemView.findViewById(R.id.nomor)
        var jawabanUser: TextView = itemView.findViewById(R.id.jawabanUser)
        var jawabanSebenarnya: TextView = itemView.findViewById(R.id.jawabanSebenarnya)
        var boxJawabanUser = itemView.findViewById<ConstraintLayout>(R.id.boxJawabanUser)
        var boxJawabanSebenarnya = itemView.findViewById<ConstraintLayout>(R.id.boxJawabanSebenarnya)


    }
}
