/*
 * Shows one contact's phone numbers as checkable rows in the contact row layout and toggles a
 * number on click. Selection is kept twice: in selectedPhones keyed by row position, which getView
 * reads to draw the check mark, and in each PhoneNumber's own flag. A click flips both along with
 * the view.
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

public class PhoneNumberListAdapter extends ArrayAdapter<PhoneNumber> implements Filterable {

	private Activity activity;

	private Contact contact;
	
	/**
	 * Starts empty for each adapter, so rows draw unchecked even when a PhoneNumber already has
	 * its flag set; positions never clicked read false.
	 */
	private SparseBooleanArray selectedPhones = new SparseBooleanArray();
	
	public PhoneNumberListAdapter(Activity activity, int textViewResourceId, Contact contact) {
		super(activity, textViewResourceId, contact.getPhones());
		this.contact = contact;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.contact_view_layout, null);
		}

		PhoneNumber phone = contact.getPhones().get(position);
		if (phone != null) {
			CheckedTextView checkedTextView = (CheckedTextView) v.findViewById(R.id.select_contact_checkBox);
			checkedTextView.setChecked(selectedPhones.get(position));

			if (checkedTextView != null) {
				checkedTextView.setText(phone.getNumber());
			}

			// Captures position and phone on each bind, so a recycled row acts on what it now
			// shows.
			checkedTextView.setOnClickListener(new OnItemClickListener(position, phone, checkedTextView));
		}
		return v;
	}

	private class OnItemClickListener implements View.OnClickListener {
		private CheckedTextView checkedTextView;
		private int position;
		private PhoneNumber phoneNumber;

		OnItemClickListener(int position, PhoneNumber phoneNumber, CheckedTextView checkedTextView) {
			this.checkedTextView = checkedTextView;
			this.position = position;
			this.phoneNumber = phoneNumber;
		}

		public void onClick(View view) {
			checkedTextView.setChecked(!checkedTextView.isChecked());
			// append on an existing key overwrites it, so this flips the stored state for this
			// position.
			selectedPhones.append(position, !selectedPhones.get(position));
			phoneNumber.setSelected(!phoneNumber.isSelected());
		}
		
	}

}
