/*
 * Robolectric tests of DetailsFormActivity, each built directly from an idea of the data file
 * passed as the "DataModel" extra. The saved language is set first. One test checks the shown
 * fields, copying to the clipboard, the author dialog and the opening of the image viewer. Another
 * checks that each language shows only its own comment field. A third runs the twelve order labels
 * through the signal, session and status codes and checks every text, colour and arrow.
 */
package com.android.mytradingapp

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alrarel.R
import com.android.mytradingapp.activity.DetailsFormActivity
import com.android.mytradingapp.activity.VideoImageActivity
import com.android.mytradingapp.model.MainData.Datum
import com.android.mytradingapp.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DetailsTest : AppTest() {

    private fun details(datum: Datum, language: String = "en"): DetailsFormActivity {
        // The language is committed before the build because the activity reads it during
        // creation.
        prefs.edit().putString(Constants.SELECTED_LANGUAGE, language).commit()
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailsFormActivity::class.java).putExtra("DataModel", datum)
        return Robolectric.buildActivity(DetailsFormActivity::class.java, intent).setup().get()
    }

    private fun DetailsFormActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun detailsShowTheIdeaAndCopyAField() {
        val activity = details(idea("1"))
        assertEquals("EURUSD", activity.text(R.id.textt_symbol))
        // Both date texts depend on AppTest setting UTC as the default zone, since output is
        // formatted in that zone.
        assertEquals("17-12-2026", activity.text(R.id.tvDate))
        assertEquals("2026-12-17 14:05", activity.text(R.id.tvTime))
        assertEquals("Alex Morgan", activity.text(R.id.text_by))
        assertEquals("Euro holds support after the data release.", activity.text(R.id.comments))
        // The trade-size text joins several Datum fields into one line.
        assertEquals("0.5 lots 2 % risk of 1000  balance", activity.text(R.id.text_trade_size))

        // copy7 puts a single field's raw text on the clipboard, and the test reads it back from
        // the primary clip.
        activity.findViewById<View>(R.id.copy7).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("1.08450", clipboard.primaryClip!!.getItemAt(0).text)

        // The info button opens a dialog that contains the author's about text.
        activity.findViewById<View>(R.id.info).performClick()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Swing trader since 2015."))

        activity.findViewById<View>(R.id.image2).performClick()
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(VideoImageActivity::class.java.name, viewer.component!!.className)
        // The extra is the server path, not a full URL; VideoImageActivity prepends SERVER_URL
        // itself.
        assertEquals("/uploads/author1.png", viewer.getStringExtra("image"))
    }

    @Test
    fun commentsFollowTheLanguageOrSayNoComment() {
        // An idea with only the English comment shows it in English. In zh, es and ja it shows "No
        // comment" rather than falling back to English.
        val englishOnly = idea("2")
        assertEquals("Break below the range opens more downside.", details(englishOnly).text(R.id.comments))
        for (language in listOf("zh", "es", "ja")) {
            assertEquals("No comment", details(englishOnly, language).text(R.id.comments))
        }
        // An empty string counts as no comment, just as a missing one does. The Chinese-only idea
        // therefore shows "No comment" in every other language.
        val chineseOnly = idea("2").apply { comments = ""; comments2 = "只有中文" }
        assertEquals("只有中文", details(chineseOnly, "zh").text(R.id.comments))
        for (language in listOf("es", "ja", "en")) {
            assertEquals("No comment", details(chineseOnly, language).text(R.id.comments))
        }
        assertEquals("El euro mantiene el soporte tras el dato.", details(idea("1"), "es").text(R.id.comments))
        assertEquals("指標発表後もユーロはサポートを維持。", details(idea("1"), "ja").text(R.id.comments))
    }

    @Test
    fun labelsColoursArrowsSignalsSessionsAndStatuses() {
        // Each pair links a buy value from the server to the string resource that the label must
        // show.
        val buys = listOf("Buy by Market" to R.string.Buy_market, "Sell by Market" to R.string.Sell_market,
            "Buy Limit" to R.string.buy_limit, "Sell Limit" to R.string.sell_limit, "Buy Stop" to R.string.buy_stop,
            "Sell Stop" to R.string.sell_stop, "Close" to R.string.close, "Update" to R.string.update,
            "Delete" to R.string.delete, "Stopped Out" to R.string.stopped_out, "Target Hit" to R.string.target_hit,
            "Chart Analysis" to R.string.chart_nalysis)
        val signals = listOf("P" to R.string.position, "S" to R.string.swing, "I" to R.string.intraday, "sc" to R.string.scalp)
        val sessions = listOf("2400-0800" to R.string.london_session, "0800-1600" to R.string.us_session, "1600-2400" to R.string.asian_session)
        val statuses = listOf("T" to R.string.active, "F" to R.string.inactive, "P" to R.string.pending, "W" to R.string.won,
            "L" to R.string.lost, "C" to R.string.canceled, "BE" to R.string.be)
        // The indexes i % 4, i % 3 and i % 7 cycle the codes so that every code appears across the
        // twelve runs. For example, i = 7 gives sc, 0800-1600 and T.
        for ((i, buy) in buys.withIndex()) {
            val activity = details(idea("1").apply {
                this.buy = buy.first; tt = signals[i % 4].first; td = sessions[i % 3].first; ac = statuses[i % 7].first
            })
            assertEquals(activity.getString(buy.second), activity.text(R.id.text_buy))
            assertEquals(activity.getString(signals[i % 4].second), activity.text(R.id.tvSignal))
            assertEquals(activity.getString(sessions[i % 3].second), activity.text(R.id.tvSession))
            assertEquals(activity.getString(statuses[i % 7].second), activity.text(R.id.status_edit))
            // The button reads update only for the "Update" label, and new_idea for every other
            // label.
            assertEquals(activity.getString(if (buy.first == "Update") R.string.update else R.string.new_idea),
                activity.findViewById<Button>(R.id.login).text)
            // The first six labels alternate buy and sell. Even i must be green with the green
            // arrow, and odd i red with the red arrow. Later labels are not checked for colour.
            if (i < 6) {
                val buying = i % 2 == 0
                assertEquals(activity.getColor(if (buying) R.color.color34D5AF else R.color.red),
                    activity.findViewById<TextView>(R.id.text_buy).currentTextColor)
                assertEquals(if (buying) R.drawable.ic_arrow_green else R.drawable.ic_arrow_red,
                    shadowOf(activity.findViewById<ImageView>(R.id.ivArrow).drawable).createdFromResId)
            }
        }
    }
}
