/*
 * A Serializable type with no fields of its own.
 */
package com.android.mytradingapp.model

import java.io.Serializable

class DataModel : Serializable
