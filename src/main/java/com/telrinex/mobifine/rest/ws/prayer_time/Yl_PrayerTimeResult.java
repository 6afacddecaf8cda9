/*
 * Wraps a prayer-time reply and holds a PrayerTimeBean parsed from the text under
 * "getPrayerTimeResult".
 */
package com.telrinex.mobifine.rest.ws.prayer_time;

import com.telrinex.mobifine.prayer_time.PrayerTimeBean;

import java.io.Serializable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Yl_PrayerTimeResult implements Serializable {
	private static final long serialVersionUID = 8877911547262251510L;
	
	private PrayerTimeBean prayerTimeBean;
	
    
	public Yl_PrayerTimeResult() {
		super();
	}

	public Yl_PrayerTimeResult(String response)  throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
        if (jsonObject != null) {
        	// getString throws JSONException if this key is absent.
        	String prayerTimeTxt = jsonObject.getString("getPrayerTimeResult");
        	// Only text that starts with "HORAIRES DE PRIERE" is parsed; any other text leaves
        	// prayerTimeBean null, so callers must check getPrayerTimeBean for null.
        	if (prayerTimeTxt.indexOf("HORAIRES DE PRIERE")==0) {
        		this.prayerTimeBean = new PrayerTimeBean(prayerTimeTxt);
        	}
        }
	}
	
	public PrayerTimeBean getPrayerTimeBean() {
		return prayerTimeBean;
	}

	public void setPrayerTimeBean(PrayerTimeBean prayerTimeBean) {
		this.prayerTimeBean = prayerTimeBean;
	}
}
