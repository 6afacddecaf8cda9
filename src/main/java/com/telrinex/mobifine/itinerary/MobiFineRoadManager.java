package com.telrinex.mobifine.itinerary;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.rest.ws.map.Point;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.bonuspack.routing.RoadNode;
import org.osmdroid.util.GeoPoint;

/**
 * A RoadManager to handle mobifine specificities.
 */
public class MobiFineRoadManager extends RoadManager {

	private ItiResultDTO itiResultDTO;
	
	private List<GeoPoint> wayPoints;

	public MobiFineRoadManager(ItiResultDTO itiResultDTO) {
		super();
		this.itiResultDTO = itiResultDTO;
	}

	/* (non-Javadoc)
	 * @see org.osmdroid.bonuspack.routing.RoadManager#getRoad(java.util.ArrayList)
	 */
	@Override
	public Road getRoad(ArrayList<GeoPoint> waypoints) {
		// Converts result to a Road
		MobiFineRoad road = new MobiFineRoad(itiResultDTO);
		// The given waypoints become the drawn route line; the service rows only supply the
		// turn-by-turn nodes.
		road.mRouteHigh = waypoints;
		for (int i = 0; i < itiResultDTO.getRows().length; i++) {
			RoadNode node = new RoadNode();
			ItiRowDTO itiRowDTO = itiResultDTO.getRows()[i];
			node.mLocation = new GeoPoint(itiRowDTO.getLatitude(), itiRowDTO.getLongitude());
			// Service distances and times are cumulative from the start; for example 2500 becomes
			// 2.5 km and 3 becomes 180 seconds.
			node.mLength = Double.valueOf(itiRowDTO.getdCumDist()) / 1000; // in km
			node.mDuration = Double.valueOf(itiRowDTO.getdCumTime()) * 60; // in sec
			String direction = itiRowDTO.getDirection();
			node.mManeuverType = getManeuverCode(direction);
			node.mInstructions = itiRowDTO.getRoadMap();
			road.mNodes.add(node);
		}
		
		road.buildLegs(waypoints);
		
	    return road;
	}

	/**
	 * Build the list of wayPoints. 
	 * We will use a list to keep the order things appear. 
	 * We have to remove all duplicate entries
	 * @return the list of way points.
	 */
	public List<GeoPoint> getWayPoints(){
		// Built once and cached, so later changes to the result are not seen here.
		if(wayPoints == null){
			wayPoints = new LinkedList<GeoPoint>();
			for (Point point: itiResultDTO.getPoints()){
				GeoPoint geoPoint = new GeoPoint(point.getLa(),point.getLo());
				// contains() is a linear scan, so building the list is quadratic in the number of
				// points; the first occurrence keeps its place.
				if(!wayPoints.contains(geoPoint)){
					wayPoints.add(geoPoint);
				}
			}
		}
		return wayPoints;
	}
	
	/**
	 * get icon resource corresponding to pointType ID given in ws response.
	 * @param direction : ID of type link to overlay icon.
	 * @return resource to display in map
	 */
	private int getManeuverCode(String direction) {
		if ("Depart".equalsIgnoreCase(direction)){
			return R.drawable.iti_map_start;
		}else if ("droite".equalsIgnoreCase(direction)){
			return R.drawable.iti_map_right;
		}else if ("gauche".equalsIgnoreCase(direction)){
			return R.drawable.iti_map_left;
		}else if ("Peage".equalsIgnoreCase(direction)){
			return R.drawable.iti_peage;
		}else if ("Arrivee".equalsIgnoreCase(direction)){
			return R.drawable.iti_map_finish;
		}else{
			// Any unknown or null direction falls back to the forward icon.
			return R.drawable.iti_map_forward;
		}
	}
}
