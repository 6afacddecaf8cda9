/*
 * Stand-in for the osmbonuspack library's RoadLeg: only the members MobiFine calls. The part of
 * a road between two of its way points, given as indexes.
 */
package org.osmdroid.bonuspack.routing;

import java.io.Serializable;

public class RoadLeg implements Serializable {

	private static final long serialVersionUID = 1L;

	public int mStartNodeIndex;
	public int mEndNodeIndex;
}
