package com.android.mytradingapp.model

/**
 * The server's answer to login and logout, and its error bodies: error is "true" or "false", and
 * message, message1, message2 and message3 hold the text in English, Chinese, Spanish and Japanese.
 */
open class LoginModel {
    var error: String? = null
    var message: String? = null
    var message1: String? = null
    var message2: String? = null
    var message3: String? = null
    var date: String? = null
    var myToken: String? = null
}
