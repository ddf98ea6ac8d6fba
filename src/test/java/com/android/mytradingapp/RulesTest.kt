/*
 * Checks the app's plain rules: CommonUtils' expiry flag and date format, and the labels, colours
 * and button texts that SwipeAdapter and SearchAdapter bind per order or idea type. The adapter
 * tests skip list layout by creating and binding view holders directly against a FrameLayout
 * parent, so each assertion reads only what onBindViewHolder set. Inputs and expected values sit
 * together in tables that the loops walk row by row.
 */
package com.android.mytradingapp

import android.graphics.Color
import android.widget.FrameLayout
import com.alrarel.R
import com.android.mytradingapp.activity.MainActivity
import com.android.mytradingapp.activity.SwipeableActivity
import com.android.mytradingapp.adapter.SearchAdapter
import com.android.mytradingapp.adapter.SwipeAdapter
import com.android.mytradingapp.model.Data
import com.android.mytradingapp.utils.CommonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.Robolectric
import java.time.LocalDate

class RulesTest : AppTest() {

    @Test
    fun expiryCheckAndDateFormat() {
        val today = LocalDate.now()
        // get_date gives "y" only for a day before today; today and later give "n". Unparseable
        // text and null throw rather than return a flag.
        assertEquals("y", CommonUtils.get_date(today.minusDays(1).toString()))
        assertEquals("n", CommonUtils.get_date(today.toString()))
        assertEquals("n", CommonUtils.get_date(today.plusDays(1).toString()))
        assertThrows(Exception::class.java) { CommonUtils.get_date("never") }
        assertThrows(Exception::class.java) { CommonUtils.get_date(null) }

        // Only the full timestamp with milliseconds and Z is accepted: "2026-12-17T23:59:59.999Z"
        // gives "17-12-2026", while a bare date gives null instead of throwing.
        assertEquals("17-12-2026", CommonUtils.parseDateToddMMyyyy("2026-12-17T23:59:59.999Z"))
        assertNull(CommonUtils.parseDateToddMMyyyy("2026-12-17"))
    }

    @Test
    fun cardLabelsColoursAndButton() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // After signIn and setup the cards screen is expected in the container; the cast fails if
        // another fragment opens first.
        val fragment = main.supportFragmentManager.findFragmentById(R.id.container) as SwipeableActivity
        // Green marks buy types and red sell types; a null third value means the label brings no
        // colour of its own.
        val green = Color.parseColor("#34D5AF")
        val red = Color.parseColor("#CF080C")
        val rows = listOf(Triple("Buy by Market", main.getString(R.string.Buy_market), green),
            Triple("Sell by Market", main.getString(R.string.Sell_market), red), Triple("Buy Limit", main.getString(R.string.buy_limit), green),
            Triple("Sell Limit", main.getString(R.string.sell_limit), red), Triple("Buy Stop", main.getString(R.string.buy_stop), green),
            Triple("Sell Stop", main.getString(R.string.sell_stop), red), Triple("Close", main.getString(R.string.close), null),
            Triple("Update", main.getString(R.string.update), null), Triple("Delete", main.getString(R.string.delete), null),
            Triple("Stopped Out", main.getString(R.string.stopped_out), null), Triple("Target Hit", main.getString(R.string.target_hit), null),
            Triple("Chart Analysis", main.getString(R.string.chart_nalysis), null), Triple("UPDATE", "UPDATE", green))
        // Every row shares symbol, time and "Market" and differs only in the type argument, so
        // each bind isolates one type.
        val adapter = SwipeAdapter(fragment, ArrayList(rows.map { Data("", "EURUSD", it.first, "2026-12-17T14:05:09.123Z", "Market") }))
        // One holder for every row, as the stack recycles it: a label-only row takes no arrow or colour from the row before.
        val holder = adapter.onCreateViewHolder(FrameLayout(main), 0)
        for ((i, row) in rows.withIndex()) {
            adapter.onBindViewHolder(holder, i)
            assertEquals(row.second, holder.tvOrderType.text)
            // A row without its own colour expects green.
            assertEquals(row.third ?: green, holder.tvOrderType.currentTextColor)
            if (row.third == null) assertNull(holder.ivArrow.drawable)
            // Only "update" in any letter case turns the button to the update text; "UPDATE" also
            // matches no label, so it is shown as given, in green.
            assertEquals(main.getString(if (row.first.lowercase() == "update") R.string.update else R.string.new_idea), holder.login.text)
            assertEquals(main.getString(R.string.no_comment), holder.tvComment.text)
            // "2026-12-17T14:05:09.123Z" is shown in day-month-year form.
            assertEquals("17-12-2026", holder.tvTime.text)
        }
    }

    @Test
    fun ideaRowLabels() {
        // Only built, not set up, so MainActivity's onCreate does not run and no sign-in is
        // needed.
        val main = Robolectric.buildActivity(MainActivity::class.java).get()
        // The first four values are set on the idea below; the last four are the texts expected in
        // tvType, tvNumber, tvPlus and tvTOD. "sc" gives an empty type, an unlisted range such as
        // "0900-1000" is shown as given, and an empty range shows nothing.
        val rows = listOf(
            listOf("P", "P", "S", "2400-0800", "Position", "Pending", "", "London Session"),
            listOf("S", "T", "P", "0800-1600", "Swing", "Active", "P", "US Session"),
            listOf("I", "C", "X", "1600-2400", "Intraday", "Cancelled", "X", "Asian Session"),
            listOf("sc", "W", "S", "0900-1000", "", "Won", "", "0900-1000"),
            listOf("P", "L", "S", "", "Position", "Lost", "", ""),
            listOf("P", "F", "S", "", "Position", "InActive", "", ""),
            listOf("P", "BE", "S", "", "Position", "BE", "", ""))
        val adapter = SearchAdapter(main, rows.map { row -> idea("1").apply { tt = row[0]; ac = row[1]; t = row[2]; td = row[3] } })
        for ((i, row) in rows.withIndex()) {
            // A fresh holder per row, so unlike the card test this does not check for text carried
            // over between binds.
            val holder = adapter.onCreateViewHolder(FrameLayout(main), 0)
            adapter.onBindViewHolder(holder, i)
            assertEquals(row.subList(4, 8), listOf(holder.tvType, holder.tvNumber, holder.tvPlus, holder.tvTOD).map { it.text.toString() })
            // The varied fields do not touch the time, so every row expects the same month/day
            // hour:minute text.
            assertEquals("12/17 14:05", holder.tvTime.text)
        }
    }
}
