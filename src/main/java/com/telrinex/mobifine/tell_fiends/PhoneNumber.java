/*
 * A serializable phone number string paired with a mutable selected flag that the list adapters
 * flip as the user picks numbers.
 */
package com.telrinex.mobifine.tell_fiends;

import java.io.Serializable;

public class PhoneNumber implements Serializable {
	
	private static final long serialVersionUID = -1198344006047297850L;
	
	private String number = "";
	
	/**
	 * Stays false when the one-argument constructor is used.
	 */
	private boolean selected = false;
	
	public PhoneNumber(String number) {
		this.number = number;
	}

	public PhoneNumber(String number, boolean selected) {
		this(number);
		this.selected = selected;		
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public String getNumber() {
		return number;
	}
}
