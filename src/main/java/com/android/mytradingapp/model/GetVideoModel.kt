/*
 * Gson target for the /video reply. Only links is used, by VideosAdapter.
 */
package com.android.mytradingapp.model

import com.android.mytradingapp.model.video.links

class GetVideoModel {
    var code: String? = null
    var links: List<links>? = null
}
