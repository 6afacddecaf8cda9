// Stand-in for RMaps' com.robert.maps.applib.utils.CompassView: only the members MobiFine calls.
package com.robert.maps.applib.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A small compass rose whose needle points north for the azimuth given.
 */
public class CompassView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mNeedle = new Path();
	private final int mSize;
	private float mAzimuth;

	/**
	 * @param sideBottom true when the zoom controls are not at the bottom; the caller places the
	 *            view itself, so the rose looks the same either way.
	 */
	public CompassView(final Context ctx, final boolean sideBottom) {
		super(ctx);
		mSize = (int) (56 * ctx.getResources().getDisplayMetrics().density);
	}

	/** Azimuth of the device in degrees from north, clockwise. */
	public void setAzimuth(final float aAzimuth) {
		mAzimuth = aAzimuth;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		setMeasuredDimension(mSize, mSize);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		final float c = mSize / 2f;
		final float r = c * 0.9f;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.argb(160, 255, 255, 255));
		canvas.drawCircle(c, c, r, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.DKGRAY);
		canvas.drawCircle(c, c, r, mPaint);

		canvas.save();
		canvas.rotate(-mAzimuth, c, c);
		mPaint.setStyle(Paint.Style.FILL);
		mNeedle.reset();
		mNeedle.moveTo(c, c - r * 0.8f);
		mNeedle.lineTo(c + r * 0.2f, c);
		mNeedle.lineTo(c - r * 0.2f, c);
		mNeedle.close();
		mPaint.setColor(Color.RED);
		canvas.drawPath(mNeedle, mPaint);
		mNeedle.reset();
		mNeedle.moveTo(c, c + r * 0.8f);
		mNeedle.lineTo(c + r * 0.2f, c);
		mNeedle.lineTo(c - r * 0.2f, c);
		mNeedle.close();
		mPaint.setColor(Color.GRAY);
		canvas.drawPath(mNeedle, mPaint);
		canvas.restore();
	}
}
