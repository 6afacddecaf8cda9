package com.telrinex.mobifine.itinerary;

import java.util.ArrayList;

import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadLeg;
import org.osmdroid.util.GeoPoint;

/**
 * This class instanciate {@link RoadLeg} to defines roads by steps.
 * 
 */
public class MobiFineRoad extends Road {

    /** the itinerary details. */
    private ItiResultDTO itiResultDTO;

    /**
     * Constructor.
     * 
     * @param itiResultDTO
     *            the itinerary details.
     */
    public MobiFineRoad(final ItiResultDTO itiResultDTO) {
        this.itiResultDTO = itiResultDTO;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.osmdroid.bonuspack.routing.Road#buildLegs(java.util.ArrayList)
     */
    @Override
    public void buildLegs(final ArrayList<GeoPoint> wayPoints) {
        // A leg starts at the first waypoint that matches a row; each following match closes it
        // and opens the next.
        boolean start = false;
        RoadLeg leg = null;
        int i = 0;
        // we need to found if points are marked (start and arrival).
        for (final GeoPoint inputPoint : wayPoints) {
            // Throws NullPointerException when the result had no "Rows" array.
            for (int j = 0; j < this.itiResultDTO.getRows().length; j++) {
                final GeoPoint point = new GeoPoint(this.itiResultDTO.getRows()[j].getLatitude(),
                        this.itiResultDTO.getRows()[j].getLongitude());
                // Needs an exact GeoPoint equality, so a waypoint whose coordinates differ even
                // slightly from a row never splits a leg.
                if (inputPoint.equals(point)) {
                    if (start) {
                        // Indexes count waypoints, not rows; matches at waypoints 0, 5 and 9 give
                        // legs 0-5 and 5-9.
                        leg.mEndNodeIndex = i;
                        mLegs.add(leg);
                        // we are now ready for an other leg.
                        leg = new RoadLeg();
                        leg.mStartNodeIndex = i;
                    } else {
                        leg = new RoadLeg();
                        leg.mStartNodeIndex = i;
                        start = true;
                    }
                    // Stops at the first matching row so each waypoint counts once.
                    break;
                }
            }
            // The leg still open after the last match is never added to mLegs.
            i++;
        }

    }

}
