/*
 * Exercises MainActivity's bottom tabs and the screens they lead to, with the data the server
 * returns for a signed-in user. The open helper signs in, clicks one tab and idles until the list
 * has bound its last expected row, so row tests can take holders by position. List tests click a
 * row and read the next started activity; the video code passes through the static
 * Config.YOUTUBE_VIDEO_CODE in both directions. The viewer test checks that relative media paths
 * are resolved against server.url().
 */
package com.android.mytradingapp

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.alrarel.R
import com.android.mytradingapp.activity.DetailsFormActivity
import com.android.mytradingapp.activity.MainActivity
import com.android.mytradingapp.activity.ProfileSettingsActivity
import com.android.mytradingapp.activity.SearchActivity
import com.android.mytradingapp.activity.SwipeableActivity
import com.android.mytradingapp.activity.VideoImageActivity
import com.android.mytradingapp.activity.VideoPlay
import com.android.mytradingapp.activity.VideosActivity
import com.android.mytradingapp.model.MainData.Datum
import com.android.mytradingapp.utils.Config
import com.google.android.youtube.player.YouTubePlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MainTest : AppTest() {

    private fun open(tab: Int, rows: Int): Pair<MainActivity, RecyclerView> {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(tab).performClick()
        // Waiting for a bound holder at rows - 1, not just for the count, ensures
        // findViewHolderForAdapterPosition works afterwards; for rows = 5 it waits for position 4.
        idle { main.findViewById<RecyclerView>(R.id.recyclerView)?.findViewHolderForAdapterPosition(rows - 1) != null }
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // An exact count also fails when the server returns more rows than expected, not only
        // fewer.
        assertEquals(rows, list.adapter!!.itemCount)
        return main to list
    }

    @Test
    fun mainScreenReachesItsFourScreensWithTheServersData() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Re-read on every call, because each tab can put a different fragment and list in the
        // container; null while no list is shown.
        val rows = { main.findViewById<RecyclerView?>(R.id.recyclerView)?.adapter?.itemCount }
        // Each triple pairs a tab with the fragment class expected in R.id.container and a check
        // that its data arrived: the like button for cards, 5 ideas, 3 videos, the first settings
        // switch on.
        for ((tab, screen, shows) in listOf(
            Triple(R.id.cards, SwipeableActivity::class, { main.findViewById<View?>(R.id.like)?.visibility == View.VISIBLE }),
            Triple(R.id.ideas, SearchActivity::class, { rows() == 5 }),
            Triple(R.id.videos, VideosActivity::class, { rows() == 3 }),
            Triple(R.id.settings, ProfileSettingsActivity::class, { main.findViewById<SwitchCompat?>(R.id.switch_button)?.isChecked == true }))) {
            main.findViewById<View>(tab).performClick()
            idle(shows)
            assertTrue(screen.isInstance(main.supportFragmentManager.findFragmentById(R.id.container)))
            // Asserted again after idling, so the test fails here if the screen's data never
            // arrived.
            assertTrue(shows())
        }
    }

    @Test
    fun ideasListRowOpensItsDetails() {
        val (main, list) = open(R.id.ideas, 5)
        // Position 1 is the second idea: symbol GBPUSD, id "2".
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("GBPUSD", row.findViewById<TextView>(R.id.tvSymbol).text)
        row.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DetailsFormActivity::class.java.name, intent.component!!.className)
        // The whole row model travels as the Serializable extra DataModel, so Datum must stay
        // Serializable for this cast.
        assertEquals("2", (intent.getSerializableExtra("DataModel") as Datum).id)
    }

    @Test
    fun videosListRowOpensThePlayerWithItsCode() {
        val (main, list) = open(R.id.videos, 3)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Setting your alerts", row.findViewById<TextView>(R.id.tvTitle).text)
        // The click goes to llMain inside the row rather than to the row view, where the listener
        // is expected.
        row.findViewById<View>(R.id.llMain).performClick()
        assertEquals(VideoPlay::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals("Lm4nV8cXy1D", Config.YOUTUBE_VIDEO_CODE)
    }

    @Test
    fun playerLoadsTheChosenVideo() {
        // Config.YOUTUBE_VIDEO_CODE is static and shared by every test, so setting it here keeps
        // this test independent of the others' order.
        Config.YOUTUBE_VIDEO_CODE = "Hs2bJ6fGt0K"
        val player = Robolectric.buildActivity(VideoPlay::class.java).setup().get()
        // videoId holds whatever was passed to loadVideo, so this shows the activity loads the
        // Config code during setup.
        assertEquals("Hs2bJ6fGt0K", player.findViewById<YouTubePlayerView>(R.id.youtube_view).videoId)
    }

    @Test
    fun viewerShowsTheImageOrPlaysTheVideo() {
        val app = RuntimeEnvironment.getApplication()
        val image = Robolectric.buildActivity(VideoImageActivity::class.java,
            Intent(app, VideoImageActivity::class.java).putExtra("image", "/uploads/idea1.png").putExtra("video", "")).setup().get()
        // An empty video extra selects image mode; the drawable may arrive after more looper work,
        // hence the idle.
        idle { image.findViewById<ImageView>(R.id.image).drawable != null }
        assertNotNull(image.findViewById<ImageView>(R.id.image).drawable)

        val video = Robolectric.buildActivity(VideoImageActivity::class.java,
            Intent(app, VideoImageActivity::class.java).putExtra("image", "/uploads/author1.png").putExtra("video", "/uploads/clip.mp4")).setup().get()
        val view = video.findViewById<VideoView>(R.id.video)
        assertEquals(View.VISIBLE, view.visibility)
        // A non-empty video path shows the VideoView, and the path is appended to the server's
        // base URL as is, since it already starts with a slash.
        assertEquals(server.url() + "/uploads/clip.mp4", shadowOf(view).videoURIString)
    }
}
