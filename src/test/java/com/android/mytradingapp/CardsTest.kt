/*
 * Robolectric tests of the card stack inside MainActivity, run against the served data file.
 * openStack waits until the adapter holds the expected count and the top card is laid out. drag
 * then sends a synthetic press, move and release across the stack's centre. A left swipe drops a
 * card, while a right swipe or the like button opens its details. The tests also cover refreshing,
 * an empty reply, wrong credentials, a failing server, leaving early, logout and deleting by long
 * press.
 */
package com.android.mytradingapp

import android.app.Dialog
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alrarel.R
import com.android.mytradingapp.activity.DetailsFormActivity
import com.android.mytradingapp.activity.LoginActivity
import com.android.mytradingapp.activity.MainActivity
import com.android.mytradingapp.model.MainData.Datum
import com.android.mytradingapp.utils.Constants
import com.yuyakaido.android.cardstackview.CardStackView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CardsTest : AppTest() {

    private fun openStack(count: Int): Pair<MainActivity, CardStackView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val stack = main.findViewById<CardStackView>(R.id.flingContainer)
        // Both conditions are needed: top reads the view at position 0, which can lag behind the
        // adapter count.
        idle { stack.adapter?.itemCount == count && stack.layoutManager!!.findViewByPosition(0) != null }
        assertEquals(count, stack.adapter!!.itemCount)
        return main to stack
    }

    private fun top(stack: CardStackView, id: Int) =
        stack.layoutManager!!.findViewByPosition(0)!!.findViewById<TextView>(id).text.toString()

    private fun drag(stack: CardStackView, dx: Float) {
        val x = stack.width / 2f
        val y = stack.height / 2f
        // Only x changes, so every drag is purely horizontal. Its sign picks the direction and its
        // size decides whether the card leaves the stack.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to x + dx, MotionEvent.ACTION_UP to x + dx)) {
            stack.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, y, 0))
        }
        // Waits until the next card has been laid out before the assertions read it.
        idle { stack.layoutManager!!.findViewByPosition(0) != null }
    }

    @Test
    fun cardStackLoadsSwipesLikesAndRefreshes() {
        signIn()
        val (main, stack) = openStack(5)
        assertEquals("EURUSD", top(stack, R.id.tvType))
        assertEquals(main.getString(R.string.update), top(stack, R.id.tvOrderType))

        // Dragging left by half the width drops the card without starting any activity. The count
        // goes from 5 to 4.
        drag(stack, -stack.width * 0.5f)
        assertEquals(4, stack.adapter!!.itemCount)
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals("USDJPY", top(stack, R.id.tvType))

        // Dragging right by half the width starts DetailsFormActivity with that card's Datum as
        // "DataModel". The count goes from 4 to 3.
        drag(stack, stack.width * 0.5f)
        val details = shadowOf(main).nextStartedActivity
        assertEquals(DetailsFormActivity::class.java.name, details.component!!.className)
        assertEquals("4", (details.getSerializableExtra("DataModel") as Datum).id)
        assertEquals(3, stack.adapter!!.itemCount)

        // A tenth of the width is not enough to swipe, so the card returns and the count stays at
        // 3.
        drag(stack, stack.width * 0.1f)
        assertEquals(3, stack.adapter!!.itemCount)

        // The like button acts on the top card like a right swipe: it opens details and takes the
        // count from 3 to 2.
        main.findViewById<View>(R.id.like).performClick()
        assertEquals("XAUUSD", (shadowOf(main).nextStartedActivity.getSerializableExtra("DataModel") as Datum).selectsymbol)
        assertEquals(2, stack.adapter!!.itemCount)

        // Refresh reloads the full set of five cards.
        main.findViewById<View>(R.id.refresh).performClick()
        idle { stack.adapter!!.itemCount == 5 }
        assertEquals(5, stack.adapter!!.itemCount)
    }

    @Test
    fun emptyDataOffersRetry() {
        // Emptying the tt list in the served file makes the reply leave the stack with no ideas.
        // The app then shows a dialog instead of cards.
        serve { it.replace("\"tt\": [\"P\", \"S\", \"I\", \"sc\"]", "\"tt\": []") }
        signIn()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains("No trade ideas right now."))
        // The positive button retries. The retry still finds no ideas, so a new dialog instance
        // must appear.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle { ShadowDialog.getLatestDialog() !== dialog && (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertNotSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun wrongUserIsToldInTheSavedLanguageAndSignedOut() {
        // With Spanish saved, the wrong-user dialog has to show the Spanish text, which contains
        // "válido".
        prefs.edit().putString(Constants.SELECTED_LANGUAGE, "es").commit()
        signIn(password = "wrong")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).any { it.contains("válido") })
        // Confirming the dialog opens LoginActivity and sets loginKey to "0".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(main)!!.component!!.className)
        assertEquals("0", prefs.getString("loginKey", ""))
    }

    @Test
    fun aFailedLoadShowsTheServersMessage() {
        // Every call now answers 503 with only message2 set, so the snackbar text proves that the
        // Spanish field was chosen.
        failEveryCall()
        prefs.edit().putString(Constants.SELECTED_LANGUAGE, "es").commit()
        signIn()
        assertTrue(shows(Robolectric.buildActivity(MainActivity::class.java).setup().get(), "Falló /getData"))
    }

    @Test
    fun leavingBeforeTheCardsArriveIgnoresThem() {
        signIn(password = "wrong")
        val main = synchronized(server) { // the server answers once the cards have been left for the ideas list
            Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
                it.findViewById<View>(R.id.ideas).performClick()
                it.supportFragmentManager.executePendingTransactions()
            }
        }
        // The only message expected is the ideas list's own. The card stack's late answer must not
        // show anything once it has been left.
        assertTrue(shows(main, "Not a valid user provided."))
    }

    @Test
    fun logoutSignsOut() {
        signIn()
        val (main, _) = openStack(5)
        // Logout clears emailKey to an empty string, starts LoginActivity and finishes the main
        // screen.
        main.findViewById<View>(R.id.logout).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(main)!!.component!!.className)
        assertEquals("", prefs.getString("emailKey", "x"))
        assertTrue(main.isFinishing)
    }

    @Test
    fun longPressDeletesTheTopIdea() {
        signIn()
        val (main, stack) = openStack(5)
        // A long press on the top card opens a confirmation dialog. Its yes button deletes that
        // card.
        stack.layoutManager!!.findViewByPosition(0)!!.performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        dialog.findViewById<View>(R.id.yes).performClick()
        assertEquals(4, stack.adapter!!.itemCount)
        assertTrue(shows(main, "Idea deleted"))
        // A fresh load returns four cards topped by USDJPY, which shows the deletion reached the
        // server and was not only local.
        assertEquals("USDJPY", top(openStack(4).second, R.id.tvType))
    }
}
