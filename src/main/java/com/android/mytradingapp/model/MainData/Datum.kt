/*
 * Gson fills this class from each element of a getData reply. It is Serializable because the whole
 * idea travels as the "DataModel" intent extra. uploadimage, profileImage and time default to
 * empty strings when absent.
 */
package com.android.mytradingapp.model.MainData

import java.io.Serializable

/**
 * One trade idea as the server sends it; image and video fields are paths on the server.
 */
class Datum : Serializable {
    var id: String? = null
    var buy: String? = null
    var uploadimage: String = ""
    var profileImage: String = ""
    var videoUpload: String? = null
    var selectsymbol: String? = null
    var time: String = ""
    var price: String? = null
    var price2: String? = null
    var link: String? = null
    var name: String? = null
    var stoploss: String? = null
    var profit1: String? = null
    var profit2: String? = null
    var profit3: String? = null
    var profit4: String? = null
    var profit5: String? = null
    var comments: String? = null
    var comments2: String? = null
    var comments3: String? = null
    var comments4: String? = null
    var tt: String? = null
    /**
     * In the tests this holds a session range such as 0800-1600.
     */
    var td: String? = null
    /**
     * In the tests this holds a status code such as T, F, P, W, L, C or BE.
     */
    var ac: String? = null
    var t: String? = null
    var tradeSize: String? = null
    var tradePercent: String? = null
    var tradeValue: String? = null
    var timeFrame: String? = null
    var newtradeSize: String? = null
    var aboutMe: String? = null
    var orderTypeFront: String? = null
}
