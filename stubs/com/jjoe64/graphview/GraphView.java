/*
 * Stands in for GraphView 3's API (com.jjoe64.graphview), which no registry here serves: a small
 * replacement with only the members that this app calls.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A view that draws its series inside a viewport (a start and a size on x) and a manual y range,
 * with a frame grid, the labels at the ends of both axes and a title.
 */
public abstract class GraphView extends View {
	public static class GraphViewData {
		final double valueX;
		final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	public enum LegendAlign { MIDDLE }

	private final GraphViewStyle style = new GraphViewStyle();
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String title;
	private String[] horizontalLabels = {};
	private String[] verticalLabels = {};
	private double viewportStart;
	private double viewportSize;
	private double minY;
	private double maxY;
	private boolean scrollable;
	private boolean scalable;
	private boolean manualYAxis;
	private boolean showLegend;
	private LegendAlign legendAlign;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
	}

	/** Draws one series' points, already mapped to pixels as x0, y0, x1, y1, ... */
	protected abstract void drawSeries(Canvas canvas, float[] points, GraphViewSeries.GraphViewSeriesStyle style);

	public void setScrollable(boolean scrollable) { this.scrollable = scrollable; }

	public void setScalable(boolean scalable) { this.scalable = scalable; }

	public void setManualYAxis(boolean manualYAxis) { this.manualYAxis = manualYAxis; }

	public void setShowLegend(boolean showLegend) { this.showLegend = showLegend; }

	public void setLegendAlign(LegendAlign legendAlign) { this.legendAlign = legendAlign; }

	public void setViewPort(double start, double size) {
		viewportStart = start;
		viewportSize = size;
		invalidate();
	}

	public void setManualYAxisBounds(double max, double min) {
		maxY = max;
		minY = min;
		invalidate();
	}

	public void setHorizontalLabels(String[] labels) { horizontalLabels = labels; }

	public void setVerticalLabels(String[] labels) { verticalLabels = labels; }

	public void setTitle(String title) { this.title = title; }

	public GraphViewStyle getGraphViewStyle() { return style; }

	public void addSeries(GraphViewSeries graphViewSeries) {
		series.add(graphViewSeries);
		graphViewSeries.addGraphView(this);
		invalidate();
	}

	/** Moves the viewport, keeping its size, so that it ends at x = end. */
	void scrollToEnd(double end) { setViewPort(end - viewportSize, viewportSize); }

	@Override
	protected void onDraw(Canvas canvas) {
		float text = style.textSize, left = 2 * text, top = 2 * text;
		float right = getWidth() - text, bottom = getHeight() - 2 * text;
		paint.setTextSize(text);
		paint.setStrokeWidth(1);
		paint.setColor(style.gridColor);
		canvas.drawLine(left, top, right, top, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(right, top, right, bottom, paint);
		drawLabels(canvas, horizontalLabels, style.horizontalLabelsColor, left, bottom + text, right, bottom + text);
		drawLabels(canvas, verticalLabels, style.verticalLabelsColor, 0, top, 0, bottom);
		if (title != null) canvas.drawText(title, (left + right) / 2, text, paint);
		for (GraphViewSeries s : series) {
			float[] points = new float[2 * s.values.size()];
			int n = 0;
			for (GraphViewData d : s.values) {
				if (d.valueX < viewportStart || d.valueX > viewportStart + viewportSize) continue;
				double y = Math.max(minY, Math.min(maxY, d.valueY));
				points[n++] = (float) (left + (d.valueX - viewportStart) / viewportSize * (right - left));
				points[n++] = (float) (bottom - (y - minY) / (maxY - minY) * (bottom - top));
			}
			drawSeries(canvas, Arrays.copyOf(points, n), s.style);
		}
	}

	/** Spreads the labels evenly from the first point to the second. */
	private void drawLabels(Canvas canvas, String[] labels, int color, float x0, float y0, float x1, float y1) {
		paint.setColor(color);
		for (int i = 0; i < labels.length; i++) {
			float f = labels.length == 1 ? 0 : (float) i / (labels.length - 1);
			canvas.drawText(labels[i], x0 + f * (x1 - x0), y0 + f * (y1 - y0), paint);
		}
	}
}
