// Stand-in for the YouTube player API, which no registry serves here: shows the video code as text.
package com.google.android.youtube.player

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class YouTubePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), YouTubePlayer.Provider {
    private val label = TextView(context)
    var videoId: String? = null
        private set

    init {
        setBackgroundColor(Color.BLACK)
        label.setTextColor(Color.WHITE)
        label.gravity = Gravity.CENTER
        addView(label)
    }

    /**
     * Succeeds at once with a player that only shows the id; YouTube's view first connects to its
     * service and plays video.
     */
    override fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        val player = object : YouTubePlayer {
            override fun loadVideo(videoId: String) {
                this@YouTubePlayerView.videoId = videoId
                label.text = videoId
            }

            override fun setPlayerStyle(style: YouTubePlayer.PlayerStyle) {}
        }
        listener.onInitializationSuccess(this, player, false)
    }
}
