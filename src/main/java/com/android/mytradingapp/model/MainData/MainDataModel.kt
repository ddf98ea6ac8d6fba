/*
 * The getData reply. Its error flag, unlike LoginModel's, is a Boolean.
 */
package com.android.mytradingapp.model.MainData

class MainDataModel {
    var error: Boolean? = null
    var message: String? = null
    var message1: String? = null
    var message2: String? = null
    var message3: String? = null
    var data: List<Datum>? = null
}
