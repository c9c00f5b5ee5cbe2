/*
 * Draws one ring segment: first a white filled disc inset half a stroke further than the arc, then
 * a stroked arc in paint that starts at the top and sweeps angle degrees clockwise. The angle is
 * set directly or through CircleAngleAnimation, while AnimatedCircle swaps the paint colour.
 */
package com.ixlavio.kinesis.animations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

import com.ixlavio.kinesis.helperclasses.DisplayHelper

class Circle : View
{
    private val rect: RectF
    private val rect2 : RectF
    var angle = 0f
    val paint : Paint
    val white : Paint

    companion object {
        /**
         * Canvas angles run clockwise from three o'clock, so 270 puts the arc's start at twelve
         * o'clock.
         */
        private val START_ANGLE_POINT = 270
    }

    constructor(context: Context?, colour: Int, widthHeight: Int, thickness : Int = 8) : super(context)
    {
        val strokeWidth = DisplayHelper.instance.scaleIt(thickness)

        // Normal
        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth.toFloat()
        paint.color = colour

        // White
        white = Paint()
        white.isAntiAlias = true
        white.color = Color.WHITE

        // Content
        val scaledWidthHeight = DisplayHelper.instance.scaleIt(widthHeight)
        // The stroke is centred on the path, so insetting by a full stroke keeps the arc inside
        // the view; a scaled size of 100 with stroke 8 gives 8..92 here and 12..88 for the white
        // disc.
        rect = RectF(strokeWidth.toFloat(),strokeWidth.toFloat(),(scaledWidthHeight - strokeWidth).toFloat(),(scaledWidthHeight - strokeWidth).toFloat())
        rect2 = RectF(strokeWidth.toFloat()*1.5f,strokeWidth.toFloat()*1.5f,(scaledWidthHeight - strokeWidth - strokeWidth/2).toFloat(),(scaledWidthHeight - strokeWidth - strokeWidth/2).toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawOval(rect2,white)
        canvas.drawArc(rect,START_ANGLE_POINT.toFloat(),angle,false, paint)
    }
}
