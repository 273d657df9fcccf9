/*
 * Lets the user tick contacts into one of two saved groups chosen by the "type" extra. Each tick
 * or untick is written at once through MessageUtils. init loads the ids already saved for the
 * type, then queries all contacts. setAdapter turns the rows into DeliveryStatus items whose sent
 * flag marks selection. onItemClick keeps the item, the row background, the stored group and
 * selectedIds in step.
 */
package org.ralvoto.messages.activity;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.adapter.RecordViewHolder;
import org.ralvoto.messages.adapter.SilentSecretAdapter;
import org.ralvoto.messages.contact.DeliveryStatus;
import org.ralvoto.messages.util.MessageUtils;

import org.ralvoto.messages7.R;

public class ContactsChoseActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

	private ContactsChoseQueryHandler queryHandler;
	private ListView silentListView;
	private SilentSecretAdapter contactsAdapter;
    List contacts;
    /**
     * Ids already saved for the current type; kept in sync with the store on every tap.
     */
    private List selectedIds = new ArrayList();
    /**
     * -1 until init reads the extra; only 0 and 1 load saved ids.
     */
    private int type = -1;
		
	/**
	 * Builds the screen below the title bar, then init starts the query.
	 */
	@Override
	protected final void a() {
		String backName  = getResources().getString(R.string.em_title_choose_contacts); 
		
		setTitle(backName);
		
		View view = LayoutInflater.from(this).inflate(
				R.layout.setting_silent_message_layout, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = IosLikeConstant.ITEM_TOP_MARGIN + IosLikeConstant.TITLE_BAR_HEIGHT;
		layoutParams.bottomMargin = IosLikeConstant.ITEM_TOP_MARGIN;
		addLinearView(view, layoutParams);
		
		init();
	}
	

	public void init() {
		queryHandler = new ContactsChoseQueryHandler(getContentResolver());
		queryHandler.setReference(this);
		// Any other value leaves selectedIds empty, so no contact starts ticked.
		type = getIntent().getIntExtra("type", -1);
		if (type == 0) {
		    selectedIds = MessageUtils.getContactIdsByType(this, 0);
		} else if (type == 1) {
		    selectedIds = MessageUtils.getContactIdsByType(this, 1);
		}
		silentListView = (ListView) findViewById(R.id.silent_list);
		
		silentListView.setFocusable(true);
		silentListView.setClickable(true);
		silentListView.setOnItemClickListener(this);
		

		// Asks only for id and display name, sorted by localized sort key, to match the two
		// columns setAdapter reads.
		queryHandler.startQuery(0, 0, ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone._ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
				null, null, "sort_key COLLATE LOCALIZED asc");
		
	}


	public void setAdapter(Cursor cur) {
        if (cur != null) {
            contacts = new ArrayList();
            while (cur.moveToNext()) {
				// DeliveryStatus is reused as a row model: readAt holds the contact id,
				// errorMessage the name, and sent the ticked state.
				DeliveryStatus status = new DeliveryStatus();
				long contactId = cur.getLong(0);
				String desplaynName = cur.getString(1);
				status.setReadAt(contactId);
				status.setErrorMessage(desplaynName);
				
				if (!TextUtils.isEmpty(desplaynName)) {
				    // The long is boxed for the lookup, so selectedIds must hold Long values.
				    if (selectedIds.contains(contactId)) {
				        status.setSent(true);
				    } else {
                        status.setSent(false);
                    }
					contacts.add(status);
				}
            }
            // The cursor is closed here once all rows are copied into contacts.
            cur.close();
			contactsAdapter = new SilentSecretAdapter(
					ContactsChoseActivity.this, contacts, true, false);
			contactsAdapter.setLeftMargin(IosLikeConstant.ITEM_TOP_MARGIN+IosLikeConstant.ITEM_LEFT_MARGIN / 2);
		    silentListView.setAdapter(contactsAdapter);

		}

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The row holder from the view tag is used to change the background right away, without
		// rebuilding the row.
		RecordViewHolder holder = (RecordViewHolder) view.getTag();
		DeliveryStatus info = (DeliveryStatus) contacts.get(position);
		long key = info.getReadAt();
		if (info.isSent()) {
			info.setSent(false);
			holder.nameView.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.unselect));
			// The contains checks keep the store and the list in step, so a contact is never
			// inserted twice for one type.
			if (selectedIds.contains(key)) {
			    MessageUtils.deleteContactType(this, key, type);
			    // Boxing to Long calls remove(Object) and removes the id, instead of remove(int),
			    // which would treat the id as an index.
			    selectedIds.remove(Long.valueOf(key));
			}
		} else {
			info.setSent(true);
		    holder.nameView.setBackgroundDrawable(getResources()
		            .getDrawable(R.drawable.share_select));
		    if (!selectedIds.contains(key)) {
		        MessageUtils.insertContactType(this, key, type);
		        selectedIds.add(Long.valueOf(key));
		    }
			
		}
		
		// Hands the same list back and refreshes so the sent flags redraw.
		contactsAdapter.setItems(contacts);
		contactsAdapter.notifyDataSetChanged();
	}
    
	@Override
	protected void onDestroy () {
	    // Drops the in-memory lists; the selections are already saved by onItemClick.
	    selectedIds.clear();
	    if (contacts != null) {
	        contacts.clear();
	    }
	    super.onDestroy();
	}
}
