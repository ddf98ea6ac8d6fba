package com.android.mytradingapp.activity

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.VideoView

import com.android.mytradingapp.utils.Config
import com.alrarel.R
import com.squareup.picasso.Picasso

/**
 * Shows the "image" extra, or plays the "video" extra when it names a video file; both are paths on
 * the server.
 */
class VideoImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_image)
        val video = intent.getStringExtra("video").orEmpty()
        if (video.contains(".mp4") || video.contains(".3gp")) {
            val videoView = findViewById<VideoView>(R.id.video)
            videoView.visibility = View.VISIBLE
            videoView.setVideoURI(Uri.parse(Config.SERVER_URL + video))
            videoView.start()
        } else {
            Picasso.get().load(Config.SERVER_URL + intent.getStringExtra("image")).into(findViewById<ImageView>(R.id.image))
        }
    }
}
