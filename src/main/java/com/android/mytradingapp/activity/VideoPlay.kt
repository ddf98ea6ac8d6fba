/*
 * An activity that starts the YouTube player view with itself as listener. Once initialization
 * succeeds, it loads Config.YOUTUBE_VIDEO_CODE. On failure it shows either the library's recovery
 * dialog or a toast.
 */
package com.android.mytradingapp.activity

import android.os.Bundle
import android.widget.Toast

import com.android.mytradingapp.utils.Config
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.alrarel.R

/**
 * Plays Config.YOUTUBE_VIDEO_CODE.
 */
class VideoPlay : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)
        findViewById<YouTubePlayerView>(R.id.youtube_view).initialize("YOUR_YOUTUBE_API_KEY", this)
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider, errorReason: YouTubeInitializationResult) {
        if (errorReason.isUserRecoverableError) {
            // The library supplies a dialog for errors the user can resolve. The 1 is the request
            // code for that dialog.
            errorReason.getErrorDialog(this, 1).show()
        } else {
            // The error_player string takes the failure reason as its format argument.
            Toast.makeText(this, String.format(getString(R.string.error_player), errorReason.toString()), Toast.LENGTH_LONG).show()
        }
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        // A restored player resumes its own video and position, so a fresh load only happens on
        // first start.
        if (!wasRestored) {
            player.loadVideo(Config.YOUTUBE_VIDEO_CODE)
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS)
        }
    }
}
