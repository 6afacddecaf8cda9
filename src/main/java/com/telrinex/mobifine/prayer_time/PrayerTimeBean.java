/*
 * Parses one text reply from the prayer time service into a capitalized city name and a map from
 * prayer label to time. Text that does not start with the expected header leaves both empty.
 */
package com.telrinex.mobifine.prayer_time;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.lang.WordUtils;

/**
 * Prayer time bean
 */
public class PrayerTimeBean implements Serializable {

  /**
   * serial version
   */
  private static final long serialVersionUID = 5543482649208798477L;

  /**
   * prayer list
   */
  HashMap<String, String> prayers = new HashMap<String, String>();

  /**
   * city name
   */
  String cityName = "";

  /**
   * constructor
   * 
   * @param result from the web service
   */
  public PrayerTimeBean(String result) {
    if (result.indexOf("HORAIRES DE PRIERE") == 0) {
      String val = result.replace("HORAIRES DE PRIERE ", "");

      // The city name is every character before the first digit, trailing space included.
      for (int i = 0; i < val.length(); i++) {
        if (Character.isDigit(val.charAt(i))) {
          break;
        }
        cityName += val.charAt(i);
      }

      // Every occurrence of the city text is removed, so the rest starts at the digit-led field
      // ended by the first colon.
      String newVal = val.replace(cityName, "");
      cityName = cityName.toLowerCase();
      cityName = WordUtils.capitalize(cityName);

      String date = "";

      for (int i = 0; i < newVal.length(); i++) {
        if (newVal.charAt(i) == ':') {
          break;
        }
        date += newVal.charAt(i);
      }

      // Drops that leading field together with its ': ' separator.
      newVal = newVal.replace(date + ": ", "");
      // For example, 'Fajr: 0430 Dohr: 1230' becomes 'Fajr:;0430;Dohr:;1230', then
      // 'Fajr:0430;Dohr:1230', which splits into label and time pairs.
      newVal = newVal.replace(" ", ";");
      newVal = newVal.replace(":;", ":");

      String[] prayerEntries = newVal.split(";");

      String[] labelAndTime;
      for (int i = 0; i < prayerEntries.length; i++) {
        labelAndTime = prayerEntries[i].split(":");
        // An entry with no colon, or nothing after it, throws ArrayIndexOutOfBoundsException; a
        // repeated label keeps its last time.
        prayers.put(labelAndTime[0], labelAndTime[1]);
      }
    }
  }

  /**
   * @return the cityName
   */
  public String getCityName() {
    return cityName;
  }

  /**
   * @param cityName the city name to set
   */
  public void setCityName(String cityName) {
    this.cityName = cityName;
  }

  /**
   * @return the list of prayer
   */
  public HashMap<String, String> getPrayers() {
    return prayers;
  }

  /**
   * @param prayers the prayers to set
   */
  public void setPrayers(HashMap<String, String> prayers) {
    this.prayers = prayers;
  }
}
