/*
 * Binds each Contact to a checkable row and keeps a shared id-to-checked map in step with clicks.
 * getView reads a row's check mark from that map by contact id, so the map, not the recycled view,
 * decides what is shown. A click first reports the contact and its row to the hosting
 * ContactsListActivity. A still-unchecked contact with several phones then opens a checkbox-list
 * dialog; every other click toggles through setSelectedValues.
 */
package com.telrinex.mobifine.tell_fiends;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filterable;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.ContactsListActivity;
import com.telrinex.mobifine.common.Dialogs;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<Contact> implements Filterable {

	private ArrayList<Contact> items;
	private Activity activity;
	/**
	 * Supplied by the constructor and changed in place, so the caller's instance sees every
	 * toggle; keyed by contact id, and ids never stored read as false.
	 */
	private SparseBooleanArray selectedContacts = null;

	public ContactAdapter(Activity activity, int textViewResourceId, ArrayList<Contact> contacts, SparseBooleanArray selectedContacts) {
		super(activity, textViewResourceId, contacts);
		items = contacts;
		this.activity = activity;
		this.selectedContacts = selectedContacts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.contact_view_layout, null);
		}

		Contact contact = items.get(position);
		if (contact != null) {
			CheckedTextView checkedTextView = (CheckedTextView) v.findViewById(R.id.select_contact_checkBox);
			checkedTextView.setChecked(selectedContacts.get(contact.getContactId()));

			if (checkedTextView != null) {
				checkedTextView.setText(contact.getContactName());
			}

			// A fresh listener on each bind, so a recycled row acts on the contact it now shows
			// rather than the one it showed before.
			checkedTextView.setOnClickListener(new OnItemClickListener(contact, checkedTextView, activity));
		}
		return v;
	}

	public void setSelectedValues(Contact contact, CheckedTextView checkedTextView) {
		int id = contact.getContactId();
		// append with a key already present overwrites it, so this flips the entry; an id never
		// stored reads false and becomes true.
		selectedContacts.append(id, !selectedContacts.get(id));
		checkedTextView.setChecked(!checkedTextView.isChecked());
		// Unchecking a contact clears the selected flag on every one of its phones, so no number
		// stays picked for a deselected contact.
		if (!checkedTextView.isChecked()) {
			List<PhoneNumber> phones = contact.getPhones();
			for (PhoneNumber phone : phones) {
				phone.setSelected(false);
			}
		}
	}

	private class OnItemClickListener implements View.OnClickListener {
		private CheckedTextView checkedTextView;
		private Contact contact;
		private Activity activity;

		OnItemClickListener(Contact contact, CheckedTextView checkedTextView, Activity activity) {
			this.checkedTextView = checkedTextView;
			this.contact = contact;
			this.activity = activity;
		}

		public void onClick(View view) {
			((ContactsListActivity) activity).setCurrentContact(contact, checkedTextView);

			if (contact.getPhones().size() > 1 && !checkedTextView.isChecked()) {
				// let the user pick among the contact's phone numbers
				activity.showDialog(Dialogs.CHECKBOX_LIST_DIALOG);
			} else {
				setSelectedValues(contact, checkedTextView);
			}

		}

	}

}
