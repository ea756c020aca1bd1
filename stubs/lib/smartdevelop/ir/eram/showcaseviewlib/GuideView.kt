/*
 * Stand-in for the showcase library's GuideView, which no registry here serves: show() lays a dim
 * overlay over the activity with the title and text, and a ring around the target view; a touch
 * anywhere removes it and calls the listener's onDismiss. Only the members the app calls.
 */
package smartdevelop.ir.eram.showcaseviewlib

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class GuideView private constructor(context: Context, private val target: View, private val listener: GuideListener?) :
    FrameLayout(context) {

    /**
     * Only anywhere exists here, whereas the library's DismissType also offers other values such
     * as outside and targetView.
     */
    enum class DismissType { anywhere }

    interface GuideListener {
        fun onDismiss(view: View)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 3 * resources.displayMetrics.density
    }

    init {
        setWillNotDraw(false)
        setBackgroundColor(0xCC000000.toInt())
    }

    fun show() {
        ((context as Activity).window.decorView as ViewGroup).addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onDraw(canvas: Canvas) {
        val at = IntArray(2).also { target.getLocationInWindow(it) }
        val own = IntArray(2).also { getLocationInWindow(it) }
        val x = at[0] - own[0] + target.width / 2f
        val y = at[1] - own[1] + target.height / 2f
        canvas.drawCircle(x, y, Math.max(target.width, target.height) / 2f, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            (parent as ViewGroup).removeView(this)
            listener?.onDismiss(target)
        }
        return true
    }

    class Builder(private val context: Context?) {
        private var title = ""
        private var titleSize = 20
        private var titleFace: Typeface? = null
        private var content = ""
        private var contentSize = 14
        private var contentFace: Typeface? = null
        private var target: View? = null
        private var listener: GuideListener? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setTitleTextSize(size: Int) = apply { titleSize = size }
        fun setTitleTypeFace(face: Typeface?) = apply { titleFace = face }
        fun setContentText(text: String) = apply { content = text }
        fun setContentTextSize(size: Int) = apply { contentSize = size }
        fun setContentTypeFace(face: Typeface?) = apply { contentFace = face }
        fun setTargetView(view: View) = apply { target = view }
        /** Anywhere is the only way there is to dismiss the guide. */
        fun setDismissType(type: DismissType) = this
        fun setGuideListener(listener: GuideListener) = apply { this.listener = listener }

        fun build(): GuideView {
            val guide = GuideView(context!!, target!!, listener)
            val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            for ((text, size, face) in listOf(Triple(title, titleSize, titleFace), Triple(content, contentSize, contentFace)))
                texts.addView(TextView(context).apply {
                    this.text = text
                    textSize = size.toFloat()
                    typeface = face
                    setTextColor(Color.WHITE)
                })
            guide.addView(texts, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).apply {
                setMargins(48, 48, 48, 48)
            })
            return guide
        }
    }
}
