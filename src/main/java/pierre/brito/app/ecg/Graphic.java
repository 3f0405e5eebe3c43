/*
 * Graphic keeps chart display settings in static fields shared by every instance and builds
 * GraphView line charts with fixed axis labels, a manual y range and colors taken from resource
 * ids. setGraphic returns a new chart, and setSeries creates a series, adds it to that chart and
 * returns it, so charts are built first and series attached after.
 */
package pierre.brito.app.ecg;

import android.app.Activity;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphView.LegendAlign;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.LineGraphView;

public class Graphic {
	/**
	 * Default visible x range of 300; static, so a change made through any instance is seen by all
	 * of them.
	 */
	private static int xMax = 300;
	private static boolean AUTO_SCROLL = true;
	private static boolean LOCK = true;
	private static boolean PLAY = false;
	
	public void setxMax(int xMax) {	this.xMax = xMax; }
	
	public int getxMax() { return this.xMax; }
	
	public void setAutoScroll(boolean AUTO_SCROLL) { this.AUTO_SCROLL = AUTO_SCROLL; }
	
	public boolean getAutoScroll() { return this.AUTO_SCROLL; }	
	
	public void setLock(boolean LOCK) { this.LOCK = LOCK; }
		
	public boolean getLock() { return this.LOCK; }	
	
	public void setPlay(boolean PLAY) { this.PLAY = PLAY; }
		
	public boolean getPlay() { return this.PLAY; }	
	
	/**
	 * The mGraphView argument is replaced by a new LineGraphView, so callers must keep the
	 * returned view; the viewport starts at xMin and spans xMax.
	 */
	public GraphView setGraphic(Activity mActivity, GraphView mGraphView, String graph_title, int graph_color, double xMax, double xMin, double yMax, double yMin) {
		mGraphView = new LineGraphView(mActivity, graph_title);
		mGraphView.setScrollable(true);
		mGraphView.setScalable(true);
		mGraphView.setManualYAxis(true);
		mGraphView.setShowLegend(false);
		mGraphView.setLegendAlign(LegendAlign.MIDDLE);
		mGraphView.setViewPort(xMin, xMax);
		// Bounds are given maximum first, then minimum.
		mGraphView.setManualYAxisBounds(yMax, yMin);
		mGraphView.setHorizontalLabels(new String[] { "0", "(t)" });
		mGraphView.setVerticalLabels(new String[] { "(V)", "0" });
		mGraphView.setTitle(graph_title);
		// graph_color is a color resource id, resolved through the activity's resources for the
		// grid and both label sets.
		mGraphView.getGraphViewStyle().setGridColor(mActivity.getResources().getColor(graph_color));
		mGraphView.getGraphViewStyle().setHorizontalLabelsColor(mActivity.getResources().getColor(graph_color));
		mGraphView.getGraphViewStyle().setVerticalLabelsColor(mActivity.getResources().getColor(graph_color));
		mGraphView.getGraphViewStyle().setTextSize(20);
		return mGraphView;
	}
	
	public GraphViewSeries setSeries(Activity mActivity, GraphViewSeries mSeries, String series_title, int series_color, GraphView mGraphView) {
		// The series is drawn 4 thick and starts with a single point at (0,0); the mSeries
		// argument is likewise replaced, so the returned series is the one added.
		mSeries = new GraphViewSeries(series_title, new GraphViewSeriesStyle(mActivity.getResources().getColor(series_color),4),
			    new GraphViewData[] { new GraphViewData(0,0) });
		mGraphView.addSeries(mSeries); 
		return mSeries;
	}
}
