/*
 * Stand-in for CrystalRangeSeekbar's CrystalSeekbar, which no registry here serves: a display bar
 * of 0 to 100 that shows the value set by setMinStartValue once apply() is called, in the
 * highlight colour and with the thumb drawable that the app sets. Only the members the app calls.
 */
package com.crystal.crystalrangeseekbar.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

/**
 * There is no touch handling, so dragging the bar changes nothing, unlike the library's
 * CrystalSeekbar, which moves its thumb on drag and reports the new value to its listeners.
 */
class CrystalSeekbar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var minStartValue = 0f
    private var value = 0f
    private var highlightColor = Color.parseColor("#129861")
    private var leftThumb: Drawable? = null

    fun setMinStartValue(value: Float): CrystalSeekbar {
        minStartValue = value
        return this
    }

    fun setBarHighlightColor(color: Int): CrystalSeekbar {
        highlightColor = color
        return this
    }

    fun setLeftThumbDrawable(resId: Int): CrystalSeekbar {
        leftThumb = ContextCompat.getDrawable(context, resId)
        return this
    }

    fun apply() {
        value = minStartValue.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = height / 2f
        val x = r + (width - 2 * r) * value / 100
        paint.strokeWidth = r / 2
        paint.color = Color.LTGRAY
        canvas.drawLine(r, r, width - r, r, paint)
        paint.color = highlightColor
        canvas.drawLine(r, r, x, r, paint)
        leftThumb?.run {
            setBounds((x - r).toInt(), 0, (x + r).toInt(), height)
            draw(canvas)
        } ?: canvas.drawCircle(x, r, r, paint)
    }
}
