package com.telrinex.mobifine.itinerary;

import java.io.Serializable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * ItiRow
 * 
 */
public class ItiRowDTO implements Serializable {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 377579884698291483L;

    private int step;

    private String direction;

    private String roadMap;

    private String distance;

    private String cumDistance;

    private String time;

    private String cumTime;

    private boolean changeRowColor;

    private double dCumDist;

    private double dCumTime;

    private double latitude;

    private double longitude;

    /**
     * 
     * @param jsonItirowDTO
     * @throws JSONException
     */
    public ItiRowDTO(final JSONObject jsonItirowDTO) throws JSONException {
        // A null object leaves every field at its default: 0, null, false or 0.0.
        if (jsonItirowDTO != null) {
            this.step = jsonItirowDTO.getInt("Step");
            this.direction = jsonItirowDTO.getString("Direction");
            // RoadMap text arrives with HTML markup, which is stripped before display.
            this.roadMap = processHtmlTags(jsonItirowDTO.getString("RoadMap"));
            this.distance = jsonItirowDTO.getString("Distance");
            this.cumDistance = jsonItirowDTO.getString("CumDistance");
            this.time = jsonItirowDTO.getString("Time");
            this.cumTime = jsonItirowDTO.getString("CumTime");
            this.changeRowColor = jsonItirowDTO.getBoolean("ChangeRowColor");
            // Read as double, so a fractional part sent by the server is kept.
            this.dCumDist = jsonItirowDTO.getDouble("dCumDist");
            this.dCumTime = jsonItirowDTO.getDouble("dCumTime");
            // Latitude and longitude come from the short keys "La" and "Lo"; MobiFineRoad matches
            // waypoints against them.
            this.latitude = jsonItirowDTO.getDouble("La");
            this.longitude = jsonItirowDTO.getDouble("Lo");
        }
    }

    /**
     * @return the step
     */
    public int getStep() {
        return this.step;
    }

    /**
     * @param step
     *            the step to set
     */
    public void setStep(final int step) {
        this.step = step;
    }

    /**
     * @return the direction
     */
    public String getDirection() {
        return this.direction;
    }

    /**
     * @param direction
     *            the direction to set
     */
    public void setDirection(final String direction) {
        this.direction = direction;
    }

    /**
     * @return the roadMap
     */
    public String getRoadMap() {
        return this.roadMap;
    }

    /**
     * @param roadMap
     *            the roadMap to set
     */
    public void setRoadMap(final String roadMap) {
        this.roadMap = roadMap;
    }

    /**
     * @return the distance
     */
    public String getDistance() {
        return this.distance;
    }

    /**
     * @param distance
     *            the distance to set
     */
    public void setDistance(final String distance) {
        this.distance = distance;
    }

    /**
     * @return the cumDistance
     */
    public String getCumDistance() {
        return this.cumDistance;
    }

    /**
     * @param cumDistance
     *            the cumDistance to set
     */
    public void setCumDistance(final String cumDistance) {
        this.cumDistance = cumDistance;
    }

    /**
     * @return the time
     */
    public String getTime() {
        return this.time;
    }

    /**
     * @param time
     *            the time to set
     */
    public void setTime(final String time) {
        this.time = time;
    }

    /**
     * @return the cumTime
     */
    public String getCumTime() {
        return this.cumTime;
    }

    /**
     * @param cumTime
     *            the cumTime to set
     */
    public void setCumTime(final String cumTime) {
        this.cumTime = cumTime;
    }

    /**
     * @return the changeRowColor
     */
    public boolean isChangeRowColor() {
        return this.changeRowColor;
    }

    /**
     * @param changeRowColor
     *            the changeRowColor to set
     */
    public void setChangeRowColor(final boolean changeRowColor) {
        this.changeRowColor = changeRowColor;
    }

    /**
     * @return the dCumDist
     */
    public double getdCumDist() {
        return this.dCumDist;
    }

    /**
     * @param dCumDist
     *            the dCumDist to set
     */
    public void setdCumDist(final double dCumDist) {
        this.dCumDist = dCumDist;
    }

    /**
     * @return the dCumTime
     */
    public double getdCumTime() {
        return this.dCumTime;
    }

    /**
     * @param dCumTime
     *            the dCumTime to set
     */
    public void setdCumTime(final double dCumTime) {
        this.dCumTime = dCumTime;
    }

    /**
     * Replaces &lt;BR&gt; with ". ", strips &lt;B&gt;, &lt;/B&gt; and &amp;nbsp;, and drops a leading dot.
     * 
     * @param roadMap
     * @return the cleaned road map text
     */
    private static String processHtmlTags(String roadMap) {
        // Each loop repeats until no occurrence is left, so every instance is handled, not just
        // the first.
        int index;
        boolean process = true;
        while (process) {
            // "<BR>" is 4 characters, hence the skip of index + 4; "A<BR>B" becomes "A. B".
            index = roadMap.indexOf("<BR>");
            if (index > -1) {
                roadMap = roadMap.substring(0, index) + ". " + roadMap.substring(index + 4, roadMap.length());
            } else {
                process = false;
            }
        }
        process = true;
        while (process) {
            // Matching is case-sensitive, so "<b>" or "<br>" are left untouched.
            index = roadMap.indexOf("<B>");
            if (index > -1) {
                roadMap = roadMap.substring(0, index) + roadMap.substring(index + 3, roadMap.length());
            } else {
                process = false;
            }
        }
        process = true;
        while (process) {
            index = roadMap.indexOf("</B>");
            if (index > -1) {
                roadMap = roadMap.substring(0, index) + roadMap.substring(index + 4, roadMap.length());
            } else {
                process = false;
            }
        }

        process = true;
        while (process) {
            // "&nbsp;" is 6 characters and is removed without a space in its place.
            index = roadMap.indexOf("&nbsp;");
            if (index > -1) {
                roadMap = roadMap.substring(0, index) + roadMap.substring(index + 6, roadMap.length());
            } else {
                process = false;
            }
        }
        // Runs last so a dot produced from a leading "<BR>" is dropped as well; "<BR>Turn" becomes
        // " Turn".
        index = roadMap.indexOf(".");
        if (index == 0) {
            roadMap = roadMap.substring(1, roadMap.length());
        }
        return roadMap;
    }

    /**
     * @return the latitude
     */
    public double getLatitude() {
        return this.latitude;
    }

    /**
     * @param latitude
     *            the latitude to set
     */
    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    /**
     * @return the longitude
     */
    public double getLongitude() {
        return this.longitude;
    }

    /**
     * @param longitude
     *            the longitude to set
     */
    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Gives "latitude,longitude", for example "48.85,2.35".
        return this.latitude + "," + this.longitude;
    }
}
