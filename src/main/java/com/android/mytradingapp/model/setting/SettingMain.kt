/*
 * The settings reply. The subscription flags and the three string lists all sit under status,
 * which is null when absent.
 */
package com.android.mytradingapp.model.setting

class SettingMain {
    var status: Status? = null

    class Status {
        var emailSubscription: Boolean? = null
        var phoneSubscription: Boolean? = null
        var ts: List<String>? = null
        var tt: List<String>? = null
        var timeOfD: List<String>? = null
    }
}
