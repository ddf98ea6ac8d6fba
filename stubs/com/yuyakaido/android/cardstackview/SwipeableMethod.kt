// Stand-in for card-stack-view, which no registry serves here: how cards may be swiped.
package com.yuyakaido.android.cardstackview

enum class SwipeableMethod { AutomaticAndManual }
