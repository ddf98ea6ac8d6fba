package com.android.mytradingapp.model

/**
 * One card of the swipe stack: name is the symbol, date the idea's time.
 */
class Data(
    var description: String?,
    var name: String?,
    var buy: String?,
    var date: String?,
    var orderTypeFront: String?
)
