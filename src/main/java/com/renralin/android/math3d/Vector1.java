/*
 * Holds a single public double component v, with no behaviour.
 */
package com.renralin.android.math3d;

public class Vector1 {
	public double v;

}
