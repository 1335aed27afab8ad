/*
 * Draws the image inside a circular clip and then strokes a white ring on top. onDraw clips the
 * canvas to a circle centred in the view and lets ImageView draw inside it. It then restores the
 * canvas and draws the border unclipped, reusing one Path and one Paint on every frame.
 */
package android.deliveryboy.com.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView

/** An ImageView that shows its picture centre-cropped in a circle, ringed by a thin border. */
class CircleImageViewBorder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr) {

    private val clip = Path()
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        // 2 dp in pixels: at density 3 the stroke is 6 px.
        strokeWidth = 2 * resources.displayMetrics.density
    }

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // The shorter half-side fits the circle in the view: 200×100 gives radius 50.
        val radius = minOf(cx, cy)
        clip.reset()
        clip.addCircle(cx, cy, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
        // Inset by half the stroke, since strokes straddle the path: at radius 50 with 6 px, it
        // draws at 47, so the ring's outer edge stays at 50.
        canvas.drawCircle(cx, cy, radius - border.strokeWidth / 2, border)
    }
}
