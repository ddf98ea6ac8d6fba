/*
 * Stateless helpers shared by the screens. They cover snackbars, the connectivity check, a
 * blocking progress dialog, date handling, the clipboard, dialogs and ad loading. Each helper
 * takes the context or view it needs, so none keeps a reference. The date helpers fix their
 * patterns to Locale.US so that parsing does not depend on the device language.
 */
package com.android.mytradingapp.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.alrarel.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object CommonUtils {

    fun getSnackbar(view: View, message: String?): Snackbar {
        // A null message still shows a snackbar, with empty text.
        val snackbar = Snackbar.make(view, message ?: "", Snackbar.LENGTH_LONG)
        snackbar.show()
        return snackbar
    }

    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns false when there is no active network as well as when it is not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun setProgress(message: String, context: Context): ProgressDialog {
        val progressDialog = ProgressDialog(context)
        progressDialog.setMessage(message)
        // The user cannot dismiss this dialog, so the caller must keep the returned dialog and
        // dismiss it.
        progressDialog.setCancelable(false)
        progressDialog.show()
        return progressDialog
    }

    /**
     * The expiry check: "y" once the day after the given yyyy-MM-dd date has begun, else "n".
     * A missing or unreadable date throws, so it never passes.
     */
    fun get_date(date: String?): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Formatting and reparsing truncates now to midnight, so only the day is compared.
        val today = format.parse(format.format(Date()))!!
        // The comparison is strict. For a date D, the result is "n" for the whole of D and "y"
        // from midnight of D+1.
        return if (today.after(format.parse(date))) "y" else "n"
    }

    /** Shows the message; its OK closes the app. */
    fun createClosingAlert(context: Context, activity: Activity, message: String) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> activity.finishAffinity() }
            .show()
    }

    /** Turns the server's UTC time (yyyy-MM-dd'T'HH:mm:ss.SSS'Z') into dd-MM-yyyy; null if unreadable. */
    fun parseDateToddMMyyyy(time: String?): String? {
        val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        // The input is read as UTC, but the output uses the default zone. A late-evening UTC time
        // can therefore print as the next day in zones ahead of UTC, which is why the tests set
        // the default zone to UTC.
        input.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            SimpleDateFormat("dd-MM-yyyy", Locale.US).format(input.parse(time)!!)
        } catch (e: Exception) {
            null
        }
    }

    fun copyToClipBoard(text: String, context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
        // The toast repeats the copied text.
        Toast.makeText(context, "Copied: $text", Toast.LENGTH_SHORT).show()
    }

    /** The author dialog: the picture at the server path image, the name and the about text. */
    fun createAlert(context: Context, image: String?, name: String?, aboutMe: String?) {
        val imageView = ImageView(context)
        // The image path is appended to the server address. The dummy drawable shows until Picasso
        // loads the image, and stays if loading fails.
        Picasso.get().load(Config.SERVER_URL + image).placeholder(R.drawable.ic_dummy).into(imageView)
        AlertDialog.Builder(context)
            .setTitle(name)
            .setMessage(aboutMe)
            .setView(imageView)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    fun showAd(activity: Activity, adView: AdView) {
        // Every call builds a new, empty ad request.
        adView.loadAd(AdRequest.Builder().build())
    }
}
