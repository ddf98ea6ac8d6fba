/*
 * Holds the error flag and message as plain strings.
 */
package com.android.mytradingapp.model

class DeleteModel {
    var error: String? = null
    var message: String? = null
}
