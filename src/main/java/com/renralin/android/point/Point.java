/*
 * Describes a place that can be drawn on screen. It carries screen coordinates, a distance, an id,
 * a name, selected and drawn flags, and the Location it stands for. It also holds the
 * PointRenderer that draws it.
 */
package com.renralin.android.point;

import android.location.Location;

import com.renralin.android.point.renderer.PointRenderer;

public interface Point {
	
	public float getX();
	public float getY();
	public void setX(float x);
	public void setY(float y);
	public double getDistance();
	public void setDistance(double distance);
	public int getId();
	public void setId(int id);
	public String getName();
	public void setName(String name);
	
	boolean isSelected();
	void setSelected(boolean selected);
	
	boolean isDrawn();
	void setDrawn(boolean drawn);
	
	public PointRenderer getRenderer();
	public void setRenderer(PointRenderer renderer);
	
	Location getLocation();
	void setLocation(Location location);
}
