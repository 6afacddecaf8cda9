/*
 * Holds one itinerary answer parsed from the JSON text of the route web service, in the shape
 * GetRouteTask checks and forwards. The constructor reads the object nested under
 * "getItiResultResult". It copies that object's three arrays into columnsName, rows (one ItiRowDTO
 * per element) and points (one Point per element), then reads its five scalar strings. Any
 * JSONException from parsing escapes the constructor, so a caller gets either a filled object or
 * no object at all. The class is Serializable so that it can be put in a Bundle.
 */
package com.telrinex.mobifine.itinerary;

import com.telrinex.mobifine.rest.ws.map.Point;

import java.io.Serializable;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * ItiResult
 * 
 */
public class ItiResultDTO implements Serializable {
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = -347287859486451581L;

    public String[] columnsName;

    public ItiRowDTO[] rows;

    public String start;

    public String arrival;

    public String totDistance;

    public String totTime;

    /**
     * Starts empty; GetRouteTask treats an empty error as success, and the constructor overwrites
     * it with the server's Error value.
     */
    public String error = "";

    public Point[] points;

    /**
     * @param jsonItiResultDTO
     * @throws JSONException
     */
    public ItiResultDTO(final String jsonItiResultDTO) throws JSONException {
        final JSONObject all = new JSONObject(jsonItiResultDTO);

        // Every field below is read from this inner object; if the branch is skipped, all fields
        // keep their initial values, which are null arrays and strings and an empty error.
        final JSONObject result = all.getJSONObject("getItiResultResult");
        if (result != null) {
            JSONArray array = result.getJSONArray("ColumnsName");
            if (array != null) {
                // Sized to the JSON array so that index i of columnsName matches element i; an
                // empty JSON array yields a zero-length array, not null.
                this.columnsName = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    this.columnsName[i] = array.getString(i);
                }
            }
            array = result.getJSONArray("Rows");

            if (array != null) {
                this.rows = new ItiRowDTO[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // Each element must be a JSON object; any other kind fails the cast with a
                    // ClassCastException, which the throws clause does not cover.
                    this.rows[i] = new ItiRowDTO((JSONObject) array.get(i));
                }
            }

            array = result.getJSONArray("Points");

            if (array != null) {
                this.points = new Point[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // Points are kept apart from rows; each row carries its own step text and
                    // coordinates.
                    this.points[i] = new Point((JSONObject) array.get(i));
                }
            }

            this.start = result.getString("Start");
            this.arrival = result.getString("Arrival");
            this.totDistance = result.getString("TotDistance");
            this.totTime = result.getString("TotTime");
            this.error = result.getString("Error");
        }
    }

    /**
     * @return the columnsName
     */
    public String[] getColumnsName() {
        return this.columnsName;
    }

    /**
     * @param columnsName
     *            the columnsName to set
     */
    public void setColumnsName(final String[] columnsName) {
        this.columnsName = columnsName;
    }

    /**
     * @return the rows
     */
    public ItiRowDTO[] getRows() {
        return this.rows;
    }

    /**
     * @param rows
     *            the rows to set
     */
    public void setRows(final ItiRowDTO[] rows) {
        this.rows = rows;
    }

    /**
     * @return the start
     */
    public String getStart() {
        return this.start;
    }

    /**
     * @param start
     *            the start to set
     */
    public void setStart(final String start) {
        this.start = start;
    }

    /**
     * @return the arrival
     */
    public String getArrival() {
        return this.arrival;
    }

    /**
     * @param arrival
     *            the arrival to set
     */
    public void setArrival(final String arrival) {
        this.arrival = arrival;
    }

    /**
     * @return the totDistance
     */
    public String getTotDistance() {
        return this.totDistance;
    }

    /**
     * @param totDistance
     *            the totDistance to set
     */
    public void setTotDistance(final String totDistance) {
        this.totDistance = totDistance;
    }

    /**
     * @return the totTime
     */
    public String getTotTime() {
        return this.totTime;
    }

    /**
     * @param totTime
     *            the totTime to set
     */
    public void setTotTime(final String totTime) {
        this.totTime = totTime;
    }

    /**
     * @return the error
     */
    public String getError() {
        return this.error;
    }

    /**
     * @param error
     *            the error to set
     */
    public void setError(final String error) {
        this.error = error;
    }

    public Point[] getPoints() {
        return this.points;
    }

    public void setPoints(final Point[] points) {
        this.points = points;
    }
}
