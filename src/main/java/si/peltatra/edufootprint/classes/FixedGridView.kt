/*
 * Changes only the height passed to measure, so the grid grows to all its rows and every cell
 * becomes a laid-out child.
 */
package si.peltatra.edufootprint.classes

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

/**
 * A GridView that measures to the full height of its items, so that all of them show inside a
 * scrolling screen instead of in a scrolling grid of their own.
 */
class FixedGridView(context: Context, attrs: AttributeSet?) : GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Int.MAX_VALUE shr 2 is the largest size a MeasureSpec can hold, because its top two bits
        // carry the mode.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST))
    }
}
