package com.ixlavio.kinesis.animations;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

/**
 * Animators for the score dials: a fade, a counter for a whole-number score, and a counter for an
 * idle time such as "02:05" (mm:ss) or "01:02:05" (hh:mm:ss).
 */
public class JavaValueAnimator {

	private static final long DURATION = 2000;

	public static ObjectAnimator AlphaAnimator(View view, float alpha) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), alpha);
		animator.setDuration(DURATION);
		return animator;
	}

	/**
	 * Counts the text from one score to another; a negative start (no number shown) counts from 0.
	 */
	public static ValueAnimator getValueAnimator(final TextView textView, int from, int to) {
		ValueAnimator animator = ValueAnimator.ofInt(Math.max(from, 0), to);
		animator.setDuration(DURATION);
		animator.addUpdateListener(animation -> textView.setText(String.valueOf(animation.getAnimatedValue())));
		return animator;
	}

	/**
	 * Counts up from zero to the given time, in the same number of parts. Text that is not a time
	 * ("-" or "00:00") is shown as it is.
	 */
	public static ValueAnimator getValueIdleAnimator(final TextView textView, final String score) {
		final String[] parts = score.split(":");
		int seconds = 0;
		try {
			for (String part : parts) {
				seconds = seconds * 60 + Integer.parseInt(part);
			}
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		ValueAnimator animator = ValueAnimator.ofInt(0, seconds);
		animator.setDuration(seconds == 0 ? 0 : DURATION);
		final boolean counts = seconds > 0;
		animator.addUpdateListener(animation -> {
			if (!counts) {
				textView.setText(score);
				return;
			}
			int value = (int) animation.getAnimatedValue();
			StringBuilder text = new StringBuilder();
			for (int i = parts.length - 1; i >= 0; i--) {
				int unit = i == 0 ? value : value % 60;
				text.insert(0, (unit < 10 ? "0" : "") + unit + (text.length() > 0 ? ":" : ""));
				value /= 60;
			}
			textView.setText(text);
		});
		return animator;
	}
}
