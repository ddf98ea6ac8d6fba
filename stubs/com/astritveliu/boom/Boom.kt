// Stand-in for Boom, which no registry serves here: shrinks a view while pressed.
package com.astritveliu.boom

import android.view.MotionEvent
import android.view.View

class Boom(view: View) {
    init {
        view.setOnTouchListener { v, e ->
            val s = when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> 0.9f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> 1f
                else -> null
            }
            if (s != null) {
                v.scaleX = s
                v.scaleY = s
            }
            false
        }
    }
}
