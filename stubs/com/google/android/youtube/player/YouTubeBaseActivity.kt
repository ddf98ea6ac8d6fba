// Stand-in for the YouTube player API, which no registry serves here: base activity.
package com.google.android.youtube.player

import android.app.Activity

open class YouTubeBaseActivity : Activity()
