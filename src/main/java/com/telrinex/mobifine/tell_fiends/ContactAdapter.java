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

import java.util.ArrayList;
import java.util.List;

/**
 * Renders one checkable row per contact; ticks come from the shared id-keyed selection map passed
 * in, so selection survives row recycling and refiltering.
 */
public class ContactAdapter extends ArrayAdapter<Contact> implements Filterable {

	private ArrayList<Contact> items;
	private Activity activity;
	private SparseBooleanArray selectedContacts = null;

	public ContactAdapter(Activity ac, int textViewResourceId, ArrayList<Contact> contacts, SparseBooleanArray selectedContacts) {
		super(ac, textViewResourceId, contacts);
		items = contacts;
		activity = ac;
		this.selectedContacts = selectedContacts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.contact_view_layout, null);
		}

		// Rows are recycled, so the check state and listener must be reset on every call, not only
		// when the view is inflated.
		Contact co = items.get(position);
		if (co != null) {
			CheckedTextView tt = (CheckedTextView) v.findViewById(R.id.select_contact_checkBox);
			tt.setChecked(selectedContacts.get(co.getContactId()));

			if (tt != null) {
				tt.setText(co.getContactName());
			}

			tt.setOnClickListener(new OnItemClickListener(co, tt, activity));
		}
		return v;
	}

	/**
	 * Toggles both the map entry and the row; unticking a contact also clears every one of its
	 * phone numbers.
	 */
	public void setSelectedValues(Contact contact, CheckedTextView tt) {
		int id = contact.getContactId();
		selectedContacts.append(id, !selectedContacts.get(id));
		tt.setChecked(!tt.isChecked());
		if (!tt.isChecked()) {
			List<PhoneNumber> phones = contact.getPhones();
			for (PhoneNumber phone : phones) {
				phone.setSelected(false);
			}
		}
	}

	private class OnItemClickListener implements View.OnClickListener {
		private CheckedTextView tt;
		private Contact contact;
		private Activity activity;

		OnItemClickListener(Contact p_contact, CheckedTextView pTt, Activity pActivity) {
			tt = pTt;
			contact = p_contact;
			activity = pActivity;
		}

		public void onClick(View arg0) {
			((ContactsListActivity) activity).setCurrentContact(contact, tt);

			// A contact with several numbers that is not yet ticked opens the number picker
			// instead of toggling directly; the activity keeps the contact and row for that
			// dialog.
			if (contact.getPhones().size() > 1 && !tt.isChecked()) {
				// let the user pick among the contact's phone numbers
				activity.showDialog(23);
			} else {
				setSelectedValues(contact, tt);
			}

		}

	}

}
