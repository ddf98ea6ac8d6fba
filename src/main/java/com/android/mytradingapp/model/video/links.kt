/*
 * One video as Gson reads it: a title and a code.
 */
package com.android.mytradingapp.model.video

class links {
    var title: String? = null
    var code: String? = null
}
