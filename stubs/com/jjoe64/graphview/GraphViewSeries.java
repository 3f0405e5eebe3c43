/*
 * Stands in for GraphView 3's API (com.jjoe64.graphview), which no registry here serves: a series
 * keeps its points and redraws the graphs that hold it when they change.
 */
package com.jjoe64.graphview;

import android.graphics.Paint;

import com.jjoe64.graphview.GraphView.GraphViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphViewSeries {
	/** The colour and thickness of the line that a series is drawn with. */
	public static class GraphViewSeriesStyle {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public GraphViewSeriesStyle(int color, int thickness) {
			paint.setColor(color);
			paint.setStrokeWidth(thickness);
		}
	}

	final String description;
	final GraphViewSeriesStyle style;
	final List<GraphViewData> values;
	private final List<GraphView> graphViews = new ArrayList<GraphView>();

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewData[] values) {
		this.description = description;
		this.style = style;
		this.values = new ArrayList<GraphViewData>(Arrays.asList(values));
	}

	void addGraphView(GraphView graphView) { graphViews.add(graphView); }

	public void resetData(GraphViewData[] values) {
		this.values.clear();
		this.values.addAll(Arrays.asList(values));
		for (GraphView g : graphViews) g.invalidate();
	}

	/** With scrollToEnd, each graph's viewport moves so that the new point is at its right end. */
	public void appendData(GraphViewData value, boolean scrollToEnd) {
		values.add(value);
		for (GraphView g : graphViews) {
			if (scrollToEnd) g.scrollToEnd(value.valueX);
			g.invalidate();
		}
	}
}
