/*
 * Shows a list of Datum records as rows in a RecyclerView. Each row gets single-letter codes
 * turned into readable labels and a UTC timestamp reformatted for display. Tapping a row opens
 * DetailsFormActivity with that row's Datum and a "last" flag of false. Binding and the click
 * handler both index the same ideas list, so the row count, the bound data and the opened record
 * all come from one source.
 */
package com.android.mytradingapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.mytradingapp.activity.DetailsFormActivity
import com.android.mytradingapp.model.MainData.Datum
import com.alrarel.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SearchAdapter(var context: Context, private val ideas: List<Datum>) :
    RecyclerView.Adapter<SearchAdapter.MyViewHolder>() {

    /**
     * Declared inner so the click listener can reach the adapter's context and ideas.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvNumber: TextView = view.findViewById(R.id.tvNumber)
        var tvSymbol: TextView = view.findViewById(R.id.tvSymbol)
        var tvMaster: TextView = view.findViewById(R.id.tvMaster)
        var tvTime: TextView = view.findViewById(R.id.tvTime)
        var tvTOD: TextView = view.findViewById(R.id.tvTOD)
        var tvType: TextView = view.findViewById(R.id.tvType)
        var tvPlus: TextView = view.findViewById(R.id.tvPlus)

        init {
            view.setOnClickListener {
                val intent = Intent(context, DetailsFormActivity::class.java)
                // The position is read when the row is tapped, not when it was bound, so a
                // recycled holder opens the record it currently shows.
                intent.putExtra("DataModel", ideas[adapterPosition])
                intent.putExtra("last", false)
                context.startActivity(intent)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_search, parent, false)

        return MyViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvSymbol.text = ideas[position].selectsymbol
        holder.tvMaster.text = ideas[position].name
        holder.tvTime.text = changeDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "MM/dd HH:mm",
            ideas[position].time
        )

        if (ideas[position].tt == "P") {
            holder.tvType.text = "Position"
        } else if (ideas[position].tt == "S") {
            holder.tvType.text = "Swing"

        } else if (ideas[position].tt == "I") {
            holder.tvType.text = "Intraday"

        }

        // This when has no else branch, so an unlisted ac code leaves tvNumber holding the text it
        // last had.
        when (ideas[position].ac) {
            "P" -> {
                holder.tvNumber.text = "Pending"

            }
            "T" -> {
                holder.tvNumber.text = "Active"

            }
            "C" -> {
                holder.tvNumber.text = "Cancelled"

            }
            "W" -> {
                holder.tvNumber.text = "Won"

            }
            "L" -> {
                holder.tvNumber.text = "Lost"

            }
            "F" -> {
                holder.tvNumber.text = "InActive"

            }
            "BE" -> {
                holder.tvNumber.text = "BE"

            }
        }

        // The value "S" blanks the field. Any other t value, such as "+", is shown as it is.
        if (ideas[position].t != "S") {
            holder.tvPlus.text = ideas[position].t
        } else {
            holder.tvPlus.text = ""
        }

        // Both branches end up showing td as it is. The checks below then replace three known
        // ranges with session names.
        if (ideas[position].td == "") {
            holder.tvTOD.text = ""
        } else {
            holder.tvTOD.text = ideas[position].td
        }

        // An exact match is required. "0800-1600" becomes "US Session", while "0800-1200" stays as
        // the raw text.
        if (ideas[position].td == "2400-0800") {
            holder.tvTOD.text = "London Session"
        } else if (ideas[position].td == "0800-1600") {
            holder.tvTOD.text = "US Session"
        } else if (ideas[position].td == "1600-2400") {
            holder.tvTOD.text = "Asian Session"
        }
    }

    /**
     * Parses dateString with currentFormat and re-renders the result with requiredFormat. It
     * returns an empty string when parsing fails, so the row shows a blank time instead of
     * crashing.
     */
    private fun changeDateFormat(
        currentFormat: String,
        requiredFormat: String,
        dateString: String
    ): String {
        val currentFormatDate = SimpleDateFormat(currentFormat, Locale.getDefault())
        val requiredFormatDate = SimpleDateFormat(requiredFormat, Locale.getDefault())
        var finalResult: String = ""
        // Only the parser is pinned to GMT, matching the literal 'Z' in the input. The output
        // formatter keeps the device time zone, so 14:05Z shows as 14:05 on a UTC+0 device.
        currentFormatDate.timeZone = TimeZone.getTimeZone("GMT")
        // This stays null if parse throws, and the null check below then keeps finalResult empty.
        var date: Date? = null
        try {
            date = currentFormatDate.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        if (date != null) {
            finalResult = requiredFormatDate.format(date)
        }
        return finalResult
    }

    /**
     * The row count tracks the list passed in at construction.
     */
    override fun getItemCount(): Int {
        return ideas.size
    }

}
