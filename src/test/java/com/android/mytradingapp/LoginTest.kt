/*
 * Drives LoginActivity under Robolectric through its entry paths: a saved session, a right and an
 * empty email, a wrong password, a passed expiry date and the intro video button. The login helper
 * builds a fresh activity, waits for a token in its preferences, then fills both fields, ticks the
 * terms box and clicks login, so every login case runs the same steps. Cases set server.date or
 * the saved language first, then check the message or dialog shown, the next started activity and
 * prefs.
 */
package com.android.mytradingapp

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.alrarel.R
import com.android.mytradingapp.activity.LoginActivity
import com.android.mytradingapp.activity.MainActivity
import com.android.mytradingapp.activity.VideoPlay
import com.android.mytradingapp.utils.Config
import com.android.mytradingapp.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

class LoginTest : AppTest() {

    private fun login(email: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Typing waits until the activity's preferences contain a token key, so the fields are
        // filled only after setup has written it.
        idle { activity.sharedpreferences!!.contains("token") }
        activity.findViewById<EditText>(R.id.edit_email).setText(email)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
        activity.findViewById<View>(R.id.login).performClick()
        return activity
    }

    @Test
    fun savedCredentialsOpenTheMainScreen() {
        // With a session saved by signIn, setup alone redirects: no field is touched, yet
        // MainActivity starts and the login screen finishes.
        signIn()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rightPairOpensTheMainScreenAndEmptyEmailIsRefused() {
        // Tomorrow's expiry date keeps the account valid, so the empty email is the only cause the
        // first login can be refused for.
        server.date = LocalDate.now().plusDays(1).toString()
        val empty = login("", "swipe123")
        assertTrue(shows(empty, empty.getString(R.string.username_validation)))
        assertNull(shadowOf(empty).nextStartedActivity)

        val activity = login("trader@example.com", "swipe123")
        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        assertEquals("1", prefs.getString("loginKey", ""))
        assertEquals("trader@example.com", prefs.getString("emailKey", ""))
    }

    @Test
    fun wrongPairShowsTheServersMessageInTheSavedLanguage() {
        // Saved before the activity is built, so the wrong-password message is expected in
        // Japanese rather than in the default language.
        prefs.edit().putString(Constants.SELECTED_LANGUAGE, "ja").commit()
        val activity = login("trader@example.com", "wrong")
        assertTrue(shows(activity, "メールアドレスまたはパスワードが無効です"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun passedExpiryDateRefusesTheLogin() {
        server.date = LocalDate.now().minusDays(1).toString()
        val activity = login("trader@example.com", "swipe123")
        // The dialog can follow further looper work, so the test idles until the newest dialog is
        // an AlertDialog before casting it.
        idle { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains(activity.getString(R.string.version_update)))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        // The default "0" lets this pass when loginKey was never written, while a stored "1" would
        // mean the expired login was accepted.
        assertFalse(prefs.getString("loginKey", "0") == "1")
    }

    @Test
    fun introVideoOpensThePlayerWithTheServersCode() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.video_play).performClick()
        val intent: Intent = nextStarted(activity)!!
        assertEquals(VideoPlay::class.java.name, intent.component!!.className)
        // Only the activity class is read from the intent; the video code travels through the
        // static Config.YOUTUBE_VIDEO_CODE, which the click sets to the server's code.
        assertEquals("Xq3vT8pLm2A", Config.YOUTUBE_VIDEO_CODE)
    }
}
