/*
 * Stands in for GraphView 3's API (com.jjoe64.graphview), which no registry here serves: the
 * colours and text size that a GraphView draws its grid, labels and title with.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {
	int gridColor = Color.DKGRAY;
	int horizontalLabelsColor = Color.BLACK;
	int verticalLabelsColor = Color.BLACK;
	float textSize = 20;

	public void setGridColor(int gridColor) { this.gridColor = gridColor; }

	public void setHorizontalLabelsColor(int color) { horizontalLabelsColor = color; }

	public void setVerticalLabelsColor(int color) { verticalLabelsColor = color; }

	public void setTextSize(float textSize) { this.textSize = textSize; }
}
