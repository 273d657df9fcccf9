/*
 * Builds one category section of a contact detail screen as a vertical list of
 * FmContactDetailItemView rows, plus a trailing add button in edit mode. setData stores the
 * context, category type, contact and handler that the other methods read, so it has to run first.
 * The context is cast to ContactDetailActivity to read edit mode and to reach its list of newly
 * added records. Adding an item puts a blank record into the matching contact collection and
 * inserts an editable row before the add button. Key rows report deletions through onCallBack,
 * which updates the contact's key list and which key is marked primary.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.ralvoto.messages.activity.ContactDetailActivity;
import org.ralvoto.messages.contact.MessageBase;
import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.contact.MessageRecord;
import org.ralvoto.messages.contact.SpanInfo;
import org.ralvoto.messages.openpgp.provider.ProviderHelper;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages7.R;

public class FmContactDetailItemCategoryView extends LinearLayout implements View.OnClickListener, ItemCallback{
	Context context;
	/**
	 * Category code that chooses which contact collection setData reads, the add button label and
	 * the mime type of new records.
	 */
	int type = 0;
	MessageItem contact;
	Handler handler;
	private LinearLayout labelView;
	private LinearLayout editLayout;
	private View vLine;
	/**
	 * Category codes, passed as type to setData and to each row view.
	 */
	public final static int PHONE = 0;
	public final static int EMAIL = 1;
	public final static int ADDRESS = 2;
	public final static int IM = 3;
	public final static int COMPANY = 4;
	public final static int NICKNAME = 5;
	public final static int REMARK = 6;
	public final static int EVENT = 7;
	public final static int KEY = 8;
	public final static int ACC = 9;
	
	public FmContactDetailItemCategoryView(Context context) {
		super(context);
	}
	public FmContactDetailItemCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void addView(View child) {
		super.addView(child);
	}
	@Override
	public void removeView(View child) {
		super.removeView(child);
		// A section with no children left is hidden. Nickname and remark in edit mode get the add
		// button back, since setData shows it for them only while they are empty.
		if (getChildCount() <= 0) {
			setVisibility(GONE);
		}
		switch (type) {
		case NICKNAME:
			if (((ContactDetailActivity) context).getIsEdit()) {
				addAddButton();
			}
			break;
		case REMARK:
			if (((ContactDetailActivity) context).getIsEdit()) {
				addAddButton();
			}
			break;
		}
		//减少个数的标识更新
		if (getChildCount() == 1) {
			this.getChildAt(0).findViewById(R.id.add_item_right);
		} else if (getChildCount() > 1) {
			// With several children left, only the first child's divider is recomputed, using
			// position 0 and the child count as the total.
			updateDividers(this.getChildAt(0),0,getChildCount());
		}
	}
	
	/**
	 * 数据设置方法
	 * @param type 类别，PHONE、EMAIL 等
	 */
	public void setData(Context context, int type , MessageItem item, boolean clickType, String header, Handler handler) {
		// Every later call reads these fields, and the context must be a ContactDetailActivity for
		// the edit-mode casts.
		this.context = context;
		this.type = type;
		this.contact = item;
		this.handler = handler;
		setOnClickListener(this);
		// When clickType is true the background is cleared. List categories then pass size + 1 as
		// the total to updateDividers, leaving room for the add button row so no data row counts
		// as last.
		if (clickType) {
			setBackgroundColor(0);
		}
		switch (this.type) {
		case PHONE:
			List<MessageBase> phones=item.getGroups();
			int phone_index = 0;
			if (phones.size() > 0 ) {
				setVisibility(VISIBLE);
				for (MessageBase phone : phones) {
					MessageRecord record = new MessageRecord();
					record.setSender(phone.getRecipient());
					record.setAddress(phone.getState());
					// Phone data is copied into a fresh MessageRecord; when the text is empty or
					// does not parse as a number, setMessageId is skipped.
					if (phone.getText() != null && phone.getText().length() > 0) {
						try {
							record.setMessageId(Long.parseLong(phone.getText()));
						} catch (Exception e) {
						}
					}
					record.setSortOrder(phone.getSortOrder());
					FmContactDetailItemView phoneView = new FmContactDetailItemView(this.context, clickType, PHONE, record, contact, header, phone_index, handler);
					if (clickType) {
						updateDividers(phoneView,phone_index,phones.size()+1);
					} else {
						updateDividers(phoneView,phone_index,phones.size());
					}
					// Each row is tagged with its source identifier: the phone's raw text here,
					// the record's message id in the other categories.
					phoneView.setTag(phone.getText());
					this.addView(phoneView);
					phone_index++;
				}
			}
			phone_index = phones.size();
			// Each list category ends with addAddButton, which adds the button only in edit mode.
			addAddButton();
			break;
		case EMAIL:
			List<MessageRecord> emails=item.getTags();
			int email_index = 0;
			if (emails.size() > 0) {
				setVisibility(VISIBLE);
				for (MessageRecord email : emails) {
					FmContactDetailItemView emailView = new FmContactDetailItemView(this.context, clickType, EMAIL, email, contact, header, email_index, handler);
					emailView.setTag(email.getMessageId());
					if (clickType) {
						updateDividers(emailView,email_index,emails.size()+1);
					} else {
						updateDividers(emailView,email_index,emails.size());
					}
					this.addView(emailView);
					email_index++;
				}
			}
			email_index = emails.size();
			addAddButton();
			break;
		case ADDRESS:
			List<MessageRecord> addresses=item.getAddresses();
			int address_index = 0;
			if (addresses.size() > 0) {
				setVisibility(VISIBLE);
				for (MessageRecord a : addresses) {
					FmContactDetailItemView addressView = new FmContactDetailItemView(this.context, clickType, ADDRESS, a , contact, header, address_index, handler);
					addressView.setTag(a.getMessageId());
					if (clickType) {
						updateDividers(addressView,address_index,addresses.size()+1);
					} else {
						updateDividers(addressView,address_index,addresses.size());
					}
					this.addView(addressView);
					address_index++;
				}
			}
			address_index = addresses.size();
			addAddButton();
			break;
			
		case REMARK:
			MessageRecord note = item.draft;
			// Note and nickname hold a single record and show a row only when its address text is
			// non-empty; otherwise only the add button path runs.
			if(note != null && !TextUtils.isEmpty(note.getAddress())) {
				setVisibility(VISIBLE);
				FmContactDetailItemView noteView = new FmContactDetailItemView(this.context, clickType, REMARK, note, contact, header, 0, handler);
				noteView.setTag(note.getMessageId());
			    vLine = noteView.findViewById(R.id.v_line);
				// Outside edit mode the single note row hides its divider. Otherwise
				// updateDividers is called with a total of 1, which shows the line when the row
				// has one.
				if(vLine != null && !clickType) {
					vLine.setVisibility(View.GONE);
				} else {
					updateDividers(noteView,0,1);
				}
				this.addView(noteView);
			} else {
				addAddButton();
			}
			break;
		case EVENT:
			List<MessageRecord> events=item.getReplies();
			int event_index=0;
			if (events.size() > 0) {
				setVisibility(VISIBLE);
				for (MessageRecord event:events) {
					FmContactDetailItemView eventView=new FmContactDetailItemView(context, clickType, EVENT, event, contact, header,event_index, handler);
					eventView.setTag(event.getMessageId());
					if(clickType) {
						updateDividers(eventView,event_index,events.size()+1);
					} else {
						updateDividers(eventView,event_index,events.size());
					}
					this.addView(eventView);
					event_index++;
				}
			}
			event_index = events.size();
			addAddButton();
			break;
			
		case IM:
			List<MessageRecord> ims=item.getContacts();
			int im_index=0;
			if (ims.size() > 0 ) {
				setVisibility(VISIBLE);
				for (MessageRecord im:ims) {
					FmContactDetailItemView imView=new FmContactDetailItemView(this.context, clickType, IM, im, contact, header,im_index, handler);
					imView.setTag(im.getMessageId());
					if(clickType) {
						updateDividers(imView,im_index,ims.size()+1);
					} else {
						updateDividers(imView,im_index,ims.size());
					}
					this.addView(imView);
					im_index++;
				}
			}
			im_index = ims.size();
			addAddButton();
			break;
			
		case COMPANY:
			List<MessageRecord> companys=item.getTexts();
			int company_index=0;
			// Companies are shown only when the first entry has text, and then every entry gets a
			// row.
			if (companys.size() > 0 && !TextUtils.isEmpty(companys.get(0).getAddress())) {
				setVisibility(VISIBLE);
				for (MessageRecord company:companys) {
					FmContactDetailItemView cView=new FmContactDetailItemView(this.context, clickType, COMPANY, company, contact, header,company_index, handler);
					cView.setTag(company.getMessageId());
					if(clickType) {
						updateDividers(cView,company_index,companys.size()+1);
					} else {
						updateDividers(cView,company_index,companys.size());
					}
					this.addView(cView);
					company_index++;
				}
			}
			company_index = companys.size();
			addAddButton();
			break;
		
		case NICKNAME:
			MessageRecord nickName = item.getRecord();
			if(nickName != null && !TextUtils.isEmpty(nickName.getAddress())) {
				setVisibility(VISIBLE);
				FmContactDetailItemView nickView = new FmContactDetailItemView(this.context, clickType, NICKNAME, nickName, contact, header, 0, handler);
				this.addView(nickView);
				updateDividers(nickView,0,1);
				nickView.setTag(nickName.getMessageId());
			} else  {
				addAddButton();
			}
			break;
		case KEY:
			List<SpanInfo> keys = item.getImages();
			// Key and account sections appear only outside edit mode and only when non-empty. A
			// heading is added before their rows, and each row gets this view as callback, so
			// deletions come back through onCallBack.
			if (!clickType&&keys.size()!=0) {
				addLable(KEY);
				if (keys.size() > 0 ) {
					setVisibility(VISIBLE);
					int key_index = 0;
					for (SpanInfo key : keys) {
						FmContactDetailItemView keyView = new FmContactDetailItemView(this.context, clickType, KEY, null, contact, header,key_index, handler);
						keyView.setCallBack(FmContactDetailItemCategoryView.this);
						this.addView(keyView);
						key_index++;
					}
				}
			}
			break;
			
		case ACC:
			List<?> span = item.getParts();
			if (!clickType&&span!=null&&span.size()>0) {
				addLable(ACC);
				if (span.size() > 0 ) {
					setVisibility(VISIBLE);
					int accView_index = 0;
					for (Object accview : span) {
						FmContactDetailItemView accountView = new FmContactDetailItemView(this.context, clickType, ACC, null, contact, header,accView_index, handler);
						accountView.setCallBack(FmContactDetailItemCategoryView.this);
						this.addView(accountView);
						accView_index++;
					}
				}
			}
			break;
		default:
			break;
		}
	}
	public void addLable(int keyOrAcc) {
		// The heading is kept in labelView so onCallBack can remove it once the last key is gone.
		labelView = (LinearLayout) View.inflate(context, R.layout.lable_view, null);
		TextView lable_view = (TextView) labelView.findViewById(R.id.lable_type);
		switch (keyOrAcc) {
		case KEY:
			lable_view.setText(getResources().getString(R.string.em_bound_keys));
			break;
		case ACC:
			lable_view.setText(getResources().getString(R.string.em_community_activities_title));
			break;
		}
		addView(labelView);
	}
	private void addAddButton() {
		// Builds the trailing add row with a category-specific label, and clears its padding for
		// REMARK. It is attached, and the section made visible, only when the activity is in edit
		// mode.
		LinearLayout add_item = (LinearLayout) View.inflate(context, R.layout.fm_contacts_item_display_add, null);
		add_item.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addNewItem();
			}
		});
		TextView t =(TextView) add_item.findViewById(R.id.tv_add_type);
		switch (type) {
		case PHONE:
			t.setText(context.getResources().getString(R.string.ed_add_new_phone));
			break;
		case EMAIL:
			t.setText(context.getResources().getString(R.string.ed_add_new_email));
			break;
		case ADDRESS:
			t.setText(context.getResources().getString(R.string.ed_add_new_address));
			break;
		case IM:
			t.setText(context.getResources().getString(R.string.ed_add_new_im));
			break;
		case COMPANY:
			t.setText(context.getResources().getString(R.string.ed_add_new_company));
			break;
		case NICKNAME:
			t.setText(context.getResources().getString(R.string.ed_add_new_nickname));
			break;
		case REMARK:
			add_item.setPadding(0, 0, 0, 0);
			t.setText(context.getResources().getString(R.string.ed_add_new_note));
			break;
		case EVENT:
			t.setText(context.getResources().getString(R.string.ed_add_new_event));
			break;
		}
		if (((ContactDetailActivity) context).getIsEdit()) {
			this.setVisibility(VISIBLE);
			this.addView(add_item);
		}
	}
	
	/**
	 * 点击"添加"按钮后新增一条可编辑的空项
	 */
	void addNewItem() {
		// The blank record gets the Android contacts data mime type of the category. List
		// categories append it to their collection, while nickname and note replace the contact's
		// single record.
		MessageRecord record = new MessageRecord();
		switch (type) {
		case PHONE:
			record.setMimeType("vnd.android.cursor.item/phone_v2");
			record.setAddress("7");
			contact.getGroups().add(record);
			break;
		case EMAIL:
			record.setMimeType("vnd.android.cursor.item/email_v2");
			contact.getTags().add(record);
			break;
		case ADDRESS:
			record.setMimeType("vnd.android.cursor.item/postal-address_v2");
			contact.getAddresses().add(record);
			break;
		case IM:
			record.setMimeType("vnd.android.cursor.item/im");
			contact.getContacts().add(record);
			break;
		case COMPANY:
			record.setMimeType("vnd.android.cursor.item/organization");
			contact.getTexts().add(record);
			break;
		case NICKNAME:
			record.setMimeType("vnd.android.cursor.item/nickname");
			contact.setRecord(record);
			break;
		case REMARK:
			record.setMimeType("vnd.android.cursor.item/note");
			contact.draft = record;
			break;
		case EVENT:
			record.setMimeType("vnd.android.cursor.item/contact_event");
			contact.getReplies().add(record);
			break;
		default:
			break;
		}
		FmContactDetailItemView itemView = new FmContactDetailItemView(context, true, type, record, contact, null, 0, handler);
		((ContactDetailActivity) context).getAddContactList().add(record);
		// The new row goes at childCount - 1, just before the add button, which is the last child
		// in edit mode; e.g. two phone rows plus the button give index 2, and the button moves to
		// index 3.
		int index = getChildCount() - 1;
		addView(itemView, index);
		switch (type) {
		case PHONE:
		case EMAIL:
		case ADDRESS:
		case IM:
		case COMPANY:
		case EVENT:
			// Only the new row's divider is recomputed, with the new child count (rows plus
			// button) as the total, so the row is not treated as last.
			updateDividers(itemView, index, getChildCount());
			break;
		case NICKNAME:
		case REMARK:
			// 昵称和备注只允许一条，去掉末尾的添加按钮
			removeViewAt(getChildCount() - 1);
			updateDividers(itemView, 0, 1);
			break;
		default:
			break;
		}
		((EditText) itemView.findViewById(R.id.et_item_text)).requestFocus();
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	/**
	 * Sets a row's bottom line: hidden by default, shown when the section has a single item, or
	 * when the row is last and has no edit layout. E.g. position 2 of 3 on a display row shows the
	 * line, and position 2 of 4 does not. It also overwrites the editLayout and vLine fields with
	 * this row's views.
	 */
	final void updateDividers(View view, int position, int totalItemCount){
		editLayout = (LinearLayout) view.findViewById(R.id.edit_layout);
		vLine = view.findViewById(R.id.v_line);
		if (vLine != null) {
			vLine.setVisibility(View.GONE);
			if (totalItemCount == 1) {
				vLine.setVisibility(View.VISIBLE);
			}
			if (editLayout == null && position == totalItemCount - 1) {
				vLine.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 删除key后更新
	 */
	@Override
	public void onCallBack(SpanInfo spanInfo) {
		// Removes the deleted key from the contact. If no keys remain, the activity updates its
		// favorite line and the heading is removed. If the deleted key was primary (count 1), the
		// first remaining key is promoted through updateFavoriteKey whatever the provider query
		// returns, and the cursor is closed when present.
		contact.getImages().remove(spanInfo);
		if (contact.getImages().size() == 0) {
			((ContactDetailActivity) context).setFavoriteLine();
			removeView(labelView);
		} else if(spanInfo.count == 1){
			Cursor cursor = ProviderHelper.queryContactCountById(context, String.valueOf(spanInfo.size));
			if (null!=cursor && cursor.getCount() == 1) {
				cursor.close();
				updateFavoriteKey(((SpanInfo) contact.getImages().get(0)).startTime);
			}else {
				if (cursor != null) {
					cursor.close();
				}
				if (contact.getImages()!=null && contact.getImages().size() != 0) {
					updateFavoriteKey(((SpanInfo) contact.getImages().get(0)).startTime);
				}
			}
		}
	}
	
	/**
	 * Marks the key with the given startTime as primary: count 1, stored through ContactHelper,
	 * favorite icon. Every other key whose count is non-zero is cleared the same way. i is
	 * incremented before use, so key n maps to child n, skipping the heading at child 0.
	 */
	public void updateFavoriteKey(long startTime){
		int i=0;
		for (SpanInfo spanInfo : (List<SpanInfo>) contact.getImages()) {
			++i;
			if (startTime!=spanInfo.startTime && spanInfo.count!=0) {
				spanInfo.count = 0;
				ContactHelper.setContactKeyRingPrimary(context, spanInfo.startTime, 0);
				((ImageView)getChildAt(i).findViewById(R.id.favorit_contact_key)).setBackgroundResource(R.drawable.not_favorite_fault);
			}else if (startTime ==  spanInfo.startTime) {
				spanInfo.count = 1;
				ContactHelper.setContactKeyRingPrimary(context, startTime, 1);
				((ImageView)getChildAt(i).findViewById(R.id.favorit_contact_key)).setBackgroundResource(R.drawable.favorite_default);
			}
		}
	}
}
