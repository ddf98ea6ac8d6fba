package com.android.mytradingapp.utils

object Constants {
    /** Preference keys: the chosen language's code ("en", "zh", "es", "ja") and its display name. */
    const val SELECTED_LANGUAGE = "selectedLanguage"
    const val SELECTED_LANGUAGE_NAME = "selectedLanguageName"
}
