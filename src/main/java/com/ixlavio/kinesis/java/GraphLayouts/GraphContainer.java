/*
 * Holds one chart point: the raw label, its date, and an integer parsed from the label. Static
 * lists hold the weekly and monthly points, and static fields hold each list's highest value.
 * sortcolumns recomputes those highs from the current lists, so it must run after they are filled.
 */
package com.ixlavio.kinesis.java.GraphLayouts;

import java.util.ArrayList;
import java.util.List;

public class GraphContainer {
	public static final List<GraphContainer> weelkly = new ArrayList<GraphContainer>();
	public static final List<GraphContainer> monthly = new ArrayList<GraphContainer>();
	public static int weekhigh = 0;
	public static int monthhigh = 0;
	public final int thevalue;
	public final String thelabel;
	public final String theDate;



	public GraphContainer(String theInteger, String theDate) {
		this.theDate = theDate;
		this.thelabel = theInteger;
		thevalue = sortInt(theInteger);

	}

	/**
	 * Null and "-" give 0. Other text is parsed as a double and truncated toward zero, so "12.9"
	 * gives 12 and "-3.7" gives -3. Text that fails to parse also gives 0.
	 */
	private Integer sortInt(String theString) {
		if ( theString == null || theString.equals("-") )
			return 0;

		Double dValue = 0.0;

		try {
			dValue = Double.parseDouble(theString);
		} catch (NumberFormatException e) {
			// unparsable values count as 0
		}

		return dValue.intValue();

	}

	public static void sortcolumns() {

		// Both highs are reset before scanning, so an empty list, or one holding only negative
		// values, leaves its high at 0.
		weekhigh = 0;
		monthhigh = 0;

		for (GraphContainer i : GraphContainer.weelkly) {
			if ( i.thevalue > weekhigh)
				weekhigh = i.thevalue;
		}
		for (GraphContainer i : GraphContainer.monthly) {
			if ( i.thevalue > monthhigh)
				monthhigh = i.thevalue;
		}
	}

}
