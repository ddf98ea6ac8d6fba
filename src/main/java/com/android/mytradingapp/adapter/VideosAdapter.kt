/*
 * Shows video links as rows, each with a title and a YouTube thumbnail. Tapping a row stores that
 * video's code in the shared Config.YOUTUBE_VIDEO_CODE. If the device is online it then starts
 * VideoPlay with an Intent that carries no extras; otherwise it shows a one-button dialog.
 */
package com.android.mytradingapp.adapter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.mytradingapp.activity.VideoPlay
import com.android.mytradingapp.model.video.links
import com.android.mytradingapp.utils.CommonUtils
import com.android.mytradingapp.utils.Config
import com.alrarel.R
import com.squareup.picasso.Picasso

/**
 * videos is nullable, but binding and counting dereference it with !!. It must be set before
 * RecyclerView asks for the item count.
 */
class VideosAdapter(var context: Context, private val videos: List<links>?): RecyclerView.Adapter<VideosAdapter.MyViewHolder>() {
    /**
     * Holds the title, the thumbnail and the clickable row container, each looked up once per
     * created row.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.tvTitle)
        var ivMain: ImageView = view.findViewById(R.id.ivMain)
        var llMain: LinearLayout = view.findViewById(R.id.llMain)

    }


    /**
     * Every row inflates the same adapter_videos layout; attachToRoot is false because
     * RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideosAdapter.MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_videos, parent, false)

        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: VideosAdapter.MyViewHolder, position: Int) {
        val video = videos!![position]
        holder.title.text = video.title
        Picasso.get().load("http://img.youtube.com/vi/${videos[position].code}/0.jpg").into(holder.ivMain)

        holder.llMain.setOnClickListener{
            // The code is written to the shared field before the online check, so it changes even
            // when no video is opened.
            Config.YOUTUBE_VIDEO_CODE = videos[position].code.toString()
            if (CommonUtils.isOnline(context)){
                val intent = Intent(context, VideoPlay::class.java  )
                context.startActivity(intent)
            } else {
                // A new dialog is built on each offline tap, with no title and a transparent
                // window background behind the alert_dialog layout.
                val dialog = Dialog(context)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setContentView(R.layout.alert_dialog)
                val tvText = dialog.findViewById<TextView>(R.id.text)
                val tvSubmit = dialog.findViewById<Button>(R.id.submit)
                tvText.text = "No Internet Available"

                tvSubmit.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            }
        }

    }

    override fun getItemCount(): Int {
        // videos!! throws if the list is null, so the adapter must be built with a list before
        // RecyclerView asks for the count.
        return videos!!.size
    }
}
