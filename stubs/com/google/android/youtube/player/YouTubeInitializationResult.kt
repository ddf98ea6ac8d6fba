// Stand-in for the YouTube player API, which no registry serves here: init errors.
package com.google.android.youtube.player

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

enum class YouTubeInitializationResult {
    SERVICE_MISSING;

    val isUserRecoverableError: Boolean
        get() = false

    fun getErrorDialog(activity: Activity, requestCode: Int): Dialog =
        AlertDialog.Builder(activity)
            .setMessage("The YouTube player service is missing.")
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
