/*
 * Stand-in for the osmbonuspack library's Road: only the members MobiFine calls. A route: its
 * line (mRouteHigh), its steps (mNodes) and its legs, kept across a Parcel.
 */
package org.osmdroid.bonuspack.routing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class Road implements Parcelable {

	public ArrayList<GeoPoint> mRouteHigh = new ArrayList<GeoPoint>();
	public ArrayList<RoadNode> mNodes = new ArrayList<RoadNode>();
	public ArrayList<RoadLeg> mLegs = new ArrayList<RoadLeg>();

	/** Makes the legs from the way points; here one leg over all the nodes. */
	public void buildLegs(ArrayList<GeoPoint> wayPoints) {
		mLegs.clear();
		RoadLeg leg = new RoadLeg();
		leg.mEndNodeIndex = mNodes.size() - 1;
		mLegs.add(leg);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeList(mRouteHigh);
		out.writeList(mNodes);
		out.writeList(mLegs);
	}

	public static final Parcelable.Creator<Road> CREATOR = new Parcelable.Creator<Road>() {
		@Override
		public Road createFromParcel(Parcel in) {
			Road road = new Road();
			ClassLoader loader = Road.class.getClassLoader();
			in.readList(road.mRouteHigh, loader);
			in.readList(road.mNodes, loader);
			in.readList(road.mLegs, loader);
			return road;
		}

		@Override
		public Road[] newArray(int size) {
			return new Road[size];
		}
	};
}
