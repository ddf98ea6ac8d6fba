package com.android.mytradingapp.utils

object Config {

    /** The code of the video that VideoPlay plays. */
    var YOUTUBE_VIDEO_CODE: String = ""

    /** The server's address; the JVM system property mytradingapp.server overrides it. */
    val SERVER_URL: String
        get() = System.getProperty("mytradingapp.server", "http://203.0.113.10:4001")
}
