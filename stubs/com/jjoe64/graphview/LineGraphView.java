/*
 * Stands in for GraphView 3's API (com.jjoe64.graphview), which no registry here serves: a
 * GraphView that draws each series as a line through its points.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;

public class LineGraphView extends GraphView {
	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	protected void drawSeries(Canvas canvas, float[] points, GraphViewSeries.GraphViewSeriesStyle style) {
		for (int i = 2; i + 1 < points.length; i += 2) {
			canvas.drawLine(points[i - 2], points[i - 1], points[i], points[i + 1], style.paint);
		}
	}
}
