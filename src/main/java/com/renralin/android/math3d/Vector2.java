/*
 * Holds two public double components x and y, with no behaviour.
 */
package com.renralin.android.math3d;

public class Vector2 {
	public double x, y;

}
