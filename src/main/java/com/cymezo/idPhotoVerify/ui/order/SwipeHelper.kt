package com.cymezo.idPhotoVerify.ui.order

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Width of one underlay button, in dp. (Not in a companion object: a subclass's `this` in its
 * super call would then mean the companion.) */
private const val BUTTON_WIDTH_DP = 80

/**
 * Swiping a row to the left opens it on the buttons that instantiateUnderlayButton gives for it.
 * It attaches itself to the RecyclerView when built, so the caller need not keep it. A tap on a
 * button runs it; a touch on any other row closes the open row.
 */
abstract class SwipeHelper(context: Context, private val recyclerView: RecyclerView) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    private val buttonWidth = BUTTON_WIDTH_DP * context.resources.displayMetrics.density

    /** The buttons of the open row. */
    private var buttons: MutableList<UnderlayButton> = ArrayList()

    /** Adapter position of the open row, or -1. */
    private var swipedPosition = -1

    private var swipeThreshold = 0.5f

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            for (button in buttons) {
                if (button.handleClick(e.x, e.y)) break
            }
            return true
        }
    })

    init {
        ItemTouchHelper(this).attachToRecyclerView(recyclerView)
        recyclerView.setOnTouchListener(TouchListener())
    }

    open fun isSwipeable(viewHolder: RecyclerView.ViewHolder): Boolean = true

    abstract fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder, buttons: MutableList<UnderlayButton>)

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (isSwipeable(viewHolder)) super.getSwipeDirs(recyclerView, viewHolder) else 0

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        if (swipedPosition != position) closeSwiped()
        swipedPosition = position
        buttons = ArrayList<UnderlayButton>().also { instantiateUnderlayButton(viewHolder, it) }
        swipeThreshold = 0.5f * buttons.size * buttonWidth
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = swipeThreshold

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float = 0.1f * defaultValue

    override fun getSwipeVelocityThreshold(defaultValue: Float): Float = 5.0f * defaultValue

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val position = viewHolder.adapterPosition
        var translationX = dX
        val itemView = viewHolder.itemView
        if (position < 0) {
            // A row on its way out (removed) slides without buttons.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            return
        }
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            val rowButtons: MutableList<UnderlayButton> =
                if (position == swipedPosition) buttons
                else ArrayList<UnderlayButton>().also { instantiateUnderlayButton(viewHolder, it) }
            // The row slides at most the width of its buttons.
            translationX = dX * rowButtons.size * buttonWidth / itemView.width
            var right = itemView.right.toFloat()
            val width = -translationX / rowButtons.size
            for (button in rowButtons) {
                val left = right - width
                button.onDraw(c, RectF(left, itemView.top.toFloat(), right, itemView.bottom.toFloat()), position)
                right = left
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive)
    }

    /** Slides the open row back. */
    private fun closeSwiped() {
        val position = swipedPosition
        swipedPosition = -1
        buttons = ArrayList()
        if (position >= 0) recyclerView.adapter?.notifyItemChanged(position)
    }

    private inner class TouchListener : android.view.View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: android.view.View, event: MotionEvent): Boolean {
            if (swipedPosition < 0) return false
            val swipedItem = recyclerView.findViewHolderForAdapterPosition(swipedPosition)?.itemView
            if (swipedItem == null) {
                closeSwiped()
                return false
            }
            // Coordinates here are the RecyclerView's, the same as the buttons' drawing rects.
            if (event.y > swipedItem.top && event.y < swipedItem.bottom) {
                gestureDetector.onTouchEvent(event)
            } else if (event.action == MotionEvent.ACTION_DOWN) {
                closeSwiped()
            }
            return false
        }
    }
}
