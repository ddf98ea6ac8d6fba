// Stand-in for card-stack-view, which no registry serves here: swipe directions.
package com.yuyakaido.android.cardstackview

enum class Direction {
    Left, Right;

    companion object {
        val HORIZONTAL = listOf(Left, Right)
    }
}
