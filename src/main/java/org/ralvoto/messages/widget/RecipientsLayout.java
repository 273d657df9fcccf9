/*
 * Manages the recipients area of the compose screen. It has two views: an editable recipients
 * field with a picker button, and a summary line that lists the recipients next to a details link.
 * setActivity must be called first, because initRecipientsEditor reads the activity's recipients,
 * its ViewStub and mIsNewMessage. initRecipientsEditor inflates the editor from that stub the
 * first time, wires the listeners and fills in contacts. setAfterEditViewVisibility swaps the
 * editing view for the summary. setAfterShowTextValue and showRecipientsNames fit the names into
 * the summary's width, ending with a remaining-count string when they overflow.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.display.IconDrawables;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.ui.RecipientFilterAdapter;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.voice.ContactList;
import org.ralvoto.messages7.R;

/**
 * @desc：处理收件人部分的组件
 */
public class RecipientsLayout extends LinearLayout {
	/**
	 * This is null until initRecipientsEditor runs, and the same instance is also stored in
	 * activity.mRecipientsEditor.
	 */
	public  RecipientsEditor mRecipientsEditor;
	ComposeMessageActivity activity;
	/**
	 * The application context is kept here, not the one passed in; the activity reference comes
	 * only from setActivity.
	 */
	private Context context = null;
	View pickerBtn;
	View editView;
	View afterEditView;
	TextView afterShowText;
	TextView afterSmsDetails;
	/**
	 * Height 88 scaled through DisplayUtil, applied as the minimum height of both the editor and
	 * the summary text.
	 */
	private int minHeight = 0;
	/**
	 * This stays true until the first full setup, which alone calls populateContacts and applies
	 * the picker-hiding rule.
	 */
	private boolean isFirst = true;
	private final int showRecipientsMsg = 111;
	/**
	 * This code is removed and re-sent by setAfterShowTextValue, so at most one copy is queued.
	 */
	private final int showAfterTextMsg = 112;
	WeakLayoutHandler handler = new RecipientsLayoutHandler(this, this);
	private final TextWatcher textWatcher = new RecipientsLayoutTextWatcher(this);  // 收件人输入栏变化监听
	private final View.OnClickListener clickListener = new RecipientsLayoutClickListener(this);
	public RecipientsLayout(Context context) {
		this(context, null);
	}

	public RecipientsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context.getApplicationContext();
		minHeight = DisplayUtil.scaleToScreen(this.context, 88);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 不获得焦点
		setFocusable(false);
	}
	/**
	 * Logs the name of the method that called it, under the tag "ooo" like RecipientsEditor.mylog.
	 */
	static void mylog() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// [0] getStackTrace, [1] mylog, [2] the caller
		String caller = stack.length > 2 ? stack[2].getClassName() + "." + stack[2].getMethodName() : "?";
		Log.d("ooo", caller + "()");
	}

	public void setActivity(ComposeMessageActivity activity) {
		this.activity = activity;
	}
	/**初始化收件人输入栏*/
	public void initRecipientsEditor() {
		if (DebugLog.DEBUG) {
			String message = "visible()=" + isRecipientsEditorVisible();
		}
		// For an existing conversation mIsNewMessage is false, so the check always fails and setup
		// repeats on every call; for a new message it runs only until the editor exists.
		if (!isRecipientsEditorVisible()) {
			// 获取收件人联系人列表
			ContactList recipients = activity.getRecipients();
			ViewStub stub = (ViewStub) activity.findViewById(R.id.recipients_editor_stub);

			// A ViewStub replaces itself when inflated, so later lookups return null and the else
			// branch reuses the editor already in the hierarchy.
			if (stub != null) {
				View stubView = stub.inflate(); // 收件人填写栏
				// editView用来包含收件人输入栏
				editView = (View) stubView.findViewById(R.id.edit_view);

				// 收件人输入栏的控件
				mRecipientsEditor = (RecipientsEditor) stubView
						.findViewById(R.id.recipients_editor);
				pickerBtn = stubView
						.findViewById(R.id.recipients_picker); // 添加收件人的加号按钮
				pickerBtn.setBackgroundDrawable(
						IconDrawables.createPlusDrawable(context)); // 设置 + 的样式

				// 收件人输入栏最小高度
				mRecipientsEditor.setMinHeight(minHeight);
				// 输入完收件人后，显示的是收件人列表的 afterEditView,包含： toTextView  titleView  smsDetailsView
				afterEditView = stubView
						.findViewById(R.id.after_edit_view);
				// 收件人输入完毕后，收件人地址的文字显示区域
				afterShowText = (TextView) afterEditView
						.findViewById(R.id.after_show_text);
				// 详细资料视图
				afterSmsDetails = (TextView) afterEditView
						.findViewById(R.id.after_sms_detals);
				// 收件人地址显示的最小高度
				afterShowText.setMinHeight(minHeight);
				// 设置详细资料的点击监听
				afterSmsDetails.setOnClickListener(clickListener);
				// Only a new message makes the summary text and title clickable; the details view
				// is clickable in both cases.
				if(activity.mIsNewMessage){
					afterShowText.setOnClickListener(clickListener);
				}
				// 收件人文本框
				TextView titleView = (TextView) afterEditView
						.findViewById(R.id.after_sms_to_title);
				// 尾部加上一个英文冒号
				titleView.setText(titleView.getText() + ": ");
				// 只针对新短信
				if(activity.mIsNewMessage){
					titleView.setOnClickListener(clickListener);
				}
			} else {
				// On repeat calls the editor is found on the activity and made visible again, and
				// the picker is found inside this layout.
				mRecipientsEditor = (RecipientsEditor) activity.findViewById(
						R.id.recipients_editor);
				mRecipientsEditor.setVisibility(View.VISIBLE);

				// 得到 picker 加号按钮
				pickerBtn = findViewById(R.id.recipients_picker);
			}
			// 赋值给activity的收件人编辑控件
			activity.mRecipientsEditor = mRecipientsEditor;
			// 设置事件监听
			pickerBtn.setOnClickListener(activity);
			// 收件人编辑控件设置 activity
			mRecipientsEditor.setActivity(activity);

			mRecipientsEditor.setRecipientsLayout(this);

			// 设置下拉列表适配器
			mRecipientsEditor.setAdapter(new RecipientFilterAdapter(
					activity));

			// 往收件人输入栏中赋值
			if(activity.mIsNewMessage) {
				// The recipients are loaded into the editor here only for a new message, while
				// populateContacts below runs on the first call for either kind.
				mRecipientsEditor.populate(recipients);
			}

			mRecipientsEditor.addTextChangedListener(textWatcher);
			mRecipientsEditor
					.setOnItemClickListener(new RecipientsItemClickListener(this));

			mRecipientsEditor.setOnFocusChangeListener(new RecipientsFocusListener(this));

			// 长按功能
			mRecipientsEditor.setLongClickable(false);
			if (DebugLog.DEBUG) {
				String message = "isFirst=" + this.isFirst
						+ " mIsForwordMessage=" + activity.mIsForwordMessage;
			}
			if (isFirst) {

				isFirst = false;
				mRecipientsEditor.populateContacts(recipients);
				// An existing conversation with more than one number loses the picker button; on
				// later calls the layout is shown only for a new message or more than one number,
				// otherwise its visibility is left as is.
				if (!activity.mIsNewMessage
						&& mRecipientsEditor.mInputNumbers.size() > 1) {
					pickerBtn.setVisibility(View.GONE);
				}
				// 设置 RecipientsLayout 为可见
				setVisibility(View.VISIBLE);
			} else {
				if (activity.mIsNewMessage
						|| mRecipientsEditor.mInputNumbers.size() > 1) {
					// 设置 RecipientsLayout 为可见
					setVisibility(View.VISIBLE);
				}
			}
			if (DebugLog.DEBUG) {
				String message = "out visible:mEditView="
						+ editView.getVisibility() + " afterVeiw="
						+ afterEditView.getVisibility();
			}
		}
	}

	/**隐藏联系人编辑控件*/
	public void hideRecipientEditor() {
		if (DebugLog.DEBUG) {
			String message = "  mRecipientsEditor=" + mRecipientsEditor;
		}
		if (mRecipientsEditor != null) {
			if (DebugLog.DEBUG) {
				String message = "size()="
						+ mRecipientsEditor.mInputNumbers.size();
			}
			// With more than one number the editor and layout stay visible and the text watcher
			// stays attached. Otherwise the watcher is detached and both are hidden.
			if (mRecipientsEditor.mInputNumbers.size() > 1) {
				mRecipientsEditor.setVisibility(View.VISIBLE);
				setVisibility(View.VISIBLE);
				return;
			} else {
				mRecipientsEditor
						.removeTextChangedListener(textWatcher);
				mRecipientsEditor.setVisibility(View.GONE);
			}
		}
		setVisibility(View.GONE);
	}
	/**隐藏 + 按钮*/
	public void hidePickerBtn(){
		if(pickerBtn != null)
		{
			pickerBtn.setVisibility(View.GONE);
		}
	}
	public boolean isRecipientsEditorVisible() {
		// Needs setActivity to have been called first, because activity is dereferenced whenever
		// the editor exists.
		return ((mRecipientsEditor != null) && activity.mIsNewMessage);
	}
	public int getRecipientsCount(){
		// Requires the editor to exist, since there is no null check here.
		return mRecipientsEditor.mInputNumbers.size();
	}
	/**调整收件人编辑控件中的输入框和收件人显示框显示哪一个*/
	final void setAfterEditViewVisibility(boolean v) {
		if (DebugLog.DEBUG) {
			String message = "  v="  + v + " new=" + activity.mIsNewMessage;
		}
		// A new message always shows the editing view and ignores v; for other messages, v true
		// shows the summary and the details link, and false shows the editor.
		if (activity.mIsNewMessage) {
			// 写短信，一直使处于编辑状态
			editView.setVisibility(View.VISIBLE);
			afterEditView.setVisibility(View.GONE);
			mRecipientsEditor.beforeBeginBatchEdit();
		} else {
			editView.setVisibility(v ? View.GONE : View.VISIBLE);
			afterEditView.setVisibility(v ? View.VISIBLE : View.GONE);
			if(!activity.mIsNewMessage) {
				mRecipientsEditor.setCursorVisible(false);
				afterSmsDetails.setVisibility(
						v ? View.VISIBLE : View.GONE);
				pickerBtn.setVisibility(View.GONE);
			} else {
				mRecipientsEditor.mIsFirstNoFocus = true;
				mRecipientsEditor.beforeBeginBatchEdit();
			}
		}
	}
	public void setAfterShowTextValue() {
		if (DebugLog.DEBUG) {
			String message = "mAfterShowText.getText()="
					+ afterShowText.getText();
		}
		// 收件人文本框宽度
		int width = afterShowText.getWidth();
		if (!activity.mIsNewMessage) {
			// For an existing conversation, the measured width of the details text is taken off
			// the space available for names.
			width = width
					- (int) afterSmsDetails.getPaint().measureText(
					afterSmsDetails.getText().toString());
		}
		// Below 10 px, for example a width of 0 before layout, the text is left unchanged.
		if (width < 10) {
			return;
		}
		String showText = afterShowText.getText().toString();
		Paint textPaint = afterShowText.getPaint();
		float length = textPaint.measureText(showText);
		// Example: five names each 50 px wide with the comma, a count string 60 px wide and a
		// width of 200. A and B fit (160 px) and number falls to 3. Adding C would need 210 px, so
		// the text becomes "A,B," plus the count string built for 3.
		if (length > width) {
			String c = ",";
			int number = mRecipientsEditor.mInputNumbers.size();
			String l = this.getResources().getString(
					R.string.em_sms_more_people, number);
			float wl = textPaint.measureText(l);
			String allNameText;
			// true表示超出文本框宽度
			if (!(wl > width)) {
				allNameText = "";
				for (Object contactchar : mRecipientsEditor.mInputNumbers.values()) {
					String nextText = allNameText + contactchar + c;
					if ((textPaint.measureText(nextText) + wl) > width) {
						l = this.getResources()
								.getString(
										R.string.em_sms_more_people,
										number);
						break;
					}
					number--;
					allNameText = nextText;
				}
			} else {
				allNameText = "";
			}
			afterShowText.setText(allNameText + l);
		} else {
			// When the text already fits, a new message re-posts showAfterTextMsg, removing any
			// pending copy first.
			if (activity.mIsNewMessage) {
				handler.removeMessages(showAfterTextMsg);
				handler.sendEmptyMessage(showAfterTextMsg);
			}
		}
	}
	/**用联系人名显示收件人列表，超出宽度时以剩余人数结尾*/
	static void showRecipientsNames(RecipientsLayout layout) {
		if (DebugLog.DEBUG) {
			String message = "  start ==== " + layout.afterShowText.getText();
		}
		int width = layout.afterShowText.getWidth();
		if (width < 10) {
			return;
		}
		List numbers = layout.mRecipientsEditor.getNumbers();
		for (int i = 0; i < numbers.size(); i++) {
			String name = layout.mRecipientsEditor.getName((String) numbers.get(i));
			if (DebugLog.DEBUG) {
				DebugLog.log("mms-debug", "numsList start  ==== " + name);
			}
			// A number with a null or empty name is kept as the number.
			if (name != null && name.length() > 0) {
				numbers.set(i, name);
			}
		}
		if (DebugLog.DEBUG) {
			String message = "numsList end  ==== " + numbers;
		}
		String listText = numbers.toString();
		// The first and last characters of the list's toString are dropped; for a standard list
		// this removes the brackets, leaving names separated by ", ".
		String namesText = listText.substring(1, listText.length() - 1);
		Paint textPaint = layout.afterShowText.getPaint();
		if (textPaint.measureText(namesText) > width) {
			int number = layout.mRecipientsEditor.mInputNumbers.size();
			String l = layout.getResources().getString(
					R.string.em_sms_more_people, number);
			float wl = textPaint.measureText(l);
			String allNameText;
			if (!(wl > width)) {
				Iterator iterator = numbers.iterator();
				allNameText = "";
				while (iterator.hasNext()) {
					// While fitting, names are joined with a bare comma, unlike the ", " separator
					// in namesText.
					String nextText = allNameText + (String) iterator.next() + ",";
					if (textPaint.measureText(nextText) + wl > width) {
						l = layout.getResources().getString(
								R.string.em_sms_more_people, number);
						break;
					}
					number--;
					allNameText = nextText;
				}
			} else {
				// The names text set here is replaced right away by the count string alone.
				layout.afterShowText.setText(namesText);
				allNameText = "";
			}
			layout.afterShowText.setText(allNameText + l);
		} else {
			layout.afterShowText.setText(namesText);
		}
	}
}
