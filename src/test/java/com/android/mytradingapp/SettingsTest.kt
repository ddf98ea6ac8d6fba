/*
 * Covers the settings fragment: switches loaded from the server, a change written back, error
 * messages, leaving before the data arrives, and the language menu. The settings helper signs in
 * with the given pair, opens the settings tab and idles until the fragment's tradeType is
 * non-empty, which these tests take as the settings having been applied. checked reads all eleven
 * switches into a string of 0s and 1s so a whole state is compared at once.
 */
package com.android.mytradingapp

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.alrarel.R
import com.android.mytradingapp.activity.MainActivity
import com.android.mytradingapp.activity.ProfileSettingsActivity
import com.android.mytradingapp.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {

    /**
     * The order fixes each digit in checked: "10111111111" is switch_button on, switch_phone off
     * and the other nine on.
     */
    private val switches = intArrayOf(R.id.switch_button, R.id.switch_phone, R.id.switch_swipeTraade, R.id.switch_swipeTraadePlus,
        R.id.switch_position, R.id.switch_swing, R.id.switch_intraday, R.id.switch_scalper,
        R.id.switch_first, R.id.switch_second, R.id.switch_third)

    private fun settings(email: String, password: String): MainActivity {
        signIn(email, password)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.settings).performClick()
        idle { (main.supportFragmentManager.findFragmentById(R.id.container) as? ProfileSettingsActivity)?.tradeType?.isNotEmpty() == true }
        return main
    }

    private fun checked(main: MainActivity) =
        switches.joinToString("") { if (main.findViewById<SwitchCompat>(it).isChecked) "1" else "0" }

    @Test
    fun settingsLoadIntoTheirSwitches() {
        assertEquals("10111111111", checked(settings("trader@example.com", "swipe123")))
        assertEquals("01100100010", checked(settings("swing@example.com", "swing123")))
        // serve is given a text transform; the pattern must match the data text exactly, spaces
        // included, or nothing changes and the next assertion still sees "01100100010" instead of
        // "01011011101".
        serve {
            it.replace("\"ts\": [\"swipetrade\"], \"tt\": [\"S\"], \"timeOfD\": [\"0800-1600\"]",
                "\"ts\": [\"swipetradePlus\"], \"tt\": [\"P\", \"I\", \"sc\"], \"timeOfD\": [\"2400-0800\", \"1600-2400\"]")
        }
        assertEquals("01011011101", checked(settings("swing@example.com", "swing123")))
    }

    @Test
    fun aSwitchChangeIsSavedOnTheServer() {
        val main = settings("swing@example.com", "swing123")
        // Clicking toggles the switch through its listener; a fresh settings screen then reads the
        // state back from the server, flipping the first digit from 0 to 1.
        main.findViewById<SwitchCompat>(R.id.switch_button).performClick()
        assertTrue(shows(main, main.getString(R.string.sucess)))
        assertEquals("11100100010", checked(settings("swing@example.com", "swing123")))
    }

    @Test
    fun failuresShowTheServersMessageOrSayOffline() {
        prefs.edit().putString(Constants.SELECTED_LANGUAGE, "es").commit()
        val main = settings("swing@example.com", "swing123")
        // From here every server call fails, so both the update and the settings reload show a
        // message naming their path, in the Spanish saved above.
        failEveryCall()
        main.findViewById<SwitchCompat>(R.id.switch_button).performClick()
        assertTrue(shows(main, "Falló /updateSetting"))
        main.findViewById<View>(R.id.settings).performClick()
        assertTrue(shows(main, "Falló /getSetting"))

        // Changed after the screen is open, so the offline text appears only if getLogout reads
        // this property when it runs.
        System.setProperty("mytradingapp.server", "http://127.0.0.1:9") // nothing answers
        (main.supportFragmentManager.findFragmentById(R.id.container) as ProfileSettingsActivity).getLogout("swing@example.com", "swing123")
        assertTrue(shows(main, "No Internet Available"))
    }

    @Test
    fun leavingBeforeTheSettingsArriveIgnoresThem() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (tab in intArrayOf(R.id.settings, R.id.ideas)) {
            main.findViewById<View>(tab).performClick()
            // Running the pending transactions after each click replaces settings with ideas
            // before the settings answer can arrive.
            main.supportFragmentManager.executePendingTransactions()
        }
        // Passing means the ideas list still fills with its 5 rows after the settings answer
        // reaches a fragment no longer shown.
        idle { main.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 5 }
        assertEquals(5, main.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun languageMenuSavesTheLanguageAndRestartsTheMainScreen() {
        val main = settings("trader@example.com", "swipe123")
        main.findViewById<View>(R.id.tvLanguage).performClick()
        idle()
        // The language list opens in its own window, so the newest window's view tree is searched
        // for a ListView.
        val list = find(WindowManagerGlobal.getInstance().windowViews.last())!!
        // Position 2 is expected to be Spanish; performItemClick runs the list's item listener as
        // a tap would.
        list.performItemClick(list.getChildAt(2), 2, list.adapter.getItemId(2))
        assertEquals("es", prefs.getString(Constants.SELECTED_LANGUAGE, ""))
        assertEquals("Spanish", prefs.getString(Constants.SELECTED_LANGUAGE_NAME, ""))
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    /**
     * Depth-first, returning the first ListView in child order, or null if the tree has none.
     */
    private fun find(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
}
