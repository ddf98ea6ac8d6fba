// Stand-in for card-stack-view, which no registry serves here: stacks the first items.
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.pow

class CardStackLayoutManager(context: Context, val listener: CardStackListener) : RecyclerView.LayoutManager() {
    private val density = context.resources.displayMetrics.density
    /**
     * stackFrom and method are stored but never read, so cards always shift downward; in
     * card-stack-view both change the stack's layout and which swipes are allowed.
     */
    private var stackFrom = StackFrom.Bottom
    private var visible = 3
    private var translation = 8f
    private var scale = 0.95f
    private var method = SwipeableMethod.AutomaticAndManual
    internal var degree = 20f
    internal var allowed: List<Direction> = Direction.HORIZONTAL
    internal var threshold = 0.3f

    fun setStackFrom(value: StackFrom) { stackFrom = value }
    fun setVisibleCount(value: Int) { visible = value }
    fun setTranslationInterval(value: Float) { translation = value }
    fun setScaleInterval(value: Float) { scale = value }
    fun setMaxDegree(value: Float) { degree = value }
    fun setDirections(value: List<Direction>) { allowed = value }
    fun setSwipeThreshold(value: Float) { threshold = value }
    fun setSwipeableMethod(value: SwipeableMethod) { method = value }

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val count = minOf(visible, state.itemCount)
        val ws = MeasureSpec.makeMeasureSpec(maxOf(width - paddingLeft - paddingRight, 0), MeasureSpec.EXACTLY)
        val hs = MeasureSpec.makeMeasureSpec(maxOf(height - paddingTop - paddingBottom, 0), MeasureSpec.EXACTLY)
        // Reverse order: item 0 is added last, so it draws on top.
        for (i in count - 1 downTo 0) {
            val v = recycler.getViewForPosition(i)
            addView(v)
            v.measure(ws, hs)
            layoutDecorated(v, paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
            v.scaleX = scale.pow(i)
            v.scaleY = scale.pow(i)
            v.translationX = 0f
            v.translationY = translation * i * density
            v.rotation = 0f
            if (i == 0) listener.onCardAppeared(v, 0)
        }
    }
}
