/*
 * Draws a circular month progress ring with a draggable day thumb and reports the picked day
 * through DateSelectedListener. computeAngles turns the day counts into angles, which dispatchDraw
 * uses for the ring and angleToPoint turns into thumb positions. A drag goes through touchToAngle,
 * snapAngle and angleToPoint to move the thumb, and angleToDay turns the result into a day number.
 * Two angle frames are used: touchToAngle measures clockwise from 12 o'clock, while stopAngle and
 * snapped angles use the canvas frame, where 3 o'clock is 0 and 12 o'clock is -90. The drag thumb
 * is placed by setDragDayThumb and by touch moves, not by refresh.
 */
package com.zenlenix.hcs.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import io.zenlenix.thailand.dms.prod.R.styleable as StyleableIds
import io.zenlenix.thailand.dms.prod.R
import app.ui.ext.hide
import app.ui.ext.makeVisible
import java.util.Calendar
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class DailyEarningCircleProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    private lateinit var daysRemainRectF: RectF
    private lateinit var daysCurveRemainRectF: RectF
    private lateinit var dragDayThumb: TextView
    private val basePaint: Paint = Paint()
    private val arcPaint: Paint = Paint()
    private val curvePaint: Paint = Paint()


    // customized attributes
    @ColorInt
    private var elapsedColor: Int = 0

    @ColorInt
    private var remainColor: Int = 0

    private var strokeWidth: Float = 0f
    /**
     * Kept in dp: the pixel dimension is divided by screen density because createCurrentDayThumb
     * applies it with COMPLEX_UNIT_DIP.
     */
    private var currentDayTextSize = resources.getDimension(R.dimen.current_day_text_size) / resources.displayMetrics.density
    private var infoCircleLayoutId = R.layout.layout_earning_info_circle
    private var dragThumbLayoutId = R.layout.drag_earning_daily_thumb

    // constants
    private val progressWidth = resources.getDimension(R.dimen.daily_progress_width)
    /**
     * The ring is laid out as a progressWidth square from the view's own origin, so radius is both
     * half that width and the center's x and y.
     */
    private val radius = progressWidth / 2
    private val spacingForOval = resources.getDimension(R.dimen.daily_progress_spacing_for_oval)
    /**
     * Outer radius of the ring. The stroke's middle sits ovalRadius - strokeWidth / 2 from the
     * center, the radius shared by the base circle, daysRemainRectF and angleToPoint.
     */
    private val ovalRadius = radius - spacingForOval
    /**
     * Canvas angle of 12 o'clock, since drawArc measures clockwise from 3 o'clock.
     */
    private val startAngle = 270f

    // variables
    private var totalDays = 31
    private var earningDays = 14
    /**
     * Degrees per day, rounded to three decimals in computeAngles.
     */
    private var dayAngle = 0f
    /**
     * Canvas-frame angle of the last snapped drag position; ACTION_UP turns it into the reported
     * day.
     */
    private var dragAngle = 0f
    private var currentDayAngle = 0f
    private var stopAngle = 0f
    /**
     * Point on the stroke's middle at stopAngle, set by computeAngles. Both thumbs center
     * themselves on it.
     */
    private lateinit var stopThumbPoint: Pair<Float, Float>
    /**
     * With curveSweep this gives an arc from 85 to 270 degrees, slightly more than the left half
     * of a circle.
     */
    private var curveStartAngle = 85f
    private var curveSweep = 185f
    private var infoView: View? = null
    private lateinit var currentDayThumb: TextView


    private var calendar = Calendar.getInstance()
    /**
     * Calendar.MONTH is zero-based, so months passed to setSelectedDate and updateSelection are
     * compared against a value from 0 to 11.
     */
    private var currentMonth = calendar[Calendar.MONTH]
    private val currentYear = calendar[Calendar.YEAR]
    private var selectedMonth = 0
    private var selectedDay = 0
    private var selectedYear = 0
    /**
     * Lets onLayout place the drag thumb once, after the first layout has given it a size.
     */
    private var needsInitialLayout = true
    /**
     * Touch release and setSelectedDate call this listener, so setDateSelectedListener must run
     * before either. Otherwise UninitializedPropertyAccessException is thrown.
     */
    private lateinit var dateSelectedListener: DateSelectedListener


    // initialization
    init {
        init(attrs)
    }

    /**
     * Order matters. Attributes feed the paints and rects, and computeAngles sets stopThumbPoint
     * before the thumbs that read it exist. When attrs is null, the layout ids keep their defaults.
     */
    private fun init(attrs: AttributeSet?) {
        readAttributes(attrs)
        setupPaints()
        computeAngles()
        buildRects()
        infoView = LayoutInflater.from(context).inflate(infoCircleLayoutId, this, false)
        dragDayThumb = LayoutInflater.from(context).inflate(dragThumbLayoutId, this, false) as TextView
        createCurrentDayThumb()
        // Later children draw on top, so infoView covers both thumbs and the drag thumb covers the
        // current-day thumb.
        addView(currentDayThumb)
        addView(dragDayThumb)
        addView(infoView)

    }

    /**
     * Recomputes angles and redraws the ring; the thumbs keep their positions.
     */
    private fun refresh() {
        computeAngles()
        invalidate()
    }

    private fun createCurrentDayThumb() {
        currentDayThumb = TextView(context).apply {
            setTextColor(Color.WHITE)
            layoutParams = ViewGroup.LayoutParams(
                    resources.getDimension(R.dimen.drag_day_thumb_red_size).toInt(),
                    resources.getDimension(R.dimen.drag_day_thumb_red_size).toInt())
            gravity = Gravity.CENTER
            text = context.getString(R.string.current_day_thumb_title)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentDayTextSize)
            background = ContextCompat.getDrawable(context, 2131231225)
            typeface = ResourcesCompat.getFont(context, R.font.common_font_regular)

            // The size is only known after measuring. The listener centers the thumb on
            // stopThumbPoint in its first pre-draw pass and removes itself so it runs once. Width
            // serves for both offsets because the layout params make the thumb square.
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    viewTreeObserver.removeOnPreDrawListener(this)
                    val thumbWidth = measuredWidth
                    this@apply.x = stopThumbPoint.first - thumbWidth / 2
                    this@apply.y = stopThumbPoint.second - thumbWidth / 2
                    return true
                }
            })

        }


    }

    private fun computeAngles() {
        val unitAngle = 360f / totalDays
        // Example: 31 days gives 360 / 31 = 11.6129, rounded to 11.613.
        dayAngle = ((unitAngle * 1000.0).roundToInt() / 1000.0).toFloat()
        // Subtracting 90 moves from clockwise-from-top to the canvas frame. Example: 14 days gives
        // 14 × 11.613 - 90 = 72.582.
        val stopAngleTemp = (earningDays * dayAngle - 90) * 1000.0
        stopAngle = ((stopAngleTemp).roundToInt() / 1000.0).toFloat()
        // The drag position resets to the end of the earning days whenever angles are recomputed.
        dragAngle = stopAngle
        stopThumbPoint = angleToPoint(stopAngle)


    }

    private fun setupPaints() {
        basePaint.apply {
            // The base ring uses elapsedColor and the remain arc is painted over it in
            // remainColor.
            color = elapsedColor
            strokeWidth = this@DailyEarningCircleProgress.strokeWidth
            style = Paint.Style.STROKE // when we use arc method for draw and want to fill the shape, then
            // we need to use Paint.Style.FILL
            flags = Paint.ANTI_ALIAS_FLAG
        }

        arcPaint.apply {
            color = remainColor
            strokeWidth = this@DailyEarningCircleProgress.strokeWidth
            style = Paint.Style.STROKE // when we use arc method for draw and want to fill the shape, then
            // we need to use Paint.Style.FILL
            flags = Paint.ANTI_ALIAS_FLAG
        }

        curvePaint.apply {
            strokeCap = Paint.Cap.ROUND
            color = elapsedColor
            strokeWidth = this@DailyEarningCircleProgress.strokeWidth
            // FILL makes the curve arc a filled wedge instead of a stroked line.
            style = Paint.Style.FILL
            flags = Paint.ANTI_ALIAS_FLAG
        }
    }

    private fun readAttributes(attrs: AttributeSet?) {
        // With no attrs, strokeWidth and both colors stay 0.
        if (attrs == null) return

        val a = context.theme.obtainStyledAttributes(attrs, StyleableIds.dailyEarningCircleProgress, 0, 0)
        // The indices are positions in the dailyEarningCircleProgress styleable array. Each read
        // falls back to the resource default when the attribute is unset.
        strokeWidth = a.getDimension(5, a.resources.getDimension(R.dimen.daily_progress_stroke_width))
        elapsedColor = a.getColor(3, ContextCompat.getColor(context, R.color.progress_month_elapsed_days))
        remainColor = a.getColor(4, ContextCompat.getColor(context, R.color.progress_month_remain_days))
        currentDayTextSize = a.getDimension(0, a.resources.getDimension(R.dimen.current_day_text_size)) / a.resources.displayMetrics.density
        dragThumbLayoutId = a.getResourceId(1, R.layout.drag_earning_daily_thumb)
        infoCircleLayoutId = a.getResourceId(2, R.layout.layout_earning_info_circle)
    }

    /**
     * The ring is drawn before super.dispatchDraw, so the thumbs and infoView appear above it.
     */
    override fun dispatchDraw(canvas: Canvas) {
        // draw base
        canvas.drawCircle(radius, radius, ovalRadius - strokeWidth / 2, basePaint)

        // draw arc
        canvas.drawArc(daysRemainRectF, startAngle, stopAngle - 270, false, arcPaint)

        // draw the rounded start of the arc
        canvas.drawArc(daysCurveRemainRectF, curveStartAngle, curveSweep, false, curvePaint)
        super.dispatchDraw(canvas)
    }


    private fun buildRects() {
        // Inset by spacing plus half the stroke on every side, so the stroke's middle follows the
        // same circle as the base ring.
        daysRemainRectF = RectF(spacingForOval + strokeWidth / 2,
                spacingForOval + strokeWidth / 2,
                progressWidth - spacingForOval - strokeWidth / 2,
                progressWidth - spacingForOval - strokeWidth / 2)

        // Spans radius ± strokeWidth / 2 horizontally and one stroke width down from the ring's
        // outer top edge.
        daysCurveRemainRectF = RectF(ovalRadius + spacingForOval - strokeWidth / 2,
                spacingForOval,
                ovalRadius + spacingForOval + strokeWidth / 2,
                strokeWidth + spacingForOval)

    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val action = event?.action
        // Runs on every event, so an ancestor cannot take the gesture at any stage.
        disallowParentIntercept()
        return when (action) {
            MotionEvent.ACTION_DOWN -> {
                disallowParentIntercept()
                true
            }
            MotionEvent.ACTION_MOVE -> {
                // Reached only when action is non-null, which means event is non-null too.
                val touchInputAngle = touchToAngle(event!!.x, event.y)
                if (isWithinProgress(touchInputAngle)) {
                    val snappedAngle = snapAngle(touchInputAngle)
                    val touchInputPoint = angleToPoint(snappedAngle)
                    dragDayThumb.x = touchInputPoint.first - dragDayThumb.width / 2
                    dragDayThumb.y = touchInputPoint.second - dragDayThumb.width / 2
                    // dayText holds earningDays + 1. The thumb shows the current-day title only
                    // when it sits on that day and the selected month and year are the current
                    // ones.
                    if (dayText == angleToDay(snappedAngle).toString() && currentMonth == selectedMonth && currentYear == selectedYear) {
                        currentDayAngle = snappedAngle
                        dragDayThumb.text = dragDayThumb.context.getString(R.string.current_day_thumb_title)
                        infoView?.findViewById<TextView>(ResourceIds.dayNumberText)?.setTextColor(ContextCompat.getColor(dragDayThumb.context, R.color.common_dark_text))
                        infoView?.findViewById<TextView>(ResourceIds.dayLabelText)?.setTextColor(ContextCompat.getColor(dragDayThumb.context, R.color.common_dark_text))
                    } else {
                        dragDayThumb.text = " "
                        infoView?.findViewById<TextView>(ResourceIds.dayNumberText)?.setTextColor(ContextCompat.getColor(dragDayThumb.context, R.color.text_orange))
                        infoView?.findViewById<TextView>(ResourceIds.dayLabelText)?.setTextColor(ContextCompat.getColor(dragDayThumb.context, R.color.text_orange))
                    }
                    // Zero-padded to two digits, e.g. day 3 shows as "03".
                    infoView?.findViewById<TextView>(ResourceIds.dayNumberText)?.text = String.format("%02d", angleToDay(snappedAngle))

                    dragAngle = snappedAngle
                }
                true
            }
            MotionEvent.ACTION_UP -> {
                Log.i("Current Day", angleToDay(dragAngle).toString())
                // Reports the day under the last snapped position. If no move landed inside the
                // progress, that is the end of the earning days.
                dateSelectedListener.onDateSelected(angleToDay(dragAngle))
                true
            }
            else -> false
        }
    }

    /**
     * Adding 90 converts stopAngle back to clockwise-from-top, so drags beyond the earning days
     * are ignored. Example: 14 of 31 days allows touch angles up to 162.582.
     */
    private fun isWithinProgress(input: Float): Boolean {
        return !(input > stopAngle + 90)
    }

    /**
     * A non-negative input is rounded to the nearest whole day and shifted by -90 into the canvas
     * frame. Example with 11.613: 20 leaves remainder 8.387, which is at least half a day, so it
     * rounds up to 23.226 and returns -66.774.
     */
    private fun snapAngle(input: Float): Float {
        val remain = input % dayAngle
        return if (input >= 0) {
            (if (remain >= dayAngle / 2) input - remain + dayAngle else input - remain) - 90
        } else {
            //Shift the domain for 90 degree
            if (input >= -90) {
                input - 90
            } else {
                450 + -input
            }
        }

    }

    /**
     * Uses cos and sin with y growing downward, which matches the canvas frame's clockwise angles.
     */
    private fun angleToPoint(angle: Float): Pair<Float, Float> {
        val tempRadius = ovalRadius - strokeWidth / 2

        return Pair(
                (radius + tempRadius * cos(angle * Math.PI / 180)).toFloat(),
                (radius + tempRadius * sin(angle * Math.PI / 180)).toFloat()
        )
    }

    /**
     * Undoes the canvas frame back to degrees from 12 o'clock, then counts days from 1. Example:
     * -66.774 becomes 23.226, and 23.226 / 11.613 + 1 = 3.
     */
    private fun angleToDay(angle: Float): Int {
        var initDay: Float
        when {
            angle > 0.0f -> initDay = angle.plus(90)
            else -> {
                initDay = if (angle >= -90.0f) {
                    angle.plus(90)
                } else {
                    angle.plus(450)
                }
            }

        }
        val day = (initDay / dayAngle + 1).roundToInt()

        // A full turn wraps to day 1. Example: 270.003 becomes 360.003, which gives 32, past 31.
        return if (day <= totalDays) {
            day
        } else {
            1
        }


    }

    /**
     * Returns 0 to 360 degrees clockwise from 12 o'clock.
     */
    private fun touchToAngle(x: Float, y: Float): Float {
        val xFromCenter: Float
        val yFromCenter: Float
        var angle: Double

        if (x >= radius)
            xFromCenter = x - radius
        else
            xFromCenter = radius - x

        yFromCenter = y - radius

        // Get the length of the line formed from the center to the touch point
        val lineLength = sqrt(xFromCenter.toDouble().pow(2.0) + (yFromCenter.toDouble()).pow(2.0))

        //find the angle of the triangle that will be formed with the center
        angle = Math.toDegrees(acos(xFromCenter / lineLength))

        //if touch point is on the right side of the circle then
        if (x >= radius) {
            angle = if (y < radius) {
                90 - angle
            } else {
                90 + angle
            }
        } else {
            angle = if (y > radius) {
                270 - angle
            } else {
                270 + angle
            }
        }
        return angle.toFloat()

    }

    private fun disallowParentIntercept() {
        // Both casts require this exact nesting and throw ClassCastException otherwise. The
        // request goes to the view above the LinearLayout.
        val gf: ViewGroup = parent as ViewGroup
        val vp: LinearLayout = gf.parent as LinearLayout
        vp.parent.requestDisallowInterceptTouchEvent(true)
    }

    fun setSelectedDate(day: Int, month: Int, year: Int) {
        // This runs before the new month, day and year are stored, so checks inside
        // setDragDayThumb still see the previous selectedMonth.
        updateSelection(month, year, day)
        selectedMonth = month
        selectedDay = day
        selectedYear = year
        dateSelectedListener.onDateSelected(day)
        refresh()
    }

    /**
     * Centers the drag thumb on stopThumbPoint, which needs a measured thumb to give a true width
     * and height. It also marks earningDays + 1 as the current day for the touch handling.
     */
    fun setDragDayThumb(day: Int) {
        infoView?.findViewById<TextView>(ResourceIds.dayNumberText)?.setTextColor(ContextCompat.getColor(context, R.color.common_dark_text))
        infoView?.findViewById<TextView>(ResourceIds.dayLabelText)?.setTextColor(ContextCompat.getColor(context, R.color.common_dark_text))
        infoView?.findViewById<TextView>(ResourceIds.dayNumberText)?.text = String.format("%02d", day)
        dragDayThumb.x = stopThumbPoint.first - dragDayThumb.width / 2
        dragDayThumb.y = stopThumbPoint.second - dragDayThumb.height / 2
        dayText = (earningDays + 1).toString()
        if (currentMonth != selectedMonth) {
            dragDayThumb.text = ""
        }
        // When every day is earned, no current-day title is shown and the day text turns orange.
        if (totalDays == earningDays) {
            dragDayThumb.text = " "
            infoView?.findViewById<TextView>(ResourceIds.dayNumberText)?.setTextColor(ContextCompat.getColor(dragDayThumb.context, R.color.text_orange))
            infoView?.findViewById<TextView>(ResourceIds.dayLabelText)?.setTextColor(ContextCompat.getColor(dragDayThumb.context, R.color.text_orange))
        }

    }

    fun setEarningDaysOfMonth(daysOfMonth: Int) {

        earningDays = daysOfMonth
        // This findViewById throws if no dayNumberText exists among the children, unlike the
        // null-safe infoView lookups.
        findViewById<TextView>(ResourceIds.dayNumberText).text = String.format("%02d", earningDays)
        refresh()
    }

    fun setTotalDaysOfMonth(daysOfMonth: Int) {
        // Changes dayAngle, so one day's span on the ring changes with it.
        totalDays = daysOfMonth
        refresh()
    }

    private var dayText = " "
    /**
     * A month or year other than the current one hides the current-day thumb, clears the drag
     * thumb's title and colors the day text orange. The current month shows the title and dark
     * text.
     */
    fun updateSelection(month: Int, year: Int, day: Int) {
        setDragDayThumb(day)

        if (month != currentMonth || year != currentYear) {

            dragDayThumb.text = ""
            currentDayThumb.hide()
            infoView?.findViewById<TextView>(ResourceIds.dayNumberText)?.setTextColor(ContextCompat.getColor(context, R.color.text_orange))
            infoView?.findViewById<TextView>(ResourceIds.dayLabelText)?.setTextColor(ContextCompat.getColor(context, R.color.text_orange))
            findViewById<TextView>(ResourceIds.dayNumberText).text = String.format("%02d", day)
        } else {
            dragDayThumb.text = context.getString(R.string.current_day_thumb_title)
            currentDayThumb.makeVisible()
            findViewById<TextView>(ResourceIds.dayNumberText).text = String.format("%02d", day)
            infoView?.findViewById<TextView>(ResourceIds.dayNumberText)?.setTextColor(ContextCompat.getColor(findViewById<TextView>(ResourceIds.dayNumberText).context, R.color.common_dark_text))
            infoView?.findViewById<TextView>(ResourceIds.dayLabelText)?.setTextColor(ContextCompat.getColor(findViewById<TextView>(ResourceIds.dayNumberText).context, R.color.common_dark_text))
        }

    }

    fun invalidateView(isValidate: Boolean) {
        invalidate()
    }

    fun setDateSelectedListener(dateSelectedListener: DateSelectedListener) {
        this.dateSelectedListener = dateSelectedListener
    }

    interface DateSelectedListener {
        fun onDateSelected(day: Int)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (needsInitialLayout) {
            // Uses selectedDay, which is 0 unless setSelectedDate ran before the first layout.
            setDragDayThumb(selectedDay)
            needsInitialLayout = false
        }
    }

    companion object

}
