/*
 * Applies the saved language before the layout is inflated, then shows one fragment at a time in
 * R.id.container. Each of the four bottom-bar buttons swaps in a new instance of its screen. The
 * card stack is added only on first creation.
 */
package com.android.mytradingapp.activity

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.android.mytradingapp.utils.Constants
import com.alrarel.R

import java.util.Locale

/**
 * Hosts the card stack first, and the ideas list, the videos list and the settings behind the
 * buttons of its bottom bar.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedpreferences = getSharedPreferences("SwipeTrade_MyPrefs", Context.MODE_PRIVATE)
        // The code comes from the preferences that the tests also use. A missing key falls back to
        // en.
        val locale = Locale(sharedpreferences.getString(Constants.SELECTED_LANGUAGE, "en").toString())
        Locale.setDefault(locale)
        resources.configuration.locale = locale
        // This has to run before setContentView, or the inflated views keep strings from the
        // previous locale.
        resources.updateConfiguration(resources.configuration, resources.displayMetrics)
        setContentView(R.layout.activity_main)
        for (id in intArrayOf(R.id.cards, R.id.ideas, R.id.videos, R.id.settings)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        // After a recreation the fragment manager restores the fragment that was showing, so
        // adding a card stack here would throw that one away.
        if (savedInstanceState == null) {
            show(SwipeableActivity())
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cards -> show(SwipeableActivity())
            R.id.ideas -> show(SearchActivity())
            R.id.videos -> show(VideosActivity())
            R.id.settings -> show(ProfileSettingsActivity())
        }
    }

    private fun show(fragment: Fragment) {
        // Replacing with a new instance means that returning to a tab runs its network request
        // again. The commit runs asynchronously, which is why the tests call
        // executePendingTransactions.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
