/*
 * Holds one subscription plan as shown in the list: display text, duration and price as ready-made
 * strings, plus a numeric value.
 */
package com.telrinex.mobifine.subscribe;

public class Forfait
{
	private String displayTxt;
	private String duration;
	private String price;
	/**
	 * The adapter puts this on the row button, and SubscribeTask adds it to the user's remaining
	 * subscription days.
	 */
	private Integer value;

	public Forfait(String displayTxt, String duration, String price, Integer value)
	{
		this.displayTxt = displayTxt;
		this.duration = duration;
		this.price = price;
		this.value = value;
	}

	public void setDisplayTxt(String displayTxt)
	{
		this.displayTxt = displayTxt;
	}

	public String getDisplayTxt()
	{
		return displayTxt;
	}

	public void setValue(Integer value)
	{
		this.value = value;
	}

	public Integer getValue()
	{
		return value;
	}

	public String getDuration()
	{
		return duration;
	}

	public void setDuration(String duration)
	{
		this.duration = duration;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}
}
