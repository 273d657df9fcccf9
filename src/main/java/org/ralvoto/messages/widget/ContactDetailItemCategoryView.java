/*
 * Builds one section of a contact detail screen for a single category, such as phones, emails or a
 * nickname. setData reads the matching records from the contact and adds one ContactDetailItemView
 * row per record, plus an add-button row at the end in edit mode. addNewItem inserts a fresh
 * editable row before that button, and removeView tidies up after a row is taken out. The context
 * must be a MePageActivity, because its edit flag and add-contact list are reached through casts.
 * updateDivider decides for each row whether its line is drawn.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.ralvoto.messages.activity.MePageActivity;
import org.ralvoto.messages.contact.MessageBase;
import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.contact.MessageRecord;
import org.ralvoto.messages7.R;

public class ContactDetailItemCategoryView extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Category codes set by setData. Each switch below uses them to pick the contact collection,
	 * the MIME type and the add-button label.
	 */
	public static final int PHONE = 0;
	public static final int EMAIL = 1;
	public static final int ADDRESS = 2;
	public static final int IM = 3;
	public static final int COMPANY = 4;
	public static final int NICKNAME = 5;
	public static final int REMARK = 6;
	public static final int EVENT = 7;

	int category = PHONE;
	Context context;
	MessageItem contact;
	/**
	 * Holds a view from the row last passed to updateDivider; each call overwrites it.
	 */
	private LinearLayout editLayout;
	private View dividerView;

	// Adds a new empty editable item of this view's category in front of the add button.
	static void addNewItem(ContactDetailItemCategoryView view) {
		// The record gets the standard Android contact data MIME type for its category and goes
		// into the contact's matching collection. Nickname and note replace a single record
		// instead of appending one.
		MessageRecord record = new MessageRecord();
		switch (view.category) {
		case PHONE:
			record.setMimeType("vnd.android.cursor.item/phone_v2");
			record.setAddress("7");
			view.contact.getGroups().add(record);
			break;
		case EMAIL:
			record.setMimeType("vnd.android.cursor.item/email_v2");
			view.contact.getTags().add(record);
			break;
		case ADDRESS:
			record.setMimeType("vnd.android.cursor.item/postal-address_v2");
			view.contact.getAddresses().add(record);
			break;
		case IM:
			record.setMimeType("vnd.android.cursor.item/im");
			view.contact.getContacts().add(record);
			break;
		case COMPANY:
			record.setMimeType("vnd.android.cursor.item/organization");
			view.contact.getTexts().add(record);
			break;
		case NICKNAME:
			record.setMimeType("vnd.android.cursor.item/nickname");
			view.contact.setRecord(record);
			break;
		case REMARK:
			record.setMimeType("vnd.android.cursor.item/note");
			view.contact.draft = record;
			break;
		case EVENT:
			record.setMimeType("vnd.android.cursor.item/contact_event");
			view.contact.getReplies().add(record);
			break;
		}
		ContactDetailItemView itemView = new ContactDetailItemView(
				view.context, true, view.category, record, view.contact);
		((MePageActivity) view.context).getAddContactList().add(record);
		// The add button is the last child, so inserting at childCount-1 keeps it at the end. For
		// example, two rows plus the button give index 2, and updateDivider then sees position 2
		// of 4 children.
		int index = view.getChildCount() - 1;
		view.addView(itemView, index);
		switch (view.category) {
		case PHONE:
		case EMAIL:
		case ADDRESS:
		case IM:
		case COMPANY:
		case EVENT:
			view.updateDivider(itemView, index, view.getChildCount());
			break;
		case NICKNAME:
		case REMARK:
			// Nickname and note hold only one record, so the add button, now the last child, is
			// removed and the new row is treated as the only item.
			view.removeViewAt(view.getChildCount() - 1);
			view.updateDivider(itemView, 0, 1);
			break;
		}
		((EditText) itemView.findViewById(R.id.et_item_text)).requestFocus();
	}

	public ContactDetailItemCategoryView(Context context) {
		super(context);
	}

	public ContactDetailItemCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child) {
		super.addView(child);
	}

	@Override
	public void removeView(View child) {
		super.removeView(child);
		// The section hides once its last child is gone. For nickname and note in edit mode, the
		// add button is put back, and addAddButton makes the section visible again.
		if (getChildCount() <= 0) {
			this.setVisibility(View.GONE);
		}
		switch (category) {
		case NICKNAME:
			if (((MePageActivity) context).getIsEdit()) {
				addAddButton();
			}
			break;
		case REMARK:
			if (((MePageActivity) context).getIsEdit()) {
				addAddButton();
			}
			break;
		}
		if (getChildCount() == 1) {
			getChildAt(0).findViewById(R.id.add_item_right);
		} else if (getChildCount() > 1) {
			// When several children remain, only the first row's divider is recomputed, at
			// position 0.
			updateDivider(getChildAt(0), 0, getChildCount());
		}
	}

	/**
	 * isEdit selects editable rows and a transparent background. Rows are appended, so each call
	 * adds to any children already present.
	 */
	public void setData(Context context, int category, MessageItem c,
			boolean isEdit) {
		this.context = context;
		this.category = category;
		this.contact = c;
		this.setOnClickListener(this);
		if (isEdit) {
			setBackgroundColor(Color.TRANSPARENT);
		}
		switch (this.category) {
		case PHONE:
			List<MessageBase> groups = c.getGroups();
			// The section is made visible here only when it has records. Otherwise only
			// addAddButton shows it, and only in edit mode.
			if (groups.size() > 0) {
				setVisibility(View.VISIBLE);
				int i = 0;
				for (MessageBase phone : groups) {
					// Phone rows get a new record copied from the list entry: recipient, state,
					// sort order, and the text parsed as a long id.
					MessageRecord v = new MessageRecord();
					v.setSender(phone.getRecipient());
					v.setAddress(phone.getState());
					if (phone.getText() != null && phone.getText().length() > 0) {
						try {
							v.setMessageId(Long.parseLong(phone.getText()));
						} catch (Exception e) {
						}
					}
					v.setSortOrder(phone.getSortOrder());
					ContactDetailItemView view = new ContactDetailItemView(
							this.context, isEdit, PHONE,
							v, contact);
					// In edit mode the add button counts as one more child, so no phone row is
					// ever the last. With 2 phones in view mode, size is 2 and row i=1 is the
					// last.
					if (isEdit) {
						updateDivider(view, i, groups.size() + 1);
					} else {
						updateDivider(view, i, groups.size());
					}
					// Phone rows are tagged with the raw text, while the other categories use the
					// record's message id.
					view.setTag(phone.getText());
					addView(view);
					++i;
				}
			}
			addAddButton();
			break;
		case EMAIL:
			List<MessageRecord> emailList = (List<MessageRecord>) c.getTags();
			if (emailList.size() > 0) {
				setVisibility(View.VISIBLE);
				int i = 0;
				for (MessageRecord email : emailList) {
					ContactDetailItemView view = new ContactDetailItemView(
							this.context, isEdit, EMAIL,
							email, contact);
					view.setTag(email.getMessageId());
					if (isEdit) {
						updateDivider(view, i, emailList.size() + 1);
					} else {
						updateDivider(view, i, emailList.size());
					}
					addView(view);
					++i;
				}
			}
			addAddButton();
			break;
		case ADDRESS:
			List<MessageRecord> addresses = (List<MessageRecord>) c
					.getAddresses();
			if (addresses.size() > 0) {
				setVisibility(View.VISIBLE);
				int i = 0;
				for (MessageRecord add : addresses) {
					ContactDetailItemView view = new ContactDetailItemView(
							this.context, isEdit,
							ADDRESS, add, contact);
					view.setTag(add.getMessageId());
					if (isEdit) {
						updateDivider(view, i, addresses.size() + 1);
					} else {
						updateDivider(view, i, addresses.size());
					}
					addView(view);
					++i;
				}
			}
			addAddButton();
			break;
		case EVENT:
			List<MessageRecord> dates = (List<MessageRecord>) c.getReplies();
			if (dates.size() > 0) {
				setVisibility(View.VISIBLE);
				int i = 0;
				for (MessageRecord data : dates) {
					ContactDetailItemView view = new ContactDetailItemView(
							this.context, isEdit, EVENT,
							data, contact);
					view.setTag(data.getMessageId());
					if (isEdit) {
						updateDivider(view, i, dates.size() + 1);
					} else {
						updateDivider(view, i, dates.size());
					}
					addView(view);
					++i;
				}
			}
			addAddButton();
			break;
		case IM:
			List<MessageRecord> imList = (List<MessageRecord>) c.getContacts();
			if (imList.size() > 0) {
				setVisibility(View.VISIBLE);
				int i = 0;
				for (MessageRecord im : imList) {
					ContactDetailItemView view = new ContactDetailItemView(
							this.context, isEdit, IM, im,
							contact);
					view.setTag(im.getMessageId());
					if (isEdit) {
						updateDivider(view, i, imList.size() + 1);
					} else {
						updateDivider(view, i, imList.size());
					}
					addView(view);
					++i;
				}
			}
			addAddButton();
			break;
		case COMPANY:
			List<MessageRecord> Companys = c.getTexts();
			// The company section shows rows only when the first entry has a non-empty sender;
			// otherwise only the add button is offered.
			if (Companys.size() > 0
					&& !TextUtils.isEmpty(Companys.get(0).getSender())) {
				setVisibility(View.VISIBLE);
				int i = 0;
				for (MessageRecord mv : Companys) {
					ContactDetailItemView view = new ContactDetailItemView(
							this.context, isEdit,
							COMPANY, mv,
							contact);
					view.setTag(mv.getMessageId());
					if (isEdit) {
						updateDivider(view, i, Companys.size() + 1);
					} else {
						updateDivider(view, i, Companys.size());
					}
					addView(view);
					++i;
				}
			}
			addAddButton();
			break;
		case NICKNAME:
			MessageRecord nickanme = c.getRecord();
			// There is only ever one nickname row, and the add button is offered only when no
			// nickname exists.
			if (nickanme != null && !TextUtils.isEmpty(nickanme.getSender())) {
				setVisibility(View.VISIBLE);
				ContactDetailItemView view = new ContactDetailItemView(
						this.context, isEdit, NICKNAME,
						nickanme, contact);
				addView(view);
				updateDivider(view, 0, 1);
				view.setTag(nickanme.getMessageId());
			} else {
				addAddButton();
			}
			break;
		case REMARK:
			MessageRecord remark = c.draft;
			if (remark != null && !TextUtils.isEmpty(remark.getSender())) {
				setVisibility(View.VISIBLE);
				ContactDetailItemView view = new ContactDetailItemView(
						this.context, isEdit, REMARK,
						remark, contact);
				view.setTag(remark.getMessageId());
				updateDivider(view, 0, 1);
				addView(view);
			} else {
				addAddButton();
			}
			break;
		}
	}

	/**
	 * The button is inflated and labelled on every call, but it is attached, and the section made
	 * visible, only while the activity is in edit mode.
	 */
	private void addAddButton() {
		View add = View.inflate(context, R.layout.contacts_item_display_add,
				null);
		add.setOnClickListener(new ContactDetailCategoryClickListener(this));
		TextView tv_add_type = (TextView) add.findViewById(R.id.tv_add_type);
		switch (category) {
		case ADDRESS:
			tv_add_type.setText(context.getResources().getString(
					R.string.ed_add_new_address));
			break;
		case EMAIL:
			tv_add_type.setText(context.getResources().getString(
					R.string.ed_add_new_email));
			break;
		case PHONE:
			tv_add_type.setText(context.getResources().getString(
					R.string.ed_add_new_phone));
			break;
		case COMPANY:
			tv_add_type.setText(context.getResources().getString(
					R.string.ed_add_new_company));
			break;
		case EVENT:
			tv_add_type.setText(context.getResources().getString(
					R.string.ed_add_new_event));
			break;
		case IM:
			tv_add_type.setText(context.getResources().getString(
					R.string.ed_add_new_im));
			break;
		case NICKNAME:
			tv_add_type.setText(context.getResources().getString(
					R.string.ed_add_new_nickname));
			break;
		case REMARK:
			tv_add_type.setText(context.getResources().getString(
					R.string.ed_add_new_note));
			break;
		}
		if (((MePageActivity) context).getIsEdit()) {
			this.setVisibility(View.VISIBLE);
			addView(add);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * The divider starts hidden. It is shown when size is 1, or when the row is last (i == size-1)
	 * and has no edit_layout view. For example, with size 3 and no edit_layout, i=2 shows it and
	 * i=1 does not.
	 */
	final void updateDivider(View subView, int i, int size) {
		editLayout = (LinearLayout) subView.findViewById(R.id.edit_layout);
		dividerView = subView.findViewById(R.id.v_line);
		dividerView.setVisibility(View.GONE);
		if (size == 1) {
			dividerView.setVisibility(View.VISIBLE);
		}
		if (editLayout == null && i == size - 1) {
			dividerView.setVisibility(View.VISIBLE);
		}
	}
}
