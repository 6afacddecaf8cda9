/*
 * Draws one Point onto a Canvas, given the current Orientation; implementations choose the look.
 */
package com.renralin.android.point.renderer;

import android.graphics.Canvas;

import com.renralin.android.orientation.Orientation;
import com.renralin.android.point.Point;

public interface PointRenderer {
	
	void drawPoint(Point point, Canvas c, Orientation orientation);

}
