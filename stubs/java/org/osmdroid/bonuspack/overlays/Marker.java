/*
 * Stand-in for the osmbonuspack library's Marker: only the members MobiFine calls. An overlay
 * drawing its icon at a map position (the anchor, as fractions of the icon, sits on the
 * position); a tap on the icon opens its info window, if it has one.
 */
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

	public static final float ANCHOR_CENTER = 0.5f;
	public static final float ANCHOR_BOTTOM = 1.0f;

	private GeoPoint mPosition = new GeoPoint(0.0, 0.0);
	private Drawable mIcon;
	private float mAnchorU = ANCHOR_CENTER;
	private float mAnchorV = ANCHOR_BOTTOM;
	private String mTitle;
	private String mSnippet;
	private String mSubDescription;
	private Drawable mImage;
	private Object mRelatedObject;
	private InfoWindow mInfoWindow;

	public Marker(MapView mapView) {
		super(mapView.getContext());
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/** No setter is used by the app, so this stays null. */
	public String getSubDescription() {
		return mSubDescription;
	}

	/** No setter is used by the app, so this stays null. */
	public Drawable getImage() {
		return mImage;
	}

	public void setPosition(GeoPoint position) {
		mPosition = position;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public void setAnchor(float anchorU, float anchorV) {
		mAnchorU = anchorU;
		mAnchorV = anchorV;
	}

	/** A null window makes taps on the marker open nothing. */
	public void setInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void setRelatedObject(Object relatedObject) {
		mRelatedObject = relatedObject;
	}

	public Object getRelatedObject() {
		return mRelatedObject;
	}

	/** Opens the info window just above the icon. */
	public void showInfoWindow() {
		if (mInfoWindow == null)
			return;
		int w = mIcon == null ? 0 : mIcon.getIntrinsicWidth();
		int h = mIcon == null ? 0 : mIcon.getIntrinsicHeight();
		mInfoWindow.open(this, mPosition, (int) ((0.5f - mAnchorU) * w), (int) (-mAnchorV * h));
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null)
			mInfoWindow.close();
	}

	/** Closes the info window and takes the marker off the map. */
	public void remove(MapView mapView) {
		hideInfoWindow();
		mapView.getOverlays().remove(this);
	}

	/** The icon's bounds on screen. */
	private Rect bounds(MapView mapView) {
		Point p = mapView.getProjection().toPixels(mPosition, null);
		int w = mIcon.getIntrinsicWidth();
		int h = mIcon.getIntrinsicHeight();
		int left = p.x - (int) (mAnchorU * w);
		int top = p.y - (int) (mAnchorV * h);
		return new Rect(left, top, left + w, top + h);
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mIcon == null)
			return;
		mIcon.setBounds(bounds(mapView));
		mIcon.draw(canvas);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		if (mIcon == null || !bounds(mapView).contains((int) e.getX(), (int) e.getY()))
			return false;
		showInfoWindow();
		return true;
	}
}
