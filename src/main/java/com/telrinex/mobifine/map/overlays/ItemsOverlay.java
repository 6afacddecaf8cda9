package com.telrinex.mobifine.map.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.robert.maps.applib.kml.PoiPoint;
import com.telrinex.mobifine.map.view.TileView;
import com.telrinex.mobifine.map.view.TileViewOverlay;

import java.util.List;

/**
 * Draws pins (such as the start and finish of a route), each with the bottom centre of its icon
 * on its point and kept upright when the map turns.
 */
public class ItemsOverlay extends TileViewOverlay {

	private final Context mContext;
	private final Drawable mDefaultMarker;
	private final boolean mHidden;
	private final List<PoiPoint> mItems;
	private final SparseArray<Drawable> mIcons = new SparseArray<Drawable>();
	private final Point mPoint = new Point();

	/**
	 * @param defaultMarker icon of every item, or null to use each item's own icon
	 * @param hidden true to draw nothing
	 * @param items the items to draw
	 */
	public ItemsOverlay(Context ctx, Drawable defaultMarker, boolean hidden, List<PoiPoint> items) {
		this.mContext = ctx;
		this.mDefaultMarker = defaultMarker;
		this.mHidden = hidden;
		this.mItems = items;
	}

	private Drawable getIcon(PoiPoint item) {
		if (mDefaultMarker != null) {
			return mDefaultMarker;
		}
		Drawable icon = mIcons.get(item.IconId);
		if (icon == null) {
			icon = mContext.getResources().getDrawable(item.IconId);
			mIcons.put(item.IconId, icon);
		}
		return icon;
	}

	@Override
	public void onDraw(Canvas c, TileView tileView) {
		if (mHidden) {
			return;
		}
		for (PoiPoint item : mItems) {
			tileView.toPixels(item.GeoPoint.getLatitudeE6() / 1E6, item.GeoPoint.getLongitudeE6() / 1E6, mPoint);
			final Drawable icon = getIcon(item);
			final int w = icon.getIntrinsicWidth();
			final int h = icon.getIntrinsicHeight();
			icon.setBounds(mPoint.x - w / 2, mPoint.y - h, mPoint.x + w - w / 2, mPoint.y);
			c.save();
			c.rotate(tileView.getBearing(), mPoint.x, mPoint.y);
			icon.draw(c);
			c.restore();
		}
	}
}
