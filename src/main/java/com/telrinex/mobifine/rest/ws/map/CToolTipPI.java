package com.telrinex.mobifine.rest.ws.map;

import org.json.me.JSONObject;

/**
 * One point of a map tool-tip class (CClassePI). Nothing reads its content, so none is kept.
 */
public class CToolTipPI {

	public CToolTipPI(JSONObject obj) {
	}
}
