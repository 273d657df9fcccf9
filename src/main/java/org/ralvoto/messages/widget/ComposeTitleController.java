/*
 * Coordinates the compose screen's top area: the navigation title bar, the recipients layout, a
 * contacts bar listing the conversation's contacts, and a message control bar inflated lazily from
 * a ViewStub. The constructor finds these views, gives them a screen-scaled top margin of 88 and
 * wires the title bar back to this controller. The right title button is shared: opening the
 * contacts bar or the control bar saves its text in savedButtonText and shows the finish text, and
 * closing either restores it. controlMode records which bar owns the button, and setContactList
 * must be called before either bar is shown, because both read contactList.
 */
package org.ralvoto.messages.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;

import cn.belrotor.ioslikeui.display.DisplayUtil;

import org.ralvoto.messages.EncrypTypeManager;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.voice.ContactList;
import org.ralvoto.messages7.R;

public final class ComposeTitleController {
	final ComposeMessageActivity activity;
	final LayoutInflater inflater;
	private final RecipientsLayout recipientsLayout;
	private final NavigateTitleBar7 titleBar;
	private final NaviTitleContactsBar7 contactsBar;

	private MsgControlBarLayout controlBar;
	private EncrypTypeManager encryptManager;
	ContactList contactList;

	/**
	 * Holds 88 scaled to the screen, computed on the first showContacts; zero means it has not
	 * been computed yet.
	 */
	private int multiLineHeight = 0;
	/**
	 * Whether the recipients layout was visible before showContacts hid it, so hideContacts can
	 * restore it. Once true, it is not re-read until restored, so a second showContacts does not
	 * record the already hidden state.
	 */
	private boolean recipientsWereVisible;

	private ListView contactListView;

	/**
	 * Right-button label to restore when a bar closes, or null when nothing is saved. The finish
	 * text itself is never saved, so opening a bar twice keeps the original label.
	 */
	private String savedButtonText;

	private String finishText;

	private static final int MODE_NONE = -1;
	private static final int MODE_TITLE_BUTTONS = 1;
	private static final int MODE_CONTROL_BAR = 2;

	/**
	 * Which bar the right title button currently belongs to: none, the
	 * contacts bar or the control bar.
	 */
	private int controlMode = MODE_NONE;

	public ComposeTitleController(ComposeMessageActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity.getApplicationContext());

		// The same scaled offset is used for the content layout, the recipients layout and the
		// contacts bar, so all three start at the same top margin.
		int marginTop = DisplayUtil.scaleToScreen(
				this.activity.getApplicationContext(), 88);

		LinearLayout contentLayout = (LinearLayout) this.activity
				.findViewById(R.id.content_layout);
		LayoutParams contentLayoutParams = (LayoutParams) contentLayout
				.getLayoutParams();
		contentLayoutParams.setMargins(0, marginTop, 0, 0);

		recipientsLayout = (RecipientsLayout) this.activity
				.findViewById(R.id.recipients_subject_linear);
		recipientsLayout.setActivity(this.activity);

		LayoutParams recipientsLayoutParams = (LayoutParams) recipientsLayout
				.getLayoutParams();
		recipientsLayoutParams.setMargins(0, marginTop, 0, 0);

		titleBar = (NavigateTitleBar7) this.activity
				.findViewById(R.id.navigationtitlebar);
		titleBar.mActivity = this.activity;
		titleBar.mRecipientsLayout = recipientsLayout;
		titleBar.mTitleManager = this;
		titleBar.registerShowReceiver();
		titleBar.setEncrypLayoutVisivible();

		contactsBar = (NaviTitleContactsBar7) this.activity
				.findViewById(R.id.naviTitleContactsBar);
		LayoutParams contactsBarLayoutParams = (LayoutParams) contactsBar
				.getLayoutParams();
		contactsBarLayoutParams.setMargins(0, marginTop, 0, 0);
		contactsBar.setActivity(this.activity);
		// The contacts bar starts hidden; only showContacts makes it visible.
		contactsBar.setVisibility(View.GONE);
	}

	public MsgControlBarLayout getControlBar() {
		return controlBar;
	}

	public NavigateTitleBar7 getTitleBar() {
		return titleBar;
	}

	public RecipientsLayout getRecipientsLayout() {
		return recipientsLayout;
	}

	public void setContactList(ContactList contactList) {
		this.contactList = contactList;
		if (controlBar != null) {
			controlBar.setContactList(contactList);
		}
	}

	public void setEncrypTypeManager(EncrypTypeManager manager) {
		encryptManager = manager;
		if (controlBar != null) {
			controlBar.setEncrypTypeManager(encryptManager);
		}
	}

	private void hideControlBar() {
		if (controlBar != null) {
			controlBar.setVisibility(View.GONE);
		}
		if (savedButtonText != null) {
			titleBar.setRightButtonText(savedButtonText);
			savedButtonText = null;
		}
		controlMode = MODE_NONE;
	}

	private void showControlBar() {
		// The label is saved unless it already reads the finish text, for example when coming from
		// the contacts bar, so closing restores the label from before any bar opened.
		final String textOnButton = titleBar.getRightButton().getText()
				.toString();
		finishText = activity
				.getString(R.string.elp_notification_finish_text);
		if (!textOnButton.equals(finishText)) {
			savedButtonText = textOnButton;
		}
		if (DebugLog.DEBUG) {
			String message = "mFinishStr=" + finishText;
		}
		titleBar.setRightButtonText(finishText);

		// The stub is inflated only once and the bar is cached. The encryption manager and contact
		// list set before inflation are handed over here; later changes reach the bar through
		// setContactList and setEncrypTypeManager.
		if (controlBar == null) {
			final ViewStub stub = (ViewStub) activity
					.findViewById(R.id.msg_control_bar_stub);
			View inflated = stub.inflate();
			controlBar = (MsgControlBarLayout) inflated
					.findViewById(R.id.msg_control_bar);
			controlBar.setEncrypTypeManager(encryptManager);
			controlBar.mTitleManager = this;
			controlBar.setActivity(activity);
			controlBar.mNavigateTitleBar7 = titleBar;
			controlBar.setContactList(contactList);

			// With more than one contact the OTR and PGP buttons are hidden. This check runs only
			// at first inflation, not on each show.
			if (contactList.size() > 1) {
				hideOtrPgpButtons();
			}
		}

		controlMode = MODE_CONTROL_BAR;
		controlBar.setVisibility(View.VISIBLE);
		// checkEnable receives the flag last stored by setSecretMode.
		controlBar.checkEnable(secretMode);
	}

	public void toggleControlBar() {
		// A visible control bar is closed. Otherwise, if the contacts bar is open,
		// handleRightButton sees the finish label and hides the contacts bar first, and then the
		// control bar opens.
		if (controlBar != null && controlBar.getVisibility() == View.VISIBLE) {
			hideControlBar();
		} else {
			if (DebugLog.DEBUG) {
				String message = "mControlMode=" + controlMode;
			}
			if (controlMode == MODE_TITLE_BUTTONS) {
				handleRightButton();
				contactsBar.setVisibility(View.GONE);
				controlMode = MODE_NONE;
			}
			showControlBar();
		}
	}

	public void hideOtrPgpButtons() {
		if (controlBar != null) {
			controlBar.setOtrButtonVisibilty(View.GONE);
		}
		if (controlBar != null) {
			controlBar.setPgpButtonVisibilty(View.GONE);
		}
	}

	public void onRightButtonClick() {
		// In control-bar mode the button also shows the finish text, so the mode must be checked
		// before the label; otherwise handleRightButton would act on the contacts bar instead.
		if (controlMode == MODE_CONTROL_BAR) {
			hideControlBar();
		} else {
			handleRightButton();
		}
	}

	/**
	 * Dispatches on the button's current label. Return discards the message and finishes the
	 * activity, the contacts label opens the list, the contact label opens the single view, and
	 * the finish label closes the contacts bar; any other label is ignored.
	 */
	private void handleRightButton() {
		final String textOnButton = titleBar.getRightButton().getText()
				.toString();
		finishText = activity
				.getString(R.string.elp_notification_finish_text);

		if (activity.getString(R.string.return_button).equals(textOnButton)) {
			activity.disCardMessage();
			activity.finish();
		} else if (activity.getString(R.string.em_contacts).equals(textOnButton)) {
			showContacts(false, textOnButton);
			controlMode = MODE_TITLE_BUTTONS;
		} else if (activity.getString(R.string.em_contact).equals(textOnButton)) {
			showContacts(true, textOnButton);
			controlMode = MODE_TITLE_BUTTONS;
		} else if (finishText.equals(textOnButton)) {
			hideContacts();
			controlMode = MODE_NONE;
		}
	}

	private void showContacts(boolean single, String savedButtonTextStr) {
		if (DebugLog.DEBUG) {
			String message = "single=" + single;
		}
		controlMode = MODE_TITLE_BUTTONS;
		if (!savedButtonTextStr.equals(finishText)) {
			savedButtonText = savedButtonTextStr;
		}
		if (multiLineHeight == 0) {
			multiLineHeight = DisplayUtil.scaleToScreen(activity, 88);
		}

		// A single contact, or at most two contacts, wraps its content. Larger lists get 2.85
		// times the scaled 88, so a scaled value of 132 gives a height of 376 pixels.
		if (single || contactList.size() <= 2) {
			contactsBar.setHeightForMultiLine(LayoutParams.WRAP_CONTENT);
		} else {
			contactsBar
					.setHeightForMultiLine((int) (multiLineHeight * 2.85f));
		}

		titleBar.setRightButtonText(finishText);
		contactsBar.setVisibility(View.VISIBLE);
		contactsBar.showContacts(single);
		if (!recipientsWereVisible) {
			recipientsWereVisible = recipientsLayout.getVisibility() == View.VISIBLE;
		}
		recipientsLayout.setVisibility(View.GONE);

		// Single mode shows only the first contact, so the list must not be empty. The adapter is
		// created on first use and only refreshed afterwards, since it reads contactList on every
		// call.
		if (single) {
			Contact contact = (Contact) contactList.get(0);
			contactsBar.setNameNumberText(contact);
		} else {
			if (contactAdapter == null) {
				contactListView = contactsBar.getListView();
				contactAdapter = new ContactListAdapter(this);
				contactListView.setAdapter(contactAdapter);
			} else {
				contactAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The contacts bar has no add-friend key; its details key stays for every contact.
	 */
	public void setAddFriendVisible(boolean visible) {
	}

	/**
	 * Restores the saved label, and restores the recipients layout only if it was visible before
	 * showContacts hid it.
	 */
	public void hideContacts() {
		contactsBar.setVisibility(View.GONE);
		if (savedButtonText != null) {
			titleBar.setRightButtonText(savedButtonText);
			savedButtonText = null;
		}
		if (recipientsWereVisible) {
			recipientsLayout.setVisibility(View.VISIBLE);
			recipientsWereVisible = false;
		}
	}

	public void enableRightButton(String title,
			android.view.View.OnClickListener listener) {
		// While the control bar owns the button, the given title and listener are not applied.
		// showControlBar runs again, keeps the finish label and saves nothing new.
		if (controlMode != MODE_CONTROL_BAR) {
			titleBar.enableRightButton(true, title, listener);
		} else {
			showControlBar();
		}
	}

	private ContactListAdapter contactAdapter;
	private boolean secretMode;

	/**
	 * Shared by the call, video and detail buttons of every row; each button's tag tells it which
	 * row was clicked.
	 */
	final View.OnClickListener itemClickListener = new ContactItemClickListener(this);

	/**
	 * Does nothing until the control bar has been inflated.
	 */
	public void exitSecretMode() {
		if (controlBar != null) {
			controlBar.exitSecretMsgStatus();
		}
	}

	/**
	 * Only stores the flag; the control bar reads it on its next showControlBar.
	 */
	public void setSecretMode(boolean b) {
		this.secretMode = b;
	}

}
