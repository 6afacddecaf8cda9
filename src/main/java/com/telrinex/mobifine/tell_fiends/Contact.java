/*
 * Holds a contact id, a name and a list of phone numbers, and moves them through a Parcel.
 * writeToParcel writes id, name and then the whole list, the private constructor reads them back
 * in that order, and CREATOR uses that constructor.
 */
package com.telrinex.mobifine.tell_fiends;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone-book contact with its numbers. PhoneNumber is only Serializable, so the list travels
 * in a Parcel as one Serializable.
 */
public class Contact implements Parcelable {

	private Integer contactId;

	private String contactName;

	/**
	 * Starts empty, so a new contact never returns a null list from getPhones.
	 */
	private ArrayList<PhoneNumber> phones = new ArrayList<PhoneNumber>();

	public Contact() {
	}

	@SuppressWarnings("unchecked")
	private Contact(Parcel in) {
		// readValue and writeValue carry a null id as null, which readInt and writeInt could not.
		this.contactId = (Integer) in.readValue(Integer.class.getClassLoader());
		this.contactName = in.readString();
		// The list comes back through Java serialization as a new ArrayList, so every PhoneNumber
		// in it must be Serializable.
		this.phones = (ArrayList<PhoneNumber>) in.readSerializable();
	}

	public Integer getContactId() {
		return contactId;
	}

	public void setContactId(Integer contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	/**
	 * Returns the field itself, so numbers added to this list become part of the contact.
	 */
	public List<PhoneNumber> getPhones() {
		return phones;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(contactId);
		dest.writeString(contactName);
		dest.writeSerializable(phones);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
