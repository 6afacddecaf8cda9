/*
 * Shows the device's contacts that have a phone number and returns the ones the user ticks to the
 * calling screen. LoadContactsTask reads the contacts provider off the UI thread and fills the
 * lists held in a ContactsListActivityContainerBean. The bean is handed back across configuration
 * changes, so contacts, selections and the running load survive a rotation; the task is reattached
 * to the new activity instead of restarted. A text watcher narrows the shown list, and a dialog
 * lets the user choose among one contact's numbers before the adapter records the choice.
 */
package com.telrinex.mobifine.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.common.Dialogs;
import com.telrinex.mobifine.tell_fiends.Contact;
import com.telrinex.mobifine.tell_fiends.ContactAdapter;
import com.telrinex.mobifine.tell_fiends.ContactsListActivityContainerBean;
import com.telrinex.mobifine.tell_fiends.PhoneNumber;
import com.telrinex.mobifine.tell_fiends.PhoneNumberListAdapter;
import com.sakaroz.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactsListActivity extends MobiFineActivity {
	
	/**
	 * Holds the full and filtered contact lists, the selection map, the cursor and the adapter; it
	 * is the one object kept across rotations.
	 */
	private ContactsListActivityContainerBean containerBean;
	/**
	 * Row view and contact last passed to setCurrentContact; the numbers dialog's OK button hands
	 * both to the adapter.
	 */
	private CheckedTextView checkedTextView;
	private Contact currentContact;
	/**
	 * List inside the numbers dialog; stays null until that dialog is first built.
	 */
	private ListView lv;
	private ListView mainLv;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list_layout);
        // Non-null only after a configuration change, when it is the bean returned by
        // onRetainCustomNonConfigurationInstance.
        containerBean = (ContactsListActivityContainerBean) getLastCustomNonConfigurationInstance();
        if (containerBean == null)
        	containerBean = new ContactsListActivityContainerBean();
        // A new adapter is made on every create so the list binds to this activity, while still
        // showing the bean's retained filtered list and selections.
        containerBean.setContactAdapter( 
        		new ContactAdapter(this, R.layout.contact_view_layout, containerBean.getFilteredContacts(), containerBean.getSelectedContacts()) 
        		);
        
        mainLv = (ListView) findViewById(R.id.contact_list);
        mainLv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mainLv.setAdapter(containerBean.getContactAdapter());
        mainLv.setHeaderDividersEnabled(true);	// Enable header dividers.
        mainLv.setFooterDividersEnabled(true);	// Enable footer dividers.
       
        EditText contactsFilter = (EditText) findViewById(R.id.contacts_filter_edit_text);
        contactsFilter.addTextChangedListener(new ContactsFilterTextWatcher());
        
        // set up task to load contact data from database
        if (currentTask != null && currentTask instanceof LoadContactsTask)
        {
        	if (currentTask instanceof LoadContactsTask)
        	{
        		((LoadContactsTask) currentTask).attach(this, containerBean);
        	}
    	} else if (containerBean.getContacts().isEmpty()){
    		currentTask = new LoadContactsTask(this, containerBean).execute();
        }
      
    }
	
	public void doClick(View view) 
	{
		List<Contact> result = new ArrayList<Contact>();
		for (Contact contact: containerBean.getContacts())
		{
			// Walks the full list, not the filtered one, so ticked contacts hidden by the filter
			// are still returned, in display-name order.
			if (containerBean.getSelectedContacts().get(contact.getContactId()))
				result.add(contact);				
		}
		Intent resultIntent = new Intent();
		// The cast holds because result was created as an ArrayList.
		resultIntent.putParcelableArrayListExtra("contacts", (ArrayList<Contact>)result);
		setResult(RESULT_OK, resultIntent);
		// The load closes its cursor once read; it is closed here too, in case the load stopped
		// before that.
		containerBean.getCursor().close();
        finish();	
	}
	
	/*
	 * Private class for loading contact data in a separate thread
	 */
	private class LoadContactsTask extends AsyncTask<String, Integer, List<Contact>> {
        private Activity activity;
    	private ContactsListActivityContainerBean containerBean;

        public LoadContactsTask(Activity hostActivity, ContactsListActivityContainerBean containerBean) {
            this.activity = hostActivity;
            this.containerBean = containerBean;
        }

        protected void onPreExecute() {
            // progress dialog shown while contacts are loading
            activity.showDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
        }

        /**
         * Called after a rotation so that onPostExecute removes the dialog from, and fills the
         * bean of, the new activity rather than the destroyed one.
         */
        public void attach(Activity activity, ContactsListActivityContainerBean containerBean) {
            this.activity = activity;
            this.containerBean = containerBean;
        }

		protected List<Contact> doInBackground(String... args) {		
			// Filled on this thread and handed to the bean's lists only in onPostExecute, on the UI
			// thread, so the list and the filter never see them change under them.
			List<Contact> contacts = new ArrayList<Contact>();
			try {
				// query database to retrieve all contacts
				String[] projection = {
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.HAS_PHONE_NUMBER,
					ContactsContract.Contacts._ID
					} ;
				// Not a managed cursor: the activity that started the load may be destroyed by a
				// rotation before the loop ends, and it would close its managed cursors.
				containerBean.setCursor( getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, projection, 
						"has_phone_number=?", new String[] {"1"}, // Only match contacts with a phone number.
						ContactsContract.Contacts.DISPLAY_NAME)
					);
				// Column indexes are looked up once and kept in the bean for the row loop.
				containerBean.setContactIdCol(containerBean.getCursor().getColumnIndex(ContactsContract.Contacts._ID));
				containerBean.setContactNameCol(containerBean.getCursor().getColumnIndex(
					ContactsContract.Contacts.DISPLAY_NAME));
				while (containerBean.getCursor().moveToNext()) {			
					Contact contact = new Contact();
			    	String contactIdStr = containerBean.getCursor().getString(containerBean.getContactIdCol());
			    	// A non-numeric id throws here, which ends the whole loop through the catch
			    	// below.
			    	contact.setContactId(new Integer(contactIdStr));
			    	contact.setContactName(containerBean.getCursor().getString(containerBean.getContactNameCol()));
					// One extra query per contact, selecting its rows from the phone data table by
					// contact id.
					Cursor phones = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactIdStr, 
							null, null);
			    	// On an empty cursor moveToFirst leaves it after the last row, so the loop
			    	// below adds nothing.
			    	phones.moveToFirst();
			    	while (!phones.isAfterLast()) {		    		
			    		String phoneNumberStr = phones.getString(
			    				phones.getColumnIndex(
			    						ContactsContract.CommonDataKinds.Phone.NUMBER));
						contact.getPhones().add(new PhoneNumber(phoneNumberStr)); 
				    	phones.moveToNext();
					}				
					phones.close();
					// Contacts flagged as having a number but with no phone rows are dropped.
					if (!contact.getPhones().isEmpty())
					{
						contacts.add(contact);
					}
				}
				containerBean.getCursor().close();
			} catch (Exception e) {
				// Any failure, including a null cursor, is only logged; the contacts collected up
				// to that point are still returned.
				Log.e(tag, e.getMessage(), e);
			}
			return contacts;
        }

		protected void onPostExecute(List<Contact> result) {
			currentTask = null;
            activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
            // A cancelled load leaves the lists untouched; otherwise the result goes into both
            // lists.
            if (!isCancelled()) {
            	containerBean.getContacts().addAll(result);
            	// The filtered list gets every loaded contact, whatever text is already in the
            	// filter box.
            	containerBean.getFilteredContacts().addAll(result);
            	containerBean.getContactAdapter().notifyDataSetChanged();;
            }
        }

		/**
		 * A load cancelled from the progress dialog gets no onPostExecute; the slot is cleared here
		 * too, so the next contacts screen loads them again instead of attaching to this task.
		 */
		@Override
		protected void onCancelled() {
			currentTask = null;
			activity.removeDialog(Dialogs.CONNEXION_IN_PROGRESS_DIALOG_ID);
		}
	}
	
   	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {	
        case Dialogs.CHECKBOX_LIST_DIALOG: // phone numbers chooser
        	// Built once per dialog id by the framework and reused afterwards, which is why
        	// setCurrentContact swaps this list's adapter instead of rebuilding the dialog.
        	CustomAlertDialog alertDialog = new CustomAlertDialog(this);
        	dialog = alertDialog;
			alertDialog.setTitle(getResources().getText(
					R.string.phone_numbers_chooser_title));
			alertDialog.setCancelable(true);
	        LinearLayout linearLayout = (LinearLayout)
				((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.select_from_list_menu, null, false);
			lv = (ListView) linearLayout.findViewById(R.id.select_from_list_listview);
			// Detaches the list from the inflated layout so it can become the dialog's own view,
			// since a view can have only one parent.
			linearLayout.removeAllViews();
			lv.setAdapter(
				new PhoneNumberListAdapter(this, R.layout.contact_view_layout, currentContact));
			lv.setTextFilterEnabled(false);
	        lv.setHeaderDividersEnabled(true);	// Enable header dividers.
	        lv.setFooterDividersEnabled(true);	// Enable footer dividers.
			// The empty view is looked up in the activity's layout, not in the inflated one.
			lv.setEmptyView(findViewById(android.R.id.empty));
			alertDialog.setView(lv);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(
				R.string.ok), new DialogInterface.OnClickListener() {		
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
					// Records the numbers chosen for the current contact and updates its row's
					// checked view.
					containerBean.getContactAdapter().setSelectedValues(currentContact, checkedTextView);
				}
			});
        	break;
        default:
        	dialog = super.onCreateDialog(id);
        	break;
        }	
        return dialog;
    }
    
    /**
     * If the numbers dialog already exists, its list is rebound to this contact's numbers; before
     * that the stored contact is used when the dialog is first built.
     */
    public void setCurrentContact(Contact currentContact, CheckedTextView checkedTextView) {
        this.currentContact = currentContact;
        this.checkedTextView = checkedTextView;
        if (lv != null)
        	lv.setAdapter(
        			new PhoneNumberListAdapter(this, R.layout.contact_view_layout, currentContact));
    }
    
    /*
     * Text watcher used to filter the contacts list
     */
    private class ContactsFilterTextWatcher implements TextWatcher {

		/**
		 * Rebuilds the filtered list from the full list as a case-insensitive substring match,
		 * keeping display-name order; for example "an" keeps "Dana" and "ANNE", and an empty
		 * filter keeps every contact.
		 */
		public void afterTextChanged(Editable s) {
			containerBean.getFilteredContacts().clear();
			String filter = s.toString();
            for (Contact contact:containerBean.getContacts())
			{
				if (contact.getContactName().toLowerCase().contains(
						filter.toLowerCase()))
							containerBean.getFilteredContacts().add(contact);
			}
            containerBean.getContactAdapter().notifyDataSetChanged();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}    
    
    @Override 
    public Object onRetainCustomNonConfigurationInstance() {
        // The returned bean is what getLastCustomNonConfigurationInstance gives back in onCreate
        // after the rotation.
        return containerBean;
    }
}
