package com.ixlavio.kinesis.java.GraphLayouts;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The chart's scale down its left side: 100 at the top to 0 at the bottom, in even steps, matching
 * the percentage split of each GraphColumn.
 */
public class GraphIndex extends LinearLayout {

	public GraphIndex(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);

		for (int value = 100; value >= 0; value -= 25) {
			TextView label = new TextView(context);
			label.setText(String.valueOf(value));
			label.setTextColor(0xFF666666);
			label.setGravity(value == 100 ? Gravity.TOP : value == 0 ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL);
			label.setPadding(8, 0, 8, 0);
			addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
		}
	}
}
