package com.telrinex.mobifine.rest.ws;

import android.app.Activity;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.rest.ws.address.RestWsAdressStub;
import com.telrinex.mobifine.rest.ws.address.WS_Yl_Adress;
import com.telrinex.mobifine.rest.ws.init.RestWsInitStub;
import com.telrinex.mobifine.rest.ws.init.WS_Yl_Init;
import com.telrinex.mobifine.rest.ws.iti.RestWsItiStub;
import com.telrinex.mobifine.rest.ws.iti.WS_YL_Iti;
import com.telrinex.mobifine.rest.ws.map.RestWsMapStub;
import com.telrinex.mobifine.rest.ws.map.RestWsRevGeoStub;
import com.telrinex.mobifine.rest.ws.map.WS_YL_RevGeo;
import com.telrinex.mobifine.rest.ws.map.WS_Yl_Map;
import com.telrinex.mobifine.rest.ws.meteo.RestWsMeteoStub;
import com.telrinex.mobifine.rest.ws.meteo.WS_Yl_Meteo;
import com.telrinex.mobifine.rest.ws.pharmacy.RestWsNightPharmacyStub;
import com.telrinex.mobifine.rest.ws.pharmacy.WS_Yl_NightPharmacy;
import com.telrinex.mobifine.rest.ws.poi.RestWsPoiStub;
import com.telrinex.mobifine.rest.ws.poi.WS_YL_POI;
import com.telrinex.mobifine.rest.ws.prayer_time.RestWsPrayerTimeStub;
import com.telrinex.mobifine.rest.ws.prayer_time.WS_YL_PrayerTime;
import com.telrinex.mobifine.rest.ws.user.RestWsUserStub;
import com.telrinex.mobifine.rest.ws.user.WS_Yl_User;
import com.telrinex.mobifine.rest.ws.user_location.RestWsUserLocationStub;
import com.telrinex.mobifine.rest.ws.user_location.WS_YL_UserLocation;

/**
 * Proxy between the GUI and the web service.
 */
public class WebservicesProxy {

  /**
   * User web service
   */
  private WS_Yl_User wsUser;

  /**
   * Address web service
   */
  private WS_Yl_Adress wsAdress;

  /**
   * Map web service
   */
  private WS_Yl_Map wsMap;
  /**
   * Itinerary web service
   */
  private WS_YL_Iti wsIti;

  /**
   * POI web service
   */
  private WS_YL_POI wsPOI;

  /**
   * Meteo web service
   */
  private WS_Yl_Meteo wsMeteo;

  /**
   * ReverseGeolocation web service
   */
  private WS_YL_RevGeo wsRevGeo;

  /**
   * NightPharmacy web service
   */
  private WS_Yl_NightPharmacy wsPharmacy;

  /**
   * Prayer time web service
   */
  private WS_YL_PrayerTime wsPrayerTime;

  /**
   * User location web service
   */
  private WS_YL_UserLocation wsUserLocation;

  /**
   * Init web service
   */
  private WS_Yl_Init wsInit;

  /**
   * Default constructor
   */
  public WebservicesProxy(Activity activity) {

    String hostName = activity.getText(R.string.mobifine_server_hostname).toString();

    this.wsInit =
        new RestWsInitStub(hostName, activity.getText(R.string.ws_init_uri).toString(), activity);
    this.wsUser =
        new RestWsUserStub("http://" + hostName
            + activity.getText(R.string.ws_contacts_uri).toString(), activity);
    this.wsAdress =
        new RestWsAdressStub("http://" + hostName
            + activity.getText(R.string.ws_adress_uri).toString(),
            activity.getString(R.string.iti_map_server_hostname),
            activity.getString(R.string.ws_get_list_complem_addr_service_name), activity);
    this.wsMap =
        new RestWsMapStub(hostName, activity.getText(R.string.ws_map_uri).toString(), activity);
    this.wsIti =
        new RestWsItiStub("http://" + hostName + activity.getText(R.string.ws_iti_uri).toString(),
            activity.getText(R.string.ws_get_iti_result_service_name).toString(), activity);
    this.wsPOI =
        new RestWsPoiStub(hostName, activity.getText(R.string.ws_poi_uri).toString(), activity);
    this.wsMeteo =
        new RestWsMeteoStub("http://" + hostName
            + activity.getText(R.string.ws_meteo_uri).toString(), activity);

    this.wsRevGeo =
        new RestWsRevGeoStub(activity.getString(R.string.iti_map_server_hostname)
            + activity.getText(R.string.ws_rev_geo_service_name).toString(), activity);
    this.wsPharmacy =
        new RestWsNightPharmacyStub("http://" + hostName
            + activity.getText(R.string.ws_poi_uri).toString(), activity);
    this.wsPrayerTime =
        new RestWsPrayerTimeStub("http://" + hostName
            + activity.getString(R.string.ws_culte_uri), activity);
    this.wsUserLocation =
        new RestWsUserLocationStub("http://" + hostName
            + activity.getString(R.string.ws_map_uri), activity);
  }

  /**
   * @return the wsUser
   */
  public WS_Yl_User getWsUser() {
    return wsUser;
  }

  /**
   * @param wsUser the wsUser to set
   */
  public void setWsUser(WS_Yl_User wsUser) {
    this.wsUser = wsUser;
  }

  /**
   * @return the wsAdress
   */
  public WS_Yl_Adress getWsAdress() {
    return wsAdress;
  }

  /**
   * @param wsAdress the wsAdress to set
   */
  public void setWsAdress(WS_Yl_Adress wsAdress) {
    this.wsAdress = wsAdress;
  }

  /**
   * @return the wsMap
   */
  public WS_Yl_Map getWsMap() {
    return wsMap;
  }

  /**
   * @param wsMap the wsMap to set
   */
  public void setWsMap(WS_Yl_Map wsMap) {
    this.wsMap = wsMap;
  }

  /**
   * @return the wsIti
   */
  public WS_YL_Iti getWsIti() {
    return wsIti;
  }

  /**
   * @param wsIti the wsIti to set
   */
  public void setWsIti(WS_YL_Iti wsIti) {
    this.wsIti = wsIti;
  }

  /**
   * @return the wsPOI
   */
  public WS_YL_POI getWsPOI() {
    return wsPOI;
  }

  /**
   * @param wsPOI the wsPOI to set
   */
  public void setWsPOI(WS_YL_POI wsPOI) {
    this.wsPOI = wsPOI;
  }

  /**
   * @return the wsMeteo
   */
  public WS_Yl_Meteo getWsMeteo() {
    return wsMeteo;
  }

  /**
   * @param wsMeteo the wsMeteo to set
   */
  public void setWsMeteo(WS_Yl_Meteo wsMeteo) {
    this.wsMeteo = wsMeteo;
  }

  /**
   * @return the wsPharmacy
   */
  public WS_Yl_NightPharmacy getWsNightPharmacy() {
    return wsPharmacy;
  }

  /**
   * @param wsPharmacy the wsPharmacy to set
   */
  public void setWsPharmacy(WS_Yl_NightPharmacy wsPharmacy) {
    this.wsPharmacy = wsPharmacy;
  }

  /**
   * @return the wsUserLocation
   */
  public WS_YL_UserLocation getWsUserLocation() {
    return wsUserLocation;
  }

  /**
   * @param wsUserLocation the wsUserLocation to set
   */
  public void setWsUserLocation(RestWsUserLocationStub wsUserLocation) {
    this.wsUserLocation = wsUserLocation;
  }

  /**
   * @return the wsInit
   */
  public WS_Yl_Init getWsInit() {
    return wsInit;
  }

  /**
   * @param wsInit the wsInit to set
   */
  public void setWsInit(WS_Yl_Init wsInit) {
    this.wsInit = wsInit;
  }

  /**
   * @return the wsRevGeo
   */
  public WS_YL_RevGeo getWsRevGeo() {
    return wsRevGeo;
  }

  /**
   * @param wsRevGeo the wsRevGeo to set
   */
  public void setWsRevGeo(WS_YL_RevGeo wsRevGeo) {
    this.wsRevGeo = wsRevGeo;
  }

  /**
   * @return the wsPrayerTime
   */
  public WS_YL_PrayerTime getWsPrayerTime() {
    return wsPrayerTime;
  }

  /**
   * @param wsPrayerTime the wsPrayerTime to set
   */
  public void setWsPrayerTime(WS_YL_PrayerTime wsPrayerTime) {
    this.wsPrayerTime = wsPrayerTime;
  }
}
