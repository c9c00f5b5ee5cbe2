/*
 * Builds one bar of the chart from a GraphContainer. It inflates the column layout and splits the
 * bar's height between an empty part and a filled part by layout weight. The container's date and
 * label are copied onto text views, and the label switches to the lower text view once the value
 * reaches 95.
 */
package com.ixlavio.kinesis.java.GraphLayouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlavio.kinesis.R;
import com.ixlavio.kinesis.common.FS;

public class GraphColumn extends LinearLayout {



	public GraphColumn(Context context, GraphContainer theGC) {
		super(context);


		final RelativeLayout everything;
		LinearLayout graphempty;
		LinearLayout graphfilled;
		TextView graphdate;
		TextView lower;
		TextView value;

		final LayoutInflater inflater = LayoutInflater.from(context);

		everything = (RelativeLayout) inflater.inflate(R.layout.column, null);

		graphempty = (LinearLayout) everything.findViewById(R.id.graphempty);
		graphfilled = (LinearLayout) everything.findViewById(R.id.graphfull);

		graphdate = (TextView) everything.findViewById(R.id.graphdate);
		value = (TextView) everything.findViewById(R.id.graph_value_text);
		lower = (TextView) everything.findViewById(R.id.graph_value_lower_text);

		// Dividing by 100 and then multiplying by 100 gives back the value, so a value of 40
		// yields weights of 60 empty and 40 filled out of 100.
		final int percentage = (int)((float)theGC.thevalue /(float)100 * 100);

		// A height of 0 combined with a weight lets the parent divide its vertical space by weight
		// alone.
		graphempty.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 100-percentage));

		graphfilled.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, percentage));

		graphdate.setText(theGC.theDate);

		FS.addClass(graphdate, "fs-unmask");

		// Below 95 the label goes in the value view; at 95 or more it goes in the lower view. The
		// unused view is cleared, so only one copy of the label shows.
		if( theGC.thevalue < 95 ) {
			value.setText(theGC.thelabel);
			lower.setText("");
		} else {
			value.setText("");
			lower.setText(theGC.thelabel);
		}

		FS.addClass(value, "fs-unmask");

		addView(everything);


	}
}
