/*
 * Lists quiz history entries, showing category, quiz title, score and completion time for each.
 * onBindViewHolder reformats the stored timestamp with the shared Utils and adds a remedial
 * marker. It colours the score against the remedial threshold and sets a click listener that opens
 * ReportDetailActivity. The mUtils field is assigned in each inner ViewHolder's init. Binding
 * therefore depends on onCreateViewHolder having built at least one holder, which RecyclerView
 * always does first.
 */
package com.prinonix.appquiz.adapter

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prinonix.appquiz.R
import com.prinonix.appquiz.ReportDetailActivity
import com.prinonix.appquiz.helper.Utils
import com.prinonix.appquiz.model.ReportQuiz

class ReportQuizAdapter(val context: Context, val list: List<ReportQuiz>) : RecyclerView.Adapter<ReportQuizAdapter.ViewHolder>() {
    private var TAG = ReportQuizAdapter::class.java.simpleName
    /**
     * Set, and replaced, by every ViewHolder constructed; read in onBindViewHolder.
     */
    private lateinit var mUtils: Utils

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_report_quiz, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mItem = list[position]
        holder.textTitle.text = holder.mItem.namaKategori
        holder.textSubTitle.text = holder.mItem.judulKuis
        holder.textScore.text = holder.mItem.nilai

        // Converts the stored year-month-day time with seconds into day-month-year without
        // seconds.
        var date = mUtils.changeDateTimeFormat(holder.mItem.tanggalPengerjaan, "yyyy-MM-dd HH:mm:ss","dd-MM-yyyy HH:mm")
        // Only remidi equal to 1 adds " (Remidi)"; any other value shows the date alone.
        if (holder.mItem.remidi == 1) {
            holder.textDate.text = "$date (Remidi)"
        } else {
            holder.textDate.text = date
        }

        // scores below the remedial threshold are marked red
        if (holder.mItem.nilai.toDouble() < holder.mItem.nilaiRemidi.toDouble()){
            // Both values are strings parsed as doubles: "70" against "75" gives red, while "75"
            // against "75" is not below the threshold and gives green.
            holder.textScore.background = ContextCompat.getDrawable(context,R.drawable.button_red_rect)
        } else{
            holder.textScore.background = ContextCompat.getDrawable(context,R.drawable.shape_rounded_green)
        }

        // The lambda reads holder.mItem when tapped, so it uses the item the holder is bound to at
        // that moment.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, ReportDetailActivity::class.java)
            // ReportDetailActivity receives the history id, score and remedial threshold under
            // these string keys.
            intent.putExtra("idRiwayat",holder.mItem.idRiwayat)
            intent.putExtra("nilai",holder.mItem.nilai)
            intent.putExtra("nilaiRemidi",holder.mItem.nilaiRemidi)
            context.startActivity(intent)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var mItem: ReportQuiz
        var textTitle: TextView = itemView.findViewById(R.id.text_title)
        var textSubTitle: TextView = itemView.findViewById(R.id.text_sub_title)
        var textDate: TextView = itemView.findViewById(R.id.text_date_quiz)
        var textScore: TextView = itemView.findViewById(R.id.text_score)

        init {
            // Being an inner class lets the holder reach the adapter's context and fill mUtils
            // before binding uses it.
            mUtils = Utils(context)
        }
    }
}
