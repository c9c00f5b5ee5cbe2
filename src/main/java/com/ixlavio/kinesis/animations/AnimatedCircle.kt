/*
 * Builds a ring gauge from a faint full background ring, a foreground arc and a smaller inner arc,
 * all stacked in a RelativeLayout, with a centred label and an optional play image under it.
 * Callers give arc sweeps in degrees, colours and a label value. The AnimateIt overloads tween the
 * arcs with CircleAngleAnimation over animationTime and drive the label through JavaValueAnimator,
 * while DontAnimateIt makes the main arc jump at once. UpdatePercentageCircle turns score strings
 * into sweeps and picks the numeric or the text overload. The field value carries the last label
 * number forward as the start of the next count.
 */
package com.ixlavio.kinesis.animations

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.DisplayHelper
import com.ixlavio.kinesis.helpermethods.EventScoreToInt

class AnimatedCircle : LinearLayout {

    /**
     * Only created when the constructor gets a non-null context, and every AnimateIt and
     * DontAnimateIt body runs inside its let, so without it those calls do nothing.
     */
    var backcircle: Circle? = null
    lateinit var circle: Circle
    lateinit var innerCircle: Circle
    lateinit var textView: TextView
    var imagebutton: ImageView?=null
    /**
     * Duration in milliseconds for the arc tweens.
     */
    val animationTime = 2000L
    /**
     * Last number shown in the label, used as the start of the next count animation; the text
     * overload of AnimateIt sets it to -1.
     */
    var value = 0
    var value1=0
    var value2=0
    var hasButton = false
    var secondValue:Int = 0

    /**
     * size and thickness are unscaled units passed through DisplayHelper.scaleIt; the label's text
     * size is size / fontScaler in sp, so size 120 with the default 6 gives 20sp.
     */
    constructor(context: Context?, size: Int, fontScaler: Int = 6, includeButton: Boolean = false, thickness: Int = 8) : super(context) {
        orientation = HORIZONTAL
        value = 0
        secondValue = 0

        val mainLayout = RelativeLayout(context)
        mainLayout.setBackgroundResource(R.color.transparent)
        // The container is a square of the scaled size, which every ring and the label share.
        this.addView(mainLayout, DisplayHelper.instance.scaleIt(size), DisplayHelper.instance.scaleIt(size))

        // Backcircle
        if (context != null) {
            backcircle = Circle(context, ContextCompat.getColor(context, R.color.circle_outline_background), size, thickness)
            // A 360-degree sweep draws the whole ring, and alpha 0.2 keeps it faint behind the
            // foreground arc.
            backcircle!!.angle = 360f
            backcircle!!.alpha = 0.2f
            mainLayout.addView(backcircle)
        }

        // Circle
        circle= Circle(context, 0, size, thickness)
        mainLayout.addView(circle)

        // The inner ring is 4 thickness units narrower and offset by 2 units on the top and left,
        // so it sits concentric; with size 120 and thickness 8 it is 88 wide with a 16-unit margin
        // on each side.
        innerCircle= Circle(context, 0, size-thickness*4, thickness)
        val mlp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        mlp.setMargins(DisplayHelper.instance.scaleIt(thickness*2), DisplayHelper.instance.scaleIt(thickness*2), 0, 0)
        innerCircle.setLayoutParams(mlp)
        mainLayout.addView(innerCircle)

        // Text inside the view
        val textLayout = LinearLayout(context)
        textLayout.orientation = VERTICAL
        textLayout.gravity = Gravity.CENTER
        // The text column fills the whole square, so its centre gravity places the label in the
        // middle of the rings.
        mainLayout.addView(textLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (size / fontScaler).toFloat())
        textView.gravity = Gravity.CENTER
        textView.setTextColor(Color.BLACK)
        textView.text = ""
        textView.fsShow()
        textLayout.addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        hasButton = includeButton
        if (hasButton) {
            // The spacer is a tenth and the image a fifth of the scaled size, so both grow with
            // the gauge.
            val smallPadding = DisplayHelper.instance.scaleIt(size) / 10
            val spacer = View(context)
            textLayout.addView(spacer, smallPadding, smallPadding)

            imagebutton = ImageView(context)
            imagebutton!!.setImageResource(R.drawable.play_button)
            val imageButtonSize = DisplayHelper.instance.scaleIt(size) / 5
            imagebutton!!.scaleType= ImageView.ScaleType.FIT_XY
            textLayout.addView(imagebutton, imageButtonSize, imageButtonSize)
        }
    }

    /**
     * INVISIBLE keeps the image's space in the column, so the label does not move; the call does
     * nothing when the view was built without a button.
     */
    fun HideButton(shouldHide: Boolean){
            if (hasButton && imagebutton != null) {
                if (shouldHide) {
                    imagebutton?.visibility = View.INVISIBLE
                } else {
                    imagebutton?.visibility = View.VISIBLE
                }
            }
        }

        fun FontSize(size: Float = 10f){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        }

        /**
         * circle1 and circle2 are sweep angles in degrees, and newValue is the number the label
         * counts to.
         */
        fun AnimateIt(circle1: Int, colour1: Int, newValue: Int, circle2: Int = 0, colour2: Int = 0) {

            // Any positive value fades a fully opaque background back to 0.2; a value of 0 fades
            // it to full opacity once the arc tween ends.
            backcircle?.let { it ->
                if (newValue > 0 && it.alpha > 0.2f) {
                    JavaValueAnimator.AlphaAnimator(it, 0.2f).start()
                }

                val anim = CircleAngleAnimation(circle, circle1)
                anim.duration = animationTime
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {

                    }

                    override fun onAnimationRepeat(animation: Animation) {
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        if (newValue == 0) {
                            JavaValueAnimator.AlphaAnimator(it, 1f).start()
                        }
                    }
                })

                circle.paint.color = colour1
                // The background ring takes the arc's colour, so its faint or opaque state tints
                // the same hue.
                it.paint.color = colour1
                innerCircle.paint.color = colour2

                // The same animation runs on both views, but CircleAngleAnimation only writes the
                // angle of circle, so the background keeps its 360-degree sweep.
                it.startAnimation(anim)
                circle.startAnimation(anim)

                // A negative circle2 leaves the inner arc at its current angle, while the default
                // 0 animates it to empty.
                if (circle2 >= 0) {
                    val anim1 = CircleAngleAnimation(innerCircle, circle2)
                    anim1.duration = animationTime
                    innerCircle.startAnimation(anim1)
                }

                // The animator is built from the old value before value is overwritten, so the
                // label counts from the previous number to the new one.
                val animation = JavaValueAnimator.getValueAnimator(textView, value, newValue)
                value = newValue
                animation.start()
            }
        }


    /**
     * Same steps as the numeric AnimateIt, but the main arc gets zero duration so it jumps to
     * circle1, and the background alpha is left alone.
     */
    fun DontAnimateIt(circle1: Int, colour1: Int, newValue: Int, circle2: Int = 0, colour2: Int = 0) {
        backcircle?.let {
            val anim = CircleAngleAnimation(circle, circle1)
            anim.duration = 0

            circle.paint.color = colour1
            it.paint.color = colour1
            innerCircle.paint.color = colour2

            it.startAnimation(anim)
            circle.startAnimation(anim)

            if (circle2 >= 0) {
                val anim1 = CircleAngleAnimation(innerCircle, circle2)
                anim1.duration = animationTime
                innerCircle.startAnimation(anim1)
            }

            val animation = JavaValueAnimator.getValueAnimator(textView, value, newValue)
            value = newValue
            animation.start()
        }
    }

    /**
     * Text overload: the alpha choices follow the arc instead, fading to 0.2 when circle1 is
     * positive and to full opacity at the end when the arc is empty and the text is not "-".
     */
    fun AnimateIt(circle1 : Int,colour1 : Int,newValue : String,circle2: Int = 0,colour2: Int = 0)
    {
        backcircle?.let {

            if(circle1>0 && it.alpha>0.2f)
            {
                JavaValueAnimator.AlphaAnimator(it,0.2f).start()
            }

            val anim = CircleAngleAnimation(circle,circle1)
            anim.duration = animationTime
            anim.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    if(circle1<=0 && !newValue.equals("-"))
                    {
                        JavaValueAnimator.AlphaAnimator(it,1f).start()
                    }
                }

            })

            circle.paint.color = colour1
            it.paint.color = colour1
            innerCircle.paint.color = colour2

            it.startAnimation(anim)
            circle.startAnimation(anim)


            if(circle2>=0)
            {
                val anim1 = CircleAngleAnimation(innerCircle,circle2)
                anim1.duration = animationTime

                innerCircle.startAnimation(anim1)
            }
            // -1 marks the label as holding text, so a later numeric call counts from -1 instead
            // of a stale number.
            value = -1
           // Text is set directly, with no counting animation.
           textView.text = newValue
        }
    }

    fun UpdateScore(score : String)
    {
            // Does not touch value or the arcs, and runs even when backcircle is null.
            val animation =JavaValueAnimator.getValueIdleAnimator(textView,score)
            animation.start()
    }


    fun UpdatePercentageCircle(circle1 : String,colour1 : Int,newValue : String,circle2: String="",colour2: Int = 0)
    {
        var updatedValue = newValue
        // An empty label is shown as "-".
        if(newValue.length<=0){
            updatedValue = "-"
        }

        // Scores scale by 3.6 into degrees, so a parsed score of 50 becomes an 180-degree sweep
        // and 100 a full ring.
        val updatedValue1 = (EventScoreToInt(circle1) * 3.6f).toInt()
        val updatedValue2 = (EventScoreToInt(circle2) * 3.6f).toInt()
        val displayValue = EventScoreToInt(newValue)

        LoggingService.sharedService.Log("circle1: $circle1 newValue: $newValue displayValue: $displayValue updatedValue: $updatedValue1 Value: $value")
        // A negative main sweep is replaced by 0, but updatedValue2 is passed on as is, so a
        // negative inner value leaves the inner arc unchanged.
        if(updatedValue1>=0)
        {
            LoggingService.sharedService.Log("Path 1")
            // A non-negative parse of any label other than "-" takes the counting overload, and
            // anything else is shown as text.
            if(displayValue>=0 && !newValue.equals("-"))
            {
                LoggingService.sharedService.Log("Turn 1")
                AnimateIt(updatedValue1,colour1,displayValue,updatedValue2,colour2)
            }else {
                LoggingService.sharedService.Log("Turn 2")
                AnimateIt(updatedValue1, colour1, updatedValue, updatedValue2, colour2)
            }
        }else {
            LoggingService.sharedService.Log("Path 2")
            if (displayValue >= 0 && !newValue.equals("-")) {
                LoggingService.sharedService.Log("Turn 1")
                AnimateIt(0, colour1, displayValue, updatedValue2, colour2)
            } else {
                LoggingService.sharedService.Log("Turn 2")
                AnimateIt(0, colour1, updatedValue, updatedValue2, colour2)
            }
        }
    }



}
