/*
 * Holds the state of the contacts list screen in one object: the full and filtered contact lists,
 * cursor column indexes, the cursor, the list adapter and the id-to-checked selection map. Both
 * lists and the map start as empty, non-null objects, while the adapter and cursor stay null until
 * set. Getters hand back the held objects themselves, so edits through them reach every holder.
 */
package com.telrinex.mobifine.tell_fiends;

import android.database.Cursor;
import android.util.SparseBooleanArray;

import java.util.ArrayList;

public class ContactsListActivityContainerBean {

	private ArrayList<Contact> contacts = new ArrayList<Contact>();

	private ArrayList<Contact> filteredContacts = new ArrayList<Contact>();

	/**
	 * Column indexes into the cursor; both read zero until their setters run.
	 */
	private int contactIdCol;

	private int contactNameCol;

	private ContactAdapter contactAdapter = null;

	private Cursor cursor;

	private SparseBooleanArray selectedContacts = new SparseBooleanArray();

	public ArrayList<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<Contact> contacts) {
		this.contacts = contacts;
	}

	public ArrayList<Contact> getFilteredContacts() {
		return filteredContacts;
	}

	public void setFilteredContacts(ArrayList<Contact> filteredContacts) {
		this.filteredContacts = filteredContacts;
	}

	public Cursor getCursor() {
		return cursor;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	public int getContactIdCol() {
		return contactIdCol;
	}

	public void setContactIdCol(int contactIdCol) {
		this.contactIdCol = contactIdCol;
	}

	public int getContactNameCol() {
		return contactNameCol;
	}

	public void setContactNameCol(int contactNameCol) {
		this.contactNameCol = contactNameCol;
	}

	public void setContactAdapter(ContactAdapter contactAdapter) {
		this.contactAdapter = contactAdapter;
	}

	public ContactAdapter getContactAdapter() {
		return contactAdapter;
	}

	public void setSelectedContacts(SparseBooleanArray selectedContacts) {
		this.selectedContacts = selectedContacts;
	}

	public SparseBooleanArray getSelectedContacts() {
		return selectedContacts;
	}	
}
