/*
 * Reserves space under every list row and paints a light grey bar into it.
 */
package com.beldevia.whitelabel.views

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A grey line of the given height (px) below each row of a list. */
class DividerItemDecoration(private val height: Int) : RecyclerView.ItemDecoration() {
    /**
     * Built once, so drawing allocates no paint per frame.
     */
    private val paint = Paint().apply { color = Color.LTGRAY }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, height)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Fills exactly the gap reserved above: for height 2 and a child bottom of 100, the
            // bar spans 100 to 102; this includes the space after the last row.
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + height).toFloat(), paint)
        }
    }
}
