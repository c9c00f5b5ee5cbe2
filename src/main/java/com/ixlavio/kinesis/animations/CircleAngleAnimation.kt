/*
 * Tweens a Circle's angle from the value it holds at construction to a target, writing the angle
 * on each frame the animation framework delivers.
 */
package com.ixlavio.kinesis.animations

import android.view.animation.Animation
import android.view.animation.Transformation

import com.ixlavio.kinesis.common.LoggingService

class CircleAngleAnimation : Animation {
    private val oldAngle: Float
    private val newAngle: Float
    private val circle : Circle

    constructor(circle: Circle, newAngle: Int)
    {
        // The start angle is captured here, so a tween created mid-animation begins from the
        // intermediate angle.
        this.oldAngle = circle.angle
        this.newAngle = newAngle.toFloat()
        this.circle = circle
        LoggingService.sharedService.Log("Old: $oldAngle - New: $newAngle")
    }

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
        // A tween from 90 to 270 reaches 180 at interpolatedTime 0.5.
        val angle = oldAngle + (newAngle - oldAngle) * interpolatedTime
        circle.angle = angle
        circle.requestLayout()
    }
}
