// Stand-in for card-stack-view, which no registry serves here: a swipeable card stack.
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class CardStackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private val manager get() = layoutManager as? CardStackLayoutManager

    private fun resetTop(): View? = manager?.findViewByPosition(0)?.apply {
        translationX = 0f
        rotation = 0f
    }

    private fun hasCard() = (adapter?.itemCount ?: 0) > 0

    /**
     * Reports a right swipe at once, with no animation and no move to the next card;
     * card-stack-view animates the top card out and advances its top position.
     */
    fun swipe() {
        val m = manager ?: return
        if (!hasCard()) return
        resetTop()
        m.listener.onCardSwiped(Direction.Right)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = e.x
            downY = e.y
        }
        val dx = abs(e.x - downX)
        return e.actionMasked == MotionEvent.ACTION_MOVE && dx > slop && dx > abs(e.y - downY)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val m = manager ?: return false
        if (e.actionMasked == MotionEvent.ACTION_DOWN) downX = e.x
        val dx = e.x - downX
        val dir = if (dx < 0) Direction.Left else Direction.Right
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val ratio = if (width > 0) (dx / width).coerceIn(-1f, 1f) else 0f
                m.findViewByPosition(0)?.apply {
                    translationX = dx
                    rotation = m.degree * ratio
                }
                m.listener.onCardDragging(dir, abs(ratio))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                resetTop()
                if (e.actionMasked == MotionEvent.ACTION_UP && hasCard() &&
                    abs(dx) > m.threshold * width && dir in m.allowed
                ) m.listener.onCardSwiped(dir) else m.listener.onCardCanceled()
            }
        }
        return true
    }
}
