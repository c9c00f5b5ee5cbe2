/*
 * Builds a white vertical view that holds a horizontal scroller. The scroller's row starts with a
 * GraphIndex, then has one GraphColumn per GraphContainer, then the inflated graphend layout. The
 * constructor refreshes the shared highs through GraphContainer.sortcolumns and then shows the
 * weekly list. runMonth and runWeek each clear the row and scroll back to the start before
 * rebuilding, so either can be called again.
 */
package com.ixlavio.kinesis.java.GraphLayouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixlavio.kinesis.R;
import com.ixlavio.kinesis.helperclasses.DisplayHelper;

public class GraphReport extends LinearLayout {
	private final HorizontalScrollView hSV;
	private final LinearLayout mainLayout;


    public GraphReport(Context context, Context alertContext) {


        super(context);

		setOrientation(LinearLayout.VERTICAL);

		// In ARGB, 0xFFFFFFFF is opaque white.
		setBackgroundColor(0xFFFFFFFF);

		hSV = new HorizontalScrollView(context);

		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);

		// The highs are recomputed before any column is built, so they reflect the current static
		// lists.
		GraphContainer.sortcolumns();

		hSV.addView(mainLayout,
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		addView(hSV,
				new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT));

		runWeek();

	}


	private void runMonth() {

		mainLayout.removeAllViews();
		// Scrolling back to 0 stops a rebuilt row from opening at the previous offset.
		hSV.scrollTo(0, 0);

		mainLayout.addView(
				new GraphIndex(getContext()),
				new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT));

		DisplayHelper dc;

		int width;

		dc = DisplayHelper.Companion.getInstance();
		// Every monthly column gets the same fixed width of scaleIt(40), so a long month scrolls
		// horizontally instead of shrinking.
		width =  dc.scaleIt(40);


		for (GraphContainer il:GraphContainer.monthly) {

			mainLayout.addView(
					new GraphColumn(getContext(),il),
					width,
					LayoutParams.MATCH_PARENT);

		}

        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout gev = (LinearLayout)inflater.inflate(R.layout.graphend,null);

		mainLayout.addView(
                gev,
				new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT));


	}

	private void runWeek() {

		mainLayout.removeAllViews();
		hSV.scrollTo(0, 0);

		mainLayout.addView(
				new GraphIndex(getContext()),
				new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT));


		DisplayHelper dc;

		int dwidth;
		int width;

		dwidth = 50;
		// Weekly columns split the screen width, minus scaleIt(50), evenly. For example, 1000 px
		// shared by 7 points gives 142 px each after integer division. An empty list skips the
		// division, which avoids dividing by zero, and keeps the default of 50.
		if ( GraphContainer.weelkly.size() > 0 ) {
			dc = DisplayHelper.Companion.getInstance();
			dwidth = dc.getScreenWidth() - dc.scaleIt(50);
			width =  dwidth / GraphContainer.weelkly.size();
		} else
			width = dwidth;



		for (GraphContainer il:GraphContainer.weelkly) {

			mainLayout.addView(
					new GraphColumn(getContext(),il),
					width,
					LayoutParams.MATCH_PARENT);

		}

        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout gev = (LinearLayout)inflater.inflate(R.layout.graphend,null);


		// The graphend layout always closes the row, after the last column.
		mainLayout.addView(
                gev,
				new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT));


    }

}
