/*
 * Holds a list selection: a use-my-position flag, a city that starts empty, and a date held in one
 * Calendar that starts at the current time. The day, month and year accessors each read or change
 * one Calendar field, and getFormattedDate renders the whole date for display.
 */
package com.telrinex.mobifine.culte;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CulteSelectionBean {
	
	private boolean mypos;
	private String city = "";
	private Calendar date = Calendar.getInstance(Locale.FRENCH);
	
	public boolean isMypos() {
		return mypos;
	}
	public void setMypos(boolean mypos) {
		this.mypos = mypos;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public Date getDate() {
		// Calendar.getTime returns a new Date, so changing it leaves this bean alone.
		return date.getTime();
	}
	public void setDate(Date date) {
		this.date.setTime(date);
	}
	
	public int getDay(){
		return date.get(Calendar.DAY_OF_MONTH);
	}
	
	public void setDay(int day){
		date.set(Calendar.DAY_OF_MONTH, day);
	}
	
	public int getMonth(){
		return date.get(Calendar.MONTH);
	}
	
	/**
	 * Calendar.MONTH counts from 0, so 0 is the first month.
	 */
	public void setMonth(int month){
		date.set(Calendar.MONTH, month);
	}
	
	public int getYear(){
		return date.get(Calendar.YEAR);
	}
	
	public void setYear(int year){
		date.set(Calendar.YEAR, year);
	}
	
	public String getFormattedDate(){
		// The pattern gives a two-digit day, the full month name and a four-digit year, so day 5
		// shows as "05".
		return DateFormat.format("dd MMMM yyyy", date).toString();
	}
}
